/*
 * Builds one platform custom event at construction and registers the adapter as its listener, so
 * every SDK callback arrives through the DGAdRewardedVideoCustomEvent listener methods below. Each
 * callback is posted through DGAdUtils.runOnUIThread, so the inherited mLoaded flag and the
 * listeners are read and changed only from that thread's queue. loadAd clears mLoaded before
 * asking the custom event to load, and the first success after that is the only one passed on.
 * invalidate drops the custom event, which makes isInvalidated true, makes show do nothing and
 * turns a later loadAd into a failure callback.
 */
package com.ixnotia.admediation.adapter;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.factory.DGAdRewardedVideoFactory;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdType;

import java.util.Map;

/**
 * Wraps a platform rewarded-video custom event built by DGAdRewardedVideoFactory. Its events are
 * forwarded on the UI thread. Load results go to the listener given at construction, the placement
 * that caches the adapter. Playback events go to the global listener, the placement that shows it
 * (a cached adapter may be shown by another placement of the same SDK id), or to the construction
 * listener while no global one is set.
 */
public class DGAdRewardedVideoAdapter extends DGAdAdapter implements DGAdRewardedVideoCustomEvent.DGAdRewardedVideoCustomEventListener {

    public interface DGAdRewardedVideoAdapterListener {
        void onRewardedVideoLoadSuccess(DGAdRewardedVideoAdapter adapter);
        void onRewardedVideoLoadFailure(DGAdRewardedVideoAdapter adapter, DGAdErrorCode errorCode);
        void onRewardedVideoStarted(DGAdRewardedVideoAdapter adapter);
        void onRewardedVideoPlaybackError(DGAdRewardedVideoAdapter adapter, DGAdErrorCode errorCode);
        void onRewardedVideoClicked(DGAdRewardedVideoAdapter adapter);
        void onRewardedVideoClosed(DGAdRewardedVideoAdapter adapter);
        void onRewardedVideoCompleted(DGAdRewardedVideoAdapter adapter);
        void onRewardedVideoExpired(DGAdRewardedVideoAdapter adapter);
    }

    /**
     * Static, so one value is shared by every rewarded-video adapter. While it is null, each
     * adapter sends playback events to its own mListener; setting it back to null restores that.
     */
    private static DGAdRewardedVideoAdapterListener sGlobalListener = null;

    private DGAdRewardedVideoCustomEvent mCustomEvent = null;
    private DGAdRewardedVideoAdapterListener mListener = null;

    public static void setGlobalAdListener(DGAdRewardedVideoAdapterListener listener) {
        sGlobalListener = listener;
    }

    /**
     * Makes the adapter about to be shown the custom events' global listener, so SDK callbacks
     * that reach no instance listener still come to it.
     */
    public static void UpdateGlobalAdapter(DGAdRewardedVideoAdapter adapter) {
        // This sets the custom event class's own global listener, which is separate from
        // sGlobalListener above; the adapter passed in is what it names.
        DGAdRewardedVideoCustomEvent.setGlobalAdListener(adapter);
    }

    public DGAdRewardedVideoAdapter(String platform, Map<String, Object> info, DGAdType adType, DGAdRewardedVideoAdapterListener lis)
    {
        super(platform, info, adType);
        mListener = lis;
        // The custom event must exist before the next three lines, which register on it and read
        // the singleton flag and the SDK placement id from it. The placement id is derived from
        // the info map by the platform's custom event.
        mCustomEvent = DGAdRewardedVideoFactory.buildCustomEvent(getPlatform());
        mCustomEvent.setAdListener(this);
        mIsSingleton = mCustomEvent.isSingleton();
        mSdkPlacementId = mCustomEvent.sdkPlacementId(info);
    }

    /**
     * UI thread only. Does nothing after invalidation; readiness is left to the custom event.
     */
    public void show() {
        DGAdAssert.checkUiThread();
        if (mCustomEvent != null) {
            mCustomEvent.show();
        }
    }

