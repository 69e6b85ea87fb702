/*
 * Shows mediated full-screen interstitial ads. showAD pops any cached adapter and
 * showADByPlatforms pops one chosen with a platform flag, and then the adapter's own
 * showInterstitial takes over. Loads, failures and expiry go to the cache manager, while
 * impression, click and dismiss events go to the placement listener. The current adapter is set
 * when a show starts and cleared on dismissal, and mClicked keeps a leave-application event from
 * doubling a click that was already reported.
 */
package com.ixnotia.admediation.placement;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdConfig;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.adapter.DGAdInterstitialAdapter;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.ArrayList;
import java.util.Map;

public class DGAdInterstitialPlacement extends DGAdPlacement implements DGAdInterstitialAdapter.DGAdInterstitialAdapterLisener {


    /**
     * Key under which the configured instance id list is put into the platform info of any adapter
     * whose platform id starts with ironsource2.
     */
    public static final String IRONSOURCE2_INSTANCE_IDS = "instanceIds";

    private boolean mClicked = false;

    public DGAdInterstitialPlacement(String placementId) {
        super(placementId);
    }

    private void showAdapter(DGAdAdapter adapter) {
        // A null adapter, meaning nothing was cached, does nothing: no callbacks fire and the
        // current adapter stays unchanged.
        if (null != adapter) {
            mClicked = false;
            setCurrentAdapter(adapter);
            if (null != mListener) {
                // Only will-impression fires here; the impression itself is reported when
                // onInterstitialShown comes back.
                mListener.onPlacementWillImpression(this, adapter.getPlatformId(), null);
            }
            // The cast holds because buildAdapter below only ever creates DGAdInterstitialAdapter
            // instances.
            DGAdInterstitialAdapter ins = (DGAdInterstitialAdapter) adapter;
            ins.showInterstitial();
        }
    }


    @Override
    public void showAD(boolean ignore) {
        // The caller's flag is ignored, and false is always passed to the base class.
        super.showAD(false);

        DGAdAdapter adapter = getCacheMgr().popCache();
        showAdapter(adapter);
    }

    @Override
    public void showADByPlatforms(long flag) {
        super.showADByPlatforms(flag);

        DGAdAdapter adapter = getCacheMgr().popCacheByIncluding(flag);
        showAdapter(adapter);
    }

    @Override
    public DGAdAdapter adapterForPlatform(String platformId) {
        DGAdAdapter adapter = super.adapterForPlatform(platformId);
        if (null == adapter) {
            return null;
        }

        // An invalidated adapter is reported to the cache manager as failed, through
        // onInterstitialFailed, and null is returned.
        if (adapter.isInvalidated()) {
            // 已经销毁，忽略回调
            onInterstitialFailed((DGAdInterstitialAdapter)adapter, DGAdErrorCode.ADAPTER_NOT_FOUND);
            return null;
        }
        return adapter;
    }

    @Override
    public DGAdAdapter buildAdapter(String platformId) {
        DGAdConfig.getAdPlatform(platformId);

        Map<String, Object> platformInfo = getPlatformInfo(platformId);

        if(platformId.startsWith("ironsource2")) {
            ArrayList<String> instanceIds= DGAdConfig.getInstance().getIronsourceInterstitialInstanceIds();
            // If the id list is null or empty, the error is logged and the adapter is still built,
            // just without instance ids.
            if(null!=instanceIds && !instanceIds.isEmpty()) {
                platformInfo.put(IRONSOURCE2_INSTANCE_IDS, instanceIds);
            }else{
                DGAdLog.e("IRONSOURCE2_INSTANCE_IDS is empty!");
            }
        }

        DGAdInterstitialAdapter adapter = new DGAdInterstitialAdapter(platformId, platformInfo, getAdtype(), this);

        return adapter;
    }

    //<editor-fold desc="DGAdInterstitialAdapterLisener">

    @Override
    public void onInterstitialLoaded(DGAdInterstitialAdapter adapter) {
        DGAdLog.v("onInterstitialLoaded:%s", adapter.getPlatformId());
        if (null != getCacheMgr()) {
            getCacheMgr().onAdRequestLoaded(adapter);
        }

        // callback
        if (null != mListener) {
            mListener.onPlacementFilled(this, adapter.getPlatformId());
        }
    }

    @Override
    public void onInterstitialFailed(DGAdInterstitialAdapter adapter, DGAdErrorCode error) {
        DGAdLog.v("onInterstitialFailed:%s", adapter.getPlatformId());

        if (getCacheMgr() != null) {
            getCacheMgr().onAdRequestFailed(adapter, error.toString());
        }
    }

    @Override
    public void onInterstitialShown(DGAdInterstitialAdapter adapter) {
        DGAdLog.v("onInterstitialShown:%s", adapter.getPlatformId());
        // callback

        if (null != mListener) {
            mListener.onPlacementImpression(this, adapter.getPlatformId(), null);
        }
    }

    @Override
    public void onInterstitialClicked(DGAdInterstitialAdapter adapter) {
        DGAdLog.v("onInterstitialClicked:%s", adapter.getPlatformId());
        mClicked = true;

        if (null != mListener) {
            mListener.onPlacementClick(this, adapter.getPlatformId(), null);
        }

    }

    @Override
    public void onInterstitialDismissed(DGAdInterstitialAdapter adapter) {
        DGAdLog.v("onInterstitialDismissed:%s", adapter.getPlatformId());
        // callback
        if (null != mListener) {
            mListener.onInterstitialDismissed(this, adapter.getPlatformId());
        }


        // The current adapter is cleared only after the listener has been told of the dismissal.
        setCurrentAdapter(null);
    }

    @Override
    public void onInterstitialExpired(DGAdInterstitialAdapter adapter) {
        DGAdLog.v("onInterstitialExpired:%s", adapter.getPlatformId());
        getCacheMgr().onCacheExpired(adapter);
    }

    @Override
    public void onLeaveApplication(DGAdInterstitialAdapter adapter) {
        DGAdLog.v("onLeaveApplication:%s", adapter.getPlatformId());

        // A click is reported here only when onInterstitialClicked has not already fired since the
        // last showAdapter reset.
        if (!mClicked) {
            //没有收到点击回调时，离开应用也记为一次点击
            if (null != mListener) {
                mListener.onPlacementClick(this, adapter.getPlatformId(), null);
            }
        }
    }


    //</editor-fold>


}
