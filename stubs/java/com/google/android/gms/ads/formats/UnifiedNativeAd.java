package com.google.android.gms.ads.formats;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

import com.google.android.gms.ads.AdListener;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Mobile Ads' unified native ad (an ad service, not rebuilt here). Its headline,
 * body and call to action are made from the ad unit id it was loaded for; its icon is a green disc
 * and its image an indigo square. The UnifiedNativeAdView it is set on reports its one impression
 * and its clicks to the loader's AdListener, until it is destroyed.
 */
public class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }

    private final String mAdUnitId;
    private AdListener mListener;
    private boolean mImpressionRecorded = false;

    public UnifiedNativeAd(String adUnitId, AdListener listener) {
        mAdUnitId = adUnitId;
        mListener = listener;
    }

    public String getHeadline() {
        return mAdUnitId;
    }

    public String getBody() {
        return "An ad for " + mAdUnitId;
    }

    public String getCallToAction() {
        return "Open " + mAdUnitId;
    }

    public NativeAd.Image getIcon() {
        return image(new OvalShape(), 0xFF4CAF50);
    }

    public List<NativeAd.Image> getImages() {
        return Collections.singletonList(image(new RectShape(), 0xFF3F51B5));
    }

    public void destroy() {
        mListener = null;
    }

    void recordImpression() {
        if (!mImpressionRecorded && mListener != null) {
            mImpressionRecorded = true;
            mListener.onAdImpression();
        }
    }

    void performClick() {
        if (mListener != null) {
            mListener.onAdClicked();
        }
    }

    private static NativeAd.Image image(Shape shape, int color) {
        ShapeDrawable drawable = new ShapeDrawable(shape);
        drawable.getPaint().setColor(color);
        // An image view draws nothing of a drawable without a size.
        drawable.setIntrinsicWidth(100);
        drawable.setIntrinsicHeight(100);
        return new NativeAd.Image(drawable);
    }
}
