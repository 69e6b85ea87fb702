package com.ixnotia.admediation.natives;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixnotia.admediation.common.DGAdStack;

/**
 * Base of the platform native ads. The ad view comes from the registered renderer; a platform ad
 * fills it (renderAdView), registers it with its SDK (prepare) and reports impressions and clicks
 * to the event listener.
 */
public abstract class DGAdNativeAd {

    public interface NativeEventListener {
        void onImpression(DGAdNativeAd nativeAd);
        void onClick(DGAdNativeAd nativeAd);
    }

    private final String mPlatformId;
    private final DGAdStack<String> mTokens = new DGAdStack<>();
    protected NativeEventListener mNativeEventListener = null;

    protected DGAdNativeAd(String platformId) {
        mPlatformId = platformId;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return DGAdNativeRendererRegistry.getInstance().getAdRenderer().createAdView(context, parent);
    }

    public abstract void prepare(View view);

    public abstract void renderAdView(View view);

    /**
     * May run more than once; a platform ad releases its SDK object here.
     */
    public void destroy() {
        mNativeEventListener = null;
    }

    public void setBackgroundColor(View view, int color) {
        view.setBackgroundColor(color);
    }

    public void setNativeEventListener(NativeEventListener listener) {
        mNativeEventListener = listener;
    }

    public String getPlatformId() {
        return mPlatformId;
    }

    public DGAdStack<String> getTokens() {
        return mTokens;
    }
}
