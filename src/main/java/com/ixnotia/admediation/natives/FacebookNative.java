/*
 * Loads one Facebook Audience Network native ad for the mediation and reports the outcome through
 * the DGAd custom-event listener. loadNativeAd stores the listener, checks for the placement id,
 * makes sure the SDK is set up, then wraps a new SDK NativeAd in FacebookNativeAd and starts the
 * load. The SDK callbacks send load results to the listener, and impressions and clicks to the
 * wrapped ad's own event listener. onInvalidate cuts the listener off, so later load callbacks are
 * ignored.
 */
package com.ixnotia.admediation.natives;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.ixnotia.admediation.ConvertError;
import com.ixnotia.admediation.SDKInitialState;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdNativeCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

/**
 * Adapts a Facebook native ad to the DGAd native listener. It requires a placement id. The whole
 * rendered view is registered with the SDK, which reports the impression and the clicks.
 */
public class FacebookNative extends DGAdNativeCustomEvent {
    /**
     * Read from the options map and cast to String, so a value of another type throws
     * ClassCastException.
     */
    public static final String PLACEMENT_ID_KEY = "platform_placement_id";

    /**
     * Set by each load that finds the key and not cleared anywhere in this class, so it outlives
     * onInvalidate.
     */
    private String mPlacementId = null;

    @Override
    public String sdkPlacementId(Map<String, Object> extras) {
        // A placement id kept from an earlier load takes priority over the extras.
        if (mPlacementId != null && !mPlacementId.isEmpty()) {
            return mPlacementId;
        }

        // A missing key gives null, and so does a key mapped to null.
        return extras.containsKey(PLACEMENT_ID_KEY) ? (String) extras.get(PLACEMENT_ID_KEY) : null;
    }

    @Override
    public void loadNativeAd(@NonNull Context context, @NonNull DGAdNativeCustomEventListener listener, @NonNull Map<String, Object> options) {
        // Stored first so that both the configuration failure below and the SDK callbacks reach it
        // through getAdListener().
        setAdListener(listener);
        if (!options.containsKey(PLACEMENT_ID_KEY)) {
            DGAdLog.e("FacebookNative extras invalid:%s", options.toString());
            getAdListener().onNativeAdFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // Kept in the field, so later sdkPlacementId calls return it whatever map they are given.
        mPlacementId = (String) options.get(PLACEMENT_ID_KEY);

        // Make sure the Facebook SDK is initialized
        SDKInitialState.checkFacebookInit(context);

        // A new wrapper for each load; the final local lets the anonymous SDK listener reach it.
        final FacebookNativeAd nativeAd = new FacebookNativeAd(new NativeAd(context, mPlacementId));
        DGAdLog.d("FacebookNative placementId=%s", mPlacementId);
        nativeAd.mAd.setAdListener(new AdListener() {
            // Each callback checks getAdListener() because onInvalidate sets it to null.
            @Override
            public void onError(Ad ad, AdError adError) {
                DGAdLog.v("FacebookNative onError:%d", adError.getErrorCode());
                if (getAdListener() != null) {
                    getAdListener().onNativeAdFailed(ConvertError.fromFacebook(adError.getErrorCode()));
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                DGAdLog.v("FacebookNative onAdLoaded");
                if (getAdListener() != null) {
                    getAdListener().onNativeAdLoaded(nativeAd);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                DGAdLog.v("FacebookNative onAdClicked");
                // Clicks and impressions go to the wrapper's event listener, not the custom-event
                // listener, so they still arrive after onInvalidate until the wrapper is
                // destroyed.
                nativeAd.notifyClick();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                DGAdLog.v("FacebookNative onLoggingImpression");
                nativeAd.notifyImpression();
            }
        });

        DGAdLog.v("FacebookNative loadAd");
        nativeAd.mAd.loadAd();
    }

    @Override
    public void onInvalidate() {
        setAdListener(null);
    }

    static class FacebookNativeAd extends DGAdNativeAd {
        private final NativeAd mAd;

        FacebookNativeAd(NativeAd ad) {
            mAd = ad;
        }

        @Override
        public void prepare(View view) {
            // The whole view passed in is registered, not its separate parts.
            mAd.registerViewForInteraction(view);
        }

        @Override
        public void renderAdView(View view) {
            // Each lookup is cast directly, so the binder's title, text and call-to-action ids
            // must name TextViews, and its three image ids ImageViews, in the renderer's layout.
            DGAdViewBinder binder = getViewBinder();
            ((TextView) view.findViewById(binder.titleId)).setText(mAd.getAdTitle());
            ((TextView) view.findViewById(binder.textId)).setText(mAd.getAdBody());
            ((TextView) view.findViewById(binder.callToActionId)).setText(mAd.getAdCallToAction());
            // The SDK fetches each image itself and sets it on the view when it arrives.
            NativeAd.downloadAndDisplayImage(mAd.getAdIcon(), (ImageView) view.findViewById(binder.iconImageId));
            NativeAd.downloadAndDisplayImage(mAd.getAdCoverImage(), (ImageView) view.findViewById(binder.mainImageId));
            NativeAd.downloadAndDisplayImage(mAd.getAdChoicesIcon(), (ImageView) view.findViewById(binder.privacyInformationIconImageId));
        }

        /**
         * Also drops the SDK's listener, so a destroyed ad reports nothing more.
         */
        @Override
        public void destroy() {
            super.destroy();
            mAd.destroy();
        }
    }
}
