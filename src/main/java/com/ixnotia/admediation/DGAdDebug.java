/*
 * Groups compile-time boolean switches, all set to false here, for debug mode, for turning off
 * each ad type and each platform, and for local and test settings. Because they are static final
 * constants, code that reads them must be rebuilt after a change.
 */
package com.ixnotia.admediation;

public class DGAdDebug {
    public static final boolean ON_DEBUG = false;           //true for debug environment.
    public static final boolean OFF_HBANNER = false;
    public static final boolean OFF_BBANNER = false;
    public static final boolean OFF_BANNER = false;
    public static final boolean OFF_INTERSTITIAL = false;
    public static final boolean OFF_REWARDEDVIDEO = false;
    public static final boolean OFF_NATIVE = false;
    public static final boolean OFF_ADSENSE   = false;
    public static final boolean OFF_INMOBI    = false;
    public static final boolean OFF_FACEBOOK  = false;
    public static final boolean OFF_MOPUB      = false;
    public static final boolean OFF_VUNGLE      = false;
    public static final boolean OFF_CHARTBOOST = false;
    public static final boolean OFF_IRONSOURCE = false;
    public static final boolean OFF_IRONSOURCE2 = false;
    public static final boolean OFF_UNITY = false;
    public static final boolean OFF_MMEDIA = false;
    public static final boolean OFF_TAPJOY = false;
    public static final boolean OFF_ADCOLONY = false;
    public static final boolean OFF_MOBVISTA = false;
    public static final boolean OFF_TENCENT = false;
    /**
     * Also false, like every switch in this class.
     */
    public static final boolean OFF_CHECK_IMP = false;

    //local config for test
    public static final boolean ON_ECPM_LOCAL = false;
    /**
     * These two, like ON_ECPM_LOCAL above, are false.
     */
    public static final boolean ON_TEST_AD_UNIT = false;
    public static final boolean ON_NATIVE_LAYOUT_TEST = false;

    /**
     * Every member is static, so no instance is needed to read them.
     */
    public DGAdDebug(){

    }
}
