/*
 * Holds the timing, saturation, grade and index settings for an ad request queue, built from a
 * JSON config map keyed by an ad id. build starts from the field defaults and overrides each one
 * only when its key is present. Time keys given in seconds are converted to milliseconds. The
 * static gradeHitTest compares grade bitmasks, and isInGrade applies it against this strategy's
 * grade.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求队列的 所有配置封装
 */
public class DGAdStrategy {

    /**
     * 从 configMap 的 "ad_ids" 中取出 id 对应的索引列表，没有则取 "all"
     */
    public static JSONArray getIndexs(JSONObject configMap, String id) {
        // Example: {"ad_ids":{"home":[],"all":[0,2]}} with id "home" yields [0,2], because an
        // empty per-id array falls through to "all". A missing "ad_ids", no usable array, or a
        // JSONException (such as a non-array value) gives null.
        if (configMap.has("ad_ids")) {
            try {
                JSONObject indexMap = configMap.getJSONObject("ad_ids");
                if (indexMap.has(id)) {
                    JSONArray ids = indexMap.getJSONArray(id);
                    if (ids != null && ids.length() > 0) {
                        return ids;
                    }
                }
                if (indexMap.has("all")) {
                    JSONArray ids = indexMap.getJSONArray("all");
                    if (ids != null && ids.length() > 0) {
                        return ids;
                    }
                }

            } catch (JSONException e) {
                DGAdLog.e(e.toString());
            }
        }
        return null;
    }

    /**
     * 构建实例
     */
    public static DGAdStrategy build(JSONObject configMap, String id) {
        DGAdStrategy strategy = new DGAdStrategy();
        // saturation
        if (configMap.has("saturation")) {
            // If the key exists but holds no valid number, optLong falls back to 1.
            strategy.mSaturation = configMap.optLong("saturation", 1);
        } else {
            DGAdLog.e("saturation is not found!");
        }

        // 适用于群组id
        if (configMap.has("level")) {
            // A present but non-numeric level falls back to Low's numeric value before parsing.
            strategy.mGrade = DGAdCacheGroupGrade.parse(configMap.optLong("level", DGAdCacheGroupGrade.Low.getValue()));
        } else {
            DGAdLog.e("level is not found!");
        }

        // roundInterval 单位为 s秒 ，转毫秒
        if (configMap.has("loop_interval")) {
            // Seconds become milliseconds and the cast truncates: 2.5 gives 2500, 0.0015 gives 1.
            strategy.mRoundInterval = (long) (1000 * configMap.optDouble("loop_interval", 15.0f));
        } else {
            DGAdLog.e("loop_interval is not found!");
        }

        // delay 单位为 s秒 ，转毫秒
        if (configMap.has("start_interval")) {
            strategy.mStartInterval = (long) (1000 * configMap.optDouble("start_interval", 1.0f));
        } else {
            DGAdLog.e("start_interval is not found!");
        }

        // requestInterval 单位为 s秒 ，转毫秒
        if (configMap.has("request_interval")) {
            strategy.mRequestInterval = (long) (1000 * configMap.optDouble("request_interval", 3.0f));
        } else {
            DGAdLog.e("request_interval is not found!");
        }

        // ad_ids
        JSONArray ids = getIndexs(configMap, id);
        if (ids != null) {
            // optInt turns a non-numeric entry into 0. When no array is found, mGoupIndexs stays
            // null.
            int[] idArray = new int[ids.length()];
            for (int i = 0; i < ids.length(); i++) {
                idArray[i] = ids.optInt(i);
            }
            strategy.mGoupIndexs = idArray;
        } else {
            DGAdLog.e("ad_ids for %s is not found!", id);
        }

        return strategy;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////////// 工具类

    /**
     * 等级hitest函数
     *
     * @return 任一等级为 Default，或者两者有共同的位时返回 true
     */
    public static boolean gradeHitTest(long codeGrade, long configGrade) {
        // A value equal to Default's matches everything. Otherwise the grades are bitmasks that
        // must share a bit: 6 and 4 share 4 and match, while 1 and 2 do not.
        if (DGAdCacheGroupGrade.Default.getValue() == codeGrade || DGAdCacheGroupGrade.Default.getValue() == configGrade) {
            DGAdLog.e("gradeHitTest: Default");
            return true;
        }
        return (codeGrade & configGrade) != 0;
    }

    /**
     * default
     */
    public DGAdStrategy() {
    }

    /**
     * Only RewardedVideo changes anything, raising the start interval from 1000 to 15000 ms; every
     * other field keeps its default.
     */
    public DGAdStrategy(DGAdType adType) {
        //此为id聚合 配置缺省情况
        if (DGAdType.RewardedVideo == adType) {
            mStartInterval = 15000;
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////////// 功能类

    public boolean isInGrade(long grade) {
        // Tests the given grade against this strategy's configured grade using the bitmask rule
        // above.
        return gradeHitTest(grade, mGrade.getValue());
    }
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////////// 属性

    /**
     * 饱和度
     */
    private long mSaturation = 1;

    /**
     * 启动间隔，毫秒
     */
    private long mStartInterval = 1000;

    /**
     * actually 请求间隔，毫秒
     */
    private long mRequestInterval = 3000;

    /**
     * round interval instance 发送广告轮数间隔，毫秒
     */
    private long mRoundInterval = 15000;

    /**
     * group grade
     */
    private DGAdCacheGroupGrade mGrade = DGAdCacheGroupGrade.Low;

    /**
     * 广告位id 列表 instance
     */
    private int[] mGoupIndexs = null;

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////属性
    // rw
    public long getSaturation() {
        return mSaturation;
    }

    public void setSaturation(long saturation) {
        this.mSaturation = saturation;
    }

    public long getStartInterval() {
        return mStartInterval;
    }

    public void setStartInterval(long startInterval) {
        this.mStartInterval = startInterval;
    }

    public long getRequestInterval() {
        return mRequestInterval;
    }

    public void setRequestInterval(long requestInterval) {
        this.mRequestInterval = requestInterval;
    }

    public long getRoundInterval() {
        return mRoundInterval;
    }

    public void setRoundInterval(long roundInterval) {
        this.mRoundInterval = roundInterval;
    }

    public int[] getGoupIndexs() {
        return mGoupIndexs;
    }

    public void setGoupIndexs(int[] goupIndexs) {
        this.mGoupIndexs = goupIndexs;
    }

    public DGAdCacheGroupGrade getGrade() {
        return mGrade;
    }

    public void setGrade(DGAdCacheGroupGrade grade) {
        this.mGrade = grade;
    }
}
