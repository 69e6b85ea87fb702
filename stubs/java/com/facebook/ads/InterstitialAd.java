package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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
        post(new Runnable() {
            @Override
            public void run() {
                mLoaded = !mDestroyed;
                if (mListener != null) {
                    mListener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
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
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInterstitialDisplayed(InterstitialAd.this);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }

    public void destroy() {
        mDestroyed = true;
        mLoaded = false;
        mListener = null;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
