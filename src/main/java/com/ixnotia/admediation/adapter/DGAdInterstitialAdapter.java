/*
 * Wraps a platform interstitial custom event, built by DGAdInterstitialFactory from the platform
 * name, and acts as its listener. loadAd passes the context and the adapter's info map to the
 * custom event, and showInterstitial asks it to display the loaded ad. Events that come back are
 * re-posted to the UI thread. Load and failure first reach the base class through onAdapterDidLoad
 * and onAdapterDidFailWithError, then the optional DGAdInterstitialAdapterLisener. loadAd,
 * showInterstitial and invalidate assert the UI thread, and after invalidate the custom event is
 * gone, so loads fail with INTERNAL_ERROR and shows do nothing.
 */
package com.ixnotia.admediation.adapter;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.factory.DGAdInterstitialFactory;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdType;

import java.util.Map;

public class DGAdInterstitialAdapter extends DGAdAdapter implements DGAdInterstitialCustomEvent.DGAdInterstitialCustomEventListener {
    
    /**
     * Receives interstitial events together with the adapter that produced them, each from a
     * runnable passed to DGAdUtils.runOnUIThread.
     */
    public interface DGAdInterstitialAdapterLisener{
        public void onInterstitialLoaded(DGAdInterstitialAdapter adapter);
        public void onInterstitialFailed(DGAdInterstitialAdapter adapter,DGAdErrorCode errorCode);
        public void onInterstitialShown(DGAdInterstitialAdapter adapter);
        public void onInterstitialClicked(DGAdInterstitialAdapter adapter);
        public void onInterstitialDismissed(DGAdInterstitialAdapter adapter);
        public void onInterstitialExpired(DGAdInterstitialAdapter adapter);
        public void onLeaveApplication(DGAdInterstitialAdapter adapter);
    }
    
    private DGAdInterstitialCustomEvent mCustomEvent = null;
    
    /**
     * May be null; it is read when each posted runnable runs rather than when the event arrives.
     */
    private DGAdInterstitialAdapterLisener mListener = null;
    public DGAdInterstitialAdapterLisener getListener() {
        return mListener;
    }
    public void setListener(DGAdInterstitialAdapterLisener lis) {
        mListener = lis;
    }
    
    /**
     * Built in this order because the inherited singleton flag and SDK placement ID come from the
     * custom event; the placement ID is derived from the same info map that loadInterstitial later
     * receives.
     */
    public DGAdInterstitialAdapter(String platform, Map<String, Object> info, DGAdType adType, DGAdInterstitialAdapterLisener lis)
    {
        super(platform, info, adType);
        mListener = lis;
        mCustomEvent = DGAdInterstitialFactory.buildCustomEvent(getPlatform());
        mCustomEvent.setAdListener(this);
        mIsSingleton = mCustomEvent.isSingleton();
        mSdkPlacementId = mCustomEvent.sdkPlacementId(info);
    }
    
    public DGAdInterstitialAdapter(String platform, Map<String, Object> info, DGAdType adType)
    {
        this(platform, info, adType, null);
    }
    
    public void showInterstitial() {
        DGAdAssert.checkUiThread();
        // After invalidate the custom event is null and the call does nothing, with no failure
        // event sent; exceptions from showInterstitial are not caught here, unlike in loadAd and
        // invalidate.
        if (mCustomEvent != null) {
            mCustomEvent.showInterstitial();
        }
    }
    
    @Override
    public void loadAd() {
        DGAdAssert.checkUiThread();
        // This failure still goes through onInterstitialFailed, so the base class and the listener
        // see it as an ordinary load failure.
        if (isInvalidated()) {
            DGAdLog.e("Try to loadAd on invalidated state!");
            onInterstitialFailed(DGAdErrorCode.INTERNAL_ERROR);
            return;
        }
        // Cleared for each load so that only the first loaded event after this call is forwarded.
        mLoaded = false;
        try {
            mCustomEvent.loadInterstitial(DGAdUtils.getContext(), this, this.getInfo());
        } catch (Exception e) {
            // A synchronous exception from the custom event is turned into INTERNAL_ERROR rather
            // than reaching the caller.
            DGAdLog.e("Loading a custom event threw an exception:%s", e);
            onInterstitialFailed(DGAdErrorCode.INTERNAL_ERROR);
        }
    }
    
    @Override
    public boolean isInvalidated() {
        // True once invalidate has dropped the custom event, whatever the base state reports.
        return super.isInvalidated() || mCustomEvent == null;
    }
    
    @Override
    public void invalidate() {
        DGAdAssert.checkUiThread();
        if (mCustomEvent != null) {
            // A throwing onInvalidate is only logged, so clearing the custom event and the base
            // invalidate still happen.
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
    public void onInterstitialLoaded() {
        final DGAdInterstitialAdapter self = this;
        
        DGAdUtils.runOnUIThread(new Runnable() {
            
            @Override
            public void run() {
                // Duplicate loaded events are ignored until loadAd resets the flag.
                if (!mLoaded) {
                    mLoaded = true;
                    onAdapterDidLoad(self);
                    if (mListener != null) {
                        mListener.onInterstitialLoaded(self);
                    }
                }
            }
        });
    }

    @Override
    public void onInterstitialFailed(final DGAdErrorCode errorCode) {
        final DGAdInterstitialAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            
            @Override
            public void run() {
                onAdapterDidFailWithError(self, errorCode);
                if (mListener != null) {
                    mListener.onInterstitialFailed(self, errorCode);
                }
            }
        });
    }

    @Override
    public void onInterstitialShown() {
        final DGAdInterstitialAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInterstitialShown(self);
                }
            }
        });
    }
    
    @Override
    public void onInterstitialClicked() {
        final DGAdInterstitialAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInterstitialClicked(self);
                }
            }
        });
    }
    
    @Override
    public void onLeaveApplication() {
        final DGAdInterstitialAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onLeaveApplication(self);
                }
            }
        });
    }
    
    @Override
    public void onInterstitialDismissed() {
        final DGAdInterstitialAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInterstitialDismissed(self);
                }
            }
        });
    }
    
    @Override
    public void onInterstitialExpired() {
        final DGAdInterstitialAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInterstitialExpired(self);
                }
            }
        });
    }

}
