package com.ixnotia.admediation;

import com.lanvavo.diguogameshow.DiguoUserTrack;
import com.ixnotia.admediation.analytics.DGAdAnalytics;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdTimer;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评估广告缓存适配器 ecpm 跟踪
 */
public class DGAdTracker {

    private static DGAdTracker mInstance = null;

    public static synchronized DGAdTracker getInstance() {
        if (mInstance == null) {
            mInstance = new DGAdTracker();
        }
        return mInstance;
    }

    private DGAdTimer mTimer = null;
    private boolean mEnableTrack = false;
    private long mIntervalMills = sIntervalMills;

    public boolean isEnableTrack() {
        return mEnableTrack;
    }

    public void setEnableTrack(boolean enableTrack) {
        // Forwarded on every call, even when the flag is unchanged.
        DGAdAnalytics.getInstance().setAllowAnalysis(enableTrack);

        if (mEnableTrack == enableTrack) {
            return;
        }
        mEnableTrack = enableTrack;
        // Stopping first means at most one collect timer runs.
        stopCollect();
        if (enableTrack) {
            startCollect();
        }
    }

    public long getIntervalMills() {
        return mIntervalMills;
    }

    /**
     * The timer is rebuilt only while tracking is on. A value of zero or less stops collection
     * until the interval changes again.
     */
    public void setIntervalMills(long milliseconds) {
        if (mIntervalMills == milliseconds) {
            return;
        }

        mIntervalMills = milliseconds;
        if (mEnableTrack) {
            stopCollect();
            startCollect();
        }

    }

    /**
     * One minute. As a compile-time constant it is already set when mIntervalMills is initialized
     * above.
     */
    private static final long sIntervalMills = 60000;

    /**
     * Strips the suffix after the last '_': "a_b_3" gives "a_b". Without '_' it returns null,
     * which is passed on as the id.
     */
    String parseId(String key) {
        int indexOf = key.lastIndexOf('_');
        if (-1 != indexOf) {
            key = key.substring(0, indexOf);
            return key;
        }
        return null;
    }

    void onCollect() {
        DGAdLog.d("onCollect");
        JSONObject jsonObject = DGAdAnalytics.getInstance().collectData(true);

        // Nothing is reported when the snapshot is empty.
        if (jsonObject.length() == 0) {
            DGAdLog.d("onCollect no data");
            return;
        }

        DGAdLog.d("onCollect....");
        // Expected shape is platforms, then entry key, then platform key, then counters. A
        // malformed entry aborts the rest of this section, but the separate try below still
        // reports placements.
        try {
            // platform
            // {"clicks":2,"impressions":4,"sdk_requests":10,"filled_requests":3}
            if (!jsonObject.isNull("platforms")) {
                JSONObject foo = jsonObject.getJSONObject("platforms");
                Iterator<String> keys = foo.keys();
                while (keys.hasNext()) {
                    String idString = keys.next();
                    String placementId = parseId(idString);
                    JSONObject food = foo.getJSONObject(idString);
                    Iterator<String> keys2 = food.keys();

                    while (keys2.hasNext()) {
                        String key = keys2.next();
                        String id = parseId(key);
                        JSONObject fod = food.getJSONObject(key);

                        if (!fod.isNull("clicks")) {
                            int number = fod.getInt("clicks");
                            // Only positive counts are reported; zero is skipped.
                            if (number > 0) {
                                DGAdLog.d("traceAdEcpm:clicks;placement:%s;platform:%s;count:%d", idString, key, number);
                                DiguoUserTrack.traceAdEcpm("clicks", placementId, idString, id, key, number);
                            }
                        }
                        if (!fod.isNull("impressions")) {
                            int number = fod.getInt("impressions");
                            if (number > 0) {
                                DGAdLog.d("traceAdEcpm:impressions;placement:%s;platform:%s;count:%d", idString, key, number);
                                DiguoUserTrack.traceAdEcpm("impressions", placementId, idString, id, key, number);
                            }
                        }
                        if (!fod.isNull("sdk_requests")) {
                            int number = fod.getInt("sdk_requests");
                            if (number > 0) {
                                DGAdLog.d("traceAdEcpm:sdk_requests;placement:%s;platform:%s;count:%d", idString, key, number);
                                DiguoUserTrack.traceAdEcpm("sdk_requests", placementId, idString, id, key, number);
                            }
                        }
                        if (!fod.isNull("filled_requests")) {
                            int number = fod.getInt("filled_requests");
                            if (number > 0) {
                                DGAdLog.d("traceAdEcpm:filled_requests;placement:%s;platform:%s;count:%d", idString, key, number);
                                DiguoUserTrack.traceAdEcpm("filled_requests", placementId, idString, id, key, number);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            DGAdLog.e(e.getMessage());
        }

        // placement requests
        try {
            if (!jsonObject.isNull("placements")) {
                JSONObject foo = jsonObject.getJSONObject("placements");
                Iterator<String> keys = foo.keys();
                while (keys.hasNext()) {
                    String idString = keys.next();
                    String id = parseId(idString);
                    JSONObject food = foo.getJSONObject(idString);
                    if (!food.isNull("requests")) {
                        int number = food.getInt("requests");
                        if (number > 0) {
                            DGAdLog.d("traceAdEcpm:requests:%d", number);
                            // Placement-level counts carry no platform, so empty strings fill
                            // those fields.
                            DiguoUserTrack.traceAdEcpm("requests", id, idString, "", "", number);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            DGAdLog.e(e.getMessage());
        }
    }

    void startCollect() {
        // A zero or negative interval leaves collection off.
        if (mIntervalMills > 0) {
            DGAdLog.d("startCollect");
            mTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {
                    onCollect();
                }
            }, mIntervalMills, true);
            mTimer.scheduleNow();
        }
    }

    void stopCollect() {
        DGAdLog.d("stopCollect");
        if (mTimer != null) {
            mTimer.invalidate();
            mTimer = null;
        }
    }
}
