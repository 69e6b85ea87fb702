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

    private String mPlatformId;
    private final DGAdStack<String> mTokens = new DGAdStack<>();
    protected NativeEventListener mNativeEventListener = null;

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

    /**
     * The ids of the renderer's view, as the mediation registered them.
     */
    protected DGAdViewBinder getViewBinder() {
        return DGAdNativeRendererRegistry.getInstance().getAdRenderer().getViewBinder();
    }

    protected void notifyImpression() {
        if (mNativeEventListener != null) {
            mNativeEventListener.onImpression(this);
        }
    }

    protected void notifyClick() {
        if (mNativeEventListener != null) {
            mNativeEventListener.onClick(this);
        }
    }

    public void setBackgroundColor(View view, int color) {
        view.setBackgroundColor(color);
    }

    public void setNativeEventListener(NativeEventListener listener) {
        mNativeEventListener = listener;
    }

    /**
     * The mediation's id of the platform that loaded the ad, set by its adapter.
     */
    public void setPlatformId(String platformId) {
        mPlatformId = platformId;
    }

    public String getPlatformId() {
        return mPlatformId;
    }

    public DGAdStack<String> getTokens() {
        return mTokens;
    }
}
