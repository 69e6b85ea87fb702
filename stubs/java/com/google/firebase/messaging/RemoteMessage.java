package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * Stand-in for Firebase Cloud Messaging's message, read from the extras that deliver it: the
 * notification from "gcm.n.title" and "gcm.n.body".
 */
public class RemoteMessage {
    private final Notification mNotification;

    public RemoteMessage(Bundle bundle) {
        boolean notification = bundle.containsKey("gcm.n.title") || bundle.containsKey("gcm.n.body");
        mNotification = notification ? new Notification(bundle.getString("gcm.n.title"), bundle.getString("gcm.n.body")) : null;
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
