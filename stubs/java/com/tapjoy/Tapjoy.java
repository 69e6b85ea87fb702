package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

/**
 * Stand-in for Tapjoy's SDK entry point (an ad service, not rebuilt here). connect always
 * succeeds (onConnectSuccess posted to the main looper); placements are {@link TJPlacement}s.
 */
public class Tapjoy {
    private static volatile boolean sConnected = false;
    static volatile TJVideoListener sVideoListener;

    public static boolean isConnected() {
        return sConnected;
    }

    public static void setDebugEnabled(boolean enabled) {
    }

    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            sConnected = true;
            listener.onConnectSuccess();
        });
        return true;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static void setVideoListener(TJVideoListener listener) {
        sVideoListener = listener;
    }
}
