/*
 * Adapts a Facebook Audience Network rewarded video to the mediation rewarded-video event.
 * loadRewardedVideo checks the parameters, replaces any earlier RewardedVideoAd through
 * setRewardedVideo, attaches the SDK listener and starts the load. Most SDK callbacks go to the
 * per-load listener and fall back to the global listener from the base class when that one is
 * null; onAdLoaded has no fallback. isReady gates show. onInvalidate clears the listener, then
 * detaches and destroys the ad.
 */
package com.ixnotia.admediation;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public class FacebookRewardedVideo extends DGAdRewardedVideoCustomEvent {

    private final static String PLACEMENT_ID_KEY = "platform_placement_id";

    private String mPlacementId = null;

    private RewardedVideoAd mRewardedVideo = null;

    /**
     * Returns the id kept from the last load, else the map entry, else null. An empty stored id
     * counts as absent.
     */
    @Override
    public String sdkPlacementId(Map<String, Object> customParameters) {
        if (mPlacementId != null && !mPlacementId.isEmpty()) {
            return mPlacementId;
        } else if (customParameters.containsKey(PLACEMENT_ID_KEY)) {
            return (String) customParameters.get(PLACEMENT_ID_KEY);
        }
        return null;
    }

    /**
     * Only key presence is checked; the value is cast to String later without inspection.
     */
    private boolean extrasAreValid(Map<String, Object> serverExtras) {
        return serverExtras.containsKey(PLACEMENT_ID_KEY);
    }

    @Override
    public void loadRewardedVideo(Context context, DGAdRewardedVideoCustomEventListener listener, Map<String, Object> customParameters) {
        // The listener is stored before validation so the failure below reaches it.
        setAdListener(listener);
        // Each failing reason is logged separately, followed by a single configuration-error load
        // failure.
        if (context == null || !extrasAreValid(customParameters)) {
            if (context == null) {
                DGAdLog.e("FacebookRewardedVideo context is null!");
            }
            if (!extrasAreValid(customParameters)) {
                DGAdLog.e("FacebookRewardedVideo extras invalid:%s", customParameters.toString());
            }
            getAdListener().onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        mPlacementId = (String) customParameters.get(PLACEMENT_ID_KEY);
        // SDKInitialState.checkFacebookInit is called before the SDK ad is built.
        SDKInitialState.checkFacebookInit(context);
        // setRewardedVideo detaches and destroys any ad from a previous load before this one is
        // stored.
        setRewardedVideo(new RewardedVideoAd(context, mPlacementId));
        DGAdLog.d("FacebookRewardedVideo placementId=%s", mRewardedVideo.getPlacementId());
        mRewardedVideo.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if (getAdListener() != null) {
                    getAdListener().onRewardedVideoLoadFailure(ConvertError.fromFacebook(adError.getErrorCode()));
                } else if (getGlobalAdListener() != null) {
                    getGlobalAdListener().onRewardedVideoLoadFailure(ConvertError.fromFacebook(adError.getErrorCode()));
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Load success has no global fallback, unlike the other callbacks.
                if (getAdListener() != null) {
                    getAdListener().onRewardedVideoLoadSuccess();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (getAdListener() != null) {
                    getAdListener().onRewardedVideoClicked();
                } else if (getGlobalAdListener() != null) {
                    getGlobalAdListener().onRewardedVideoClicked();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // The SDK's impression logging is reported as the video having started.
                if (getAdListener() != null) {
                    getAdListener().onRewardedVideoStarted();
                } else if (getGlobalAdListener() != null) {
                    getGlobalAdListener().onRewardedVideoStarted();
                }
            }

            @Override
            public void onRewardedVideoClosed() {
                if (getAdListener() != null) {
                    getAdListener().onRewardedVideoClosed();
                } else if (getGlobalAdListener() != null) {
                    getGlobalAdListener().onRewardedVideoClosed();
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
                if (getAdListener() != null) {
                    getAdListener().onRewardedVideoCompleted();
                } else if (getGlobalAdListener() != null) {
                    getGlobalAdListener().onRewardedVideoCompleted();
                }
            }
        });
        mRewardedVideo.loadAd();
    }

    @Override
    public boolean isReady() {
        // Only the SDK's loaded flag is consulted; invalidation is not checked here.
        return mRewardedVideo != null && mRewardedVideo.isAdLoaded();
    }

    @Override
    public void show() {
        if (isReady()) {
            mRewardedVideo.show();
        } else {
            if (mRewardedVideo == null) {
                DGAdLog.e("mRewardedVideo is null!");
            } else {
                DGAdLog.e("mRewardedVideo is not Ready!");
            }
            if (getAdListener() != null) {
                // A show with no loaded ad becomes a playback error with VIDEO_NOT_AVAILABLE, sent
                // to the per-load listener only.
                getAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_NOT_AVAILABLE);
            }
        }
    }

    @Override
    public void onInvalidate() {
        // The listener is cleared before the ad is destroyed, so the per-load listener gets no
        // further events.
        setAdListener(null);
        setRewardedVideo(null);
    }

    private void setRewardedVideo(RewardedVideoAd rewardedVideo) {
        // Detaching before destroy keeps the old ad's callbacks from reaching either listener.
        if (mRewardedVideo != null) {
            mRewardedVideo.setAdListener(null);
            mRewardedVideo.destroy();
        }
        mRewardedVideo = rewardedVideo;
    }

}
