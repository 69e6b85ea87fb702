/*
 * Maps an ad platform to the name of the class in the natives package that implements its
 * native-ad event, and creates it by reflection. getClassName knows four platforms.
 * buildCustomEvent loads the named class and instantiates it through its no-argument constructor.
 * isImplemented checks whether a name loads as a native event and caches the result per name.
 */
package com.ixnotia.admediation.factory;

import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdNativeCustomEvent;
import com.ixnotia.admediation.type.DGAdPlatform;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class DGAdNativeFactory {
    /**
     * Cache of class-name lookups: true when the name loaded as a native event, false when the
     * class was not found.
     */
    private static HashMap<String, Boolean> sClassQuery = new HashMap<String, Boolean>();

    /**
     * Any platform besides the four listed gives null, which is reported through DGAdAssert and
     * returned.
     */
    public static String getClassName(DGAdPlatform adPlatform) {
        String classname = null;
        if (DGAdPlatform.Adsense == adPlatform) {
            classname = "com.ixnotia.admediation.natives.GooglePlayServicesNative";
        } else if (DGAdPlatform.Facebook == adPlatform) {
            classname = "com.ixnotia.admediation.natives.FacebookNative";
        } else if (DGAdPlatform.Mopub == adPlatform) {
            classname = "com.ixnotia.admediation.natives.MopubNative";
        } else if (DGAdPlatform.Mmedia == adPlatform) {
            classname = "com.ixnotia.admediation.natives.MillennialNative";
        }
        if (classname == null) {
            DGAdAssert.checkState(false, String.format("DGAdNativeFactory:getClassName from %s is null", adPlatform));
        }
        return classname;
    }

    /**
     * Null comes back when there is no class name, or when any reflective step throws; the
     * exception is logged.
     */
    public static DGAdNativeCustomEvent buildCustomEvent(DGAdPlatform adPlatform) {
        String classname = getClassName(adPlatform);
        DGAdNativeCustomEvent event = null;
        try {
            if (classname != null) {
                Class<? extends DGAdNativeCustomEvent> clazz =
                            Class.forName(classname).asSubclass(DGAdNativeCustomEvent.class);
                Constructor<? extends DGAdNativeCustomEvent> constructor = clazz.getDeclaredConstructor();
                // Makes a non-public no-argument constructor callable.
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
     * Stored answers are reused; only the first query for a name performs the class lookup.
     */
    public static boolean isImplemented(String classname) {
        if (sClassQuery.containsKey(classname)) {
            return sClassQuery.get(classname).booleanValue();
        }
        boolean result = false;
        try {
            Class<? extends DGAdNativeCustomEvent> clazz =
                        Class.forName(classname).asSubclass(DGAdNativeCustomEvent.class);
            result = (clazz != null);
        } catch (ClassNotFoundException e) {}
        sClassQuery.put(classname, result);
        return result;
    }
}
