/*
 * Periodically pulls ad statistics from the analytics collector and reports every positive counter
 * through DiguoUserTrack.traceAdEcpm. Enabling tracking turns analytics on and starts a repeating
 * timer every mIntervalMills ms that calls onCollect. Disabling stops the timer, and changing the
 * interval while enabled restarts it. onCollect walks per-placement, per-platform counters and
 * then per-placement request counts, handling each section in its own try block.
 */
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
    /**
     * The static constant is initialised before any instance exists, so this starts at 60000 ms
     * even though the constant is declared further down.
     */
    private long mIntervalMills = sIntervalMills;

    public boolean isEnableTrack() {
        return mEnableTrack;
    }

    public void setEnableTrack(boolean enableTrack) {
        // Forwarded on every call, even when the value is unchanged; only the timer restart below
        // is skipped for an unchanged value.
        DGAdAnalytics.getInstance().setAllowAnalysis(enableTrack);

        if (mEnableTrack == enableTrack) {
            return;
        }
        mEnableTrack = enableTrack;
        // The old timer is always stopped first, so enabling twice in a row can never leave two
        // timers running.
        stopCollect();
        if (enableTrack) {
            startCollect();
        }
    }

    public long getIntervalMills() {
        return mIntervalMills;
    }

    public void setIntervalMills(long milliseconds) {
        if (mIntervalMills == milliseconds) {
            return;
        }

        mIntervalMills = milliseconds;
        // While disabled, the new interval is only stored and takes effect on the next enable.
        if (mEnableTrack) {
            stopCollect();
            startCollect();
        }

    }

    private static final long sIntervalMills = 60000;

    String parseId(String key) {
        // Drops the last underscore and everything after it: "home_3" gives "home", "a_b_c" gives
        // "a_b". A key with no underscore gives null.
        int indexOf = key.lastIndexOf('_');
        if (-1 != indexOf) {
            return key.substring(0, indexOf);
        }
        return null;
    }

    void onCollect() {
        DGAdLog.d("onCollect");
        JSONObject jsonObject = DGAdAnalytics.getInstance().collectData(true);

        // An empty collection reports nothing.
        if (jsonObject.length() == 0) {
            DGAdLog.d("onCollect no data");
            return;
        }

        DGAdLog.d("onCollect....");
        try {
            // platform
            // {"clicks":2,"impressions":4,"sdk_requests":10,"filled_requests":3}
            if (!jsonObject.isNull("platforms")) {
                JSONObject platforms = jsonObject.getJSONObject("platforms");
                Iterator<String> keys = platforms.keys();
                while (keys.hasNext()) {
                    String idString = keys.next();
                    // Platform data is nested as placement key, then platform key, then a counts
                    // object. The full key and its parsed prefix are both sent to traceAdEcpm.
                    String placementId = parseId(idString);
                    JSONObject placementPlatforms = platforms.getJSONObject(idString);
                    Iterator<String> platformKeys = placementPlatforms.keys();

                    while (platformKeys.hasNext()) {
                        String key = platformKeys.next();
                        String id = parseId(key);
                        JSONObject counts = placementPlatforms.getJSONObject(key);

                        // Each of the four counters is reported only when present, non-null and
                        // above zero, so zero counts produce no event.
                        if (!counts.isNull("clicks")) {
                            int number = counts.getInt("clicks");
                            if (number > 0) {
                                DGAdLog.d("traceAdEcpm:clicks;placement:%s;platform:%s;count:%d", idString, key, number);
                                DiguoUserTrack.traceAdEcpm("clicks", placementId, idString, id, key, number);
                            }
                        }
                        if (!counts.isNull("impressions")) {
                            int number = counts.getInt("impressions");
                            if (number > 0) {
                                DGAdLog.d("traceAdEcpm:impressions;placement:%s;platform:%s;count:%d", idString, key, number);
                                DiguoUserTrack.traceAdEcpm("impressions", placementId, idString, id, key, number);
                            }
                        }
                        if (!counts.isNull("sdk_requests")) {
                            int number = counts.getInt("sdk_requests");
                            if (number > 0) {
                                DGAdLog.d("traceAdEcpm:sdk_requests;placement:%s;platform:%s;count:%d", idString, key, number);
                                DiguoUserTrack.traceAdEcpm("sdk_requests", placementId, idString, id, key, number);
                            }
                        }
                        if (!counts.isNull("filled_requests")) {
                            int number = counts.getInt("filled_requests");
                            if (number > 0) {
                                DGAdLog.d("traceAdEcpm:filled_requests;placement:%s;platform:%s;count:%d", idString, key, number);
                                DiguoUserTrack.traceAdEcpm("filled_requests", placementId, idString, id, key, number);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed entry stops the rest of the platforms section, but the placements
            // section below still runs.
            DGAdLog.e(e.getMessage());
        }

        // placement requests
        try {
            if (!jsonObject.isNull("placements")) {
                JSONObject placements = jsonObject.getJSONObject("placements");
                Iterator<String> keys = placements.keys();
                while (keys.hasNext()) {
                    String idString = keys.next();
                    String id = parseId(idString);
                    JSONObject counts = placements.getJSONObject(idString);
                    if (!counts.isNull("requests")) {
                        int number = counts.getInt("requests");
                        if (number > 0) {
                            DGAdLog.d("traceAdEcpm:requests:%d", number);
                            // Placement-level requests carry no platform, so empty strings fill
                            // the platform id and key.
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
        // An interval of zero or less leaves no timer, which turns periodic collection off. The
        // method does not stop an existing timer, so callers run stopCollect first.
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
            // Clearing the field lets startCollect create a fresh timer with the current interval.
            mTimer.invalidate();
            mTimer = null;
        }
    }
}
