package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for Google Mobile Ads' rewarded video (an ad service, not rebuilt here); MobileAds
 * gives the one instance.
 */
public interface RewardedVideoAd {
    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void destroy(Context context);

    boolean isLoaded();

    void loadAd(String adUnitId, AdRequest request);

    void show();

    void resume(Context context);

    void pause(Context context);
}
