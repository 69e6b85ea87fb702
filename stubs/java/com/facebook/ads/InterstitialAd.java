package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

/**
 * Stand-in for Facebook Audience Network's interstitial (an ad service, not rebuilt here). A load
 * always fills; show displays the ad and closes it at once (displayed, then dismissed). Every
 * callback is posted to the main looper. A show with no loaded ad returns false, and a destroyed
 * ad is invalidated.
 */
public class InterstitialAd implements Ad {
    private final String mPlacementId;
    private InterstitialAdListener mListener;
    private boolean mLoaded = false;
    private boolean mDestroyed = false;

    public InterstitialAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        mLoaded = !mDestroyed;
        post(l -> l.onAdLoaded(this));
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public boolean isAdInvalidated() {
        return mDestroyed;
    }

    public boolean show() {
        if (!mLoaded) {
            return false;
        }
        mLoaded = false;
        post(l -> l.onInterstitialDisplayed(this));
        post(l -> l.onInterstitialDismissed(this));
        return true;
    }

    public void destroy() {
        mDestroyed = true;
        mLoaded = false;
        mListener = null;
    }

    private void post(Consumer<InterstitialAdListener> event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                event.accept(mListener);
            }
        });
    }
}
