package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Stand-in for Firebase Analytics: prints each event with its parameters as JSON, so a string
 * value shows in quotes.
 */
public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        JSONObject json = new JSONObject();
        if (params != null) {
            for (String key : params.keySet()) {
                try {
                    json.put(key, JSONObject.wrap(params.get(key)));
                } catch (Exception e) {
                }
            }
        }
        System.out.println("FirebaseAnalytics: logEvent(" + name + ", " + json + ")");
    }
}
