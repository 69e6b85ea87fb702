/*
 * Holds the ad mediation configuration as one JSON object and answers questions about it: platform
 * and ad-type mapping, top-level "options", and per-placement "platforms", "options", "countries"
 * and "strategies". updateConfig stores a listener, arms a 3-second fallback timer and starts a
 * Volley download from a URL built from the package name. The first source to produce a config
 * wins: the download, or, when the timer fires or the download fails with nothing loaded, the copy
 * saved in SharedPreferences and then the bundled asset. Each parse runs applyFilters, which
 * merges version-gated entries into the placement's platforms before any getter reads them.
 */
package com.ixnotia.admediation;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdNetwork;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdCacheRule;
import com.ixnotia.admediation.type.DGAdCacheStrategy;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance comes from getInstance. mConfig stays null until one source has been parsed,
 * and the getters below check it and fall back to a default value or null while it is null.
 */
public class DGAdConfig {
    /**
     * Delivered at most once per updateConfig, because whichever path calls it first clears
     * mListener afterwards. It can also be called when no source produced a config.
     */
    public interface DGAdConfigListener{
        void onConfigLoaded(DGAdConfig config);
    }

    //AdType
    public static final String AD_TYPE_BANNER       = "banner";
    public static final String AD_TYPE_HBANNER      = "hbanner";
    public static final String AD_TYPE_BBANNER      = "bbanner";
    /**
     * Interstitial placements use the "fullscreen" prefix. getIronsourceInterstitialInstanceIds
     * matches it case-sensitively with startsWith, while getAdType compares it ignoring case.
     */
    public static final String AD_TYPE_INTERSTITIAL = "fullscreen";
    public static final String AD_TYPE_REWARDEDVIDEO = "rewardedvideo";
    public static final String AD_TYPE_NATIVE        = "native";

    //Platform name
    public static final String PLATFORM_ADMOB     = "adsense";
    /**
     * These lowercase names are mapped to and from DGAdPlatform by platformToString and
     * stringToPlatform. They are also used as prefixes of the keys inside a placement's platforms
     * object.
     */
    public static final String PLATFORM_FACEBOOK  = "facebook";
    public static final String PLATFORM_INMOBI    = "inmobi";
    public static final String PLATFORM_MOPUB      = "mopub";
    public static final String PLATFORM_CHARTBOOST = "chartboost";
    public static final String PLATFORM_UNITY      = "unity";
    public static final String PLATFORM_VUNGLE     = "vungle";
    public static final String PLATFORM_MMEDIA     = "mmedia";
    public static final String PLATFORM_TAPJOY     = "tapjoy";
    public static final String PLATFORM_ADCOLONY   = "adcolony";
    public static final String PLATFORM_IRONSOURCE = "ironsource";
    public static final String PLATFORM_IRONSOURCE2 = "ironsource2";
    public static final String PLATFORM_MOBVISTA   = "mobvista";
    public static final String PLATFORM_TENCENT    = "tencent";

    //sdk placement id
    public static final String PLACEMENT_ID_ADMOB          = "platform_id";
    public static final String PLACEMENT_ID_MOPUB          = "platform_ad_unit_id";
    public static final String PLACEMENT_ID_CHARTBOOST     = "platform_ad_loc";
    public static final String PLACEMENT_ID_UNITY          = "platform_zone_id";
    public static final String PLACEMENT_ID_DEFAULT        = "platform_placement_id";
    /**
     * Same key as PLACEMENT_ID_UNITY, so both platforms read their id from platform_zone_id.
     */
    public static final String PLACEMENT_ID_ADCOLONY       = "platform_zone_id";
    public static final String PLACEMENT_ID_IRONSOURCE2    = "platform_instantid";

