package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's message, read from the extras that deliver it: the
 * notification from "gcm.n.title" and "gcm.n.body", the data from the other keys.
 */
public class RemoteMessage {
    private final Map<String, String> mData = new HashMap<String, String>();
    private final Notification mNotification;

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            if (!key.startsWith("gcm.") && !key.startsWith("google.")) {
                mData.put(key, String.valueOf(bundle.get(key)));
            }
        }
        boolean notification = bundle.containsKey("gcm.n.title") || bundle.containsKey("gcm.n.body");
        mNotification = notification ? new Notification(bundle.getString("gcm.n.title"), bundle.getString("gcm.n.body")) : null;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;

        private Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }
}
