/*
 * Abstract base for a native ad adapter. loadNativeAd takes a non-null params map and answers
 * through the listener's two callbacks, with either a DGAdNativeAd or an error code. onInvalidate
 * releases the adapter and sdkPlacementId reads its id from the params. Unlike the other custom
 * event bases, it has no isSingleton hook.
 */
package com.ixnotia.admediation.event;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixnotia.admediation.natives.DGAdNativeAd;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public abstract class DGAdNativeCustomEvent {

    private DGAdNativeCustomEventListener mAdListener = null;

    public DGAdNativeCustomEventListener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(DGAdNativeCustomEventListener adListener) {
        mAdListener = adListener;
    }

    public abstract void loadNativeAd(@NonNull Context context, @NonNull DGAdNativeCustomEventListener customEventNativeListener, @NonNull Map<String, Object> params);

    public abstract void onInvalidate();

    public abstract String sdkPlacementId(Map<String, Object> params);

    public interface DGAdNativeCustomEventListener {

        void onNativeAdLoaded(DGAdNativeAd nativeAd);

        void onNativeAdFailed(DGAdErrorCode errorCode);

    }
}
