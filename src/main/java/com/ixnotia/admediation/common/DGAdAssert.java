package com.ixnotia.admediation.common;

import com.ixnotia.admediation.DGAdDebug;

/**
 * State checks of the mediation. A failed check is logged and the caller goes on; only a debug
 * build throws, so a production build never stops on one.
 */
public class DGAdAssert {

    public static void checkState(boolean expression, String message) {
        if (!expression) {
            fail(message);
        }
    }

    /**
     * Returns whether the object is non-null, so callers can use the check as a condition.
     */
    public static boolean checkNotNull(Object object) {
        if (object == null) {
            fail("unexpected null!");
            return false;
        }
        return true;
    }

    public static void checkUiThread() {
        if (!DGAdUtils.isInMainThread()) {
            fail("not on the UI thread!");
        }
    }

    private static void fail(String message) {
        DGAdLog.e("assert failed: %s", message);
        if (DGAdDebug.ON_DEBUG) {
            throw new IllegalStateException(message);
        }
    }
}
