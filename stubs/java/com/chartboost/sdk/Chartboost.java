package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Chartboost's SDK (an ad service, not rebuilt here). Nothing in the app loads a
 * Chartboost ad, so starting it and passing it the activity's lifecycle do nothing, and it never
 * takes a back press.
 */
public class Chartboost {

    public enum CBPIDataUseConsent {
        NO_BEHAVIORAL
    }

    public static void setPIDataUseConsent(Context context, CBPIDataUseConsent consent) {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
    }

    public static void setDelegate(ChartboostDelegate delegate) {
    }

    public static void setShouldRequestInterstitialsInFirstSession(boolean shouldRequest) {
    }

    public static void setAutoCacheAds(boolean autoCache) {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static boolean onBackPressed() {
        return false;
    }
}