    /**
     * Stringify for platform
     */
    public static String platformToString(DGAdPlatform platform){
        // platform must not be null, since switching on a null enum throws NullPointerException;
        // Unknown and any unlisted value give an empty string.
        switch (platform){
            case Adsense:
                return PLATFORM_ADMOB;
            case Inmobi:
                return PLATFORM_INMOBI;
            case Facebook:
                return PLATFORM_FACEBOOK;
            case Mopub:
                return PLATFORM_MOPUB;
            case Chartboost:
                return PLATFORM_CHARTBOOST;
            case Unity:
                return PLATFORM_UNITY;
            case Vungle:
                return PLATFORM_VUNGLE;
            case Mmedia:
                return PLATFORM_MMEDIA;
            case Tapjoy:
                return PLATFORM_TAPJOY;
            case Adcolony:
                return PLATFORM_ADCOLONY;
            case IronSource:
                return PLATFORM_IRONSOURCE;
            case IronSource2:
                return PLATFORM_IRONSOURCE2;
            case MobVista:
                return PLATFORM_MOBVISTA;
            case Tencent:
                return PLATFORM_TENCENT;
            default:
                return "";
        }
    }

    /**
     * Convert platform string to platform object.
     * @param name Platform to check
     * @return DGAdPlatform
     */
    public static DGAdPlatform stringToPlatform(String name){
        // Matching ignores case, so "Facebook" and "FACEBOOK" both give Facebook; any other text,
        // including an empty string, gives Unknown.
        if (name.equalsIgnoreCase(PLATFORM_ADMOB)){
            return DGAdPlatform.Adsense;
        }else if (name.equalsIgnoreCase(PLATFORM_INMOBI)){
            return DGAdPlatform.Inmobi;
        }else if (name.equalsIgnoreCase(PLATFORM_FACEBOOK)){
            return DGAdPlatform.Facebook;
        }else if (name.equalsIgnoreCase(PLATFORM_MOPUB)){
            return DGAdPlatform.Mopub;
        }else if (name.equalsIgnoreCase(PLATFORM_CHARTBOOST)){
            return DGAdPlatform.Chartboost;
        }else if (name.equalsIgnoreCase(PLATFORM_UNITY)){
            return DGAdPlatform.Unity;
        }else if (name.equalsIgnoreCase(PLATFORM_VUNGLE)){
            return DGAdPlatform.Vungle;
        }else if (name.equalsIgnoreCase(PLATFORM_MMEDIA)){
            return DGAdPlatform.Mmedia;
        }else if (name.equalsIgnoreCase(PLATFORM_TAPJOY)){
            return DGAdPlatform.Tapjoy;
        }else if (name.equalsIgnoreCase(PLATFORM_ADCOLONY)){
            return DGAdPlatform.Adcolony;
        }else if (name.equalsIgnoreCase(PLATFORM_IRONSOURCE)){
            return DGAdPlatform.IronSource;
        }else if (name.equalsIgnoreCase(PLATFORM_IRONSOURCE2)){
            return DGAdPlatform.IronSource2;
        }else if (name.equalsIgnoreCase(PLATFORM_MOBVISTA)){
            return DGAdPlatform.MobVista;
        }else if (name.equalsIgnoreCase(PLATFORM_TENCENT)){
            return DGAdPlatform.Tencent;
        }else{
            return DGAdPlatform.Unknown;
        }
    }

    public static String getSdkPlacmentKey(DGAdPlatform platform){
        // Platforms without a key of their own, such as Facebook or Inmobi, share
        // platform_placement_id with Unknown.
        switch(platform) {
        case Adsense:
            return PLACEMENT_ID_ADMOB;
        case Mopub:
            return PLACEMENT_ID_MOPUB;
        case Chartboost:
            return PLACEMENT_ID_CHARTBOOST;
        case Unity:
            return PLACEMENT_ID_UNITY;
        case Adcolony:
            return PLACEMENT_ID_ADCOLONY;
        case IronSource2:
            return PLACEMENT_ID_IRONSOURCE2;
        case Unknown:
            return PLACEMENT_ID_DEFAULT;
        default:
            return PLACEMENT_ID_DEFAULT;
        }
    }

    public static String platformFrozenRetryKey(DGAdPlatform platform){
        // Names a top-level option holding a freeze time in seconds; the two IronSource variants
        // share one key. The null returned for other platforms makes getFrozenSecs return 0.
        switch (platform){
            case Tapjoy:
                return "tj_retry_time";
            case IronSource:
            case IronSource2:
                return "is_retry_time";
            default:
                return null;
        }
    }

