package com.lanvavo.diguogameshow;

import android.text.TextUtils;

/**
 * A promoted app as the native ad shows it. The image is already a local file.
 */
public class FGAppNativeItem {
    public String name;
    public String button;
    public String description;
    public String localImagePath;
    public String appPackage;
    public String storeURL;
    public int tag;

    // Returns the engine's native item, or null when none is ready;
    public static native FGAppNativeItem getItem();

    /**
     * Empty means nothing to show: no name and no image.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(name) && TextUtils.isEmpty(localImagePath);
    }

    /**
     * Only a valid item, one with an app and a store link, is reported as presented or clicked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(appPackage) && !TextUtils.isEmpty(storeURL);
    }
}
