/*
 * Maps an ad platform to the name of the class that implements its banner event, and creates
 * instances of that class by reflection. getClassName supplies the name for five platforms.
 * buildCustomEvent loads that class and calls its no-argument constructor. isImplemented reports
 * whether a given name loads as a banner event and remembers the answer for later calls.
 */
package com.ixnotia.admediation.factory;

import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdBannerCustomEvent;
import com.ixnotia.admediation.type.DGAdPlatform;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class DGAdBannerFactory {
    /**
     * Records, per class name, whether it loaded as a banner event, so each name goes through
     * Class.forName at most once; names that are not found are stored as false.
     */
    private static HashMap<String, Boolean> sClassQuery = new HashMap<String, Boolean>();

    /**
     * Any other platform leaves the name null; that is reported through DGAdAssert, and null is
     * returned to the caller.
     */
    public static String getClassName(DGAdPlatform adPlatform) {
        String classname = null;
        if (DGAdPlatform.Facebook == adPlatform) {
            classname = "com.ixnotia.admediation.FacebookBanner";
        } else if (DGAdPlatform.Mopub == adPlatform) {
            classname = "com.ixnotia.admediation.MopubBanner";
        } else if (DGAdPlatform.Adsense == adPlatform) {
            classname = "com.ixnotia.admediation.GooglePlayServicesBanner";
        } else if (DGAdPlatform.Mmedia == adPlatform) {
            classname = "com.ixnotia.admediation.MillennialBanner";
        } else if (DGAdPlatform.Tencent == adPlatform) {
            classname = "com.ixnotia.admediation.TencentBanner";
        }
        if (classname == null) {
            DGAdAssert.checkState(false, String.format("DGAdBannerFactory:getClassName from %s is null", adPlatform));
        }
        return classname;
    }

    /**
     * Returns null when the platform has no class name, or when loading, finding the constructor
     * or creating the instance throws; the exception is logged.
     */
    public static DGAdBannerCustomEvent buildCustomEvent(DGAdPlatform adPlatform) {
        String classname = getClassName(adPlatform);
        DGAdBannerCustomEvent event = null;
        try {
            if (classname != null) {
                Class<? extends DGAdBannerCustomEvent> clazz =
                            Class.forName(classname).asSubclass(DGAdBannerCustomEvent.class);
                Constructor<? extends DGAdBannerCustomEvent> constructor = clazz.getDeclaredConstructor();
                // Lets a non-public no-argument constructor be called.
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
     * Answers from sClassQuery when the name has been checked before; otherwise it checks now and
     * stores the result, including false for a class that isn't found.
     */
    public static boolean isImplemented(String classname) {
        if (sClassQuery.containsKey(classname)) {
            return sClassQuery.get(classname).booleanValue();
        }
        boolean result = false;
        try {
            Class<? extends DGAdBannerCustomEvent> clazz =
                        Class.forName(classname).asSubclass(DGAdBannerCustomEvent.class);
            result = (clazz != null);
        } catch (ClassNotFoundException e) {}
        sClassQuery.put(classname, result);
        return result;
    }
}