    public static String platformFrozenReqNumsKey(DGAdPlatform platform){
        // Names a top-level option holding a request count. The null returned for other platforms
        // makes getFrozenReqNums return 1.
        switch (platform){
            case Tapjoy:
                return "tj_request_num";
            case IronSource:
            case IronSource2:
                return "is_request_num";
            default:
                return null;
        }
    }


    //private
    private static final String PRE_CONFIG  = "a3f767c88d0e8bc7e22424b06ef55a9a";  //last json config
    /**
     * Read by loadConfig only when SharedPreferences holds no parsable copy. PRE_CONFIG names both
     * the preferences file and the single key written into it.
     */
    private static final String DEF_CONFIG  = "ecpm.json"; //default json config
    /**
     * If no download response arrives within 3000 ms, onCheckTime loads the stored or bundled
     * config so the listener is not left waiting.
     */
    private static final long CHECK_TIME = 3 * 1000;        //check time interval for config
    /**
     * Each failed download posts another attempt 30000 ms later, so attempts continue until one
     * succeeds.
     */
    private static final long RETRY_TIME = 30 * 1000;        //retry interval for downloading config
    /**
     * The %s is filled with a package name by getURL or setPackageName.
     */
    private static final String URL_CONFIG = "https://config.example/ad/apps/%s.json";

    private static DGAdConfig mInstance = null;
    private JSONObject mConfig = null;
    /**
     * Pending fallback timer, kept so stopCheckTime can cancel it; null when none is armed.
     */
    private Runnable   mUpdate = null;
    private DGAdConfigListener mListener = null;
    private DGAdCacheStrategy mStrategy = DGAdCacheStrategy.Min;
    /**
     * Built on the first call to getIronsourceInterstitialInstanceIds and returned as-is
     * afterwards.
     */
    private ArrayList<String> mIronsourceInterstitialInstanceIds = null;


    /**
     * Obtain singlton instance
     * @return DGAdConfig
     */
    public static synchronized DGAdConfig getInstance(){
        if (mInstance == null){
            mInstance = new DGAdConfig();
        }
        return mInstance;
    }

    public DGAdCacheStrategy getStrategy() {
        return mStrategy;
    }

    public void setStrategy(DGAdCacheStrategy mStrategy) {
        this.mStrategy = mStrategy;
    }
    /**
     * Null until getURL, setURL or setPackageName assigns it. Whichever of the setters runs last
     * decides the URL.
     */
    private static String sUrl = null;

    public static String getURL(){
        // The default is formatted once from DGAdUtils.getPackageName() and reused on later calls.
        if (sUrl == null) {
            sUrl = String.format(URL_CONFIG, DGAdUtils.getPackageName());
        }
        return sUrl;
    }

    public static void setURL(final String url) {
        // A null or empty url is ignored and the previous URL is kept.
        if (url != null && !url.isEmpty()) {
            sUrl = url;
        }
    }

    public static void setPackageName(final String name) {
        // Overwrites any URL set earlier, including one from setURL.
        if (name != null && !name.isEmpty()) {
            sUrl = String.format(URL_CONFIG, name);
        }
    }

    public static DGAdType getAdType(String tag){
        // Only the text before the last underscore is compared. "banner_main" gives "banner" and
        // Banner, while "fullscreen_1_a" gives "fullscreen_1" and Unknown. A tag without an
        // underscore also gives Unknown.
        int index = tag.lastIndexOf('_');
        if (-1 != index){
            String t = tag.substring(0, index);
            if (t.equalsIgnoreCase(AD_TYPE_BANNER)){
                return DGAdType.Banner;
            }else if (t.equalsIgnoreCase(AD_TYPE_HBANNER)){
                return DGAdType.Hbanner;
            }else if (t.equalsIgnoreCase(AD_TYPE_BBANNER)){
                return DGAdType.Bbanner;
            }else if (t.equalsIgnoreCase(AD_TYPE_INTERSTITIAL)){
                return DGAdType.Interstitial;
            }else if (t.equalsIgnoreCase(AD_TYPE_REWARDEDVIDEO)){
                return DGAdType.RewardedVideo;
            }else if (t.equalsIgnoreCase(AD_TYPE_NATIVE)){
                return DGAdType.Native;
            }
        }

        return DGAdType.Unknown;
    }
    /**
     * Get ad platform of the specify tag.
     * @param tag tag to check
     * @return return DGAdPlatform on specify tag
     */
    public static DGAdPlatform getAdPlatform(String tag){
        // Same split as getAdType: "facebook_2" gives "facebook" and Facebook. A null tag throws
        // NullPointerException.
        int index = tag.lastIndexOf('_');
        if (-1 != index){
            String t = tag.substring(0, index);
            return stringToPlatform(t);
        }
        return DGAdPlatform.Unknown;
    }

