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

    public static void init(String appId, Context context, final InitCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                sInitialized = true;
                callback.onSuccess();
            }
        });
    }

    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                sLoaded.add(placementId);
                callback.onAdLoad(placementId);
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        return placementId != null && sLoaded.contains(placementId);
    }

    public static void playAd(final String placementId, AdConfig settings, final PlayAdCallback callback) {
        if (!sLoaded.remove(placementId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(placementId, new IllegalStateException("No ad loaded for " + placementId));
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onAdStart(placementId);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                callback.onAdEnd(placementId, true, false);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
