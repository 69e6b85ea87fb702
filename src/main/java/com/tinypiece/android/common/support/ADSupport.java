package com.tinypiece.android.common.support;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.RelativeLayout;

import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.DGAdTracker;
import com.ixnotia.admediation.analytics.DGAdAnalytics;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdType;
import com.lanvavo.diguogameshow.DiguoGameShow;
import com.lanvavo.diguogameshow.DiguoGameShowDelegate;
import com.lanvavo.diguogameshow.FGBannerShower;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity's one door to the ads: the mediation (banners, Bbanners, interstitials, rewarded
 * videos), the Tapjoy offerwall and the cross-promotion. It is the mediation's listener and turns
 * its events into the ADSupportListener callbacks the activity expects, counting each one for the
 * eCPM tracking.
 */
public class ADSupport implements DGAdMediationManager.DGAdMediationManagerListener, TJPlacementListener {

    // The placements the game gets when it names none; the mediation config defines them.
    private static final String BANNER = "banner_0";
    private static final String HBANNER = "hbanner_0";
    private static final String BBANNER = "bbanner_0";
    private static final String INTERSTITIAL = "fullscreen_0";
    private static final String REWARDED_VIDEO = "rewardedvideo_0";
    // The Tapjoy placement of the offerwall.
    private static final String OFFERWALL = "offerwall";

    private static ADSupport sInstance = null;

    private final Activity mActivity;
    private ADSupportListener mListener;
    private String mBannerPlacement;
    private String mBbannerPlacement;
    private boolean mSuspend = false;
    private boolean mVideoCompleted = false;
    private long mLastInterstitialTime = 0;
    private TJPlacement mOfferwall;

    private ADSupport(Activity activity) {
        mActivity = activity;
    }

    /**
     * The ADSupport instance for this activity; a new activity gets a new one.
     */
    public static synchronized ADSupport getInstance(Activity activity) {
        if (sInstance == null || sInstance.mActivity != activity) {
            sInstance = new ADSupport(activity);
        }
        return sInstance;
    }

    /**
     * The mediation's events already come on the main thread, the game handler's own, so nothing
     * needs posting to it.
     */
    public void setGameHandle(Handler handler) {
    }

    /**
     * The container of the cross-promotion banner.
     */
    public void setBannerContentLayout(RelativeLayout layout) {
        FGBannerShower.setAdParentLayout(layout);
    }

    public void setADSupportListener(ADSupportListener listener) {
        mListener = listener;
    }

    public void loadDiguoGameShow(DiguoGameShowDelegate delegate) {
        DiguoGameShow.init(mActivity, delegate);
    }

    /**
     * Starts the mediation once: this becomes its listener, it loads its config and device list and
     * launches, and its eCPM tracking is switched on. The Tapjoy offerwall is requested too.
     */
    public void loadEcpm() {
        DGAdMediationManager.getInstance().setListener(this);
        // No package name: the config and device loaders build their URLs from the app's own,
        // unless a URL was set on them.
        DGAdMediationManager.getInstance().onCreate(mActivity, null);
        DGAdTracker.getInstance().setEnableTrack(true);
        loadOfferwall();
    }

    // Lifecycle

    public void onStart() {
        DGAdMediationManager.getInstance().onStart(mActivity);
    }

    public void onStop() {
        DGAdMediationManager.getInstance().onStop(mActivity);
    }

    public void onPause() {
        DGAdMediationManager.getInstance().onPause(mActivity);
    }

    /**
     * Clears the suspension that onPause set.
     */
    public void onResume() {
        setSuspend(false);
        DGAdMediationManager.getInstance().onResume(mActivity);
    }

    public void onDestroy() {
        DGAdMediationManager.getInstance().onDestroy(mActivity);
    }

    public void onRestart() {
        DGAdMediationManager.getInstance().onRestart(mActivity);
    }