    /**
     * Get priority of a given platform in the specify platform list.
     * @param priories Given platform list
     * @param platform Platform to search
     * @return priroty
     */
    public static int priorityOfPlatform(JSONArray priories,String platform){
        // Returns the index of the first entry whose platform matches ignoring case. For
        // [{platform:"adsense"},{platform:"facebook"}], "facebook" gives 1. Entries that are not
        // objects or lack "platform" are logged and skipped. A miss returns Integer.MAX_VALUE,
        // which ranks below every found index.
        for (int i=0;i<priories.length();++i){
            try {
                JSONObject jo = priories.getJSONObject(i);
                if (jo.getString("platform").equalsIgnoreCase(platform)){
                    return i;
                }
            }catch (JSONException e){
                DGAdLog.e(e.getLocalizedMessage());
            }
        }
        DGAdLog.e("priorityOfPlatform=%s", platform);
        return Integer.MAX_VALUE;
    }

    /**
     * Get ecpm value of a platform in a specify priority list
     * @param priories Given priorities
     * @param platform Platform to search
     * @return float ecpm value
     */
    public static float getPlatformEcpm(JSONArray priories,String platform){
        // Returns the ecpm of the first matching entry as a float. If a matching entry has no
        // numeric ecpm, the exception is logged and the scan continues to later entries. No match
        // gives 0.0f.
        for (int i=0;i<priories.length();++i){
            try {
                JSONObject jo = priories.getJSONObject(i);
                if (jo.getString("platform").equalsIgnoreCase(platform)){
                    return (float)jo.getDouble("ecpm");
                }
            }catch (JSONException e){
                DGAdLog.e(e.getLocalizedMessage());
            }
        }
        return 0.0f;
    }

    /**
     * Get cache rule of current u3d config.
     * @return return DGAdCacheRule
     */
    public DGAdCacheRule getCacheRule(){
        //first - cache the first highest eCPM ads within requesting screen.
        //all : cache all ads on requesting screen.
        DGAdCacheRule cr = DGAdCacheRule.First;
        // Only options.fetch equal to "all", ignoring case, selects All. A missing options object
        // or fetch field leaves First.
        if (mConfig != null){
            try {
                JSONObject jo = mConfig.getJSONObject("options");
                if (jo.getString("fetch").equalsIgnoreCase("all")){
                    cr = DGAdCacheRule.All;
                }
            }catch (JSONException e){
                DGAdLog.e("s3 no options field!");
            }
        }
        return cr;
    }

    /**
     * Get s3 default schedual task run in interval.
     * @return return long of ms.
     */
    public long getSchedualInterval(){
        if (mConfig != null){
            try {
                JSONObject jo = mConfig.getJSONObject("options");
                // queue_time is in seconds and is turned into milliseconds: 2.5 gives 2500. A
                // missing value uses 1.0 and gives 1000, and values below 0.1, such as 0.05 or
                // negatives, also fall through to 1000.
                double qt = jo.optDouble("queue_time", 1.0);
                if (qt >= 0.1) {
                    return (long)(qt * 1000);
                }
            }catch (JSONException e){
                DGAdLog.e("s3 no options field!");
            }
        }
        return 1000l;
    }

    public long getFrozenSecs(DGAdPlatform platform){
        String key = platformFrozenRetryKey(platform);
        if (mConfig == null || key == null) {
            return 0l;
        }
        try {
            JSONObject jo = mConfig.getJSONObject("options");
            // Seconds are converted to milliseconds: tj_retry_time 60 gives 60000. A missing key
            // gives 0.
            return jo.optLong(key, 0l) * 1000l;
        }catch (JSONException e) {
            DGAdLog.e("s3 no options field!");
        }
        return 0l;
    }

