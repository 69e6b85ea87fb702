/*
 * Adapts a Facebook Audience Network interstitial to the mediation interstitial event.
 * loadInterstitial checks the parameters, builds and loads an InterstitialAd, and passes each SDK
 * callback to the listener held by the base class. A successful load starts one pending expiration
 * runnable, which reports onInterstitialExpired after EXPIRATION_MILLIS unless display, an error,
 * show or onInvalidate cancels it first. showInterstitial shows only an ad that is loaded and not
 * invalidated. onInvalidate clears the listener before it releases the timer and the ad, so any
 * late callback finds no listener and is dropped.
 */
package com.ixnotia.admediation;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public class FacebookInterstitial extends DGAdInterstitialCustomEvent {

    /**
     * 3599000 ms is 3599 seconds, just under one hour, measured from load success to the expired
     * callback.
     */
    private static final int EXPIRATION_MILLIS = 3599000;

    public final static String PLACEMENT_ID_KEY = "platform_placement_id";

    private String mPlacementId = null;

    private InterstitialAd mInterstitial = null;

    private Runnable mAdExpiration = null;

    /**
     * The id stored by the last validated load wins. An empty stored id falls through to the map.
     * Null comes back when the map also lacks platform_placement_id, as before any load with no
     * such entry.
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
     * Only the key's presence is checked, not the value's type or content; loadInterstitial casts
     * the value to String.
     */
    private boolean extrasAreValid(Map<String, Object> serverExtras) {
        return serverExtras.containsKey(PLACEMENT_ID_KEY);
    }

    @Override
    public void loadInterstitial(Context context, DGAdInterstitialCustomEventListener listener, Map<String, Object> customParameters) {
        // The listener is stored first so the configuration failure below can be reported through
        // getAdListener.
        setAdListener(listener);
        // Each failing reason is tested and logged on its own, but only one configuration-error
        // failure is sent.
        if (context == null || !extrasAreValid(customParameters)) {
            if (context == null) {
                DGAdLog.e("FacebookInterstitial context is null!");
            }
            if (!extrasAreValid(customParameters)) {
                DGAdLog.e("FacebookInterstitial extras invalid:%s", customParameters.toString());
            }
            getAdListener().onInterstitialFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        mPlacementId = (String) customParameters.get(PLACEMENT_ID_KEY);
        // SDKInitialState.checkFacebookInit runs before the SDK ad object is constructed.
        SDKInitialState.checkFacebookInit(context);
        // An ad from an earlier load is destroyed before it is replaced, so repeated loads keep
        // one live InterstitialAd.
        if (mInterstitial != null) {
            mInterstitial.destroy();
            mInterstitial = null;
        }
        mInterstitial = new InterstitialAd(context, mPlacementId);
        DGAdLog.d("FacebookInterstitial placementId=%s", mInterstitial.getPlacementId());
        mInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Display ends the expiry window because the ad is no longer waiting to be shown.
                cancelExpirationTimer();
                if (getAdListener() != null) {
                    getAdListener().onInterstitialShown();
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (getAdListener() != null) {
                    getAdListener().onInterstitialDismissed();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                cancelExpirationTimer();
                if (getAdListener() != null) {
                    // ConvertError translates the SDK error code into the mediation error type.
                    getAdListener().onInterstitialFailed(ConvertError.fromFacebook(adError.getErrorCode()));
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The expiry countdown starts only once the ad has actually loaded.
                startExpirationTimer();
                if (getAdListener() != null) {
                    getAdListener().onInterstitialLoaded();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (getAdListener() != null) {
                    getAdListener().onInterstitialClicked();
                }
            }

            // Impressions are not forwarded.
            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        mInterstitial.loadAd();
    }

    @Override
    public void showInterstitial() {
        // isAdInvalidated covers an ad the SDK has marked unusable even though it loaded, so the
        // loaded flag alone is not enough.
        if (mInterstitial != null && mInterstitial.isAdLoaded() && !mInterstitial.isAdInvalidated()) {
            mInterstitial.show();
            cancelExpirationTimer();
        } else {
            if (mInterstitial == null) {
                DGAdLog.e("mInterstitial is null!");
            } else {
                DGAdLog.e("mInterstitial is invalidated!");
            }
            // A show that cannot happen is reported as a dismissal, so the caller still sees the
            // show attempt end.
            if (getAdListener() != null) {
                getAdListener().onInterstitialDismissed();
            }
        }
    }

    @Override
    public void onInvalidate() {
        // The listener is cleared first, so any SDK or timer callback racing with teardown fails
        // its null check and is dropped.
        setAdListener(null);
        cancelExpirationTimer();
        setInterstitial(null);
    }

    private void startExpirationTimer() {
        // Cancelling first keeps at most one pending expiration runnable. A second onAdLoaded
        // restarts the countdown instead of adding another.
        cancelExpirationTimer();
        mAdExpiration = new Runnable() {
            @Override
            public void run() {
                if (getAdListener() != null) {
                    getAdListener().onInterstitialExpired();
                }
            }
        };
        DGAdUtils.runOnUIThread(mAdExpiration, EXPIRATION_MILLIS);
    }

    private void cancelExpirationTimer() {
        // Nulling the reference makes any later cancel a no-op.
        if (mAdExpiration != null) {
            DGAdUtils.cancelRunnable(mAdExpiration);
            mAdExpiration = null;
        }
    }

    private void setInterstitial(InterstitialAd interstitial) {
        // The old ad's listener is detached before destroy so it can no longer forward events.
        if (mInterstitial != null) {
            mInterstitial.setAdListener(null);
            mInterstitial.destroy();
        }
        mInterstitial = interstitial;
    }

}
