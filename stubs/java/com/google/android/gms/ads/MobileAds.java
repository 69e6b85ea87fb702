package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.function.Consumer;

/**
 * Stand-in for Google Mobile Ads' entry point (an ad service, not rebuilt here). Initializing does
 * nothing. The rewarded video is one instance per process: a load always fills; show plays it to
 * its end (opened, started, rewarded, closed); a show with nothing loaded does nothing; destroy
 * drops the listener and the loaded ad. Every callback is posted to the main looper.
 */
public class MobileAds {
    private static RewardedVideoAd sRewardedVideoAd;

    public static void initialize(Context context) {
    }

    public static void initialize(Context context, String applicationCode) {
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (sRewardedVideoAd == null) {
            sRewardedVideoAd = new Instance();
        }
        return sRewardedVideoAd;
    }

    private static class Instance implements RewardedVideoAd {
        private RewardedVideoAdListener mListener;
        private boolean mLoaded = false;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            mListener = listener;
        }

        @Override
        public void destroy(Context context) {
            mListener = null;
            mLoaded = false;
        }

        @Override
        public boolean isLoaded() {
            return mLoaded;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            mLoaded = true;
            post(RewardedVideoAdListener::onRewardedVideoAdLoaded);
        }

        @Override
        public void show() {
            if (mLoaded) {
                mLoaded = false;
                post(RewardedVideoAdListener::onRewardedVideoAdOpened);
                post(RewardedVideoAdListener::onRewardedVideoStarted);
                post(l -> l.onRewarded(new RewardItem() {
                }));
                post(RewardedVideoAdListener::onRewardedVideoAdClosed);
            }
        }

        @Override
        public void resume(Context context) {
        }

        @Override
        public void pause(Context context) {
        }

        private void post(Consumer<RewardedVideoAdListener> event) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (mListener != null) {
                    event.accept(mListener);
                }
            });
        }
    }
}