    public long getFrozenReqNums(DGAdPlatform platform){
        String key = platformFrozenReqNumsKey(platform);
        if (mConfig == null || key == null) {
            return 1l;
        }
        try {
            JSONObject jo = mConfig.getJSONObject("options");
            // A missing key, like a null config or an unlisted platform, gives 1.
            return  jo.optLong(key, 1l);
        }catch (JSONException e) {
            DGAdLog.e("s3 no options field!");
        }
        return 1l;
    }
    /**
     * Current placement option for time delay
     * @param placement Placement
     * @return Return the placement's start_time option, or 0 if not set
     */
    public long getPlacementLaunchDelay(String placement){
        JSONObject jo = getPlacementOption(placement);
        // start_time is read as an int and returned as stored; a non-numeric value gives 0, as
        // does a missing options object.
        if (jo != null && jo.has("start_time")) {
            int delay = jo.optInt("start_time", 0);
            DGAdLog.d("%s start_time %d",placement, delay);
            return delay;
        }
        return 0l;
    }

    public long getPlacementSchedualInterval(String placement){
        JSONObject jo = getPlacementOption(placement);
        // Unlike the top-level queue_time in getSchedualInterval, this value is returned as stored
        // without the seconds-to-milliseconds scaling. Without the key or options object, the
        // result is 1500.
        if (jo != null && jo.has("queue_time")) {
            int delay = jo.optInt("queue_time", 0);
            DGAdLog.d("%s queue_time %d", placement, delay);
            return delay;
        }
        return 1500l;
    }
    /**
     * Get specify tags from s3 config.
     * @return String array as tags or null
     */
    public String[] getPlacements(){
        if (mConfig != null) {
            // Every top-level key except "options" (ignoring case) counts as a placement, even
            // when its value is not an object. The order follows the JSONObject key iteration. No
            // placements gives null rather than an empty array.
            Iterator<String> iterator = mConfig.keys();
            ArrayList<String> aList = new ArrayList<String>(mConfig.length());
            while (iterator.hasNext()) {
                String placement = iterator.next();
                if (!placement.equalsIgnoreCase("options")) {
                    aList.add(placement);
                }
            }
            if (!aList.isEmpty()){
                return aList.toArray(new String[aList.size()]);
            }
        }
        return null;
    }

    public JSONObject getPlacementData(String placement) {
        if (mConfig != null){
            try {
                // Throws, and so returns null after logging, when the key is absent or its value
                // is not an object.
                return mConfig.getJSONObject(placement);
            }catch (JSONException e){
                DGAdLog.e(e.toString());
            }
        }
        return null;
    }

    public JSONObject getPlatforms(String placement){
        JSONObject jo = getPlacementData(placement);
        if (jo != null){
            try {
                // Includes entries that applyFilters merged in for the current app version.
                return jo.getJSONObject("platforms");
            }catch (JSONException e){
                DGAdLog.e(e.toString());
            }
        }
        return null;
    }


    public boolean isValidPlatform(String placement, String platform){
        JSONObject platformsJp = getPlatforms(placement);
        if (platformsJp != null) {
            // This is an exact, case-sensitive key check. It is false when the placement or its
            // platforms object is missing.
            return platformsJp.has(platform);
        }
        return  false;
    }
    public JSONObject getPlacementOption(String tag){
        JSONObject jo = getPlacementData(tag);
        if (jo != null){
            try {
                return jo.getJSONObject("options");
            }catch (JSONException e){
                DGAdLog.e(e.toString());
            }
        }
        return null;
    }

