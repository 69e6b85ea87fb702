package com.ixnotia.admediation.natives;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes native ad views from the binder's layout.
 */
public class DGAdStaticNativeAdRenderer {
    private final DGAdViewBinder mViewBinder;

    public DGAdStaticNativeAdRenderer(DGAdViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    public DGAdViewBinder getViewBinder() {
        return mViewBinder;
    }

    /**
     * The view is inflated with the parent's layout params but not attached to it.
     */
    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(mViewBinder.layoutId, parent, false);
    }
}
