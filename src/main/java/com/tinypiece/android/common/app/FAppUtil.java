package com.tinypiece.android.common.app;

import android.content.Context;

import com.ixnotia.admediation.common.DGAdUtils;

/**
 * App-level helpers for the host activity.
 */
public class FAppUtil {

    /**
     * The application meta-data value for key from the manifest, or null; the mediation's reader
     * does the work.
     */
    public static String getMetaData(Context context, String key) {
        return DGAdUtils.getMetaData(context, key);
    }
}
