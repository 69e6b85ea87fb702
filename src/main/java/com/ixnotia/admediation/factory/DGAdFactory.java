package com.ixnotia.admediation.factory;

import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

/**
 * Tells whether an adapter for a platform and ad type is in the build: the type's factory must map
 * the platform to a class name, and that class must exist.
 */
public class DGAdFactory {

    public static boolean isAdSupported(DGAdPlatform platform, DGAdType adType) {
        String classname;
        switch (adType) {
            case Banner:
            case Hbanner:
            case Bbanner:
                classname = DGAdBannerFactory.getClassName(platform);
                return classname != null && DGAdBannerFactory.isImplemented(classname);
            case Interstitial:
                classname = DGAdInterstitialFactory.getClassName(platform);
                return classname != null && DGAdInterstitialFactory.isImplemented(classname);
            case RewardedVideo:
                classname = DGAdRewardedVideoFactory.getClassName(platform);
                return classname != null && DGAdRewardedVideoFactory.isImplemented(classname);
            case Native:
                classname = DGAdNativeFactory.getClassName(platform);
                return classname != null && DGAdNativeFactory.isImplemented(classname);
            default:
                return false;
        }
    }
}
