/*
 * Loads a Facebook Audience Network banner for the mediation layer and reports the result to the
 * banner listener set by loadBanner. loadBanner checks the options, picks a predefined size from
 * the requested height, replaces any earlier AdView and starts the load; the SDK callbacks forward
 * errors, loads and clicks to the current listener. onInvalidate clears the listener and tears
 * down the view, which is why each callback checks for a null listener.
 */
package com.ixnotia.admediation;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdBannerCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public class FacebookBanner extends DGAdBannerCustomEvent {
    public static final String PLACEMENT_ID_KEY = "platform_placement_id";

    private String mPlacementId = null;
    private AdView mAdView = null;

    /**
     * Once loadBanner has stored a placement id, that id wins over extras; before then the id
     * comes from extras, or is null if the key is missing.
     */
    @Override
    public String sdkPlacementId(Map<String, Object> extras) {
        if (mPlacementId != null && !mPlacementId.isEmpty()) {
            return mPlacementId;
        }

        return extras.containsKey(PLACEMENT_ID_KEY) ? (String) extras.get(PLACEMENT_ID_KEY) : null;
    }

    @Override
    public void loadBanner(final Context context, final DGAdBannerCustomEventListener listener, Map<String, Object> options) {
        setAdListener(listener);
        // The listener is set first so a failure can be reported through getAdListener; each
        // failing condition is logged before a single configuration error is sent.
        if (context == null || !extrasAreValid(options)) {

            if (context == null) {
                DGAdLog.e("FacebookBanner context is null!");
            }
            if (!extrasAreValid(options)) {
                DGAdLog.e("FacebookBanner extras invalid:%s", options.toString());
            }

            getAdListener().onBannerFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        mPlacementId = (String) options.get(PLACEMENT_ID_KEY);

        // extrasAreValid only checks that these keys exist; here the values are unboxed from
        // Integer.
        int adWidth = (Integer) options.get("adWidth");
        int adHeight = (Integer) options.get("adHeight");

        // Make sure the Facebook SDK is initialized
        SDKInitialState.checkFacebookInit(context);

        //计算adsize
        AdSize adSize = calculateAdSize(adWidth, adHeight);
        // Null when the requested height is taller than any size calculateAdSize offers.
        if (adSize == null) {
            getAdListener().onBannerFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // Release the previous AdView
        if (mAdView != null) {
            // The listener is detached before destroying, so the old view cannot report into this
            // adapter once it is replaced.
            mAdView.setAdListener(null);
            DGAdUtils.removeView(mAdView);
            mAdView.destroy();
            mAdView = null;
        }

        // Create the AdView with the placementId and size
        mAdView = new AdView(context, mPlacementId, adSize);
        DGAdLog.d("FacebookBanner placementId=%s", mAdView.getPlacementId());

        // 回调设置
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                DGAdLog.v("FacebookBanner onError:%d", adError.getErrorCode());
                if (getAdListener() != null) {
                    // ConvertError maps Facebook's error code to a mediation error code.
                    getAdListener().onBannerFailed(ConvertError.fromFacebook(adError.getErrorCode()));
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                DGAdLog.v("FacebookBanner onAdLoaded");
                if (getAdListener() != null) {
                    // The loaded view itself is handed to the listener to be shown.
                    getAdListener().onBannerLoaded(mAdView);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                DGAdLog.v("FacebookBanner onAdClicked");
                if (getAdListener() != null) {
                    getAdListener().onBannerClicked();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                DGAdLog.v("FacebookBanner onLoggingImpression");
            }
        };
        mAdView.setAdListener(adListener);

        DGAdLog.v("FacebookBanner loadAd");
        mAdView.loadAd();
    }

    private boolean extrasAreValid(Map<String, Object> extras) {
        return extras.containsKey(PLACEMENT_ID_KEY) && extras.containsKey("adWidth") && extras.containsKey("adHeight");
    }

    /**
     * Picks the smallest predefined size whose height is at least the requested height: a height
     * of 60 is above 50 but within 90, so BANNER_HEIGHT_90 is chosen; anything above the
     * rectangle's height gives null.
     */
    private AdSize calculateAdSize(int width, int height) {
        if (height <= AdSize.BANNER_HEIGHT_50.getHeight()) {
            return AdSize.BANNER_HEIGHT_50;
        } else if (height <= AdSize.BANNER_HEIGHT_90.getHeight()) {
            return AdSize.BANNER_HEIGHT_90;
        } else if (height <= AdSize.RECTANGLE_HEIGHT_250.getHeight()) {
            return AdSize.RECTANGLE_HEIGHT_250;
        } else {
            return null;
        }
    }

    @Override
    public void onInvalidate() {
        // Cleared first, so any callback that arrives during teardown finds no listener.
        setAdListener(null);

        if (mAdView != null) {
            mAdView.setAdListener(null);
            DGAdUtils.removeView(mAdView);
            mAdView.destroy();
            mAdView = null;
        }
    }
}
