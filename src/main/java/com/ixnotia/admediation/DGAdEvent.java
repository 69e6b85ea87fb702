package com.ixnotia.admediation;

import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.util.ArrayList;
import java.util.Map;

/**
 * An ad that an SDK reports ready with no adapter waiting for it (IronSource's demand-only
 * instances). dispatch hands it to the registered listeners in order until one takes it.
 */
public class DGAdEvent {
    private static final ArrayList<DGAdEventListener> sListeners = new ArrayList<>();

    private final DGAdType mAdType;
    private final DGAdPlatform mAdPlatform;
    private final Map<String, Object> mInfo;

    private DGAdEvent(DGAdType adType, DGAdPlatform adPlatform, Map<String, Object> info) {
        mAdType = adType;
        mAdPlatform = adPlatform;
        mInfo = info;
    }

    public static DGAdEvent build(DGAdType adType, DGAdPlatform adPlatform, Map<String, Object> info) {
        return new DGAdEvent(adType, adPlatform, info);
    }

    /**
     * A listener already registered is not added again.
     */
    public static synchronized void addAdEventListener(DGAdEventListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public void dispatch() {
        ArrayList<DGAdEventListener> listeners;
        synchronized (DGAdEvent.class) {
            listeners = new ArrayList<>(sListeners);
        }
        for (DGAdEventListener listener : listeners) {
            if (listener.onAdDidLoadEvent(this)) {
                return;
            }
        }
    }

    public DGAdType getAdType() {
        return mAdType;
    }

    public DGAdPlatform getAdPlatform() {
        return mAdPlatform;
    }

    /**
     * The SDK's extras, e.g. the instance id under "platform_instantid".
     */
    public Map<String, Object> getInfo() {
        return mInfo;
    }
}
