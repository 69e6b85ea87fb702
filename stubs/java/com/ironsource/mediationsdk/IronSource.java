package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for ironSource's SDK in demand-only mode (an ad service, not rebuilt here). It may be
 * called from any thread; every callback is posted to the main looper.
 * <ul>
 * <li>Interstitial: a load always fills the instance asked for; show opens the ad, reports it
 * shown and closes it.</li>
 * <li>Rewarded video loads by itself, as the real SDK does: init for rewarded video makes every
 * instance of the account ({@link #INSTANCES}) available. Show plays the video to its end
 * (opened, no longer available, rewarded, closed); then the instance's next video is available.</li>
 * <li>A show of an instance that is not ready fails with 509 (no ads to show).</li>
 * </ul>
 */
public class IronSource {

    public enum AD_UNIT {
        INTERSTITIAL,
        REWARDED_VIDEO
    }

    /**
     * The account's rewarded video instances; ironSource numbers an app's instances from "0".
     */
    private static final List<String> INSTANCES = Arrays.asList("0", "1", "2");

    private static volatile ISDemandOnlyInterstitialListener sInterstitialListener;
    private static volatile ISDemandOnlyRewardedVideoListener sRewardedVideoListener;
    private static final Set<String> sReadyInterstitials = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> sAvailableVideos = Collections.synchronizedSet(new HashSet<String>());

    public static void setConsent(boolean consent) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        sInterstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        sRewardedVideoListener = listener;
    }

    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
        if (Arrays.asList(adUnits).contains(AD_UNIT.REWARDED_VIDEO)) {
            for (String instanceId : INSTANCES) {
                videoAvailable(instanceId);
            }
        }
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return sReadyInterstitials.contains(instanceId);
    }

    public static void loadISDemandOnlyInterstitial(final String instanceId) {
        post(new Runnable() {
            @Override
            public void run() {
                sReadyInterstitials.add(instanceId);
                if (sInterstitialListener != null) {
                    sInterstitialListener.onInterstitialAdReady(instanceId);
                }
            }
        });
    }

    public static void showISDemandOnlyInterstitial(final String instanceId) {
        if (!sReadyInterstitials.remove(instanceId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (sInterstitialListener != null) {
                        sInterstitialListener.onInterstitialAdShowFailed(instanceId, new IronSourceError(509, "No ads to show"));
                    }
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (sInterstitialListener != null) {
                    sInterstitialListener.onInterstitialAdOpened(instanceId);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (sInterstitialListener != null) {
                    sInterstitialListener.onInterstitialAdShowSucceeded(instanceId);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (sInterstitialListener != null) {
                    sInterstitialListener.onInterstitialAdClosed(instanceId);
                }
            }
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return sAvailableVideos.contains(instanceId);
    }

    public static void showISDemandOnlyRewardedVideo(final String instanceId) {
        if (!sAvailableVideos.remove(instanceId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (sRewardedVideoListener != null) {
                        sRewardedVideoListener.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(509, "No ads to show"));
                    }
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (sRewardedVideoListener != null) {
                    sRewardedVideoListener.onRewardedVideoAdOpened(instanceId);
                    sRewardedVideoListener.onRewardedVideoAvailabilityChanged(instanceId, false);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (sRewardedVideoListener != null) {
                    sRewardedVideoListener.onRewardedVideoAdRewarded(instanceId, new Placement());
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (sRewardedVideoListener != null) {
                    sRewardedVideoListener.onRewardedVideoAdClosed(instanceId);
                }
            }
        });
        videoAvailable(instanceId);
    }

    private static void videoAvailable(final String instanceId) {
        post(new Runnable() {
            @Override
            public void run() {
                sAvailableVideos.add(instanceId);
                if (sRewardedVideoListener != null) {
                    sRewardedVideoListener.onRewardedVideoAvailabilityChanged(instanceId, true);
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
