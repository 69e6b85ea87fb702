/*
 * Adapts Google Mobile Ads rewarded video to the mediation layer's rewarded-video custom event.
 * loadRewardedVideo checks the extras and initializes MobileAds once, through a shared flag. It
 * then replaces any previous SDK ad with a new instance whose listener turns SDK callbacks into
 * custom-event callbacks, and either reports an ad that is already loaded or requests one. isReady
 * and show depend on mRewardedVideo and on the mHasVideoAvailable flag that those callbacks set.
 * onInvalidate tears down the ad, its listener and the lifecycle hook, so a later load starts
 * clean.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixnotia.admediation.common.DGAdLifecycleListenerDef;
import com.ixnotia.admediation.common.DGAdLifecycleManager;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Map;

public class GooglePlayServicesRewardedVideo extends DGAdRewardedVideoCustomEvent {

    public static final String APP_ID_KEY = "platform_app_id";
    public static final String UNIT_ID_KEY = "platform_id";

    private RewardedVideoAd mRewardedVideo = null;
    private Context mContext = null;
    private DGAdLifecycleManager.DGAdLifecycleListener mLifecycleListener = null;
    /**
     * Mirrors whether the current SDK instance holds a loaded ad: set by the load callback or the
     * already-loaded check, cleared on a new load, on show and on invalidate, and read by isReady
     * off the main thread.
     */
    boolean mHasVideoAvailable = false;
    /**
     * Unit id from the last valid load; once it is set, sdkPlacementId returns it instead of
     * reading the extras.
     */
    String mUnitId = null;

    @Override
    public String sdkPlacementId(Map<String, Object> serverExtras) {
        // An empty cached id counts as unset, so the extras are consulted; with neither, the
        // result is null.
        if (mUnitId != null && !mUnitId.isEmpty()) {
            return mUnitId;
        }

        if (serverExtras.containsKey(UNIT_ID_KEY))
            return (String) serverExtras.get(UNIT_ID_KEY);
        return null;
    }

    private boolean extrasAreValid(Map<String, Object> serverExtras) {
        return serverExtras.containsKey(UNIT_ID_KEY);
    }

    @Override
    public void loadRewardedVideo(Context context,
                                  DGAdRewardedVideoCustomEventListener adListener,
                                  Map<String, Object> serverExtras) {
        // Stored before validation so the null check below can log it; a null context still fails
        // the load.
        mContext = context;
        setAdListener(adListener);

        if (context == null || !extrasAreValid(serverExtras)) {
            if (mContext == null)
                DGAdLog.e("GooglePlayServicesRewardedVideo context is null!");
            if (!extrasAreValid(serverExtras))
                DGAdLog.e("GooglePlayServicesRewardedVideo extras invalid:%s", serverExtras.toString());

            // Both a null context and a missing unit-id key end here with a configuration error
            // and no SDK call.
            getAdListener().onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        mUnitId = (String) serverExtras.get(UNIT_ID_KEY);
        // getAndSet flips the shared flag and returns its old value, so only a caller that finds
        // it false initializes MobileAds; without an app id the context-only overload is used.
        if (!SDKInitialState.isAdmobInitialized.getAndSet(true)) {
            final String appId = (String) serverExtras.get(APP_ID_KEY);
            if (TextUtils.isEmpty(appId)) {
                DGAdLog.d("MobileAds.initialize...");
                MobileAds.initialize(context);
            } else {
                DGAdLog.d("MobileAds.initialize with appid=%s ...", appId);
                MobileAds.initialize(context, appId);
            }
        }

        // Registered once per adapter instance and kept across reloads; onInvalidate removes it.
        if (mLifecycleListener == null) {
            mLifecycleListener = new DGAdLifecycleListenerDef() {
                @Override
                public void onResume(@NonNull Activity activity) {
                    // Activity resume and pause reach whichever SDK ad is current and are skipped
                    // while none exists; the base handler runs afterwards.
                    if (mRewardedVideo != null)
                        mRewardedVideo.resume(activity);

                    super.onResume(activity);
                }

                @Override
                public void onPause(@NonNull Activity activity) {
                    if (mRewardedVideo != null)
                        mRewardedVideo.pause(activity);

                    super.onPause(activity);
                }
            };
            DGAdLifecycleManager.getInstance().addListener(mLifecycleListener);
        }

        // The old instance is detached before destroy so its late callbacks cannot reach this
        // adapter during the new load.
        if (mRewardedVideo != null) {
            mRewardedVideo.setRewardedVideoAdListener(null);
            mRewardedVideo.destroy(mContext);
            mRewardedVideo = null;
        }

        mHasVideoAvailable = false;
        // The flag was cleared just before, so off the main thread isReady reports false until the
        // new instance loads.
        mRewardedVideo = MobileAds.getRewardedVideoAdInstance(context);
        mRewardedVideo.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                mHasVideoAvailable = true;
                if (getAdListener() != null)
                    getAdListener().onRewardedVideoLoadSuccess();
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
                // When no per-load listener is set, playback events go to the global listener if
                // one exists.
                if (getAdListener() != null)
                    getAdListener().onRewardedVideoStarted();
                else if (DGAdRewardedVideoCustomEvent.getGlobalAdListener() != null)
                    DGAdRewardedVideoCustomEvent.getGlobalAdListener().onRewardedVideoStarted();
            }

            @Override
            public void onRewardedVideoAdClosed() {
                if (getAdListener() != null)
                    getAdListener().onRewardedVideoClosed();
                else if (DGAdRewardedVideoCustomEvent.getGlobalAdListener() != null)
                    DGAdRewardedVideoCustomEvent.getGlobalAdListener().onRewardedVideoClosed();
            }

            // A granted reward is what the mediation layer receives as completion; the SDK's own
            // onRewardedVideoCompleted below is ignored.
            @Override
            public void onRewarded(RewardItem reward) {
                if (getAdListener() != null)
                    getAdListener().onRewardedVideoCompleted();
                else if (DGAdRewardedVideoCustomEvent.getGlobalAdListener() != null)
                    DGAdRewardedVideoCustomEvent.getGlobalAdListener().onRewardedVideoCompleted();

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                // Leaving the application is reported as a click.
                if (getAdListener() != null)
                    getAdListener().onRewardedVideoClicked();
                else if (DGAdRewardedVideoCustomEvent.getGlobalAdListener() != null)
                    DGAdRewardedVideoCustomEvent.getGlobalAdListener().onRewardedVideoClicked();
            }

            @Override
            public void onRewardedVideoCompleted() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                if (getAdListener() != null)
                    getAdListener().onRewardedVideoLoadFailure(ConvertError.fromAdmob(errorCode));
            }
        });

        // If the SDK instance already reports a loaded ad, success is reported at once and no new
        // request is sent.
        if (mRewardedVideo.isLoaded()) {
            mHasVideoAvailable = true;
            if (getAdListener() != null)
                getAdListener().onRewardedVideoLoadSuccess();
        } else {
            mRewardedVideo.loadAd(mUnitId, new AdRequest.Builder().build());
            DGAdLog.d("GooglePlayServicesRewardedVideo loadAd with unitId:%s", mUnitId);
        }
    }

    @Override
    public boolean isReady() {
        // On the main thread the SDK is asked directly; from other threads the cached flag is used
        // instead.
        if (Looper.getMainLooper().equals(Looper.myLooper()))
            return mRewardedVideo != null && mRewardedVideo.isLoaded();
        return mRewardedVideo != null && mHasVideoAvailable;
    }

    @Override
    public void show() {
        if (isReady()) {
            // Cleared before showing so an off-main-thread isReady cannot offer the same ad twice.
            mHasVideoAvailable = false;
            mRewardedVideo.show();
        } else {
            if (mRewardedVideo == null)
                DGAdLog.e("mRewardedVideo is null!");
            else
                DGAdLog.e("mRewardedVideo is not Ready!");
            // Showing without a loaded ad reports VIDEO_NOT_AVAILABLE to the listener instead of
            // calling the SDK.
            if (getAdListener() != null)
                getAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_NOT_AVAILABLE);
        }
    }

    @Override
    public void onInvalidate() {
        mHasVideoAvailable = false;
        // Same detach-then-destroy order as in loadRewardedVideo, using the context from the last
        // load.
        if (mRewardedVideo != null) {
            mRewardedVideo.setRewardedVideoAdListener(null);
            mRewardedVideo.destroy(mContext);
            mRewardedVideo = null;
        }

        mContext = null;
        setAdListener(null);

        if (mLifecycleListener != null) {
            DGAdLifecycleManager.getInstance().removeListener(mLifecycleListener);
            mLifecycleListener = null;
        }
    }

    @Override
    public boolean isSingleton() {
        return true;
    }
}
