package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Facebook Audience Network's rewarded video (an ad service, not rebuilt here). A
 * load always fills; show plays the video to its end: impression (the start), completed, closed.
 * Every callback is posted to the main looper. A show with no loaded ad returns false.
 */
public class RewardedVideoAd implements Ad {
    private final String mPlacementId;
    private RewardedVideoAdListener mListener;
    private boolean mLoaded = false;
    private boolean mDestroyed = false;

    public RewardedVideoAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        post(new Runnable() {
            @Override
            public void run() {
                mLoaded = !mDestroyed;
                if (mListener != null) {
                    mListener.onAdLoaded(RewardedVideoAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return mLoaded;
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
                    mListener.onLoggingImpression(RewardedVideoAd.this);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRewardedVideoCompleted();
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRewardedVideoClosed();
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