    public boolean onBackPressed() {
        return DGAdMediationManager.getInstance().onBackPressed(mActivity);
    }

    // The mediation has no use for these.
    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /**
     * While suspended (the activity is in the background) no interstitial or video is shown.
     */
    public void setSuspend(boolean suspend) {
        mSuspend = suspend;
    }

    // Banners

    /**
     * Shows the banner of the given placement, or of the default one for the type (0 banner, 1
     * hbanner), with additionalData as its token, in place of the banner showing. With funShow the
     * cross-promotion banner shows instead. Answers the interval.
     */
    public float showBanner(float interval, boolean pauseNativeAd, boolean funShow, int type, String placement, String additionalData) {
        if (funShow) {
            pauseADBanner();
            FGBannerShower.show();
            return interval;
        }
        if (FGBannerShower.isVisible()) {
            FGBannerShower.hide(false);
        }
        // One banner at a time: another placement's banner goes.
        String p = placement(placement, type == 1 ? HBANNER : BANNER);
        if (mBannerPlacement != null && !mBannerPlacement.equals(p)) {
            pauseADBanner();
        }
        mBannerPlacement = p;
        if (additionalData != null) {
            DGAdMediationManager.getInstance().setToken(mBannerPlacement, additionalData);
        }
        DGAdMediationManager.getInstance().showBanner(mBannerPlacement, false, false);
        return interval;
    }

    public void pauseADBanner() {
        if (mBannerPlacement != null) {
            DGAdMediationManager.getInstance().hidePlacement(mBannerPlacement);
        }
    }

    public void resumeADBanner() {
        if (mBannerPlacement != null) {
            DGAdMediationManager.getInstance().showBanner(mBannerPlacement, false, true);
        }
    }

    // Interstitials

    /**
     * Shows the placement's interstitial (the default one when none is named) with data as its
     * token; answers whether it was shown.
     */
    public boolean showGameInterstitialAd(String placement, String data) {
        String p = placement(placement, INTERSTITIAL);
        if (!isGameInterstitialAdReady(p)) {
            return false;
        }
        DGAdMediationManager.getInstance().setToken(p, data);
        DGAdMediationManager.getInstance().showPlacement(p);
        return true;
    }

    public boolean isGameInterstitialAdReady(String placement) {
        return !mSuspend && DGAdMediationManager.getInstance().hasCached(placement(placement, INTERSTITIAL));
    }

    /**
     * As above, but only once delayedInSeconds have passed since the last interstitial showed.
     */
    public boolean showGameInterstitialAd(String placement, String data, long delayedInSeconds) {
        return isGameInterstitialAdReady(placement, delayedInSeconds) && showGameInterstitialAd(placement, data);
    }

    public boolean isGameInterstitialAdReady(String placement, long delayedInSeconds) {
        boolean waited = mLastInterstitialTime == 0
                || SystemClock.elapsedRealtime() - mLastInterstitialTime >= delayedInSeconds * 1000;
        return waited && isGameInterstitialAdReady(placement);
    }

    /**
     * An interstitial in place of a rewarded video: the default interstitial placement.
     */
    public boolean showRewardedGameInterstitialAd() {
        return showGameInterstitialAd(INTERSTITIAL, null);
    }

    public boolean isGameRewardedInterstitialAdReady() {
        return isGameInterstitialAdReady(INTERSTITIAL);
    }

    // Rewarded video

    public boolean isRewardVideoReady() {
        return !mSuspend && DGAdMediationManager.getInstance().hasCached(REWARDED_VIDEO);
    }

    public void showRewardVideo() {
        DGAdMediationManager.getInstance().showPlacement(REWARDED_VIDEO);
    }

    /**
     * The token comes back with the video's will-show event.
     */
    public void setRewardedVideoToken(String token) {
        DGAdMediationManager.getInstance().setToken(REWARDED_VIDEO, token);
    }

    // Bbanner

