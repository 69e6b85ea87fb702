/*
 * Loads one AdMob unified native ad through an AdLoader and passes the result to the DGAd
 * custom-event listener. loadNativeAd stores the listener, checks for the unit id, then creates a
 * GooglePlayServicesNativeAd whose SDK ad is filled in only when the loaded callback arrives. Load
 * failures reach the listener after error conversion, while impressions and clicks go to the
 * wrapper's event listener. The ad view is an SDK UnifiedNativeAdView wrapping the renderer's
 * view: prepare binds the asset views into it and renderAdView fills them. onInvalidate clears
 * both the stored unit id and the listener.
 */
package com.ixnotia.admediation.natives;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ixnotia.admediation.ConvertError;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdNativeCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.List;
import java.util.Map;

/**
 * Adapts an AdMob unified native ad to the DGAd native listener. It requires a unit id. The
 * renderer's view is shown inside the SDK's UnifiedNativeAdView, which reports the impression and
 * the clicks on its assets.
 */
public class GooglePlayServicesNative extends DGAdNativeCustomEvent {

    /**
     * Map key read by both sdkPlacementId and loadNativeAd; its value is cast to String.
     */
    public static final String UNIT_ID_KEY = "platform_id";

    /**
     * Holds the value from the last load that found the key, until onInvalidate resets it.
     */
    private String mUnitId = null;

    @Override
    public String sdkPlacementId(Map<String, Object> customParameters) {
        // A unit id stored by a load wins over the map, until onInvalidate clears it.
        if (mUnitId != null && !mUnitId.isEmpty()) {
            return mUnitId;
        } else if (customParameters.containsKey(UNIT_ID_KEY)) {
            return (String) customParameters.get(UNIT_ID_KEY);
        }
        return null;
    }

    @Override
    public void loadNativeAd(@NonNull Context context, @NonNull DGAdNativeCustomEventListener listener, @NonNull Map<String, Object> customParameters) {
        // Set before the key check so that the configuration failure is reported through the same
        // getter the callbacks use.
        setAdListener(listener);
        if (!customParameters.containsKey(UNIT_ID_KEY)) {
            DGAdLog.e("GooglePlayServicesNative extras invalid:%s", customParameters.toString());
            getAdListener().onNativeAdFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        mUnitId = (String) customParameters.get(UNIT_ID_KEY);
        DGAdLog.d("GooglePlayServicesNative unitId=%s", mUnitId);
        // Created with mAd null; prepare and renderAdView need mAd, so they must run only after
        // onNativeAdLoaded has delivered this wrapper.
        final GooglePlayServicesNativeAd nativeAd = new GooglePlayServicesNativeAd();
        AdLoader adLoader = new AdLoader.Builder(context, mUnitId)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        DGAdLog.v("GooglePlayServicesNative onUnifiedNativeAdLoaded");
                        // The SDK ad is attached before the listener is told, so the receiver gets
                        // a wrapper that is ready for prepare and renderAdView.
                        nativeAd.mAd = unifiedNativeAd;
                        if (getAdListener() != null) {
                            getAdListener().onNativeAdLoaded(nativeAd);
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int reason) {
                        DGAdLog.v("GooglePlayServicesNative onAdFailedToLoad:%d", reason);
                        if (getAdListener() != null) {
                            getAdListener().onNativeAdFailed(ConvertError.fromAdmob(reason));
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        DGAdLog.v("GooglePlayServicesNative onAdImpression");
                        // Like onAdClicked below, this bypasses getAdListener() and goes to the
                        // wrapper's own event listener, which destroy() clears.
                        nativeAd.notifyImpression();
                    }

                    @Override
                    public void onAdClicked() {
                        DGAdLog.v("GooglePlayServicesNative onAdClicked");
                        nativeAd.notifyClick();
                    }
                })
                .build();
        DGAdLog.v("GooglePlayServicesNative loadAd");
        // Starts the load with a default request; the outcome arrives only through the callbacks
        // set on the builder above.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onInvalidate() {
        // With the unit id cleared, the next sdkPlacementId call reads the map again.
        mUnitId = null;
        setAdListener(null);
    }

    static class GooglePlayServicesNativeAd extends DGAdNativeAd {
        private UnifiedNativeAd mAd = null;

        /**
         * The SDK's view is the root, with the renderer's view inside it.
         */
        @Override
        public View createAdView(Context context, ViewGroup parent) {
            // The renderer inflates its layout against adView, so its layout params are ones
            // adView generates. It is then added as the only child, index 0, which
            // setBackgroundColor relies on.
            UnifiedNativeAdView adView = new UnifiedNativeAdView(context);
            adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            adView.addView(super.createAdView(context, adView));
            return adView;
        }

        @Override
        public void prepare(View view) {
            DGAdViewBinder binder = getViewBinder();
            // The cast needs a view made by this class's createAdView; the asset lookups search
            // its whole tree, which holds the renderer's view.
            UnifiedNativeAdView adView = (UnifiedNativeAdView) view;
            adView.setHeadlineView(view.findViewById(binder.titleId));
            adView.setBodyView(view.findViewById(binder.textId));
            adView.setCallToActionView(view.findViewById(binder.callToActionId));
            adView.setIconView(view.findViewById(binder.iconImageId));
            adView.setImageView(view.findViewById(binder.mainImageId));
            // Attaches the ad after all asset views are set, so those are the views bound to it.
            adView.setNativeAd(mAd);
        }

        /**
         * AdMob places its own AdChoices icon, so the privacy icon view stays empty. The icon and
         * the images are optional assets.
         */
        @Override
        public void renderAdView(View view) {
            // The casts require the binder's title, text and call-to-action ids to name TextViews
            // in the renderer's layout.
            DGAdViewBinder binder = getViewBinder();
            ((TextView) view.findViewById(binder.titleId)).setText(mAd.getHeadline());
            ((TextView) view.findViewById(binder.textId)).setText(mAd.getBody());
            ((TextView) view.findViewById(binder.callToActionId)).setText(mAd.getCallToAction());
            NativeAd.Image icon = mAd.getIcon();
            if (icon != null) {
                ((ImageView) view.findViewById(binder.iconImageId)).setImageDrawable(icon.getDrawable());
            }
            // Only the first image is shown; a null or empty list leaves the main image view as
            // the layout made it.
            List<NativeAd.Image> images = mAd.getImages();
            if (images != null && !images.isEmpty()) {
                ((ImageView) view.findViewById(binder.mainImageId)).setImageDrawable(images.get(0).getDrawable());
            }
        }

        /**
         * The colour goes on the renderer's view, which covers the SDK's.
         */
        @Override
        public void setBackgroundColor(View view, int color) {
            ((ViewGroup) view).getChildAt(0).setBackgroundColor(color);
        }

        @Override
        public void destroy() {
            super.destroy();
            // The null check lets destroy run before any ad was loaded; setting mAd to null makes
            // a second call skip the SDK.
            if (mAd != null) {
                mAd.destroy();
                mAd = null;
            }
        }
    }
}
