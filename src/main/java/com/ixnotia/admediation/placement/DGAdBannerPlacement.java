/*
 * Shows mediated banner ads, either a standard banner or the Bbanner kind, inside a root view that
 * is created lazily and attached to the shared ad parent layout. Adapters built here report back
 * through the listener callbacks, and each loaded ad's view is parked in a map keyed by platform
 * id until showAdapter moves it into the root view (standard) or into a centered 300x250 dp box
 * (Bbanner). For standard banners, refresh and replace timers drive rotation: onRefresh shows the
 * next cached ad, and onReplace swaps in a higher-grade cached ad early. mShown makes showAD and
 * hideAD no-ops when repeated, and cleanAd clears tokens, hides the banner and drops the current
 * content.
 */
package com.ixnotia.admediation.placement;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdBannerView;
import com.ixnotia.admediation.DGAdConfig;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.adapter.DGAdBannerAdapter;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdAnchor;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdType;

import java.util.HashMap;
import java.util.Map;

public class DGAdBannerPlacement extends DGAdPlacement implements DGAdBannerAdapter.DGAdBannerAdapterListener {

    /**
     * The ad view now attached to the container. Null means nothing has been shown yet, which
     * makes showAD and onBannerLoaded pull a fresh ad from the cache.
     */
    private View mContentView = null;

    /// 根view
    private DGAdBannerView mBannerView = null;
    /// bbanner 广告视图的容器
    private RelativeLayout mBbannerLayout = null;
    /// 平台id和关联的广告视图的映射表
    private Map<String, View> mBannerViews;
    /**
     * True between showAD and hideAD. It makes both calls idempotent and lets onBannerLoaded fill
     * a visible but empty banner.
     */
    private boolean mShown = false;
    /**
     * Reset for each newly shown ad and set by onBannerClicked, so that onLeaveApplication does
     * not report the same click a second time.
     */
    private boolean mClicked = false;

    public DGAdBannerPlacement(String placementId) {
        super(placementId);

        mBannerViews = new HashMap<>();

        // Only non-Bbanner placements turn on auto refresh and auto replace. Bbanner leaves both
        // at whatever the base class sets.
        if (DGAdType.Bbanner != getAdtype()) {
            setAutoRefresh(true);
            setAutoReplace(true);
        }
    }

    /**
     * @brief 根据参数设置来访问根view
     */
    public DGAdBannerView getBannerView() {
        // The view is created once and reused, but the parent check below runs on every call, so a
        // detached view is re-added to the ad parent layout. If that layout is null, the view is
        // still returned, just unattached.
        if (null == mBannerView) {

            Context context = DGAdUtils.getContext();

            mBannerView = new DGAdBannerView(context);

        }

        if (mBannerView.getParent() == null) {
            RelativeLayout layout = DGAdUtils.getAdParentLayout();
            if (null != layout) {
                // 放在adParentLayout里面
                layout.addView(mBannerView);
            } else {
                DGAdLog.e("adParentLayout is null!");
            }

        }

        return mBannerView;
    }

