/*
 * Wraps a platform banner custom event, built by DGAdBannerFactory from the platform name, and
 * acts as its listener. loadAd hands the context and the adapter's info map to the custom event.
 * Each event that comes back is re-posted to the UI thread, where load and failure first reach the
 * base class through onAdapterDidLoad and onAdapterDidFailWithError before the optional
 * DGAdBannerAdapterListener hears of them. loadAd and invalidate assert the UI thread. After
 * invalidate the custom event is dropped, so the adapter counts as invalidated and further loads
 * fail with INTERNAL_ERROR.
 */
package com.ixnotia.admediation.adapter;

import android.view.View;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdBannerCustomEvent;
import com.ixnotia.admediation.factory.DGAdBannerFactory;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdType;

import java.util.Map;

public class DGAdBannerAdapter extends DGAdAdapter implements DGAdBannerCustomEvent.DGAdBannerCustomEventListener{
    
    /**
     * Receives banner events together with the adapter that produced them, each from a runnable
     * passed to DGAdUtils.runOnUIThread.
     */
    public interface DGAdBannerAdapterListener{
        public void onBannerLoaded(DGAdBannerAdapter adapter,View banner);
        public void onBannerFailed(DGAdBannerAdapter adapter,DGAdErrorCode errorCode);
        public void onBannerExpanded(DGAdBannerAdapter adapter);
        public void onBannerCollapsed(DGAdBannerAdapter adapter);
        public void onBannerClicked(DGAdBannerAdapter adapter);
        public void onLeaveApplication(DGAdBannerAdapter adapter);
    }
    
    private DGAdBannerCustomEvent mCustomEvent = null;
    
    /**
     * May be null; each forwarder reads it when its posted runnable runs, so a listener set after
     * an event arrives but before the runnable runs still receives it.
     */
    private DGAdBannerAdapterListener mListener = null;
    public DGAdBannerAdapterListener getListener() {
        return mListener;
    }
    public void setListener(DGAdBannerAdapterListener listener) {
        mListener = listener;
    }
    
    /**
     * The custom event is built first because the inherited singleton flag and SDK placement ID
     * are both read from it; the placement ID comes from the same info map later passed to
     * loadBanner.
     */
    public DGAdBannerAdapter(String platform, Map<String, Object> info, DGAdType adType, DGAdBannerAdapterListener lis)
    {
        super(platform, info, adType);
        mListener = lis;
        mCustomEvent = DGAdBannerFactory.buildCustomEvent(getPlatform());
        mCustomEvent.setAdListener(this);
        mIsSingleton = mCustomEvent.isSingleton();
        mSdkPlacementId = mCustomEvent.sdkPlacementId(info);
    }
    
    public DGAdBannerAdapter(String platform, Map<String, Object> info, DGAdType adType)
    {
        this(platform, info, adType, null);
    }

    @Override
    public void loadAd() {
        DGAdAssert.checkUiThread();
        // This failure still goes through onBannerFailed, so the base class and the listener hear
        // of it like any other load failure.
        if (isInvalidated()) {
            DGAdLog.e("Try to loadAd on invalidated state!");
            onBannerFailed(DGAdErrorCode.INTERNAL_ERROR);
            return;
        }
        // Reset so that the first onBannerLoaded of this load is forwarded; later loaded events
        // are ignored until the next loadAd.
        mLoaded = false;
        try {
            mCustomEvent.loadBanner(DGAdUtils.getContext(), this, this.getInfo());
        } catch (Exception e) {
            DGAdLog.e("Loading a custom event threw an exception:%s", e);
            onBannerFailed(DGAdErrorCode.INTERNAL_ERROR);
        }
    }
    
    @Override
    public boolean isInvalidated() {
        // Also true whenever the custom event is gone, which is the case after invalidate.
        return super.isInvalidated() || mCustomEvent == null;
    }
    
    @Override
    public void invalidate() {
        DGAdAssert.checkUiThread();
        if (mCustomEvent != null) {
            // An exception from onInvalidate is logged and swallowed, so the custom event is still
            // cleared and the base invalidate still runs.
            try {
                mCustomEvent.onInvalidate();
            } catch (Exception e) {
                DGAdLog.e("Invalidating a custom event threw an exception:%s", e);
            }
        }
        mCustomEvent = null;
        super.invalidate();
    }
    
    @Override
    public void onBannerLoaded(final View banner) {
        final DGAdBannerAdapter self = this;
        
        DGAdUtils.runOnUIThread(new Runnable() {
            
            @Override
            public void run() {
                if (!mLoaded) {
                    mLoaded = true;
                    onAdapterDidLoad(self);
                    if (mListener != null) {
                        mListener.onBannerLoaded(self, banner);
                    }
                }
            }
        });
    }
    
    @Override
    public void onBannerFailed(final DGAdErrorCode errorCode) {
        final DGAdBannerAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            
            @Override
            public void run() {
                onAdapterDidFailWithError(self, errorCode);
                if (mListener != null) {
                    mListener.onBannerFailed(self, errorCode);
                }
            }
        });
    }
    
    @Override
    public void onBannerExpanded() {
        // Expand, collapse, click and leave events go only to the listener; the base class is not
        // told.
        final DGAdBannerAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onBannerExpanded(self);
                }
            }
        });
    }
    
    @Override
    public void onBannerCollapsed() {
        final DGAdBannerAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onBannerCollapsed(self);
                }
            }
        });
    }
    
    @Override
    public void onBannerClicked() {
        final DGAdBannerAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onBannerClicked(self);
                }
            }
        });
    }
    
    @Override
    public void onLeaveApplication() {
        final DGAdBannerAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onLeaveApplication(self);
                }
            }
        });
    }

}
