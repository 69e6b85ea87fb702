package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for Facebook Audience Network's banner view (an ad service, not rebuilt here). A load
 * always fills: onAdLoaded is posted to the main looper. destroy drops the listener.
 */
public class AdView extends FrameLayout implements Ad {
    private final String mPlacementId;
    private AdListener mListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        mPlacementId = placementId;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                mListener.onAdLoaded(this);
            }
        });
    }

    public void destroy() {
        mListener = null;
    }
}
