/*
 * Ties one configured ad placement to its platform settings, an optional cache manager and the
 * adapter currently in use. The constructor reads the ad type and platform map from DGAdConfig and
 * builds a platform-id to SDK-id map. It also registers an app lifecycle listener that pauses and
 * resumes the refresh and replace timers. enableCache creates a DGAdCacheMgr only when priorities
 * are configured, with this placement as its listener, so the manager calls back into shouldCache,
 * hasRequestAd and adapterForPlatform, and these in turn consult the placement listener and
 * buildAdapter. Subclasses must override buildAdapter, and destroy tears everything down.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLifecycleListenerDef;
import com.ixnotia.admediation.common.DGAdLifecycleManager;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdStack;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.factory.DGAdFactory;
import com.ixnotia.admediation.type.DGAdCacheStrategy;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DGAdPlacement
        implements DGAdPlacementInterface, DGAdCacheMgr.DGAdCacheMgrListener {
    /**
     * Callbacks to the owner of the placement. hasRequest and hasRequestAd let the owner stop
     * caching (shouldCache and hasRequestAd forward to them). onPlacementRequest fires from showAD
     * when nothing is cached and from showADByPlatforms, and onPlacementSDKRequest fires before
     * each adapter is built for the cache manager.
     */
    public interface DGAdPlacementListener {
        void onPlacementFilled(DGAdPlacement placement, String platformId);

        void onPlacementImpression(DGAdPlacement placement, String platformId, Object data);
        void onPlacementClick(DGAdPlacement placement, String platformId, Object data);
        void onPlacementWillImpression(DGAdPlacement placement, String platformId, Object data);

        void onRewardedVideoPlayCompleted(DGAdPlacement placement, String platformId);
        void onInterstitialDismissed(DGAdPlacement placement, String platformId);
        void onRewardedVideoDidDisappear(DGAdPlacement placement, String platformId);
        void onRewardedVideoDidFailToPlay(DGAdPlacement placement, String platformId);

        boolean hasRequest(DGAdPlacement placement, String platformId);
        boolean hasRequestAd(DGAdPlacement placement, DGAdType adType, DGAdPlatform platform);

        void onPlacementRequest(DGAdPlacement placement);
        void onPlacementSDKRequest(DGAdPlacement placement, String platformId);
    }

    /**
     * Fallback refresh interval in seconds, used when the "refresh_time" option is zero or
     * negative.
     */
    private final static int DEF_REFRESH_SECS = 30; // 30 seconds

    private DGAdType mAdtype = DGAdType.Unknown;
    private DGAdTimer mRefreshTimer = null;
    private DGAdTimer mReplaceTimer = null;
    private String mPlacement = null;
    private JSONObject mPlatforms = null;
    private Map<String, String> mSdkIds = null;
    private DGAdCacheMgr mCacheMgr = null;
    private DGAdAdapter mCurrentAdpater = null;
    protected DGAdPlacementListener mListener = null;
    private boolean mAutoRefresh = false;
    private boolean mAutoReplace = false;
    private DGAdStack<String> mTokens = new DGAdStack<>();
    private DGAdLifecycleListenerDef mAppListener = null;

    /**
     * Saturation to push into the cache manager; 0 means no override, and a positive value is
     * reapplied each time enableCache creates a manager.
     */
    private long mOverrideSaturation = 0;

    public DGAdPlacement(String placement) {
        mPlacement = placement;
        mAdtype = DGAdConfig.getAdType(placement);
        mPlatforms = DGAdConfig.getInstance().getPlatforms(placement);
        mSdkIds = new HashMap<>();
        // A platform gets an SDK id only when its entry is a JSON object holding that platform's
        // SDK placement key; other platforms stay in mPlatforms but are absent from mSdkIds, which
        // is what the cache manager and sdkIdToPlatformId see.
        Iterator<String> iterator = mPlatforms.keys();
        while (iterator.hasNext()) {
            String platformId = iterator.next();
            if (mPlatforms.has(platformId)) {
                JSONObject item = mPlatforms.optJSONObject(platformId);
                if (null != item) {
                    String sdkPlacement = DGAdConfig.getSdkPlacmentKey(DGAdConfig.getAdPlatform(platformId));
                    if (item.has(sdkPlacement)) {
                        mSdkIds.put(platformId, item.optString(sdkPlacement));
                    }
                }
            }
        }

        // Kept in a field so destroy can remove the same instance from the lifecycle manager;
        // pausing and resuming go through the checks in the pause and resume helpers, so a missing
        // timer is ignored.
        mAppListener = new DGAdLifecycleListenerDef() {
            @Override
            public void onPause(@NonNull Activity activity) {
                super.onPause(activity);
                pauseRefreshTimer();
                pauseReplaceTimer();
            }

            @Override
            public void onResume(@NonNull Activity activity) {
                super.onResume(activity);
                resumeRefreshTimer();
                resumeReplaceTimer();
            }
        };
        DGAdLifecycleManager.getInstance().addListener(mAppListener);
    }

    /**
     * A changed value is stored even when no cache manager exists yet, but only positive values
     * are forwarded, so setting 0 leaves a live manager's earlier override in place until the
     * manager is recreated.
     */
    public void overridePlacementSaturation(long saturation) {
        if (mOverrideSaturation != saturation) {
            mOverrideSaturation = saturation;
            if (mOverrideSaturation > 0 && null != mCacheMgr) {
                mCacheMgr.overridePlacementSaturation(mOverrideSaturation);
            }
        }
    }

    public DGAdAdapter getCurrentAdapter() {
        return mCurrentAdpater;
    }
    /**
     * Clears the in-use flag, invalidates the adapter and drops the reference; does nothing when
     * no adapter is current.
     */
    protected void invalidateCurrentAdapter() {
        if (null != mCurrentAdpater) {
            DGAdAdapter.setIsInUse(mCurrentAdpater, false);
            mCurrentAdpater.invalidate();
            mCurrentAdpater = null;
        }
    }
    /**
     * The previous adapter is always invalidated first, so passing the adapter that is already
     * current invalidates it before storing it again, and passing null only clears.
     */
    public void setCurrentAdapter(DGAdAdapter adapter) {
        invalidateCurrentAdapter();
        if (null != adapter) {
            mCurrentAdpater = adapter;
            DGAdAdapter.setIsInUse(mCurrentAdpater, true);
        }
    }

    /**
     * enableCache(false) detaches and destroys the cache manager and already stops both timers;
     * after this the lifecycle listener is gone, so the timers no longer follow app pause and
     * resume.
     */
    public void destroy() {
        enableCache(false);

        stopRefreshTimer();
        stopReplaceTimer();

        setCurrentAdapter(null);

        DGAdLifecycleManager.getInstance().removeListener(mAppListener);
        mAppListener = null;
    }

    /**
     * Returns the platform's settings as a map, or null when the id is unknown or its entry is not
     * a JSON object, in which case getJSONObject throws and the error is logged.
     */
    protected Map<String, Object> getPlatformInfo(String platformId) {
        if (mPlatforms.has(platformId)) {
            try {
                JSONObject jsonObject = mPlatforms.getJSONObject(platformId);
                return DGAdUtils.jsonToMap(jsonObject);
            } catch (JSONException e) {
                DGAdLog.e(e.toString());
            }
        }
        return null;
    }

    public boolean isAutoRefresh() {
        return mAutoRefresh;
    }
    /**
     * Turning auto refresh off stops and discards the refresh timer; turning it on only sets the
     * flag, and the timer starts later through startRefreshTimer.
     */
    public void setAutoRefresh(boolean autoRefresh) {
        if (mAutoRefresh != autoRefresh) {
            mAutoRefresh = autoRefresh;
            if (!autoRefresh) {
                stopRefreshTimer();
            }
        }
    }
    public boolean isAutoReplace() {
        return mAutoReplace;
    }
    /**
     * Only records the flag; unlike setAutoRefresh, turning it off leaves a running replace timer
     * alone until stopReplaceTimer or enableCache(false).
     */
    public void setAutoReplace(boolean autoReplace) {
        if (mAutoReplace != autoReplace) {
            mAutoReplace = autoReplace;
        }
    }

    public DGAdType getAdtype() {
        return mAdtype;
    }
    public String getPlacement() {
        return mPlacement;
    }

    public DGAdStack<String> getTokens() {
        return mTokens;
    }

    public DGAdPlacementListener getListener() {
        return mListener;
    }
    public void setListener(DGAdPlacementListener listener) {
        mListener = listener;
    }

    protected DGAdCacheMgr getCacheMgr() { return mCacheMgr; }

    /**
     * This and the other cache queries below answer false while caching is disabled, since no
     * manager exists then.
     */
    public boolean hasCached() {
        return null != mCacheMgr && mCacheMgr.hasCached();
    }
    public boolean hasCached(long priority) {
        return null != mCacheMgr && mCacheMgr.hasCached(priority);
    }
    public boolean hasCacheByIncluding(long priority) {
        return null != mCacheMgr && mCacheMgr.hasCacheByIncluding(priority);
    }
    public boolean hasSdkCached(String sdkId) {
        return null != mCacheMgr && mCacheMgr.hasSdkCached(sdkId);
    }
    public boolean hasPlatformCached(DGAdPlatform platform) {
        return null != mCacheMgr && mCacheMgr.hasCached(platform);
    }
    public boolean hasRequest(String platformId) {
        return null != mCacheMgr && mCacheMgr.hasRequest(platformId);
    }
    public boolean hasRequest(DGAdType adType, DGAdPlatform platform) {
        return null != mCacheMgr && mCacheMgr.hasRequest(adType, platform);
    }

    /**
     * Linear reverse lookup over mSdkIds returning null when nothing matches; sdkId must not be
     * null because equals is called on it, and if two platforms share an SDK id the first one the
     * HashMap iterates wins.
     */
    public String sdkIdToPlatformId(String sdkId) {
        for (String platformId : mSdkIds.keySet()) {
            if (sdkId.equals(mSdkIds.get(platformId))) {
                return platformId;
            }
        }
        return null;
    }

    /**
     * Acts only on IronSource2 events. The event info carries the SDK placement id under that
     * platform's SDK placement key, which is mapped back to a platform id. A fresh adapter is then
     * built, pushed to the shared cache database, marked loaded and reported as filled. For any
     * other platform, or for an empty or unknown id, it returns null and does nothing.
     */
    public DGAdAdapter onAdDidLoadEvent(DGAdEvent event) {
        DGAdAdapter ret = null;
        if (event.getAdPlatform() == DGAdPlatform.IronSource2) {
            String sdkPlacement = DGAdConfig.getSdkPlacmentKey(DGAdPlatform.IronSource2);
            String ironSdkId = (String)event.getInfo().get(sdkPlacement);
            if (null != ironSdkId && !ironSdkId.isEmpty()) {
                String platformId = sdkIdToPlatformId(ironSdkId);
                if (null != platformId) {
                    ret = buildAdapter(platformId);
                    // cache
                    DGAdCacheDataBase.getInstance().pushCache(ret);
                    // callback
                    DGAdAdapter.onAdapterDidLoad(ret);
                    if (null != mListener) {
                        mListener.onPlacementFilled(this, ret.getPlatformId());
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Enabling does nothing when a manager already exists or the placement has no priorities, so
     * hasCached then stays false; disabling clears the manager's listener before destroying it and
     * also stops both timers.
     */
    public void enableCache(boolean enable) {
        if (!enable) {
            if (null != mCacheMgr) {
                mCacheMgr.setListener(null);
                mCacheMgr.destroy();
                mCacheMgr = null;
            }

            stopRefreshTimer();
            stopReplaceTimer();
        } else {
            if (null == mCacheMgr) {
                JSONArray priorities = DGAdConfig.getInstance().getPriorities(mPlacement);
                if (null != priorities && priorities.length() > 0) {
                    mCacheMgr = new DGAdCacheMgr(mPlacement, mSdkIds);
                    mCacheMgr.setListener(this);
                    mCacheMgr.launch();
                    // A positive override set before caching was enabled is applied to the new
                    // manager here.
                    if (mOverrideSaturation > 0) {
                        mCacheMgr.overridePlacementSaturation(mOverrideSaturation);
                    }
                }
            }
        }
    }

    @Override
    public void showAD(boolean hasCache) {
        if (!hasCache && null != mListener) {
            mListener.onPlacementRequest(this);
        }
    }

    @Override
    public void showADByPlatforms(long platforms) {
        if (null != mListener) {
            mListener.onPlacementRequest(this);
        }
    }

    @Override
    public void hideAD() {
    }

    @Override
    public DGAdAdapter buildAdapter(String platformId) {
        DGAdAssert.checkState(false, "override me!");
        return null;
    }

    @Override
    public String currentSDKPlacementId() {
        return null != mCurrentAdpater ? mCurrentAdpater.sdkPlacementId() : null;
    }

    @Override
    public void onRefresh(DGAdTimer timer) {
        DGAdLog.v("DGAdPlacement onRefresh:%s", mPlacement);
    }

    @Override
    public void onReplace(DGAdTimer timer) {
        DGAdLog.v("DGAdPlacement onReplace:%s", mPlacement);
    }

    @Override
    public boolean shouldCache(String platformId) {
        DGAdPlatform platform = DGAdConfig.getAdPlatform(platformId);
        if (!DGAdFactory.isAdSupported(platform, mAdtype))
            return false;

        if (DGAdCacheStrategy.Min != DGAdConfig.getInstance().getStrategy()) {
            if (null != mListener) {
                String sdkId = mSdkIds.get(platformId);
                return !mListener.hasRequest(this, sdkId);
            }
        }
        return true;
    }

    @Override
    public boolean hasRequestAd(DGAdType adType, DGAdPlatform platform) {
        if (null != mListener) {
            return mListener.hasRequestAd(this, adType, platform);
        }
        return false;
    }

    @Override
    public DGAdAdapter adapterForPlatform(String platformId) {
        if (null != mListener) {
            mListener.onPlacementSDKRequest(this, platformId);
        }
        return buildAdapter(platformId);
    }

    /**
     * Does nothing unless auto refresh is on. A still-valid timer is resumed rather than replaced.
     * Otherwise a new timer is made with the interval converted from seconds to milliseconds, e.g.
     * refresh_time 45 gives 45000 ms and the default gives 30000 ms.
     */
    protected void startRefreshTimer() {
        if (!mAutoRefresh)
            return;
        if (null != mRefreshTimer && mRefreshTimer.isValid()) {
            resumeRefreshTimer();
        } else {
            long interval = getRefreshTimeInterval();
            mRefreshTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {
                    DGAdPlacement.this.onRefresh(timer);
                }
            }, interval*1000, true);

            mRefreshTimer.scheduleNow();
        }
    }
    /**
     * Works like startRefreshTimer, but there is no default interval: the timer is created only
     * when "b_replace_time" is positive, so 0 leaves replacing off.
     */
    protected void startReplaceTimer() {
        if (!mAutoReplace)
            return;
        if (null != mReplaceTimer && mReplaceTimer.isValid()) {
            resumeReplaceTimer();
        } else {
            long interval = getReplaceTimeInterval();
            if (interval > 0) {
                mReplaceTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                    @Override
                    public void run(DGAdTimer timer) {
                        DGAdPlacement.this.onReplace(timer);
                    }
                }, interval*1000, true);

                mReplaceTimer.scheduleNow();
            }
        }
    }
    /**
     * Pause and resume check validity and the paused state, so the lifecycle callbacks can call
     * them repeatedly or with no timer at all.
     */
    protected void pauseRefreshTimer() {
        if (null != mRefreshTimer && mRefreshTimer.isValid()) {
            if (!mRefreshTimer.isPaused()) {
                mRefreshTimer.pause();
            }
        }
    }
    protected void pauseReplaceTimer() {
        if (null != mReplaceTimer && mReplaceTimer.isValid()) {
            if (!mReplaceTimer.isPaused()) {
                mReplaceTimer.pause();
            }
        }
    }
    protected void resumeRefreshTimer() {
        if (null != mRefreshTimer && mRefreshTimer.isValid()) {
            if (mRefreshTimer.isPaused()) {
                mRefreshTimer.resume();
            }
        }
    }
    protected void resumeReplaceTimer() {
        if (null != mReplaceTimer && mReplaceTimer.isValid()) {
            if (mReplaceTimer.isPaused()) {
                mReplaceTimer.resume();
            }
        }
    }
    /**
     * Stopping invalidates and drops the timer, so the next start builds a new one and reads the
     * interval again.
     */
    protected void stopRefreshTimer() {
        if (null != mRefreshTimer) {
            mRefreshTimer.invalidate();
            mRefreshTimer = null;
        }
    }
    protected void stopReplaceTimer() {
        if (null != mReplaceTimer) {
            mReplaceTimer.invalidate();
            mReplaceTimer = null;
        }
    }
    /**
     * Non-positive values fall back to the default: refresh_time 0 or -5 gives 30 seconds, and 60
     * gives 60.
     */
    protected long getRefreshTimeInterval() {
        long interval = DGAdConfig.getInstance().getPlacementOptionNumber(mPlacement, "refresh_time");
        return interval > 0 ? interval : DEF_REFRESH_SECS;
    }
    /**
     * Returned as configured; startReplaceTimer treats zero or negative as no replace timer.
     */
    protected long getReplaceTimeInterval() {
        return DGAdConfig.getInstance().getPlacementOptionNumber(mPlacement, "b_replace_time");
    }

}
