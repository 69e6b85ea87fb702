/*
 * Maps an ad platform to the name of the class that implements its rewarded-video event, and
 * creates that class by reflection. getClassName covers ten platforms. buildCustomEvent feeds the
 * name to Class.forName and invokes the no-argument constructor to produce the event.
 * isImplemented reports whether a name loads as a rewarded-video event and stores the answer in a
 * static map. On failure, buildCustomEvent logs and returns null, and getClassName reports through
 * DGAdAssert.
 */
package com.ixnotia.admediation.factory;

import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.type.DGAdPlatform;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class DGAdRewardedVideoFactory {
    /**
     * Maps each queried class name to whether it loaded as a rewarded-video event, so a name is
     * looked up at most once; missing classes are stored as false.
     */
    private static HashMap<String, Boolean> sClassQuery = new HashMap<String, Boolean>();

    /**
     * Comparisons run in a fixed order until one matches; a platform matching none of the ten
     * leaves the name null, which is reported through DGAdAssert and returned.
     */
    public static String getClassName(DGAdPlatform adPlatform) {
        String classname = null;
        if (DGAdPlatform.Unity == adPlatform) {
            classname = "com.ixnotia.admediation.UnityRewardedVideo";
        } else if (DGAdPlatform.Adsense == adPlatform) {
            classname = "com.ixnotia.admediation.GooglePlayServicesRewardedVideo";
        } else if (DGAdPlatform.Vungle == adPlatform) {
            classname = "com.ixnotia.admediation.VungleRewardedVideo";
        } else if (DGAdPlatform.Mopub == adPlatform) {
            classname = "com.ixnotia.admediation.MopubRewardedVideo";
        } else if (DGAdPlatform.IronSource2 == adPlatform) {
            classname = "com.ixnotia.admediation.IronSourceRewardedVideo2";
        } else if (DGAdPlatform.Tapjoy == adPlatform) {
            classname = "com.ixnotia.admediation.TapjoyRewardedVideo";
        } else if (DGAdPlatform.Adcolony == adPlatform) {
            classname = "com.ixnotia.admediation.AdColonyRewardedVideo";
        } else if (DGAdPlatform.MobVista == adPlatform) {
            classname = "com.ixnotia.admediation.MobvistaRewardedVideo";
        } else if (DGAdPlatform.Facebook == adPlatform) {
            classname = "com.ixnotia.admediation.FacebookRewardedVideo";
        } else if (DGAdPlatform.Chartboost == adPlatform) {
            classname = "com.ixnotia.admediation.ChartboostRewardedVideo";
        }
        if (classname == null) {
            DGAdAssert.checkState(false, String.format("DGAdRewardedVideoFactory:getClassName from %s is null", adPlatform));
        }
        return classname;
    }

    /**
     * Returns the new event, or null when no name exists for the platform or any reflective step
     * throws; the exception is logged rather than passed on.
     */
    public static DGAdRewardedVideoCustomEvent buildCustomEvent(DGAdPlatform adPlatform) {
        String classname = getClassName(adPlatform);
        DGAdRewardedVideoCustomEvent event = null;
        try {
            if (classname != null) {
                Class<? extends DGAdRewardedVideoCustomEvent> clazz =
                            Class.forName(classname).asSubclass(DGAdRewardedVideoCustomEvent.class);
                Constructor<? extends DGAdRewardedVideoCustomEvent> constructor = clazz.getDeclaredConstructor();
                // Allows a constructor that isn't public to be invoked.
                constructor.setAccessible(true);
                event = constructor.newInstance();
            }
        }
        catch (Exception e) {
            DGAdLog.e("buildCustomEvent:%s", e);
        }
        return event;
    }

    /**
     * The answer is computed once per class name and reused afterwards; a class that was not found
     * is remembered as false.
     */
    public static boolean isImplemented(String classname) {
        if (sClassQuery.containsKey(classname)) {
            return sClassQuery.get(classname).booleanValue();
        }
        boolean result = false;
        try {
            Class<? extends DGAdRewardedVideoCustomEvent> clazz =
                        Class.forName(classname).asSubclass(DGAdRewardedVideoCustomEvent.class);
            result = (clazz != null);
        } catch (ClassNotFoundException e) {}
        sClassQuery.put(classname, result);
        return result;
    }
}
