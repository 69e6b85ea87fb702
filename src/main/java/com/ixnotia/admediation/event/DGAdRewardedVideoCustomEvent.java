/*
 * Abstract base for a rewarded video adapter. loadRewardedVideo reports load results through the
 * listener passed to it, and the interface also covers start, playback error, completion, click,
 * close and expiry. Besides the per-instance listener slot, one static, weakly held global
 * listener is shared by every subclass and instance until it is replaced or collected.
 */
package com.ixnotia.admediation.event;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixnotia.admediation.type.DGAdErrorCode;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class DGAdRewardedVideoCustomEvent {

    /**
     * Held weakly, so getGlobalAdListener returns null once the listener has been
     * garbage-collected, with no call needed to clear it.
     */
    private static WeakReference<DGAdRewardedVideoCustomEventListener> sAdListener;

    public interface DGAdRewardedVideoCustomEventListener {

        void onRewardedVideoLoadSuccess();

        void onRewardedVideoLoadFailure(DGAdErrorCode errorCode);

        void onRewardedVideoStarted();

        void onRewardedVideoPlaybackError(DGAdErrorCode errorCode);

        void onRewardedVideoCompleted();

        void onRewardedVideoClicked();

        void onRewardedVideoClosed();

        void onRewardedVideoExpired();


    }

    private DGAdRewardedVideoCustomEventListener mAdListener = null;


    public static DGAdRewardedVideoCustomEventListener getGlobalAdListener() {
        if (sAdListener == null) {
            return null;
        }
        return sAdListener.get();
    }

    /**
     * Passing null clears the global listener; passing the listener already held does nothing, so
     * it is not wrapped again.
     */
    public static void setGlobalAdListener(DGAdRewardedVideoCustomEventListener adListener) {

        // Don't set static listener if it's the same as before.
        if (getGlobalAdListener() == adListener) {
            return;
        }

        if (adListener == null) {
            sAdListener = null;
        } else {
            sAdListener = new WeakReference<>(adListener);
        }

    }

    public DGAdRewardedVideoCustomEventListener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(DGAdRewardedVideoCustomEventListener adListener) {
        mAdListener = adListener;
    }

    public abstract void loadRewardedVideo(@NonNull Context context, @NonNull DGAdRewardedVideoCustomEventListener customEventRewardedVideoListener, Map<String, Object> params);

    public abstract void show();

    public abstract void onInvalidate();

    public abstract boolean isReady();

    public abstract String sdkPlacementId(Map<String, Object> params);
    public boolean isSingleton() {
        return false;
    }

}
