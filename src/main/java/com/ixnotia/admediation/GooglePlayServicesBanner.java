/*
 * Adapts a Google Mobile Ads banner to the mediation banner event. loadBanner checks for the unit
 * id and the requested width and height, picks a fixed AdSize that covers the request, replaces
 * any previous AdView, attaches a listener and loads an AdRequest. A successful load hands the
 * AdView itself to the mediation listener, and a failure code is converted through
 * ConvertError.fromAdmob. onInvalidate clears the stored unit id and the listener, then releases
 * the view through setAdView, which detaches, removes and destroys it.
 */
package com.ixnotia.admediation;

import android.content.Context;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdBannerCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Map;

public class GooglePlayServicesBanner extends DGAdBannerCustomEvent {

    public static final String UNIT_ID_KEY = "platform_id";

    private String mUnitId = null;

    private AdView mAdView = null;

    /**
     * Once onInvalidate clears mUnitId, this reads the parameter map again.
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

    @Override
    public void loadBanner(Context context, DGAdBannerCustomEventListener listener, Map<String, Object> customParameters) {
        // The listener is stored before validation so the failure calls below can reach it.
        setAdListener(listener);
        // Each failing reason is logged on its own, then one configuration-error failure is sent.
        if (context == null || !extrasAreValid(customParameters)) {
            if (context == null) {
                DGAdLog.e("GooglePlayServicesBanner context is null!");
            }
            if (!extrasAreValid(customParameters)) {
                DGAdLog.e("GooglePlayServicesBanner extras invalid:%s", customParameters.toString());
            }
            getAdListener().onBannerFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        mUnitId = (String) customParameters.get(UNIT_ID_KEY);
        // The size entries are read as Integer and unboxed to int when passed to calculateAdSize.
        Integer width = (Integer) customParameters.get("adWidth");
        Integer height = (Integer) customParameters.get("adHeight");

        AdSize adSize = calculateAdSize(width, height);
        // A request larger than every candidate size fails as a configuration error before any
        // view is touched, so an existing banner is left in place.
        if (adSize == null) {
            getAdListener().onBannerFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // The earlier view is released, as in setAdView, before a new one is built.
        if (mAdView != null) {
            mAdView.setAdListener(null);
            DGAdUtils.removeView(mAdView);
            mAdView.destroy();
            mAdView = null;
        }
        mAdView = new AdView(context);
        mAdView.setAdUnitId(mUnitId);
        DGAdLog.d("GooglePlayServicesBanner unitId=%s",mAdView.getAdUnitId());
        mAdView.setAdSize(adSize);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                DGAdLog.v("GooglePlayServicesBanner onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int reason) {
                DGAdLog.v("GooglePlayServicesBanner onAdFailedToLoad:%d",reason);
                if (getAdListener() != null) {
                    getAdListener().onBannerFailed(ConvertError.fromAdmob(reason));
                }
            }

            @Override
            public void onAdLeftApplication() {
                DGAdLog.v("GooglePlayServicesBanner onAdLeftApplication");
            }

            @Override
            public void onAdOpened() {
                DGAdLog.v("GooglePlayServicesBanner onAdOpened");
                // Opening the ad is what the mediation listener receives as a click; onAdClicked
                // below only logs.
                if (getAdListener() != null) {
                    getAdListener().onBannerClicked();
                }
            }

            @Override
            public void onAdLoaded() {
                DGAdLog.v("GooglePlayServicesBanner onAdLoaded");
                if (getAdListener() != null) {
                    // The field is read when the callback runs, and the view itself is handed over
                    // for the caller to display.
                    getAdListener().onBannerLoaded(mAdView);
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                DGAdLog.d("GooglePlayServicesBanner onAdClicked");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                DGAdLog.d("GooglePlayServicesBanner onAdImpression");
            }
        });
        try {
            DGAdLog.v("GooglePlayServicesBanner loadAd");
            AdRequest.Builder builder = new AdRequest.Builder();
            mAdView.loadAd(builder.build());
        } catch (NoClassDefFoundError e) {
            getAdListener().onBannerFailed(DGAdErrorCode.NETWORK_NO_FILL);
        }
    }

    /**
     * All three keys must be present; their values are not checked.
     */
    private boolean extrasAreValid(Map<String, Object> serverExtras) {
        return serverExtras.containsKey(UNIT_ID_KEY) &&
                serverExtras.containsKey("adWidth") &&
                serverExtras.containsKey("adHeight");
    }

    /**
     * Returns the first size, in the order BANNER, MEDIUM_RECTANGLE, FULL_BANNER, LEADERBOARD,
     * whose width and height both reach the request, so list order decides rather than area. With
     * the SDK sizes, 300x100 misses BANNER on height 50 and gets MEDIUM_RECTANGLE 300x250. 400x60
     * misses BANNER (320) and MEDIUM_RECTANGLE (300) on width, then fits FULL_BANNER 468x60.
     * 800x100 exceeds LEADERBOARD 728x90 and yields null.
     */
    private AdSize calculateAdSize(int width, int height) {
        boolean widthOk = width <= AdSize.BANNER.getWidth();
        boolean heightOk = height <= AdSize.BANNER.getHeight();
        if (widthOk && heightOk) {
            return AdSize.BANNER;
        }

        widthOk = width <= AdSize.MEDIUM_RECTANGLE.getWidth();
        heightOk = height <= AdSize.MEDIUM_RECTANGLE.getHeight();
        if (widthOk && heightOk) {
            return AdSize.MEDIUM_RECTANGLE;
        }

        widthOk = width <= AdSize.FULL_BANNER.getWidth();
        heightOk = height <= AdSize.FULL_BANNER.getHeight();
        if (widthOk && heightOk) {
            return AdSize.FULL_BANNER;
        }

        widthOk = width <= AdSize.LEADERBOARD.getWidth();
        heightOk = height <= AdSize.LEADERBOARD.getHeight();
        if (widthOk && heightOk) {
            return AdSize.LEADERBOARD;
        }

        return null;
    }

    @Override
    public void onInvalidate() {
        // Clearing the unit id makes sdkPlacementId fall back to the parameter map.
        mUnitId = null;
        setAdListener(null);
        setAdView(null);
    }

    private void setAdView(AdView adView) {
        // The listener is detached first, then the view is passed to DGAdUtils.removeView and
        // destroyed, so teardown cannot reach the mediation listener.
        if (mAdView != null) {
            mAdView.setAdListener(null);
            DGAdUtils.removeView(mAdView);
            mAdView.destroy();
        }
        mAdView = adView;
    }

}
