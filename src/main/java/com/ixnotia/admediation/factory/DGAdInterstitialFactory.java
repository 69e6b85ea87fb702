/*
 * Maps an ad platform to the name of the class that implements its interstitial event, and builds
 * instances of that class by reflection. getClassName covers eleven platforms with a chain of
 * comparisons. buildCustomEvent turns that name into an object through Class.forName and the
 * class's no-argument constructor. isImplemented tells whether a given name loads as an
 * interstitial event and keeps each answer in a static map. Each failure ends in a logged error or
 * a DGAdAssert report rather than an exception to the caller.
 */
package com.ixnotia.admediation.factory;

import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.type.DGAdPlatform;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class DGAdInterstitialFactory {
    /**
     * Keyed by class name; the value records whether the name loaded as an interstitial event, so
     * repeated checks skip the class lookup.
     */
    private static HashMap<String, Boolean> sClassQuery = new HashMap<String, Boolean>();

    /**
     * Platforms outside the eleven listed here yield null, which is reported through DGAdAssert
     * and also returned.
     */
    public static String getClassName(DGAdPlatform adPlatform) {
        String classname = null;
        if (DGAdPlatform.Mopub == adPlatform) {
            classname = "com.ixnotia.admediation.MopubInterstitial";
        } else if (DGAdPlatform.Facebook == adPlatform) {
            classname = "com.ixnotia.admediation.FacebookInterstitial";
        } else if (DGAdPlatform.Adsense == adPlatform) {
            classname = "com.ixnotia.admediation.GooglePlayServicesInterstitial";
        } else if (DGAdPlatform.Chartboost == adPlatform) {
            classname = "com.ixnotia.admediation.ChartboostInterstitial";
        } else if (DGAdPlatform.IronSource2 == adPlatform) {
            classname = "com.ixnotia.admediation.IronSourceInterstitial2";
        } else if (DGAdPlatform.Mmedia == adPlatform) {
            classname = "com.ixnotia.admediation.MillennialInterstitial";
        } else if (DGAdPlatform.Adcolony == adPlatform) {
            classname = "com.ixnotia.admediation.AdColonyInterstitial";
        } else if (DGAdPlatform.Tapjoy == adPlatform) {
            classname = "com.ixnotia.admediation.TapjoyInterstitial";
        } else if (DGAdPlatform.Tencent == adPlatform) {
            classname = "com.ixnotia.admediation.TencentInterstitial";
        } else if (DGAdPlatform.Unity == adPlatform) {
            classname = "com.ixnotia.admediation.UnityInterstitial";
        } else if (DGAdPlatform.Vungle == adPlatform) {
            classname = "com.ixnotia.admediation.VungleInterstitial";
        }
        if (classname == null) {
            DGAdAssert.checkState(false, String.format("DGAdInterstitialFactory:getClassName from %s is null", adPlatform));
        }
        return classname;
    }

    /**
     * A null class name skips reflection entirely; any exception from loading, the subclass cast,
     * finding the constructor or instantiation is logged, and null is returned.
     */
    public static DGAdInterstitialCustomEvent buildCustomEvent(DGAdPlatform adPlatform) {
        String classname = getClassName(adPlatform);
        DGAdInterstitialCustomEvent event = null;
        try {
            if (classname != null) {
                Class<? extends DGAdInterstitialCustomEvent> clazz =
                            Class.forName(classname).asSubclass(DGAdInterstitialCustomEvent.class);
                Constructor<? extends DGAdInterstitialCustomEvent> constructor = clazz.getDeclaredConstructor();
                // Needed so a class whose no-argument constructor isn't public can still be
                // created.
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
     * The first call for a name runs Class.forName and stores the outcome; later calls return the
     * stored value, so a class that was not found keeps answering false.
     */
    public static boolean isImplemented(String classname) {
        if (sClassQuery.containsKey(classname)) {
            return sClassQuery.get(classname).booleanValue();
        }
        boolean result = false;
        try {
            Class<? extends DGAdInterstitialCustomEvent> clazz =
                        Class.forName(classname).asSubclass(DGAdInterstitialCustomEvent.class);
            result = (clazz != null);
        } catch (ClassNotFoundException e) {}
        sClassQuery.put(classname, result);
        return result;
    }
}
