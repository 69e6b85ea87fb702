/*
 * Provides native ads in two ways. getNativeAd hands a cached adapter to the caller marked as in
 * use, to be released later with destroyNativeAd, while showAD and showADByPlatforms render an ad
 * into a content layout that this placement owns. The content layout is created on first use,
 * attached to the shared ad parent layout, and sized either by caller-supplied layout params or by
 * a default pinned to the bottom of the screen. Each loaded native ad gets this placement as its
 * event listener, so its impressions and clicks reach the placement listener, while loads and
 * failures go to the cache manager.
 */
package com.ixnotia.admediation.placement;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdConfig;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.adapter.DGAdNativeAdapter;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.natives.DGAdNativeAd;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public class DGAdNativePlacement extends DGAdPlacement implements DGAdNativeAdapter.DGAdNativeAdapterListener, DGAdNativeAd.NativeEventListener {


    /**
     * The rendered ad view now in the content layout. When it is null, even a timer-driven showAD
     * pops a fresh ad.
     */
    private View mAdView = null;
    private RelativeLayout mContentLayout = null;
    /// mContentLayout的layout参数，供外部最后设置
    private RelativeLayout.LayoutParams mLayoutParams = null;


    public DGAdNativePlacement(String placementId) {
        super(placementId);
    }


    /**
     * Releases an ad obtained from getNativeAd: the in-use mark is cleared and the adapter is
     * invalidated, after which adapterForPlatform reports it as failed.
     */
    public static void destroyNativeAd(DGAdNativeAdapter adapter) {
        if (null != adapter) {
            DGAdAdapter.setIsInUse(adapter, false);
            adapter.invalidate();
        } else {
            DGAdLog.e("destroyNativeAd null!");
        }
    }

    public RelativeLayout getContentLayout() {
        if (null == mContentLayout) {
            mContentLayout = new RelativeLayout(DGAdUtils.getContext());
            mContentLayout.setBackgroundColor(Color.TRANSPARENT);

            RelativeLayout parent = DGAdUtils.getAdParentLayout();
            parent.addView(mContentLayout);

            // This default applies only when no params were set earlier. On a 1080x1920 screen it
            // gives 810x960 with a left margin of 135 and a top margin of 960, which centers the
            // ad horizontally on the bottom edge.
            if (null == mLayoutParams) {
                Context context = DGAdUtils.getContext();
                DisplayMetrics metrics;
                metrics = context.getResources().getDisplayMetrics();
                int width = (int) (metrics.widthPixels * 0.75);
                int height = (int) (metrics.heightPixels * 0.5);
                int x = (int) ((metrics.widthPixels - width) * 0.5);
                int y = (metrics.heightPixels - height);

                mLayoutParams = new RelativeLayout.LayoutParams(width, height);
                mLayoutParams.leftMargin = x;
                mLayoutParams.topMargin = y;

            }
            mContentLayout.setLayoutParams(mLayoutParams);
        }

        return mContentLayout;
    }

    public RelativeLayout.LayoutParams getLayoutParams() {
        return mLayoutParams;
    }

    public void setLayoutParams(RelativeLayout.LayoutParams layoutParams) {

        // Null is ignored and the current params are kept. A non-null call creates the content
        // layout if it does not exist yet.
        if (null != layoutParams) {
            mLayoutParams = layoutParams;
            getContentLayout().setLayoutParams(mLayoutParams);
        }
    }

    public DGAdNativeAdapter getNativeAd() {
        // The adapter leaves the cache and is marked in use, but this placement neither shows it
        // nor records it as current.
        DGAdNativeAdapter adapter = (DGAdNativeAdapter) getCacheMgr().popCache();
        if (null != adapter) {
            DGAdAdapter.setIsInUse(adapter, true);
        } else {
            return null;
        }

        return adapter;
    }

    private void showAdapter(DGAdNativeAdapter adapter) {
        // An adapter without a native ad object is skipped, and the current view stays in place.
        if (adapter == null || adapter.getNativeAd() == null) {
            return;
        }

        if (null != mAdView) {
            // 移除旧的
            DGAdUtils.removeView(mAdView);
            mAdView = null;
        }

        setCurrentAdapter(adapter);

        DGAdNativeAd nativeAd = adapter.getNativeAd();
        // The content layout is passed in as the parent for createAdView, and the view is prepared
        // and rendered before it is added.
        mAdView = nativeAd.createAdView(DGAdUtils.getContext(), getContentLayout());
        nativeAd.prepare(mAdView);
        nativeAd.renderAdView(mAdView);
        getContentLayout().addView(mAdView);

        if (null != mListener) {
            // Only will-impression fires here; the impression arrives later through onImpression,
            // once the native ad reports it.
            mListener.onPlacementWillImpression(this, adapter.getPlatformId(), nativeAd);
        }
    }

    @Override
    public void showAD(boolean isTimerCall) {
        super.showAD(isTimerCall);

        getContentLayout().setVisibility(View.VISIBLE);

        // 不是timer回调或还没有ad view时，展示ad view
        if (!isTimerCall || mAdView == null) {
            // A direct call always replaces the shown ad, while a timer call only fills an empty
            // layout.
            DGAdNativeAdapter adapter = (DGAdNativeAdapter) getCacheMgr().popCache();
            showAdapter(adapter);
        }
    }

    @Override
    public void showADByPlatforms(long flag) {
        super.showADByPlatforms(flag);

        getContentLayout().setVisibility(View.VISIBLE);
        // 展示ad view
        if (mAdView == null) {
            // Unlike showAD, a platform-filtered show never replaces a view that is already on
            // screen.
            DGAdNativeAdapter adapter = (DGAdNativeAdapter) getCacheMgr().popCacheByIncluding(flag);
            showAdapter(adapter);
        }
    }

    @Override
    public void hideAD() {
        super.hideAD();

        // GONE frees the layout space. mAdView stays attached, so a later timer-driven showAD
        // keeps showing it.
        getContentLayout().setVisibility(View.GONE);
    }

    @Override
    public DGAdAdapter adapterForPlatform(String platformId) {
        DGAdAdapter adapter = super.adapterForPlatform(platformId);
        if (null == adapter) {
            return null;
        }

        if (adapter.isInvalidated()) {
            // 忽略回调
            onNativeAdFailed((DGAdNativeAdapter)adapter, DGAdErrorCode.ADAPTER_NOT_FOUND);
            return null;
        }
        return adapter;
    }

    @Override
    public DGAdAdapter buildAdapter(String platformId) {
        DGAdConfig.getAdPlatform(platformId);

        Map<String, Object> platformInfo = getPlatformInfo(platformId);

        DGAdNativeAdapter adapter = new DGAdNativeAdapter(platformId, platformInfo, getAdtype(), this);

        return adapter;
    }


    //<editor-fold desc="DGAdNativeAdapterListener">

    @Override
    public void onNativeAdLoaded(DGAdNativeAdapter adapter, DGAdNativeAd nativeAd) {
        DGAdLog.v("onNativeAdLoaded:%s", adapter.getPlatformId());

        // Registering here routes this ad's impression and click events to onImpression and
        // onClick below.
        nativeAd.setNativeEventListener(this);

        if (null != getCacheMgr()) {
            getCacheMgr().onAdRequestLoaded(adapter);
        }

        // callback
        if (null != mListener) {
            mListener.onPlacementFilled(this, adapter.getPlatformId());
        }
    }

    @Override
    public void onNativeAdFailed(DGAdNativeAdapter adapter, DGAdErrorCode error) {
        DGAdLog.v("onNativeAdFailed:%s error:%s", adapter.getPlatformId(), error);

        if (getCacheMgr() != null) {
            getCacheMgr().onAdRequestFailed(adapter, error.toString());
        }
    }


    @Override
    public void onImpression(DGAdNativeAd nativeAd) {
        DGAdLog.v("native onImpression:%s", nativeAd.getPlatformId());

        if (null != mListener) {
            mListener.onPlacementImpression(this, nativeAd.getPlatformId(), nativeAd);
        }
    }

    @Override
    public void onClick(DGAdNativeAd nativeAd) {
        DGAdLog.v("native onClick:%s", nativeAd.getPlatformId());

        if (null != mListener) {
            mListener.onPlacementClick(this, nativeAd.getPlatformId(), nativeAd);
        }
    }

    //</editor-fold>


}
