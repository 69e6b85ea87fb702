package com.ixnotia.admediation.analytics;

import com.ixnotia.admediation.common.DGAdLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts the mediation's events while analysis is allowed, in the shape DGAdTracker reports:
 * {"placements":{tag:{"requests":n}},
 *  "platforms":{tag:{platformId:{"sdk_requests":n,"filled_requests":n,"impressions":n,"clicks":n}}}}.
 */
public class DGAdAnalytics {
    private static DGAdAnalytics mInstance = null;
    private boolean mAllowAnalysis = false;
    private JSONObject mData = new JSONObject();

    public static synchronized DGAdAnalytics getInstance() {
        if (mInstance == null) {
            mInstance = new DGAdAnalytics();
        }
        return mInstance;
    }

    public synchronized void setAllowAnalysis(boolean allowAnalysis) {
        mAllowAnalysis = allowAnalysis;
    }

    /**
     * Adds one to a count. With a null platformId it is the placement's count under
     * placements.tag.key (key "requests"); otherwise the platform's count under
     * platforms.tag.platformId.key (key "sdk_requests", "filled_requests", "impressions" or
     * "clicks"). Nothing is counted while analysis is not allowed.
     */
    public synchronized void count(String key, String placement, String platformId) {
        if (!mAllowAnalysis || placement == null) {
            return;
        }
        try {
            JSONObject counts;
            if (platformId == null) {
                counts = child(child(mData, "placements"), placement);
            } else {
                counts = child(child(child(mData, "platforms"), placement), platformId);
            }
            counts.put(key, counts.optInt(key, 0) + 1);
        } catch (JSONException e) {
            DGAdLog.e(e.getMessage());
        }
    }

    /**
     * The counts so far, an empty object when there are none. With reset, counting starts again
     * from zero.
     */
    public synchronized JSONObject collectData(boolean reset) {
        JSONObject data = mData;
        if (reset) {
            mData = new JSONObject();
            return data;
        }
        try {
            return new JSONObject(data.toString());
        } catch (JSONException e) {
            DGAdLog.e(e.getMessage());
            return new JSONObject();
        }
    }

    private static JSONObject child(JSONObject parent, String key) throws JSONException {
        JSONObject child = parent.optJSONObject(key);
        if (child == null) {
            child = new JSONObject();
            parent.put(key, child);
        }
        return child;
    }
}
