package com.ixnotia.admediation;

import android.content.Context;

import com.ixnotia.admediation.common.DGAdLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide record of the network SDKs that have been initialized, so each is initialized once
 * whichever adapter loads first.
 */
public class SDKInitialState {
    /**
     * Set by the first AdMob rewarded video load, which initializes MobileAds.
     */
    public static final AtomicBoolean isAdmobInitialized = new AtomicBoolean(false);

    private static final AtomicBoolean sFacebookInitialized = new AtomicBoolean(false);

    /**
     * Called before every Facebook ad is built; the first call in the process marks the Audience
     * Network as started.
     */
    public static void checkFacebookInit(Context context) {
        if (!sFacebookInitialized.getAndSet(true)) {
            DGAdLog.d("Facebook Audience Network started");
        }
    }
}