    public long getPlacementOptionNumber(String tag, String key){
        JSONObject jo = getPlacementOption(tag);
        if (jo != null) {
            // The value is read as an int and widened to long; an absent key or missing options
            // object gives 0.
            return jo.optInt(key, 0);
        }
        return 0l;
    }
    /**
     * Get priorities value from tag
     * @param tag Tag name in s3 config
     * @return JSONArray for priority
     */
    public JSONArray getPriorities(String tag){
        JSONObject jo = getPlacementData(tag);
        if (jo != null){
            try {
                JSONObject ecpms = jo.getJSONObject("countries");
                // The country code is lowercased to match the keys, so "US" looks up "us".
                String country = DGAdUtils.getCountryCode().toLowerCase();
                DGAdLog.d("country code:%s", country);

                JSONArray   result = null;
                // A non-empty country array wins; otherwise "all" is used. For {"us":[],
                // "all":[a]} in the US, the result is [a]. If neither key gives a non-empty array,
                // the result is null. A missing "countries" object or a non-array value is logged
                // and also gives null.
                if (ecpms.has(country) ){
                    result = ecpms.getJSONArray(country);
                    if (result == null || result.length() <= 0) {
                        result = null;
                    }
                }
                if (result == null && ecpms.has("all")){
                    result = ecpms.getJSONArray("all");
                    if (result != null && result.length() <= 0) {
                        result = null;
                    }
                }
                return result;

            }catch (JSONException e){
                DGAdLog.e(e.toString());
            }
        }
        return null;
    }

    /**
     * Check if JSONObject has key "strategies"
     * @param tag Tag of tag
     * @return true if s3 config has strategies, otherwise false
     */
    public boolean hasStrategies(String tag){
        JSONObject jo = getPlacementData(tag);
        if (jo != null){
            return jo.has("strategies");
        }
        return false;
    }
    /**
     * Obtain strategy for s3 config
     * @param tag DGAd tag
     * @return Return strategy object
     */
    public DGAdStrategy[] getPlacementStrategies(String tag){
        JSONObject jo = getPlacementData(tag);
        if (jo != null){
            // Keeps only strategies for which DGAdStrategy.getIndexs returns a non-empty array for
            // the current country, building each with DGAdStrategy.build. Any JSONException
            // discards the whole list. The result is never null: it is an empty array when nothing
            // qualifies.
            if (jo.has("strategies")) {
                try {
                    String country = DGAdUtils.getCountryCode().toLowerCase();
                    JSONArray ja = jo.getJSONArray("strategies");
                    ArrayList<DGAdStrategy> aList = new ArrayList<>();
                    for (int i = 0; i < ja.length(); ++i) {
                        JSONObject object = ja.getJSONObject(i);
                        JSONArray indexs = DGAdStrategy.getIndexs(object, country);
                        if (indexs != null && indexs.length() > 0) {
                            DGAdStrategy strategy = DGAdStrategy.build(object, country);
                            aList.add(strategy);
                        }
                    }
                    if (!aList.isEmpty()) {
                        return aList.toArray(new DGAdStrategy[aList.size()]);
                    }
                } catch (JSONException e) {
                }
            }

        }
        return new DGAdStrategy[0];
    }


