package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

/**
 * Stand-in for Google Mobile Ads' interstitial (an ad service, not rebuilt here). A load always
 * fills; show opens the ad and closes it at once. Every callback is posted to the main looper. A
 * show with no loaded ad does nothing.
 */
public class InterstitialAd {
    private String mAdUnitId;
    private AdListener mListener;
    private boolean mLoaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        mLoaded = true;
        post(AdListener::onAdLoaded);
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (mLoaded) {
            mLoaded = false;
            post(AdListener::onAdOpened);
            post(AdListener::onAdClosed);
        }
    }

    private void post(Consumer<AdListener> event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                event.accept(mListener);
            }
        });
    }
}