    public boolean hasBbanner(String placement) {
        return DGAdMediationManager.getInstance().hasCached(placement(placement, BBANNER));
    }

    /**
     * Shows the Bbanner in screenPosition, with token as its token; the placement is kept for the
     * pause and resume without arguments.
     */
    public void showBbanner(String placement, String token, Rect screenPosition, boolean pauseNativeAd) {
        mBbannerPlacement = placement(placement, BBANNER);
        DGAdMediationManager.getInstance().setToken(mBbannerPlacement, token);
        DGAdMediationManager.getInstance().showBbanner(mBbannerPlacement, screenPosition, false);
    }

    /**
     * With resumeNativeAd the Bbanner's ad is dropped and the placement forgotten; without, it is
     * only hidden, kept for a resume.
     */
    public void hideBbanner(String placement, boolean resumeNativeAd) {
        String p = placement(placement, BBANNER);
        if (resumeNativeAd && p.equals(mBbannerPlacement)) {
            mBbannerPlacement = null;
        }
        DGAdMediationManager.getInstance().hideBbanner(p, resumeNativeAd);
    }

    public void resumeBbanner(String placement, String token) {
        DGAdMediationManager.getInstance().resumeBbanner(placement(placement, BBANNER), token);
    }

    public void pauseBbanner() {
        if (mBbannerPlacement != null) {
            DGAdMediationManager.getInstance().hideBbanner(mBbannerPlacement, false);
        }
    }

    public void resumeBbanner() {
        if (mBbannerPlacement != null) {
            DGAdMediationManager.getInstance().resumeBbanner(mBbannerPlacement);
        }
    }

    // Tapjoy offerwall

    public boolean hasTapjoyRewards() {
        return mOfferwall != null && mOfferwall.isContentReady();
    }

    public void showTapjoyRewards() {
        if (hasTapjoyRewards()) {
            mOfferwall.showContent();
        }
    }

