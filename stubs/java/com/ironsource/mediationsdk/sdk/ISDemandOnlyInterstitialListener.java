package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

/**
 * Stand-in for ironSource's demand-only interstitial listener (an ad service, not rebuilt here).
 */
public interface ISDemandOnlyInterstitialListener {
    void onInterstitialAdReady(String instanceId);

    /**
     * The IronSource stub never calls this, since its loads always succeed.
     */
    void onInterstitialAdLoadFailed(String instanceId, IronSourceError error);

    void onInterstitialAdOpened(String instanceId);

    void onInterstitialAdClosed(String instanceId);

    void onInterstitialAdShowSucceeded(String instanceId);

    void onInterstitialAdShowFailed(String instanceId, IronSourceError error);

    void onInterstitialAdClicked(String instanceId);
}