    public ArrayList<String> getIronsourceInterstitialInstanceIds(){
        // mConfig must already be loaded, because its keys are iterated directly. Later changes to
        // mConfig are not reflected once the list exists.
        if (mIronsourceInterstitialInstanceIds == null) {
            mIronsourceInterstitialInstanceIds = new ArrayList<String>();
            String instanceConfigKey = getSdkPlacmentKey(DGAdPlatform.IronSource2);
            Iterator<String> iterator = mConfig.keys();
            while (iterator.hasNext()) {
                String placement = iterator.next();
                // Only top-level keys starting with "fullscreen" are scanned, and inside their
                // platforms only keys starting with "ironsource2".
                if (placement.startsWith(AD_TYPE_INTERSTITIAL)) {
                    JSONObject platformsJp = getPlatforms(placement);
                    if (platformsJp != null) {
                        Iterator<String> platformIds = platformsJp.keys();
                        while (platformIds.hasNext()) {
                            String platformId = platformIds.next();
                            if (platformId.startsWith(PLATFORM_IRONSOURCE2)) {
                                JSONObject jp = platformsJp.optJSONObject(platformId);
                                if (jp != null && jp.has(instanceConfigKey)) {
                                    String instanceId = jp.optString(instanceConfigKey, null);
                                    // Each platform_instantid string is added once, even when
                                    // several placements share it.
                                    if (instanceId != null && !mIronsourceInterstitialInstanceIds.contains(instanceId)) {
                                        mIronsourceInterstitialInstanceIds.add(instanceId);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The sort is by string order, so "10" comes before "9".
            Collections.sort(mIronsourceInterstitialInstanceIds);
        }
        return mIronsourceInterstitialInstanceIds;
    }

    /**
     * Update configuration.
     */
    public void updateConfig(DGAdConfigListener listener){
        // The listener is stored before the timer and the download start, so every path that
        // completes sees it.
        mListener = listener;
        startCheckTime();
        downloadConfig();
    }

    /**
     * Download config from web.
     */
    void downloadConfig(){
        // Inside the anonymous listeners, this refers to the listener, so the config instance is
        // captured here for onConfigLoaded.
        final DGAdConfig self = this;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, getURL(), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject response) {
                        // The text as downloaded, stored below before applyFilters merges into it.
                        final String downloaded = response.toString();
                        // A response cancels the fallback timer so loadConfig is not posted as
                        // well.
                        stopCheckTime();
                        // A config already loaded from an earlier response or a fallback stays in
                        // use. The new response then only replaces the stored copy, which a later
                        // loadConfig can pick up when mConfig is still null.
                        if (mConfig == null){
                            mConfig = response;
                            applyFilters();
                       }

                        // Listener delivery and persistence are posted through
                        // DGAdUtils.runOnUIThread rather than run inside the Volley callback.
                        DGAdUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if(mListener != null){
                                    mListener.onConfigLoaded(self);
                                    mListener = null;
                                }

                                SharedPreferences sp = DGAdUtils.getActivity().getSharedPreferences(PRE_CONFIG, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                // Clearing before writing leaves PRE_CONFIG as the only entry in
                                // that preferences file; commit writes synchronously.
                                editor.clear();
                                // The unfiltered text, so the next start filters it for its own
                                // app version.
                                editor.putString(PRE_CONFIG, downloaded);
                                editor.commit();
                            }
                        });
                        // The full response is logged only outside the production environment.
                        if (! DGAdLog.isProductionEnvironment()) {
                            DGAdLog.i("response=" + response.toString());
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure also cancels the timer, because it starts the same fallback
                        // right away.
                        stopCheckTime();
                        // The stored or bundled copy is loaded only when nothing is loaded yet. An
                        // existing config is left untouched.
                        if (mConfig == null) {
                            DGAdUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadConfig();
                                }
                            });
                        }

                        //retry
                        DGAdUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // The retry goes through the same listeners, so a later success
                                // still cancels a pending timer, notifies a waiting listener and
                                // refreshes the stored copy.
                                downloadConfig();
                            }
                        }, RETRY_TIME);

                        DGAdLog.e("onErrorResponse=" + error.getLocalizedMessage());
                    }
                });

        // Lets Volley keep the response in its own cache.
        request.setShouldCache(true);
        DGAdNetwork.getInstance(null).addToRequestQueue(request);
    }

    /**
     * Load json data to JSONObject
     * @param json Json data
     * @return true if succeeded.
     */
    boolean setJsonData(String json){
        // mConfig is replaced only when the text parses. Null or malformed text leaves it
        // unchanged and returns false.
        DGAdLog.d("setJsonData=%s",json);
        if (json != null){
            try{
                mConfig = new JSONObject(json);
                applyFilters();
                return true;
            }catch (JSONException e){
                DGAdLog.e(e.toString());
            }
        }
        return false;
    }

    /**
     * Changes mConfig in place. For each placement with a "versions" object, every entry whose
     * version range contains the app version is copied into "platforms" under the same key,
     * replacing any entry of that name.
     */
    void applyFilters() {
        String[] placements = getPlacements();
        if (placements == null){
            DGAdLog.e("getPlacements() == null!");
            return;
        }
        for (int i=0; i<placements.length; ++i){
            JSONObject placement = getPlacementData(placements[i]);
            // A top-level value that is not an object has no placement data.
            if( placement == null || placement.has("versions") == false)
                continue;
            try{
                String app_version = DGAdUtils.getAppVersion();
                JSONObject config_versions = placement.getJSONObject("versions");
                JSONObject platforms_data = placement.getJSONObject("platforms");
                Iterator<String> iterator = config_versions.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONObject value = config_versions.getJSONObject(key);
                    // Entries without a "version" object are skipped; a missing gte or lte leaves
                    // that side of the range open.
                    if( value.has("version") == false)
                        continue;
                    JSONObject version_data = value.getJSONObject("version");
                    boolean valid_gte = true, valid_lte = true;
                    if( version_data.has("gte") )
                    {
                        // The range is inclusive at both ends: a negative comparison against gte
                        // or a positive one against lte rejects the entry. With app version 1.5,
                        // {gte:"1.2", lte:"2.0"} is merged and {gte:"2.0"} is not.
                        if( DGAdUtils.compareAppVersion(app_version, version_data.getString("gte")) < 0)
                            valid_gte = false;
                    }
                    if( version_data.has("lte") )
                    {
                        if( DGAdUtils.compareAppVersion(app_version, version_data.getString("lte")) > 0)
                            valid_lte = false;
                    }
                    if( valid_gte && valid_lte)
                    {
                        platforms_data.put(key, value);
                    }
                }
            }catch (JSONException e){
                // A malformed entry or a placement with no platforms object stops that placement
                // only; the loop goes on with the others.
                DGAdLog.e(e.getMessage());
            }
        }
    }

    /**
     * Load u3d config from cache, falling back to the asset file.
     */
    void loadConfig(){
        // Sources are tried in order: the config already in memory, then the stored text, then the
        // asset.
        SharedPreferences sp = DGAdUtils.getActivity().getSharedPreferences(PRE_CONFIG, Context.MODE_PRIVATE);
        String text = sp.getString(PRE_CONFIG, null);
        // A download that arrived after this load was posted is kept.
        boolean ok = mConfig != null || setJsonData(text);
        if (!ok){
            try {
                InputStream inputStream = DGAdUtils.getContext().getAssets().open(DEF_CONFIG);
                int size = inputStream.available();
                // The whole asset is read into a buffer of the size reported by available(). An
                // empty asset is logged and passed to DGAdAssert.checkState.
                if(size > 0) {
                    DGAdLog.v("size of %s is %d", DEF_CONFIG, size);
                    byte[] buffer = new byte[size];
                    inputStream.read(buffer);
                    String jsonString = new String(buffer);
                    if (!setJsonData(jsonString)){
                        DGAdLog.e("read %s failed!", DEF_CONFIG);
                    }
                }else {
                    DGAdLog.e("file %s is empty!", DEF_CONFIG);
                    DGAdAssert.checkState(false, DEF_CONFIG + "is empty!");
                }
                inputStream.close();
            }catch (IOException e){
                // A missing asset is also logged and passed to DGAdAssert.checkState.
                DGAdLog.e("assets/%s is not exits!", DEF_CONFIG);
                DGAdAssert.checkState(false,DEF_CONFIG + "is not exits!");
            }
        }

        // The listener runs even when every source failed, so it may get an instance with no
        // config loaded.
        if(mListener != null){
            mListener.onConfigLoaded(this);
            mListener = null;
        }
    }

    void startCheckTime(){
        // Cancelling first leaves at most one timer armed when updateConfig is called repeatedly.
        stopCheckTime();
        DGAdLog.d("startCheckTime!");
        mUpdate = new Runnable() {
            @Override
            public void run() {
                onCheckTime();
            }
        };
        DGAdUtils.runOnUIThread(mUpdate, CHECK_TIME);
    }

    void onCheckTime(){
        DGAdLog.d("onCheckTime!");
        // The timer has fired, so the reference is dropped and stopCheckTime has nothing to
        // cancel.
        mUpdate = null;
        // A download that succeeded in the meantime makes the fallback unnecessary.
        if (mConfig == null) {
            DGAdUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    loadConfig();
                }
            });
        }
    }

    void stopCheckTime(){
        DGAdLog.d("stopCheckTime!");
        // It is safe to call with no timer armed: it only logs.
        if (mUpdate != null) {
            DGAdUtils.cancelRunnable(mUpdate);
            mUpdate = null;
        }
    }
}
