package com.ixnotia.admediation.common;

import android.util.Log;

import com.ixnotia.admediation.DGAdDebug;

/**
 * The mediation's log. A message is formatted only when arguments are given, so text that holds
 * data (a JSON answer, an error text) is logged as it is, and a null message is logged as "null".
 */
public class DGAdLog {
    private static final String TAG = "DGAdMediation";

    /**
     * Production unless the debug switch is on.
     */
    public static boolean isProductionEnvironment() {
        return !DGAdDebug.ON_DEBUG;
    }

    public static void v(String fmt, Object... args) {
        Log.v(TAG, format(fmt, args));
    }

    public static void d(String fmt, Object... args) {
        Log.d(TAG, format(fmt, args));
    }

    public static void i(String fmt, Object... args) {
        Log.i(TAG, format(fmt, args));
    }

    public static void w(String fmt, Object... args) {
        Log.w(TAG, format(fmt, args));
    }

    public static void e(String fmt, Object... args) {
        Log.e(TAG, format(fmt, args));
    }

    private static String format(String fmt, Object... args) {
        if (fmt == null) {
            return "null";
        }
        return args == null || args.length == 0 ? fmt : String.format(fmt, args);
    }
}
