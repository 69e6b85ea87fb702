package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Stand-in for Facebook Audience Network's native ad (an ad service, not rebuilt here). A load
 * always fills (onAdLoaded is posted to the main looper): its title, body and call to action are
 * made from the placement id, its icon is an orange disc, its cover a teal square and its AdChoices
 * icon a grey disc. The view registered for interaction logs the impression when it is first on
 * screen, and a tap on it or on any view inside it as a click. destroy drops the listener.
 */
public class NativeAd implements Ad {
    private final String mPlacementId;
    private AdListener mListener;
    private boolean mImpressionLogged = false;

    public NativeAd(Context context, String placementId) {
        mPlacementId = placementId;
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

    public String getAdTitle() {
        return mPlacementId;
    }

    public String getAdBody() {
        return "An ad for " + mPlacementId;
    }

    public String getAdCallToAction() {
        return "Open " + mPlacementId;
    }

    public Image getAdIcon() {
        return new Image(new OvalShape(), 0xFFFF9800);
    }

    public Image getAdCoverImage() {
        return new Image(new RectShape(), 0xFF009688);
    }

    public Image getAdChoicesIcon() {
        return new Image(new OvalShape(), 0xFF9E9E9E);
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        imageView.setImageDrawable(image.mDrawable);
    }

    public void registerViewForInteraction(View view) {
        listenForClicks(view);
        // Runs once the view is attached to a window.
        view.post(() -> {
            if (view.isShown() && !mImpressionLogged && mListener != null) {
                mImpressionLogged = true;
                mListener.onLoggingImpression(this);
            }
        });
    }

    public void destroy() {
        mListener = null;
    }

    private void listenForClicks(View view) {
        view.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onAdClicked(this);
            }
        });
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                listenForClicks(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static class Image {
        private final Drawable mDrawable;

        private Image(Shape shape, int color) {
            ShapeDrawable drawable = new ShapeDrawable(shape);
            drawable.getPaint().setColor(color);
            // An image view draws nothing of a drawable without a size.
            drawable.setIntrinsicWidth(100);
            drawable.setIntrinsicHeight(100);
            mDrawable = drawable;
        }
    }
}
