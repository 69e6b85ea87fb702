package com.lanvavo.diguogameshow;

import android.text.TextUtils;

/**
 * A promoted app as the banner shows it. The image is already a local file.
 */
public class FGAppBannerItem {
    public String appPackage;
    public String imageURL;
    public String storeURL;
    public String localImagePath;
    public String name;
    public String button;
    public int tag;

    /**
     * Empty means nothing to show: no name and no image.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(name) && TextUtils.isEmpty(localImagePath);
    }
}
