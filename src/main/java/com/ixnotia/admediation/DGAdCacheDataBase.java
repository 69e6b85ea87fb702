/*
 * Holds loaded ad adapters that are waiting to be shown, in one process-wide instance, grouped
 * first by an ad type key and then by SDK placement id into lists kept in insertion order.
 * pushCache appends an adapter, popCache takes the oldest for a placement, and popAllCaches hands
 * over the whole list; the invalidate methods remove an adapter and then invalidate it. Each
 * insertion and removal is reported to the optional listener. The hasCache queries scan the lists
 * for any entry, a given placement, a platform, any other platform, or a platform mask.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// private cache data base of loaded ad adapters.
public class DGAdCacheDataBase {
    /**
     * Remove notifications fire for pop, popAll and invalidate alike, so the listener cannot tell
     * whether an adapter was handed out or discarded.
     */
    public interface DGAdCacheDataBaseListener {
        void onCacheDidInsert(DGAdCacheDataBase dataBase, DGAdAdapter adapter);
        void onCacheDidRemove(DGAdCacheDataBase dataBase, DGAdAdapter adapter);
    }

    private static DGAdCacheDataBase mInstance;

    private DGAdCacheDataBaseListener mListener = null;

    // the map: adType -> map0
    // map0: sdk ad unit id -> the caches with the same id.
    private Map<String, Map<String, ArrayList<DGAdAdapter>> > mDataBase = new HashMap<String, Map<String, ArrayList<DGAdAdapter>> >();
    /**
     * Lazy singleton; synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized DGAdCacheDataBase getInstance() {
        if (mInstance == null) {
            mInstance = new DGAdCacheDataBase();
        }
        return mInstance;
    }
    /**
     * Interstitial is stored under "fullscreen". Unlisted types are logged and return null, which
     * makes every lookup below treat the type as having no cache.
     */
    public static String keyForAdType(DGAdType adType) {
        String ret = null;
        switch (adType) {
            case Banner:
                ret = "banner";
                break;
            case Hbanner:
                ret = "hbanner";
                break;
            case Bbanner:
                ret = "bbanner";
                break;
            case Interstitial:
                ret = "fullscreen";
                break;
            case RewardedVideo:
                ret = "rewardedvideo";
                break;
            case Native:
                ret = "native";
                break;
            default:
                DGAdLog.e("keyForAdType:%s", adType);
                break;
        }
        return ret;
    }

    public DGAdCacheDataBaseListener getListener() {
        return mListener;
    }

    public void setListener(DGAdCacheDataBaseListener listener) {
        mListener = listener;
    }

    /**
     * Lists emptied by pops or invalidation stay in the map, so each list's size is checked
     * instead of just whether a key exists.
     */
    public boolean hasCache(DGAdType adType) { // has at least one.
        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adType);
        if (dict == null) {
            return false;
        }
        for (Map.Entry<String, ArrayList<DGAdAdapter>> entry : dict.entrySet()) {
            ArrayList<DGAdAdapter> adset = entry.getValue();
            if (adset.size() > 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * True when the placement's list holds at least one adapter.
     */
    public boolean hasCache(DGAdType adType, String id) {
        return cacheForAd(adType, id) != null;
    }
    public boolean hasCache(DGAdType adType, DGAdPlatform platform) {
        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adType);
        if (dict == null) {
            return false;
        }
        for (Map.Entry<String, ArrayList<DGAdAdapter>> entry0 : dict.entrySet()) {
            ArrayList<DGAdAdapter> adset = entry0.getValue();
            for (DGAdAdapter adapter : adset) {
                if (adapter.getPlatform() == platform) {
                    return true;
                }
            }
        }
        return false;
    }
    // it is different from hasCache(DGAdType adType), which just means has one cache.
    public boolean hasCacheByExcluding(DGAdType adType, DGAdPlatform platform) {
        // True when any cached adapter of the type belongs to a platform other than the given one;
        // a type with no adapters, or only adapters of that platform, gives false.
        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adType);
        if (dict == null) {
            return false;
        }
        for (Map.Entry<String, ArrayList<DGAdAdapter>> entry0 : dict.entrySet()) {
            ArrayList<DGAdAdapter> adset = entry0.getValue();
            for (DGAdAdapter adapter : adset) {
                if (adapter.getPlatform() != platform) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Matches by asking each adapter's platform isPlatformHit(mask), so one call can test several
     * platforms.
     */
    public boolean hasCacheByIncluding(DGAdType adType, long mask) {
        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adType);
        if (dict == null) {
            return false;
        }
        for (Map.Entry<String, ArrayList<DGAdAdapter>> entry0 : dict.entrySet()) {
            ArrayList<DGAdAdapter> adset = entry0.getValue();
            for (DGAdAdapter adapter : adset) {
                if (adapter.getPlatform().isPlatformHit(mask)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Searches only the list for the adapter's own placement id and matches by identity. The
     * listener is told before adapter.invalidate clears the info, so it still sees the full
     * adapter.
     */
    public boolean invalidate(DGAdAdapter adapter) {
        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adapter.getAdType());
        if (dict == null) {
            return false;
        }
        ArrayList<DGAdAdapter> adset = dict.get(adapter.sdkPlacementId());
        if (adset != null) {
            // remove specified adapter
            for (int i=0; i<adset.size(); i++) {
                if (adset.get(i) == adapter) {
                    adset.remove(i);
                    if (mListener != null) {
                        mListener.onCacheDidRemove(this, adapter);
                    }
                    adapter.invalidate();
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Removes at most one adapter: the first whose platform matches and whose grade passes
     * DGAdStrategy.gradeHitTest against flag. Returning right after the removal means the for-each
     * loop never resumes over the list it just changed.
     */
    public boolean invalidate(DGAdType adType, DGAdPlatform platform, long flag) {
        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adType);
        if (dict == null) {
            return false;
        }
        for (Map.Entry<String, ArrayList<DGAdAdapter>> entry0 : dict.entrySet()) {
            ArrayList<DGAdAdapter> adset = entry0.getValue();
            for (DGAdAdapter adapter : adset) {
                if (adapter.getPlatform() == platform && DGAdStrategy.gradeHitTest(adapter.getGrade().getValue(), flag)) {
                    DGAdLog.d("invalidate: adapter.grade=%s by %d", adapter.getGrade(), flag);
                    adset.remove(adapter);
                    if (mListener != null) {
                        mListener.onCacheDidRemove(this, adapter);
                    }
                    adapter.invalidate();
                    return true; // just remove one of the platform.
                }
            }
        }
        return false;
    }
    /**
     * Takes the oldest adapter at index 0, since pushCache appends. The adapter is handed to the
     * caller and is not invalidated.
     */
    public DGAdAdapter popCache(DGAdType adType, String id) {
        if (id == null) {
            DGAdLog.e("cacheForAd: sdkId is nil!");
            return null;
        }
        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adType);
        if (dict == null) {
            return null;
        }
        ArrayList<DGAdAdapter> adset = dict.get(id);
        if (adset != null && !adset.isEmpty()) {
            DGAdAdapter adapter = adset.get(0);
            adset.remove(0);
            if (mListener != null) {
                mListener.onCacheDidRemove(this, adapter);
            }
            return adapter;
        }
        return null;
    }
    /**
     * Removes the placement's key and returns its list. An unknown placement returns null; an
     * existing but empty list is returned as it is and left in the map.
     */
    public ArrayList<DGAdAdapter> popAllCaches(DGAdType adType, String id) {
        if (id == null) {
            DGAdLog.e("cacheForAd: sdkId is nil!");
            return null;
        }
        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adType);
        if (dict == null) {
            return null;
        }
        ArrayList<DGAdAdapter> adset = dict.get(id);
        if (adset != null && !adset.isEmpty()) {
            dict.remove(id);
            if (mListener != null) {
                for (int i = 0; i < adset.size(); ++i) {
                    mListener.onCacheDidRemove(this, adset.get(i));
                }
            }
        }
        return adset;
    }
    /**
     * An adapter without a placement id cannot be keyed, so it is invalidated and dropped without
     * a listener call. Duplicates are not checked, so the same adapter pushed twice appears twice.
     */
    public void pushCache(DGAdAdapter adapter) {
        if (adapter.sdkPlacementId() == null) {
            DGAdLog.e("pushCache: adapter.sdkPlacementId() is nil!");
            adapter.invalidate();
            return;
        }

        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adapter.getAdType());
        if (dict == null) {
            return;
        }
        ArrayList<DGAdAdapter> adset = dict.get(adapter.sdkPlacementId());
        if (adset == null) {
            adset = new ArrayList<DGAdAdapter>();
            dict.put(adapter.sdkPlacementId(), adset);
        }
        adset.add(adapter);

        if (mListener != null) {
            mListener.onCacheDidInsert(this, adapter);
        }
    }
    /**
     * Creates the inner map on first access, so a query on a type never used before also adds an
     * empty entry.
     */
    private Map<String, ArrayList<DGAdAdapter>> dictForAdType(DGAdType adType) {
        String key = keyForAdType(adType);
        if (key == null) {
            return null;
        }
        Map<String, ArrayList<DGAdAdapter>> dict = mDataBase.get(key);
        if (dict == null) {
            dict = new HashMap<String, ArrayList<DGAdAdapter>>();
            mDataBase.put(key, dict);
        }
        return dict;
    }
    /**
     * Looks at the oldest adapter without removing it.
     */
    private DGAdAdapter cacheForAd(DGAdType adType, String id) {
        if (id == null) {
            DGAdLog.e("cacheForAd: sdkId is nil!");
            return null;
        }
        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adType);
        if (dict == null) {
            return null;
        }
        ArrayList<DGAdAdapter> adset = dict.get(id);
        if (adset != null && !adset.isEmpty()) {
            return adset.get(0);
        }
        return null;
    }
}
