/*
 * Adapts a Google Mobile Ads interstitial to the mediation interstitial event. loadInterstitial
 * checks for the unit id, installs a fresh InterstitialAd through setInterstitial, attaches a
 * listener that relays SDK events and loads an AdRequest. showInterstitial shows only a loaded ad
 * and otherwise reports a dismissal. onInvalidate clears the listener and drops the ad;
 * setInterstitial only detaches the old ad's listener and destroys nothing.
 */
package com.ixnotia.admediation;

import android.content.Context;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Map;

public class GooglePlayServicesInterstitial extends DGAdInterstitialCustomEvent {

    public static final String UNIT_ID_KEY = "platform_id";

    private String mUnitId = null;

    private InterstitialAd mInterstitial = null;

    /**
     * The stored id from the last load wins. If it is empty or missing, the map is used, then
     * null. mUnitId survives onInvalidate, so the old id is still returned afterwards.
     */
    @Override
    public String sdkPlacementId(Map<String, Object> customParameters) {
        if (mUnitId != null && !mUnitId.isEmpty()) {
            return mUnitId;
        } else if (customParameters.containsKey(UNIT_ID_KEY)) {
            return (String) customParameters.get(UNIT_ID_KEY);
        }
        return null;
    }

    /**
     * Only the presence of platform_id is checked.
     */
    private boolean extrasAreValid(Map<String, Object> serverExtras) {
        return serverExtras.containsKey(UNIT_ID_KEY);
    }

    @Override
    public void loadInterstitial(Context context, DGAdInterstitialCustomEventListener listener, Map<String, Object> customParameters) {
        // The listener is stored first so the configuration failure below reaches it.
        setAdListener(listener);
        // Each reason is logged separately, then one configuration-error failure is sent.
        if (context == null || !extrasAreValid(customParameters)) {
            if (context == null) {
                DGAdLog.e("GooglePlayServicesInterstitial context is null!");
            }
            if (!extrasAreValid(customParameters)) {
                DGAdLog.e("GooglePlayServicesInterstitial extras invalid:%s", customParameters.toString());
            }
            getAdListener().onInterstitialFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        mUnitId = (String) customParameters.get(UNIT_ID_KEY);
        // setInterstitial detaches the listener of any ad from an earlier load before this one
        // replaces it, so stale callbacks stop reaching the mediation listener.
        setInterstitial(new InterstitialAd(context));
        mInterstitial.setAdUnitId(mUnitId);
        DGAdLog.d("GooglePlayServicesInterstitial unitId=%s",mInterstitial.getAdUnitId());
        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                DGAdLog.d("GooglePlayServicesInterstitial onAdClosed");
                if (getAdListener() != null) {
                    // Closing the ad maps to dismissal, the same event a failed show reports.
                    getAdListener().onInterstitialDismissed();
                }
            }

            @Override
            public void onAdFailedToLoad(int reason) {
                super.onAdFailedToLoad(reason);
                DGAdLog.d("GooglePlayServicesInterstitial onAdFailedToLoad");
                if (getAdListener() != null) {
                    // The SDK's int reason is converted through ConvertError.fromAdmob.
                    getAdListener().onInterstitialFailed(ConvertError.fromAdmob(reason));
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                DGAdLog.d("GooglePlayServicesInterstitial onAdLeftApplication");
                if (getAdListener() != null) {
                    // Leaving the app is passed on as its own event, separate from click and
                    // dismissal.
                    getAdListener().onLeaveApplication();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                DGAdLog.d("GooglePlayServicesInterstitial onAdOpened");
                if (getAdListener() != null) {
                    // Opening the ad is reported as the interstitial being shown.
                    getAdListener().onInterstitialShown();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                DGAdLog.d("GooglePlayServicesInterstitial onAdLoaded");
                if (getAdListener() != null) {
                    getAdListener().onInterstitialLoaded();
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                DGAdLog.d("GooglePlayServicesInterstitial onAdClicked");
                if (getAdListener() != null) {
                    getAdListener().onInterstitialClicked();
                }
            }

            @Override
            public void onAdImpression() {
                // Impressions are only logged.
                super.onAdImpression();
                DGAdLog.d("GooglePlayServicesInterstitial onAdImpression");
            }
        });
        // A NoClassDefFoundError raised while building or loading the request becomes a no-fill
        // failure.
        try {
            AdRequest.Builder builder = new AdRequest.Builder();
            mInterstitial.loadAd(builder.build());
        } catch (NoClassDefFoundError e) {
            getAdListener().onInterstitialFailed(DGAdErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public void showInterstitial() {
        // isLoaded is the only readiness check; this adapter has no expiry timer.
        if (mInterstitial != null && mInterstitial.isLoaded()) {
            mInterstitial.show();
        } else {
            if (mInterstitial == null) {
                DGAdLog.e("mInterstitial is null!");
            } else {
                DGAdLog.e("mInterstitial is not Ready!");
            }
            // A show that cannot happen is reported as a dismissal, so the caller still sees the
            // attempt end.
            if (getAdListener() != null) {
                getAdListener().onInterstitialDismissed();
            }
        }
    }

    @Override
    public void onInvalidate() {
        // The listener is cleared before the ad is dropped, so nothing more reaches the caller.
        setAdListener(null);
        setInterstitial(null);
    }

    private void setInterstitial(InterstitialAd interstitial) {
        // Only the listener is detached; the old InterstitialAd is then just dereferenced.
        if (mInterstitial != null) {
            mInterstitial.setAdListener(null);
        }
        mInterstitial = interstitial;
    }

}
