/*
 * Abstract base for an interstitial adapter, used in two steps: loadInterstitial reports its
 * result through the listener passed to it, then showInterstitial displays the ad. The listener
 * interface also carries shown, clicked, dismissed, expired and leave-application events.
 * onInvalidate releases the adapter, sdkPlacementId reads its id from the params map, and the
 * setter-held listener is a separate slot from the one passed to the load call.
 */
package com.ixnotia.admediation.event;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public abstract class DGAdInterstitialCustomEvent {

    public interface DGAdInterstitialCustomEventListener {

        void onInterstitialLoaded();

        void onInterstitialFailed(DGAdErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialClicked();

        void onInterstitialDismissed();

        void onInterstitialExpired();

        void onLeaveApplication();

    }

    private DGAdInterstitialCustomEventListener mAdListener = null;

    public abstract void loadInterstitial(@NonNull Context context, @NonNull DGAdInterstitialCustomEventListener adListener, Map<String, Object> params);

    public abstract void onInvalidate();

    public abstract void showInterstitial();

    public abstract String sdkPlacementId(Map<String, Object> params);

    public DGAdInterstitialCustomEventListener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(DGAdInterstitialCustomEventListener adListener) {
        mAdListener = adListener;
    }

    public boolean isSingleton() {
        return false;
    }

}