    /**
     * Connects Tapjoy with the manifest's SDK key, unless an adapter already did, and requests the
     * offerwall.
     */
    private void loadOfferwall() {
        if (Tapjoy.isConnected()) {
            requestOfferwall();
            return;
        }
        String sdkKey = DGAdUtils.getMetaData(mActivity, "Tapjoy_SDKKey_ID");
        if (sdkKey == null) {
            return;
        }
        Tapjoy.connect(mActivity, sdkKey, null, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                requestOfferwall();
            }

            @Override
            public void onConnectFailure() {
            }
        });
    }

    private void requestOfferwall() {
        mOfferwall = Tapjoy.getPlacement(OFFERWALL, this);
        mOfferwall.requestContent();
    }

    @Override
    public void onRequestSuccess(TJPlacement placement) {
    }

    @Override
    public void onRequestFailure(TJPlacement placement, TJError error) {
    }

    @Override
    public void onContentReady(TJPlacement placement) {
        if (mListener != null) {
            mListener.tapjoyContentIsReady();
        }
    }

    @Override
    public void onContentShow(TJPlacement placement) {
    }

    /**
     * The offerwall is used up once shown: the next one is requested.
     */
    @Override
    public void onContentDismiss(TJPlacement placement) {
        placement.requestContent();
    }

    @Override
    public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
    }

    @Override
    public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
        if (mListener != null) {
            mListener.addTapjoyCurrency(quantity);
        }
    }

    // Cross-promotion

    public boolean hasDiguoInterstitial() {
        return DiguoGameShow.hasInterstitial();
    }

    public void showDiguoInterstitial() {
        DiguoGameShow.showInterstitial();
    }

    // DGAdMediationManager.DGAdMediationManagerListener

    @Override
    public void onAdMediationDidLaunch() {
        if (mListener != null) {
            mListener.onAdMediationDidLaunch();
        }
    }

    @Override
    public void onPlacementRequest(DGAdPlacement placement) {
        DGAdAnalytics.getInstance().count("requests", placement.getPlacement(), null);
    }

    @Override
    public void onPlacementClick(DGAdPlacement placement, String platform, Object object) {
        DGAdAnalytics.getInstance().count("clicks", placement.getPlacement(), platform);
        if (mListener != null && placement.getAdtype() == DGAdType.Interstitial) {
            mListener.onInterstitialDidClick(placement.getPlacement());
        }
    }

    @Override
    public void onPlacementSDKRequest(DGAdPlacement placement, String platform) {
        DGAdAnalytics.getInstance().count("sdk_requests", placement.getPlacement(), platform);
    }

    @Override
    public void onPlacementFilled(DGAdPlacement placement, String platform) {
        DGAdAnalytics.getInstance().count("filled_requests", placement.getPlacement(), platform);
    }

    /**
     * Full-screen ads and the Bbanner are about to show: each with the token the game gave.
     */
    @Override
    public void onPlacementWillImpression(DGAdPlacement placement, String platform, Object object) {
        if (mListener == null) {
            return;
        }
        String p = placement.getPlacement();
        String token = placement.getTokens().top();
        switch (placement.getAdtype()) {
            case Bbanner:
                mListener.onBbannerWillShow(p, token);
                break;
            case Interstitial:
                mLastInterstitialTime = SystemClock.elapsedRealtime();
                mListener.onInterstitialWillShow(p, token);
                break;
            case RewardedVideo:
                mVideoCompleted = false;
                mListener.onVideoWillShow(p, token);
                break;
            default:
                break;
        }
    }

    /**
     * A banner that is on screen is reported as loaded, with its info: placement, platform and
     * token.
     */
    @Override
    public void onPlacementImpression(DGAdPlacement placement, String platform, Object object) {
        DGAdAnalytics.getInstance().count("impressions", placement.getPlacement(), platform);
        if (mListener == null) {
            return;
        }
        DGAdType type = placement.getAdtype();
        if (type == DGAdType.Banner || type == DGAdType.Hbanner) {
            mListener.onBannerDidLoad(info(placement, platform), false);
        } else if (type == DGAdType.RewardedVideo) {
            mListener.onVideoDidShow(placement.getPlacement(), placement.getTokens().top());
        }
    }

    @Override
    public void onInterstitialDismissed(DGAdPlacement placement, String platform) {
        if (mListener != null) {
            mListener.onInterstitialDidDismiss(placement.getPlacement());
        }
    }

    /**
     * Completion is told when the video goes away, so the game hears one of complete or close.
     */
    @Override
    public void onRewardedVideoPlayCompleted(DGAdPlacement placement, String platform) {
        mVideoCompleted = true;
    }

    @Override
    public void onRewardedVideoDidFailToPlay(DGAdPlacement placement, String platform) {
        if (mListener != null) {
            mListener.onVideoDidFailToPlay(info(placement, platform));
        }
    }

    @Override
    public void onRewardedVideoDidDisappear(DGAdPlacement placement, String platform) {
        if (mListener == null) {
            return;
        }
        if (mVideoCompleted) {
            mListener.onVideoDidComplete(placement.getPlacement());
        } else {
            mListener.onVideoDidClose(placement.getPlacement());
        }
        mVideoCompleted = false;
    }

    private static String placement(String placement, String defaultPlacement) {
        return placement == null || placement.isEmpty() ? defaultPlacement : placement;
    }

    /**
     * An ad as the game and the statistics get it, e.g.
     * {"placement":"banner_0","platform":"adsense_0","token":"level 3"}; a null token is left out.
     */
    private static String info(DGAdPlacement placement, String platform) {
        JSONObject info = new JSONObject();
        try {
            info.put("placement", placement.getPlacement());
            info.put("platform", platform);
            info.put("token", placement.getTokens().top());
        } catch (JSONException e) {
            return "{}";
        }
        return info.toString();
    }
}
