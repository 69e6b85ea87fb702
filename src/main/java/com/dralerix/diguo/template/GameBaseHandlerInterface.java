/*
 * Declares the whole game-handler contract by adding to GameHandlerInterface (posting work,
 * purchase completion, the exit dialog) the ad display and readiness calls, native ad placement,
 * platform queries, an analytics screen name and an asset copy. PubShareService holds one
 * implementation once the hosting activity sets it, and DDJni.showExitConfirmDlg reaches the
 * handler through it, so any call made before that point finds no handler.
 */
package com.dralerix.diguo.template;

import android.graphics.Rect;

/**
 * The game handler: everything the game's scripts ask of the activity that hosts them (ads,
 * purchases, dialogs, platform queries). It is GameHandlerInterface, which the bridge reads, with
 * the rest of the contract.
 */
public interface GameBaseHandlerInterface extends GameHandlerInterface {
    float showAD(boolean pauseNativeAd, boolean funShow, int type);

    float showBanner(float interval, boolean pauseNativeAd, boolean funShow, int type, String placement, String additionalData);

    void pauseADBanner();

    void resumeADBanner();

    boolean showGameInterstitialAd(String placement, String data);

    boolean isGameInterstitialAdReady(String placement);

    /**
     * Overloads the placement-and-data form above with a delayedInSeconds value; the readiness
     * check below takes the same extra value, so the show and ready calls come in matching pairs
     * with and without it.
     */
    boolean showGameInterstitialAd(String placement, String data, long delayedInSeconds);

    boolean isGameInterstitialAdReady(String placement, long delayedInSeconds);

    boolean showGameRewardedInterstitialAd();

    boolean isGameRewardedInterstitialAdReady();

    boolean isRewardVideoReady();

    void showRewardVideo();

    void setRewardVideoToken(String token);

    void setWillShowRewardInterstitial(boolean willShow);

    boolean hasTapjoyRewards();

    void showTapjoyRewards();

    void loadEcpm();

    boolean hasBbanner(String placement);

    void showBbanner(String placement, String token, Rect screenPosition, boolean pauseNativeAd);

    void hideBbanner(String placement, boolean resumeNativeAd);

    void resumeBbanner(String placement, String token);

    boolean hasNativeAdX();

    void showNativeAdX(String placement, String token, int adBgImgId);

    boolean hasDiguoInterstitial();

    void showDiguoInterstitial();

    boolean hasNativeAd();

    boolean hasAdMobNativeAd();

    void setIsPlayingMiniGame(boolean yn);

    int getPlatform();

    boolean isAmazon();

    boolean isAndroid();

    void startGAIScreenForApp(String screenName);

    void saveAssetsFileToSD(String szFileName);

    void loadAD();

    void resumeNativeAD();

    void pauseNativeAD();

    void hideNativeAD();

    /**
     * Takes the ad's position and size as four percentages, the same four values setNativeAdRect
     * takes on its own; the two-argument form below passes none.
     */
    void showNativeAD(String placement, float x_pct, float y_pct, float w_pct, float h_pct, String token);

    void showNativeAD(String placement, String token);

    void setNativeAdRect(float xPct, float yPct, float widthPct, float heightPct);

    void resumeMCAdStickee();

    void pauseMCAdStickee();

    void setWillPausingAllAdsOnNativeShow();

    void setADLayoutUp(boolean bUp);
}
