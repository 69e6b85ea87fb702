/*
 * Bridges ironSource demand-only rewarded video to the mediation rewarded-video custom event for a
 * single instance id. Loading sets GDPR consent, validates the extras and initializes rewarded
 * video through DGIronSource if needed. It then registers this object for its instance id and
 * starts a load, whose results arrive as availability changes. mPlaying marks a show in progress:
 * show sets it, close and show failure clear it, and while it is set availability changes are not
 * reported as load results.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.Map;

public class IronSourceRewardedVideo2 extends DGAdRewardedVideoCustomEvent implements ISDemandOnlyRewardedVideoListener {
    private String mInstanceId = null;
    /**
     * Keeps availability changes that happen during playback from being reported as load success
     * or failure.
     */
    private boolean mPlaying = false;

    @Override
    public String sdkPlacementId(Map<String, Object> serverExtras) {
        if (mInstanceId == null || mInstanceId.isEmpty())
            mInstanceId = DGIronSource.getInstanceId(serverExtras);
        return mInstanceId;
    }

    @Override
    public void loadRewardedVideo(Context context,
                                  DGAdRewardedVideoCustomEventListener customEventListener,
                                  Map<String, Object> localExtras) {
        // Reset on every load, so a load issued during playback lets availability changes through
        // again.
        mPlaying = false;

        setAdListener(customEventListener);
        DGIronSource.initGDPRConsent();

        if (context == null || !DGIronSource.validateRewardedVideo(localExtras)) {
            getAdListener().onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        mInstanceId = DGIronSource.getInstanceId(localExtras);

        if (!DGIronSource.isRewardedVideoInited()) {
            String appKey = DGIronSource.getAppKey(localExtras);
            // The context must be an Activity; any other type throws ClassCastException in this
            // cast.
            DGIronSource.initRewardedVideo((Activity) context, appKey);
        }

        // Listener registration comes before the load so the availability callback finds this
        // adapter.
        DGIronSource.getInstance().setRewaredVideoListener(mInstanceId, this);
        DGIronSource.getInstance().loadRewaredVideo(mInstanceId);
    }

    @Override
    public boolean isReady() {
        // Readiness comes straight from the SDK for the instance id, not from a cached flag.
        return mInstanceId != null && IronSource.isISDemandOnlyRewardedVideoAvailable(mInstanceId);
    }

    @Override
    public void show() {
        if (isReady()) {
            // Set before the show call so availability dropping to false during playback is not
            // reported as NO_FILL.
            mPlaying = true;
            DGIronSource.getInstance().setRewaredVideoListener(mInstanceId, this);
            IronSource.showISDemandOnlyRewardedVideo(mInstanceId);
        } else {
            // When not ready, VIDEO_PLAYBACK_ERROR is reported and mPlaying stays false.
            DGAdLog.e("IronSourceRewardedVideo2 is not Ready!");
            if (getAdListener() != null)
                getAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_PLAYBACK_ERROR);
        }
    }

    @Override
    public void onInvalidate() {
        DGIronSource.getInstance().removeRewaredVideoListener(mInstanceId, this);
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(String instanceId, boolean available) {
        // Example: after show sets mPlaying, a change to unavailable is dropped; with no show in
        // progress the same change reports a NO_FILL load failure, and a change to available
        // reports load success.
        if (!instanceId.equals(mInstanceId) || mPlaying)
            return;

        if (getAdListener() != null) {
            if (available)
                getAdListener().onRewardedVideoLoadSuccess();
            else
                getAdListener().onRewardedVideoLoadFailure(DGAdErrorCode.NO_FILL);
        } else {
            DGAdLog.e("getAdListener is null %s, %s", mInstanceId, instanceId);
        }
    }

    @Override
    public void onRewardedVideoAdOpened(String instanceId) {
        if (!instanceId.equals(mInstanceId)) {
            DGAdLog.e("onRewardedVideoAdOpened %s != %s", mInstanceId, instanceId);
            return;
        }

        if (getAdListener() != null) {
            // Ad opened is reported as video started.
            getAdListener().onRewardedVideoStarted();
        } else {
            DGAdLog.e("getAdListener is null %s, %s", mInstanceId, instanceId);
        }
    }

    @Override
    public void onRewardedVideoAdClosed(String instanceId) {
        if (!instanceId.equals(mInstanceId)) {
            DGAdLog.e("onRewardedVideoAdClosed %s != %s", mInstanceId, instanceId);
            return;
        }

        // Cleared here and on show failure, so the next availability change counts as a load
        // result again.
        mPlaying = false;
        if (getAdListener() != null) {
            getAdListener().onRewardedVideoClosed();
        } else {
            DGAdLog.e("getAdListener is null %s, %s", mInstanceId, instanceId);
        }
    }

    @Override
    public void onRewardedVideoAdRewarded(String instanceId, Placement placement) {
        if (!instanceId.equals(mInstanceId)) {
            DGAdLog.e("onRewardedVideoAdRewarded %s != %s", mInstanceId, instanceId);
            return;
        }

        if (getAdListener() != null) {
            // The reward grant is what the mediation layer receives as completion.
            getAdListener().onRewardedVideoCompleted();
        } else {
            DGAdLog.e("getAdListener is null %s, %s", mInstanceId, instanceId);
        }
    }

    @Override
    public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError ironSourceError) {
        if (!instanceId.equals(mInstanceId)) {
            DGAdLog.e("onRewardedVideoAdShowFailed %s != %s", mInstanceId, instanceId);
            return;
        }

        mPlaying = false;
        if (getAdListener() != null) {
            getAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_PLAYBACK_ERROR);
        } else {
            DGAdLog.e("getAdListener is null %s, %s", mInstanceId, instanceId);
        }
    }

    @Override
    public void onRewardedVideoAdClicked(String instanceId, Placement placement) {
        if (!instanceId.equals(mInstanceId)) {
            DGAdLog.e("onRewardedVideoAdClicked %s != %s", mInstanceId, instanceId);
            return;
        }

        if (getAdListener() != null) {
            getAdListener().onRewardedVideoClicked();
        } else {
            DGAdLog.e("getAdListener is null %s, %s", mInstanceId, instanceId);
        }
    }

    @Override
    public boolean isSingleton() {
        return true;
    }
}
