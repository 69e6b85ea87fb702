package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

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
        mLoaded = !mDestroyed;
        post(l -> l.onAdLoaded(this));
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public boolean show() {
        if (!mLoaded) {
            return false;
        }
        mLoaded = false;
        post(l -> l.onLoggingImpression(this));
        post(RewardedVideoAdListener::onRewardedVideoCompleted);
        post(RewardedVideoAdListener::onRewardedVideoClosed);
        return true;
    }

    public void destroy() {
        mDestroyed = true;
        mLoaded = false;
        mListener = null;
    }

    private void post(Consumer<RewardedVideoAdListener> event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                event.accept(mListener);
            }
        });
    }
}
