/*
 * Adapts one platform's native ad SDK to the mediation adapter lifecycle. The constructor builds
 * the platform's custom event and registers this adapter as its listener; loadAd starts a load on
 * the UI thread, and the custom event answers through onNativeAdLoaded or onNativeAdFailed. Each
 * answer is re-posted with DGAdUtils.runOnUIThread and goes to the DGAdAdapter hooks first, then
 * to the listener given at construction. After invalidate, loadAd only reports failure.
 */
package com.ixnotia.admediation.adapter;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdNativeCustomEvent;
import com.ixnotia.admediation.factory.DGAdNativeFactory;
import com.ixnotia.admediation.natives.DGAdNativeAd;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdType;

import java.util.Map;

/**
 * Wraps a platform native custom event built by DGAdNativeFactory and keeps the native ad it
 * loads. Its events are forwarded on the UI thread to the base class hooks and to the listener.
 */
public class DGAdNativeAdapter extends DGAdAdapter implements DGAdNativeCustomEvent.DGAdNativeCustomEventListener {

    public interface DGAdNativeAdapterListener {
        void onNativeAdLoaded(DGAdNativeAdapter adapter, DGAdNativeAd nativeAd);
        void onNativeAdFailed(DGAdNativeAdapter adapter, DGAdErrorCode errorCode);
    }

    private DGAdNativeCustomEvent mCustomEvent = null;
    private DGAdNativeAdapterListener mListener = null;
    private DGAdNativeAd mNativeAd = null;

    public DGAdNativeAdapter(String platform, Map<String, Object> info, DGAdType adType, DGAdNativeAdapterListener lis)
    {
        super(platform, info, adType);
        mListener = lis;
        // getPlatform() is usable only because super has run; mSdkPlacementId is fixed here from
        // the construction info and not read again.
        mCustomEvent = DGAdNativeFactory.buildCustomEvent(getPlatform());
        mCustomEvent.setAdListener(this);
        mSdkPlacementId = mCustomEvent.sdkPlacementId(info);
    }

    /**
     * Null until a load succeeds.
     */
    public DGAdNativeAd getNativeAd() {
        return mNativeAd;
    }

    @Override
    public void loadAd() {
        DGAdAssert.checkUiThread();
        if (isInvalidated()) {
            DGAdLog.e("Try to loadAd on invalidated state!");
            // Goes through onNativeAdFailed so the base failure hook and the listener both hear of
            // it, as for a real load error.
            onNativeAdFailed(DGAdErrorCode.INTERNAL_ERROR);
            return;
        }
        // Cleared so the first load report after this call is accepted; a previously loaded ad
        // stays in mNativeAd until a new one replaces it.
        mLoaded = false;
        try {
            mCustomEvent.loadNativeAd(DGAdUtils.getContext(), this, this.getInfo());
        } catch (Exception e) {
            DGAdLog.e("Loading a custom event threw an exception:%s", e);
            onNativeAdFailed(DGAdErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    public boolean isInvalidated() {
        return super.isInvalidated() || mCustomEvent == null;
    }

    /**
     * Also destroys the loaded ad; DGAdNativeAd.destroy may already have run.
     */
    @Override
    public void invalidate() {
        DGAdAssert.checkUiThread();
        if (mCustomEvent != null) {
            try {
                mCustomEvent.onInvalidate();
            } catch (Exception e) {
                DGAdLog.e("Invalidating a custom event threw an exception:%s", e);
            }
        }
        // Nulled even if onInvalidate threw, which makes isInvalidated true from here on.
        mCustomEvent = null;
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
        super.invalidate();
    }

    @Override
    public void onNativeAdLoaded(final DGAdNativeAd nativeAd) {
        final DGAdNativeAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Only the first load report after each loadAd is kept and forwarded; later ones
                // are ignored.
                if (!mLoaded) {
                    mLoaded = true;
                    mNativeAd = nativeAd;
                    // Set before either hook runs, so every listener sees the ad tagged with this
                    // adapter's platform id.
                    mNativeAd.setPlatformId(getPlatformId());
                    onAdapterDidLoad(self);
                    if (mListener != null) {
                        mListener.onNativeAdLoaded(self, nativeAd);
                    }
                }
            }
        });
    }

    @Override
    public void onNativeAdFailed(final DGAdErrorCode errorCode) {
        final DGAdNativeAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Failures are not guarded by mLoaded, so every report reaches the base hook and
                // then the listener.
                onAdapterDidFailWithError(self, errorCode);
                if (mListener != null) {
                    mListener.onNativeAdFailed(self, errorCode);
                }
            }
        });
    }
}