    /**
     * @brief 访问bbanner 的布局view
     */
    private RelativeLayout getBbannerLayout() {
        // This is a fixed 300x250 dp box centered in the banner view; at density 2.0 it is 600x500
        // px. setFrame scales this box rather than resizing it.
        if (null == mBbannerLayout) {
            Context context = DGAdUtils.getContext();
            mBbannerLayout = new RelativeLayout(context);

            //布局居中
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics());
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, context.getResources().getDisplayMetrics());

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mBbannerLayout.setLayoutParams(layoutParams);
        }

        // 放在bannerView里面
        if (mBbannerLayout.getParent() == null) {
            // Going through getBannerView also makes sure the root view itself is attached before
            // the box is added to it.
            getBannerView().addView(mBbannerLayout);
        }

        return mBbannerLayout;
    }

    /**
     * @brief 设置对齐方式
     * @param topOrBottom true-top，false-bottom
     * @param anchor 左中右
     */
    public void setPosition(boolean topOrBottom, DGAdAnchor anchor) {
        getBannerView().setPosition(topOrBottom, anchor);
    }

    /**
     * @brief 设置显示frame
     * @param centerX in pixel
     * @param centerY inpixel
     * @param width in pixel
     * @param height in pixel
     * @param topOrBottom 是否顶部对齐
     */
    public void setFrame(float centerX, float centerY, float width, float height, boolean topOrBottom)
    {
        getBannerView().setFrame(centerX, centerY, width, height, topOrBottom);

        //根据frame来缩放bbanner的布局
        if (DGAdType.Bbanner == getAdtype() ) {
            Context context = DGAdUtils.getContext();
            float scale = context.getResources().getDisplayMetrics().density;
            // The scale factors map the fixed 300x250 dp box onto the requested pixel size. With
            // density 2.0 and a width of 450 px, scaleX = 450 / (300 * 2.0) = 0.75.
            float scaleWidth = width / (300 * scale);
            float scaleHeight = height / (250 * scale);
            getBbannerLayout().setScaleX(scaleWidth);
            getBbannerLayout().setScaleY(scaleHeight);
        }
    }

    @Override
    public void showAD(boolean isTimerCall) {
        super.showAD(isTimerCall);

        // The base showAD has already run at this point, so the early returns only skip the local
        // work.
        if (mShown) {
            return;
        }

        // Without a cache manager, mShown stays false, so a later call can try again.
        if (null == getCacheMgr()) {
            return;
        }

        mShown = true;

        getBannerView().setVisibility(View.VISIBLE);

        // Standard banners fill from the cache on their first show. A show after hideAD keeps the
        // existing view and restarts the timers that hideAD paused.
        if (DGAdType.Bbanner != getAdtype()) {
            if (null == mContentView) {
                showConentView();
            } else {
                // already has content view, restart refresh timer and replace timer
                startRefreshTimer();
                startReplaceTimer();
            }
        }else if (!isTimerCall) {
            // Bbanner has no timers: a timer-driven call does nothing, and a direct call fills the
            // banner only when it is empty.
            if (null == mContentView) {
                showConentView();
            }
        }
    }

    @Override
    public void showADByPlatforms(long flag) {
        // The platform flag is ignored, and this falls back to a normal non-timer show.
        DGAdLog.e("banner: showADByPlatforms is not supported!");
        showAD(false);
    }

    @Override
    public void hideAD() {
        if (!mShown) {
            return;
        }

        mShown = false;

        // INVISIBLE keeps the banner's layout space and its content view, so a later showAD can
        // reuse that view.
        getBannerView().setVisibility(View.INVISIBLE);
        if (DGAdType.Bbanner != getAdtype()) {
            // Only the refresh timer is paused here; the replace timer is not touched.
            pauseRefreshTimer();
        }
    }

    public void cleanAd() {
        // Tokens are cleared before hideAD runs. hideAD returns early if the banner is not shown,
        // but the content view and the current adapter are dropped in either case.
        getTokens().clear();
        hideAD();

        if (null != mContentView) {
            DGAdUtils.removeView(mContentView);
            mContentView = null;
        }

        setCurrentAdapter(null);
    }

    @Override
    public void onRefresh(DGAdTimer timer) {
        super.onRefresh(timer);

        // When the cache is empty, nothing changes and the current ad stays on screen.
        if (hasCached()) {
            // 刷新时缓存已经ok了，显示刷新后的广告
            showConentView();
        }
    }

    @Override
    public void onReplace(DGAdTimer timer) {
        super.onReplace(timer);

        if (getCacheMgr() == null) {
            return;
        }

        boolean forceReplace = false;
        DGAdAdapter adapter = getCurrentAdapter();
        if (adapter != null) {
            // A High-grade ad is never force-replaced. A Middle ad is replaced when any High cache
            // exists, and a Low ad when a High or Middle cache exists; for Low, the grade values
            // are OR-ed into one mask for hasCached.
            if (DGAdCacheGroupGrade.Hight != adapter.getGrade()) {
                if (DGAdCacheGroupGrade.Middle == adapter.getGrade()) {
                    // 当前是middle grade 的广告，有hight grade 的缓存就替换
                    forceReplace = getCacheMgr().hasCached(DGAdCacheGroupGrade.Hight.getValue());
                } else {
                    if (DGAdCacheGroupGrade.Low == adapter.getGrade()) {
                        //当前是low grade 的广告， 有 hight /middle grade 的缓存就替换
                        forceReplace = getCacheMgr().hasCached(DGAdCacheGroupGrade.Hight.getValue() | DGAdCacheGroupGrade.Middle.getValue());
                    }
                }
            }
        }

        if (forceReplace) {
            DGAdLog.d("onReplace: %s", adapter.getGrade());
            // 急急的替换进来
            stopRefreshTimer();
            // The refresh timer is stopped first. showAdapter restarts it, together with the
            // replace timer, once a new standard banner view is attached.
            showConentView();
        }
    }

    @Override
    public DGAdAdapter buildAdapter(String platformId) {
        DGAdConfig.getAdPlatform(platformId);

        Map<String, Object> platformInfo = getPlatformInfo(platformId);
        // Requested ad size is 320x50 for standard banners and 300x250 for Bbanner, the latter
        // matching the box from getBbannerLayout.
        if (DGAdType.Bbanner != getAdtype()) {
            platformInfo.put("adWidth", 320);
            platformInfo.put("adHeight", 50);
        } else {
            platformInfo.put("adWidth", 300);
            platformInfo.put("adHeight", 250);
        }


        DGAdBannerAdapter adapter = new DGAdBannerAdapter(platformId, platformInfo, getAdtype(), this);

        return adapter;
    }

    @Override
    public DGAdAdapter adapterForPlatform(String platformId) {
        DGAdAdapter adapter = super.adapterForPlatform(platformId);
        if (null == adapter) {
            return null;
        }

        // An invalidated adapter is reported to the cache manager as failed, through
        // onBannerFailed, and is hidden from the caller by returning null.
        if (adapter.isInvalidated()) {
            // 要销毁了，忽略回调
            onBannerFailed((DGAdBannerAdapter)adapter, DGAdErrorCode.ADAPTER_NOT_FOUND);
            return null;
        }
        return adapter;
    }

    protected void showAdapter(DGAdAdapter adapter) {
        // A null adapter means popCache found no cached ad, so the current view stays in place.
        if (adapter == null) {
            DGAdLog.d("showConentView no cache!");
            return;
        }

        View adView = mBannerViews.get(adapter.getPlatformId());
        // Without a stored view, the adapter cannot be shown. It is invalidated, so
        // adapterForPlatform will afterwards report it as failed and return null.
        if (adView == null) {
            DGAdLog.e("%s: get bannerView is null!", adapter.getPlatformId());
            adapter.invalidate();
            return;
        }
        DGAdLog.d("showConentView: grade=%s", adapter.getGrade());

        if (null != mContentView) {
            // 移除旧的
            DGAdUtils.removeView(mContentView);
        }

        // mClicked is reset so that a leave-application event for the new ad can count as its
        // click.
        setCurrentAdapter(adapter);
        mClicked = false;
        mContentView = adView;

        //显示。添加到容器
        if (DGAdType.Bbanner != getAdtype()) {
            // Standard banners go straight into the root view; Bbanner views go into the scaled
            // 300x250 box.
            getBannerView().addView(mContentView);
        } else {
            getBbannerLayout().addView(mContentView);
        }

        // 清除引用
        mBannerViews.remove(adapter.getPlatformId());

        // Each new standard banner restarts both cycles. The replace timer is stopped and then
        // started so that its wait begins again from this show.
        if (DGAdType.Bbanner != getAdtype()) {
            // add a new show, start refresh timer.
            startRefreshTimer();
            // 重新开始replace
            stopReplaceTimer();
            startReplaceTimer();
        }

        // callback
        if (null != mListener) {
            // Will-impression and impression fire back to back because the view has already been
            // attached synchronously above.
            mListener.onPlacementWillImpression(this, adapter.getPlatformId(), null);
            mListener.onPlacementImpression(this, adapter.getPlatformId(), null);
        }

    }

    /**
     * @brief 把广告view显示到容器上
     */
    protected void showConentView() {
        if (null == getCacheMgr()) {
            return;
        }
        // popCache removes the ad from the cache, and showAdapter then takes its view out of
        // mBannerViews.
        DGAdAdapter adapter = getCacheMgr().popCache();
        showAdapter(adapter);

    }

    //<editor-fold desc="DGAdBannerAdapterListener">
    @Override
    public void onBannerLoaded(DGAdBannerAdapter adapter, View view) {
        DGAdLog.v("onBannerLoaded:%s", adapter.getPlatformId());

        // 缓存该view，后续display时用
        mBannerViews.put(adapter.getPlatformId(), view);

        // The view is stored before the cache manager learns of the load, so a show triggered
        // afterwards can find it. A second load for the same platform overwrites the earlier view.
        if (getCacheMgr() != null) {
            getCacheMgr().onAdRequestLoaded(adapter);
        }

        // Bbanner never fills on load; it fills only on a direct showAD.
        if (DGAdType.Bbanner != getAdtype()) {
            if (mShown) {
                if (mContentView == null) {
                    // 客户显示了，但是还没填充进来，填充它
                    showConentView();
                }
            }
        }

        // callback
        if (null != mListener) {
            mListener.onPlacementFilled(this, adapter.getPlatformId());
        }
    }

    @Override
    public void onBannerFailed(DGAdBannerAdapter adapter, DGAdErrorCode error) {
        DGAdLog.v("onBannerFailed:%s", adapter.getPlatformId());

        if (getCacheMgr() != null) {
            getCacheMgr().onAdRequestFailed(adapter, error.toString());
        }
    }

    @Override
    public void onBannerExpanded(DGAdBannerAdapter adapter) {
        DGAdLog.v("onBannerExpanded:%s", adapter.getPlatformId());
    }

    @Override
    public void onBannerCollapsed(DGAdBannerAdapter adapter) {
        DGAdLog.v("onBannerCollapsed:%s", adapter.getPlatformId());
    }

    @Override
    public void onBannerClicked(DGAdBannerAdapter adapter) {
        DGAdLog.v("onBannerClicked:%s", adapter.getPlatformId());
        mClicked = true;

        if (null != mListener) {
            mListener.onPlacementClick(this, adapter.getPlatformId(), null);
        }
    }

    @Override
    public void onLeaveApplication(DGAdBannerAdapter adapter) {
        DGAdLog.v("onLeaveApplication:%s", adapter.getPlatformId());

        // A click is reported here only when onBannerClicked has not already fired for the current
        // ad, so each click is counted once.
        if (!mClicked) {
            //没有收到点击回调时，离开应用也记为一次点击
            if (null != mListener) {
                mListener.onPlacementClick(this, adapter.getPlatformId(), null);
            }
        }

    }
    //</editor-fold>
}
