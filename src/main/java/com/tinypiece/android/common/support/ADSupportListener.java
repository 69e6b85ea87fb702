/*
 * Declares callbacks only, with no state and no default bodies, so an implementation must supply
 * every method. Bbanner, interstitial and video events come as will-show and did-show pairs that
 * take the placement first and then a token or info string. Every banner event carries the
 * fullScreen flag.
 */
package com.tinypiece.android.common.support;

/**
 * What ADSupport tells the activity about the ads: the mediation's launch, banner, Bbanner,
 * interstitial and rewarded-video events, the Tapjoy offerwall, and the pause and exit dialogs.
 */
public interface ADSupportListener {
    void onAdMediationDidLaunch();

    void onBannerDidShow(String info, boolean fullScreen);

    void onBannerFailToLoad(String error, boolean fullScreen);

    void onBannerDidLoad(String info, boolean fullScreen);

    void onBbannerWillShow(String placement, String token);

    void onBbannerDidShow(String placement, String info);

    void onInterstitialWillShow(String placement, String token);

    void onInterstitialDidShow(String placement, String info);

    void onVideoWillShow(String placement, String token);

    void onVideoDidShow(String placement, String token);

    /**
     * Unlike the other video events, a failure to play carries no placement, only the info string.
     */
    void onVideoDidFailToPlay(String info);

    void onVideoDidComplete(String placement);

    void onVideoDidClose(String placement);

    void onInterstitialDidClick(String placement);

    void onInterstitialDidDismiss(String placement);

    void onNativeDidShow(String info);

    void onNativeDidClick(String info);

    void tapjoyContentIsReady();

    void addTapjoyCurrency(int amount);

    void onPauseDialogDidClose();

    void onPauseDialogDidShow();

    void onExitDialogDidCancel();

    void onBannerDidHide(boolean fullScreen);

    void onBannerDidClick(String info, boolean fullScreen);
}
