package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Mobile Ads' native ad view (an ad service, not rebuilt here): the root of a
 * native ad's views. Once its ad is set, the view reports the ad's impression when it is first on
 * screen, and a tap on one of its asset views as a click.
 */
public class UnifiedNativeAdView extends FrameLayout {
    private final List<View> mAssetViews = new ArrayList<>();

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        mAssetViews.add(view);
    }

    public void setBodyView(View view) {
        mAssetViews.add(view);
    }

    public void setCallToActionView(View view) {
        mAssetViews.add(view);
    }

    public void setIconView(View view) {
        mAssetViews.add(view);
    }

    public void setImageView(View view) {
        mAssetViews.add(view);
    }

    public void setNativeAd(UnifiedNativeAd ad) {
        for (View view : mAssetViews) {
            view.setOnClickListener(v -> ad.performClick());
        }
        // Runs once the view is attached to a window.
        post(() -> {
            if (isShown()) {
                ad.recordImpression();
            }
        });
    }
}
