package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for Google Mobile Ads' native ad base (an ad service, not rebuilt here): only its image.
 */
public abstract class NativeAd {

    public static class Image {
        private final Drawable mDrawable;

        Image(Drawable drawable) {
            mDrawable = drawable;
        }

        public Drawable getDrawable() {
            return mDrawable;
        }
    }
}
