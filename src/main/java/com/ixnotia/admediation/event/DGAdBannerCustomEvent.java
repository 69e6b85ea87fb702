/*
 * Abstract base for a banner adapter. loadBanner receives a context, a listener and a params map
 * and reports a loaded view or an error code through that listener's callbacks. onInvalidate
 * releases the adapter, and sdkPlacementId reads a placement id from the same params. The listener
 * held by getAdListener and setAdListener is a separate slot from the one passed to loadBanner.
 */
package com.ixnotia.admediation.event;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public abstract class DGAdBannerCustomEvent {

    public interface DGAdBannerCustomEventListener {

        void onBannerLoaded(@NonNull final View banner);

        void onBannerFailed(DGAdErrorCode errorCode);

        void onBannerClicked();

        void onBannerExpanded();

        void onBannerCollapsed();

        void onLeaveApplication();


    }

    private DGAdBannerCustomEventListener mAdListener = null;

    public abstract void loadBanner(@NonNull Context context, @NonNull DGAdBannerCustomEventListener adListener, Map<String, Object> params);

    public abstract void onInvalidate();

    public abstract String sdkPlacementId(Map<String, Object> params);

    public DGAdBannerCustomEventListener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(DGAdBannerCustomEventListener adListener) {
        mAdListener = adListener;
    }

    public boolean isSingleton() {
        return false;
    }


}
