package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's rewarded video listener (an ad service, not rebuilt
 * here).
 */
public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoClosed();

    void onRewardedVideoCompleted();
}
