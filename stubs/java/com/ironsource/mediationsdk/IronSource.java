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
import java.util.function.Consumer;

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

    public static void loadISDemandOnlyInterstitial(String instanceId) {
        sReadyInterstitials.add(instanceId);
        toInterstitial(l -> l.onInterstitialAdReady(instanceId));
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        if (!sReadyInterstitials.remove(instanceId)) {
            toInterstitial(l -> l.onInterstitialAdShowFailed(instanceId, new IronSourceError(509, "No ads to show")));
            return;
        }
        toInterstitial(l -> l.onInterstitialAdOpened(instanceId));
        toInterstitial(l -> l.onInterstitialAdShowSucceeded(instanceId));
        toInterstitial(l -> l.onInterstitialAdClosed(instanceId));
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return sAvailableVideos.contains(instanceId);
    }

    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        if (!sAvailableVideos.remove(instanceId)) {
            toRewardedVideo(l -> l.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(509, "No ads to show")));
            return;
        }
        toRewardedVideo(l -> l.onRewardedVideoAdOpened(instanceId));
        toRewardedVideo(l -> l.onRewardedVideoAvailabilityChanged(instanceId, false));
        toRewardedVideo(l -> l.onRewardedVideoAdRewarded(instanceId, new Placement()));
        toRewardedVideo(l -> l.onRewardedVideoAdClosed(instanceId));
        videoAvailable(instanceId);
    }

    private static void videoAvailable(String instanceId) {
        new Handler(Looper.getMainLooper()).post(() -> sAvailableVideos.add(instanceId));
        toRewardedVideo(l -> l.onRewardedVideoAvailabilityChanged(instanceId, true));
    }

    private static void toInterstitial(Consumer<ISDemandOnlyInterstitialListener> event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sInterstitialListener != null) {
                event.accept(sInterstitialListener);
            }
        });
    }

    private static void toRewardedVideo(Consumer<ISDemandOnlyRewardedVideoListener> event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sRewardedVideoListener != null) {
                event.accept(sRewardedVideoListener);
            }
        });
    }
}
