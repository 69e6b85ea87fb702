package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Vungle's SDK (an ad service, not rebuilt here). init always succeeds; a load always
 * fills the placement; play shows the ad to its end (start, then end as completed without a
 * click) and uses it up, and playing a placement with no loaded ad fails. Every callback is
 * posted to the main looper.
 */
public class Vungle {

    public enum Consent {
        OPTED_OUT
    }

    private static volatile boolean sInitialized = false;
    private static final Set<String> sLoaded = Collections.synchronizedSet(new HashSet<String>());

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void init(String appId, Context context, InitCallback callback) {
        post(() -> {
            sInitialized = true;
            callback.onSuccess();
        });
    }

    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        sLoaded.add(placementId);
        post(() -> callback.onAdLoad(placementId));
    }

    public static boolean canPlayAd(String placementId) {
        return placementId != null && sLoaded.contains(placementId);
    }

    public static void playAd(String placementId, AdConfig settings, PlayAdCallback callback) {
        if (!sLoaded.remove(placementId)) {
            post(() -> callback.onError(placementId, new IllegalStateException("No ad loaded for " + placementId)));
            return;
        }
        post(() -> callback.onAdStart(placementId));
        post(() -> callback.onAdEnd(placementId, true, false));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