    @Override
    public void loadAd() {
        DGAdAssert.checkUiThread();
        if (isInvalidated()) {
            DGAdLog.e("Try to loadAd on invalidated state!");
            // The failure goes through the normal failure path and is posted to the UI thread, so
            // the caller still gets a load-failure callback rather than none.
            onRewardedVideoLoadFailure(DGAdErrorCode.INTERNAL_ERROR);
            return;
        }
        // Clearing the flag before the request lets the next success be forwarded; a second
        // success for the same load finds it set and is dropped.
        mLoaded = false;
        try {
            mCustomEvent.loadRewardedVideo(DGAdUtils.getContext(), this, this.getInfo());
        } catch (Exception e) {
            DGAdLog.e("Loading a custom event threw an exception:%s", e);
            // An exception thrown by the SDK during the load is reported as INTERNAL_ERROR, the
            // same as a load on an invalidated adapter.
            onRewardedVideoLoadFailure(DGAdErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    public boolean isInvalidated() {
        // invalidate below sets mCustomEvent to null, so this check also covers adapters
        // invalidated through this class.
        return super.isInvalidated() || mCustomEvent == null;
    }

    @Override
    public void invalidate() {
        DGAdAssert.checkUiThread();
        if (mCustomEvent != null) {
            // The exception is caught so that mCustomEvent is still cleared and super.invalidate
            // still runs even when the SDK throws.
            try {
                mCustomEvent.onInvalidate();
            } catch (Exception e) {
                DGAdLog.e("Invalidating a custom event threw an exception:%s", e);
            }
        }
        mCustomEvent = null;
        super.invalidate();
    }

    private DGAdRewardedVideoAdapterListener showListener() {
        // For example, if placement A built and cached this adapter and placement B set the global
        // listener before showing it, Started and Closed go to B while load results still go to A.
        return sGlobalListener != null ? sGlobalListener : mListener;
    }

    @Override
    public void onRewardedVideoLoadSuccess() {
        final DGAdRewardedVideoAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Only the first success after each loadAd is forwarded.
                if (!mLoaded) {
                    mLoaded = true;
                    // The base class's hook runs first, then the construction listener.
                    onAdapterDidLoad(self);
                    if (mListener != null) {
                        mListener.onRewardedVideoLoadSuccess(self);
                    }
                }
            }
        });
    }

    @Override
    public void onRewardedVideoLoadFailure(final DGAdErrorCode errorCode) {
        final DGAdRewardedVideoAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Failures are not filtered by mLoaded: each one reaches the base hook and the
                // construction listener.
                onAdapterDidFailWithError(self, errorCode);
                if (mListener != null) {
                    mListener.onRewardedVideoLoadFailure(self, errorCode);
                }
            }
        });
    }

    @Override
    public void onRewardedVideoStarted() {
        final DGAdRewardedVideoAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The listener is chosen when the posted task runs, not when the SDK calls, so a
                // global listener set in between still receives the event.
                DGAdRewardedVideoAdapterListener listener = showListener();
                if (listener != null) {
                    listener.onRewardedVideoStarted(self);
                }
            }
        });
    }

    @Override
    public void onRewardedVideoPlaybackError(final DGAdErrorCode errorCode) {
        final DGAdRewardedVideoAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                DGAdRewardedVideoAdapterListener listener = showListener();
                if (listener != null) {
                    listener.onRewardedVideoPlaybackError(self, errorCode);
                }
            }
        });
    }

    @Override
    public void onRewardedVideoCompleted() {
        final DGAdRewardedVideoAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                DGAdRewardedVideoAdapterListener listener = showListener();
                if (listener != null) {
                    listener.onRewardedVideoCompleted(self);
                }
            }
        });
    }

    @Override
    public void onRewardedVideoClicked() {
        final DGAdRewardedVideoAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                DGAdRewardedVideoAdapterListener listener = showListener();
                if (listener != null) {
                    listener.onRewardedVideoClicked(self);
                }
            }
        });
    }

    @Override
    public void onRewardedVideoClosed() {
        final DGAdRewardedVideoAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                DGAdRewardedVideoAdapterListener listener = showListener();
                if (listener != null) {
                    listener.onRewardedVideoClosed(self);
                }
            }
        });
    }

    /**
     * Expiry concerns the cache, so it goes to the construction listener.
     */
    @Override
    public void onRewardedVideoExpired() {
        final DGAdRewardedVideoAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRewardedVideoExpired(self);
                }
            }
        });
    }
}
