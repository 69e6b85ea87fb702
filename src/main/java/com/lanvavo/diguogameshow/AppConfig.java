package com.lanvavo.diguogameshow;

/**
 * The engine's app config, loaded by DiguoGameShow.cacheAppConfig.
 */
public class AppConfig {

    // Returns how long the house banner shows, in seconds;
    public static native float getHBannerShowTime();
}
