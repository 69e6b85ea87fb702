package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's app event logger (a sign-in and social service, not rebuilt
 * here). Each event is printed with its parameters as JSON, so a string value shows in quotes.
 */
public class AppEventsLogger {

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        System.out.println("facebook: AppEventsLogger.logEvent(" + eventName + ")");
    }

    public void logEvent(String eventName, Bundle parameters) {
        JSONObject values = new JSONObject();
        for (String key : parameters.keySet()) {
            try {
                values.put(key, parameters.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        System.out.println("facebook: AppEventsLogger.logEvent(" + eventName + ", " + values + ")");
    }
}
