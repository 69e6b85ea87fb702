package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Adjust SDK (attribution; its servers are not reached). It prints what it is
 * given. The adid is made once per install and kept in the app's preferences; before onCreate
 * there is none.
 */
public class Adjust {
    private static Context sContext;

    public static void onCreate(AdjustConfig config) {
        sContext = config.context;
        System.out.println("Adjust: onCreate(" + config.appToken + ", " + config.environment + ")");
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static synchronized String getAdid() {
        if (sContext == null) return null;
        SharedPreferences prefs = sContext.getSharedPreferences("Adjust", Context.MODE_PRIVATE);
        String adid = prefs.getString("adid", null);
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("adid", adid).commit();
        }
        return adid;
    }

    public static void trackEvent(AdjustEvent event) {
        System.out.println("Adjust: trackEvent(" + event + ")");
    }
}
