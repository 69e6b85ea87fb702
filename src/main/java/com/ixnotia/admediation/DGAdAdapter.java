/*
 * Serves as the base for per-network ad adapters. Each instance carries its placement info, ad
 * type and platform, while static state shared by every adapter tracks which placements and
 * platforms are currently presenting and which placements are frozen from new requests. Callers
 * mark an adapter as presenting with setIsInUse and check it with isInUse: placement ids are
 * always checked, and singleton adapters also hold one platform slot per display kind. Load
 * results go to onAdapterDidLoad and onAdapterDidFailWithError, which for a few platforms adjust a
 * per-placement failure count and a freeze deadline that getSdkFrozenMs later reports as remaining
 * milliseconds. Subclasses supply the placement id and a loadAd override, since the base loadAd
 * only fails a state check.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.util.HashMap;
import java.util.Map;

public class DGAdAdapter {
    protected Map<String, Object> mInfo;
    protected DGAdType mAdType;
    protected String mPlatformId;
    protected DGAdPlatform mPlatform;
    protected DGAdCacheGroupGrade mGrade = DGAdCacheGroupGrade.Default; // simply set grade to manage shown adapter in the cache, let be no chance to choose it when cache hit.
    private boolean mInvalidated = false;
    protected Boolean mLoaded = false;
    protected boolean mIsSingleton = false; // if true, inUse will be judged by ad type and platform, not only by id. for example facebook's placement id.
    protected String mSdkPlacementId = null; // for mIsSingleton, and subclass can set this key, which is the unique id of adapter, will be used in isInUse and setIsInUse instead of adapter object.

    /**
     * Banner, Hbanner and Bbanner share this one slot. Unknown marks a slot as free:
     * setPlatformInUse stores the platform on true and resets to Unknown on false, whichever
     * platform held the slot.
     */
    private static DGAdPlatform sBannerPresentPlatform = DGAdPlatform.Unknown; // only one sdk can present banner simultaneously.
    private static DGAdPlatform sInterstitialPresentPlatform = DGAdPlatform.Unknown; // only one sdk can present interstitial simultaneously.
    private static DGAdPlatform sRewardedVideoPresentPlatform = DGAdPlatform.Unknown; // only one sdk can present rewarded video simultaneously.

    /**
     * Keys and values are both the placement id, and only key presence matters. The map is created
     * on first use and, like the frozen maps below, is shared by all adapters.
     */
    private static Map<String, String> sInUseSdkIds;
    /**
     * Maps a placement id to an absolute wall-clock deadline in ms, until which requests are
     * frozen.
     */
    private static Map<String, Long> sFrozenSdkMs;
    /**
     * Maps a placement id to its count of counted failures; a count set to zero or below is
     * removed rather than stored.
     */
    private static Map<String, Long> sFrozenSdkNums;

    /**
     * The id check comes first, so any adapter whose placement is presenting is blocked. Singleton
     * adapters are also blocked when their platform holds the slot for their ad type, even under a
     * different placement id.
     */
    public static boolean isInUse(DGAdAdapter adapter) {
        if (isIdInUse(adapter.sdkPlacementId())) {
            DGAdLog.d("temp: isIdInUse:%s", adapter.sdkPlacementId());
            return true;
        }
        if (adapter.isSingleton()) {
            return isPlatformInUse(adapter.getAdType(), adapter.getPlatform());
        }
        return false;
    }
    public static void setIsInUse(DGAdAdapter adapter, boolean isInUse) {
        setIdIsInUse(adapter.sdkPlacementId(), isInUse);
        if (adapter.isSingleton()) {
            setPlatformInUse(adapter.getAdType(), adapter.getPlatform(), isInUse);
        }
    }
    /**
     * Returns false while no id has ever been marked, because the map is created lazily.
     */
    public static boolean isIdInUse(String sdkPlacementId) {
        return (sInUseSdkIds != null && sInUseSdkIds.containsKey(sdkPlacementId));
    }

    /**
     * Ad types other than the three banner kinds, Interstitial and RewardedVideo, such as Native,
     * have no slot and never report in use.
     */
    public static boolean isPlatformInUse(DGAdType adType, DGAdPlatform platform) {
        if (DGAdType.Banner == adType || DGAdType.Hbanner == adType || DGAdType.Bbanner == adType) {
            return sBannerPresentPlatform == platform;
        } else if (DGAdType.Interstitial == adType) {
            return sInterstitialPresentPlatform == platform;
        } else if (DGAdType.RewardedVideo == adType) {
            return sRewardedVideoPresentPlatform == platform;
        }
        return false;
    }
    /**
     * Removing an id that was never added does nothing.
     */
    private static void setIdIsInUse(String sdkPlacementId, boolean isInUse) {
        if (isInUse) {
            if (sInUseSdkIds == null) {
                sInUseSdkIds = new HashMap<String, String>();
            }
            sInUseSdkIds.put(sdkPlacementId, sdkPlacementId);
        } else {
            if (sInUseSdkIds != null) {
                sInUseSdkIds.remove(sdkPlacementId);
            }
        }
    }
    private static void setPlatformInUse(DGAdType adType, DGAdPlatform platform, boolean isInUse) {
        if (DGAdType.Banner == adType || DGAdType.Hbanner == adType || DGAdType.Bbanner == adType) {
            if (isInUse) {
                sBannerPresentPlatform = platform;
            } else {
                sBannerPresentPlatform = DGAdPlatform.Unknown;
            }
        } else if (DGAdType.Interstitial == adType) {
            if (isInUse) {
                sInterstitialPresentPlatform = platform;
            } else {
                sInterstitialPresentPlatform = DGAdPlatform.Unknown;
            }
        } else if (DGAdType.RewardedVideo == adType) {
            if (isInUse) {
                sRewardedVideoPresentPlatform = platform;
            } else {
                sRewardedVideoPresentPlatform = DGAdPlatform.Unknown;
            }
        }
    }

    /**
     * Returns the remaining freeze in ms. For example, a deadline of now+30000 queried 10000 ms
     * later returns 20000. Once the deadline has passed, the entry is removed and 0 is returned.
     */
    public static long getSdkFrozenMs(String sdkPlacementId) {
        if (sdkPlacementId != null && sFrozenSdkMs != null && sFrozenSdkMs.containsKey(sdkPlacementId)) {
            Long val = sFrozenSdkMs.get(sdkPlacementId);
            if (val != null) {
                long curMs = System.currentTimeMillis();
                if (val > curMs) {
                    return val - curMs;
                }
                sFrozenSdkMs.remove(sdkPlacementId);
            }
        }
        return 0;
    }

    /**
     * The count has no time limit; it stays until setSdkFrozenNums resets it.
     */
    public static long getSdkFrozenNums(String sdkPlacementId) {
        if (sdkPlacementId != null && sFrozenSdkNums != null) {
            Long val = sFrozenSdkNums.get(sdkPlacementId);
            if (val != null) {
                return val;
            }
        }
        return 0;
    }
    /**
     * Stores now + frozenMs as a deadline so the freeze counts down on its own; zero or a negative
     * value clears it.
     */
    public static void setSdkFrozenMs(long frozenMs, String sdkPlacementId) {
        if (sdkPlacementId == null) {
            DGAdLog.e("setSdkFrozenSecs sdkPlacementId is null!");
            return;
        }
        if (frozenMs > 0) {
            if (sFrozenSdkMs == null) {
                sFrozenSdkMs = new HashMap<String, Long>();
            }
            long finalMs = System.currentTimeMillis() + frozenMs;
            sFrozenSdkMs.put(sdkPlacementId, finalMs);
        } else {
            if (sFrozenSdkMs != null) {
                sFrozenSdkMs.remove(sdkPlacementId);
            }
        }
    }
    /**
     * Zero or a negative value removes the entry, so getSdkFrozenNums reads 0 again.
     */
    public static void setSdkFrozenNums(long frozenNums, String sdkPlacementId) {
        if (sdkPlacementId == null) {
            DGAdLog.e("setSdkFrozenNums sdkPlacementId is null!");
            return;
        }
        if (frozenNums > 0) {
            if (sFrozenSdkNums == null) {
                sFrozenSdkNums = new HashMap<String, Long>();
            }
            sFrozenSdkNums.put(sdkPlacementId, frozenNums);
        } else {
            if (sFrozenSdkNums != null) {
                sFrozenSdkNums.remove(sdkPlacementId);
            }
        }
    }
    /**
     * A successful load clears the freeze for Facebook, and clears both the freeze and the failure
     * count for IronSource, IronSource2 and Tapjoy; other platforms are left untouched.
     */
    public static void onAdapterDidLoad(DGAdAdapter adapter) {
        if (DGAdPlatform.Facebook == adapter.getPlatform()) { // facebook not need continuous frozen by request interval.
            setSdkFrozenMs(0, adapter.sdkPlacementId());
        } else if (DGAdPlatform.IronSource == adapter.getPlatform() || DGAdPlatform.IronSource2 == adapter.getPlatform() || DGAdPlatform.Tapjoy == adapter.getPlatform()) {
            setSdkFrozenMs(0, adapter.sdkPlacementId());
            setSdkFrozenNums(0, adapter.sdkPlacementId());
        }
    }
    /**
     * Facebook uses a fixed cooldown per error kind and no counter. IronSource counts every error
     * except NO_CONNECTION, and Tapjoy counts only NO_FILL, both through updateSdkFrozen. Any
     * error or platform not listed leaves the state unchanged.
     */
    public static void onAdapterDidFailWithError(DGAdAdapter adapter, DGAdErrorCode errCode) {
        if (DGAdPlatform.Facebook == adapter.getPlatform()) {
            DGAdLog.d("Facebook errorCode:%s", errCode);
            if (DGAdErrorCode.NO_FILL == errCode || DGAdErrorCode.SERVER_ERROR == errCode || DGAdErrorCode.INTERNAL_ERROR == errCode) {
                setSdkFrozenMs(30000, adapter.sdkPlacementId()); // facebook, make a fixed 30 seconds cd to request the same unit.
            } else if (DGAdErrorCode.LOAD_TOO_FREQUENTLY_ERROR == errCode) {
                setSdkFrozenMs(600000, adapter.sdkPlacementId()); // facebook, a fixed 10 minutes cd when loading too frequently.
            }
        } else if (DGAdPlatform.IronSource == adapter.getPlatform() || DGAdPlatform.IronSource2 == adapter.getPlatform()) {
            DGAdLog.d("IronSource errorCode:%s", errCode);
            if (DGAdErrorCode.NO_CONNECTION != errCode) { // connection failures don't count toward freezing.
                updateSdkFrozen(adapter);
            }
        } else if (DGAdPlatform.Tapjoy == adapter.getPlatform()) {
            DGAdLog.d("Tapjoy errorCode:%s", errCode);
            if (DGAdErrorCode.NO_FILL == errCode) {
                updateSdkFrozen(adapter);
            }
        }
    }

    /**
     * Example: with a configured limit of 3, the third counted failure brings the count to 3 and
     * applies the platform's configured freeze. The count is not reset here, so each later counted
     * failure restarts the freeze from the current time until a successful load resets it. A
     * configured freeze of zero or less applies nothing.
     */
    private static void updateSdkFrozen(DGAdAdapter adapter) {
        long config_num = DGAdConfig.getInstance().getFrozenReqNums(adapter.getPlatform());
        long reqWatcherNum = getSdkFrozenNums(adapter.sdkPlacementId());
        ++reqWatcherNum;
        setSdkFrozenNums(reqWatcherNum, adapter.sdkPlacementId());
        if (reqWatcherNum >= config_num) {
            long frozenMs = DGAdConfig.getInstance().getFrozenSecs(adapter.getPlatform());
            DGAdLog.d("platform (%s) getFrozenSecs:%d", adapter.getPlatform(), frozenMs);
            if (frozenMs > 0) {
                setSdkFrozenMs(frozenMs, adapter.sdkPlacementId());
            }
        }
    }

    /**
     * Leaves mInfo null, so isInvalidated reports true until a subclass assigns it.
     */
    protected DGAdAdapter() {}

    /**
     * The platform enum is resolved from platformId through DGAdConfig. mSdkPlacementId stays null
     * here and has to be set by the subclass, since pushCache rejects and invalidates an adapter
     * with a null id.
     */
    public DGAdAdapter(String platformId, Map<String, Object> info, DGAdType adType) {
        DGAdAssert.checkNotNull(info);
        mInfo = info;
        mAdType = adType;
        mPlatformId = platformId;
        mPlatform = DGAdConfig.getAdPlatform(mPlatformId);
    }

    public Map<String, Object> getInfo() {
        return mInfo;
    }

    public DGAdType getAdType() {
        return mAdType;
    }

    public String getPlatformId() {
        return mPlatformId;
    }

    public DGAdPlatform getPlatform() {
        return mPlatform;
    }

    public DGAdCacheGroupGrade getGrade() {
        return mGrade;
    }

    public void setGrade(DGAdCacheGroupGrade grade) { mGrade = grade; }

    /**
     * Also true for adapters whose info was never set.
     */
    public boolean isInvalidated() {
        return mInvalidated || mInfo == null;
    }

    /**
     * Dropping mInfo releases the placement info, while the placement id, type and platform stay
     * readable for cache and in-use bookkeeping.
     */
    public void invalidate() {
        mInfo = null;
        mInvalidated = true;
    }

    public String sdkPlacementId() {
        return mSdkPlacementId;
    }

    /**
     * if true, inUse will be judged by ad type and platform, not only by id. for example facebook's placement id.
     * distinguish by platform, not placement id.
     */
    public boolean isSingleton() {
        return mIsSingleton;
    }

    /**
     * The base version only fails a state check through DGAdAssert, so each concrete adapter
     * overrides it.
     */
    public void loadAd() {
        DGAdAssert.checkState(false, "override me!");
    }
}
