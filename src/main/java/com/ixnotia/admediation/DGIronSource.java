/*
 * Bridges the IronSource demand-only SDK to per-instance listeners for interstitial and rewarded
 * video ads. The static init methods register one shared instance as the SDK's listener, start SDK
 * initialization on a background thread and forward activity pause and resume through the
 * lifecycle manager; atomic flags make each init run once. Callers register a listener per
 * instance id, and each SDK callback is looked up by id and forwarded to it. With no listener
 * registered, ready and available events are dispatched as global DGAdEvent events, and rewarded
 * video callbacks go to the global rewarded video listener. Interstitial loads rotate through the
 * id list that initInterstitial stores, so that init must come first.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.ixnotia.admediation.common.DGAdLifecycleManager;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One shared instance from getInstance is both the SDK listener and the registry of per-id
 * listeners, so all instance state lives on that singleton.
 */
public class DGIronSource implements ISDemandOnlyInterstitialListener, ISDemandOnlyRewardedVideoListener {
    public static final String KEY_APP_ID = "platform_app_id";
    public static final String KEY_INSTANCE_ID = "platform_instantid";
    public static final String KEY_INSTANCE_IDS = "instanceIds";
    /**
     * Set by the first initLifecycleListener call so the lifecycle listener is added to the
     * manager only once.
     */
    private static AtomicBoolean sLifecycleInited = new AtomicBoolean(false);
    private static DGAdLifecycleManager.DGAdLifecycleListener sLifecycleListener;

    /**
     * Set once initGDPRConsent has passed consent to the SDK; later calls return without applying
     * it again.
     */
    private static AtomicBoolean sConsentInited = new AtomicBoolean(false);
    /**
     * Set as soon as initInterstitial is entered, so isInterstitialInited reports true before the
     * background SDK init has finished.
     */
    private static AtomicBoolean sInterstitialInited = new AtomicBoolean(false);
    private static AtomicBoolean sRewardedVideoInited = new AtomicBoolean(false);

    // Round-robin position in mInstanceIds for interstitial loads
    private int mIndex = 0;
    /**
     * Ids that loadInterstitial rotates through; null until initInterstitial stores the list it
     * was given.
     */
    private ArrayList<String> mInstanceIds = null;

    /**
     * Last availability the SDK reported for each rewarded video id; filled only by
     * onRewardedVideoAvailabilityChanged and read by loadRewaredVideo to decide whether it can
     * answer at once.
     */
    private HashMap<String, Boolean> mRewardedVideoAvailabilities = new HashMap<>();

    /**
     * One listener per instance id; registering again for the same id replaces the earlier
     * listener.
     */
    private WeakHashMap<String, ISDemandOnlyInterstitialListener> mInterstitialListeners = new WeakHashMap<>();
    private WeakHashMap<String, ISDemandOnlyRewardedVideoListener> mRewardedVideoListeners = new WeakHashMap<>();

    private static DGIronSource sInstance = null;

    /**
     * Synchronized so concurrent first calls, such as those from the two SDK init threads, get the
     * same instance.
     */
    public static synchronized DGIronSource getInstance() {
        if (sInstance == null) {
            sInstance = new DGIronSource();
        }
        return sInstance;
    }

    /**
     * True only when extras is non-null and both the app id and the instance id are present as
     * non-empty strings; a key mapped to null or to "" fails.
     */
    private static boolean validate(Map<String, Object> extras) {
        if (extras == null) {
            return false;
        }
        if (!extras.containsKey(KEY_APP_ID) || !extras.containsKey(KEY_INSTANCE_ID)) {
            return false;
        }

        String appId = (String) extras.get(KEY_APP_ID);
        String instanceId = (String) extras.get(KEY_INSTANCE_ID);
        if (appId == null || appId.isEmpty()) {
            return false;
        }
        if (instanceId == null || instanceId.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Interstitials also need a non-empty instanceIds list, because loadInterstitial loads from
     * that list rather than from the requested id.
     */
    public static boolean validateInterstitial(Map<String, Object> extras) {
        if (!validate(extras)) {
            return false;
        }
        ArrayList<String> instanceIds = (ArrayList<String>) extras.get(KEY_INSTANCE_IDS);
        if (instanceIds == null || instanceIds.isEmpty()) {
            return false;
        }
        return true;
    }

    public static boolean validateRewardedVideo(Map<String, Object> extras) {
        return validate(extras);
    }

    public static boolean isInterstitialInited() {
        return sInterstitialInited.get();
    }

    public static boolean isRewardedVideoInited() {
        return sRewardedVideoInited.get();
    }

    /**
     * These getters return null for null extras or a missing key and check nothing else, so run
     * the validate methods first.
     */
    public static String getAppKey(Map<String, Object> extras) {
        return extras != null ? (String) extras.get(KEY_APP_ID) : null;
    }

    public static String getInstanceId(Map<String, Object> extras) {
        return extras != null ? (String) extras.get(KEY_INSTANCE_ID) : null;
    }

    public static ArrayList<String> getInstanceIds(Map<String, Object> extras) {
        return extras != null ? (ArrayList<String>) extras.get(KEY_INSTANCE_IDS) : null;
    }

    public static void initGDPRConsent() {
        if (sConsentInited.get()) {
            return;
        }
        // Consent is the inverse of the GDPR check: a user who falls under GDPR gets consent
        // false.
        IronSource.setConsent(!DGAdUtils.fallUnderGDPR());
        sConsentInited.set(true);
    }

    private static void initLifecycleListener() {
        // getAndSet checks and marks in one atomic step, so concurrent init calls register the
        // lifecycle listener at most once.
        if (sLifecycleInited.getAndSet(true)) {
            return;
        }

        // Init Listener
        if (sLifecycleListener == null) {
            // Only pause and resume are forwarded to the SDK; the other callbacks do nothing, and
            // onBackPressed returns false.
            sLifecycleListener = new DGAdLifecycleManager.DGAdLifecycleListener() {
                @Override
                public void onCreate(@NonNull Activity activity) {
                }

                @Override
                public void onStart(@NonNull Activity activity) {
                }

                @Override
                public void onPause(@NonNull Activity activity) {
                    IronSource.onPause(activity);
                }

                @Override
                public void onResume(@NonNull Activity activity) {
                    IronSource.onResume(activity);
                }

                @Override
                public void onStop(@NonNull Activity activity) {
                }

                @Override
                public void onDestroy(@NonNull Activity activity) {
                }

                @Override
                public void onRestart(@NonNull Activity activity) {
                }

                @Override
                public boolean onBackPressed(@NonNull Activity activity) {
                    return false;
                }
            };
            DGAdLifecycleManager.getInstance().addListener(sLifecycleListener);
        }
    }

    public static void initInterstitial(final Activity activity, final String appKey, final ArrayList<String> instanceIds) {
        // Marked at once, so a second call before the init thread runs is ignored too.
        if (sInterstitialInited.getAndSet(true)) {
            return;
        }
        // Both formats share this one lifecycle listener, so whichever init runs first registers
        // it.
        initLifecycleListener();

        // Stored on the calling thread before the init thread starts, so a loadInterstitial made
        // right after this call already has ids to rotate through.
        getInstance().mInstanceIds = instanceIds;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The listener is set before init so callbacks raised during or after
                // initialization reach the singleton.
                IronSource.setISDemandOnlyInterstitialListener(DGIronSource.getInstance());
                IronSource.initISDemandOnly(activity, appKey, IronSource.AD_UNIT.INTERSTITIAL);
            }
        }).start();
    }

    public static void initRewardedVideo(final Activity activity, final String appKey) {
        // Marked at once, so a second call before the init thread runs is ignored too.
        if (sRewardedVideoInited.getAndSet(true)) {
            return;
        }
        initLifecycleListener();

        // Same sequence as initInterstitial, but no id list is kept, since rewarded loads answer
        // per id instead of rotating.
        new Thread(new Runnable() {
            @Override
            public void run() {
                IronSource.setISDemandOnlyRewardedVideoListener(DGIronSource.getInstance());
                IronSource.initISDemandOnly(activity, appKey, IronSource.AD_UNIT.REWARDED_VIDEO);
            }
        }).start();
    }

    /**
     * A null listener is ignored rather than clearing the entry; removeInterstitialListener is the
     * way to drop one.
     */
    public void setInterstitialListener(String instanceId, ISDemandOnlyInterstitialListener listener) {
        if (instanceId == null) {
            DGAdLog.e("setInterstitialListener instanceId is null!");
            return;
        }
        if (listener != null) {
            DGAdLog.d("setInterstitialListener for instanceId=%s", instanceId);
            mInterstitialListeners.put(instanceId, listener);
        }
    }

    public void removeInterstitialListener(String instanceId, ISDemandOnlyInterstitialListener listener) {
        if (instanceId == null) {
            DGAdLog.e("removeInterstitialListener instanceId is null!");
            return;
        }

        // Removes only when the stored listener is the same object, so an owner whose listener was
        // already replaced for this id cannot remove the newer one.
        ISDemandOnlyInterstitialListener currentListener = mInterstitialListeners.get(instanceId);
        if (currentListener != null && currentListener == listener) {
            mInterstitialListeners.remove(instanceId);
        }
    }

    /**
     * Same rules as setInterstitialListener: a null id is logged, a null listener is ignored, and
     * a new listener replaces the old one for the id.
     */
    public void setRewaredVideoListener(String instanceId, ISDemandOnlyRewardedVideoListener listener) {
        if (instanceId == null) {
            DGAdLog.e("setRewaredVideoListener instanceId is null!");
            return;
        }
        if (listener != null) {
            mRewardedVideoListeners.put(instanceId, listener);
        }
    }

    public void removeRewaredVideoListener(String instanceId, ISDemandOnlyRewardedVideoListener listener) {
        if (instanceId == null) {
            DGAdLog.e("removeRewaredVideoListener instanceId is null!");
            return;
        }

        // Same identity check as removeInterstitialListener.
        ISDemandOnlyRewardedVideoListener currentListener = mRewardedVideoListeners.get(instanceId);
        if (currentListener != null && currentListener == listener) {
            mRewardedVideoListeners.remove(instanceId);
        }
    }

    /**
     * If the SDK already has an ad ready for the requested id, the ready callback runs at once on
     * the caller's thread. Otherwise the requested id itself is not loaded: the next id from
     * mInstanceIds is loaded on a new thread, and its result arrives through the SDK callbacks.
     */
    public void loadInterstitial(String instanceId) {
        DGAdLog.d("DGIronSource loadInterstitial:%s", instanceId);
        if (IronSource.isISDemandOnlyInterstitialReady(instanceId)) {
            //直接回调
            onInterstitialAdReady(instanceId);
        } else {
            if (mInstanceIds == null || mInstanceIds.isEmpty()) {
                DGAdLog.e("mInstanceIds is empty!");
                return;
            }
            // Takes the id at mIndex, then advances and wraps: with ids [a, b, c] and mIndex 2, c
            // is loaded and mIndex becomes 3, which is not less than the size 3, so it resets to 0
            // and the next load takes a.
            final String orderedInstanceId = mInstanceIds.get(mIndex++);
            if (mIndex >= mInstanceIds.size()) {
                mIndex = 0;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DGAdLog.d("DGIronSource orderedInstanceId:%s", orderedInstanceId);
                    IronSource.loadISDemandOnlyInterstitial(orderedInstanceId);
                }
            }).start();
        }
    }

    /**
     * Answers only for ids whose availability has been reported before. It queries the SDK again
     * and routes the result through onRewardedVideoAvailabilityChanged so the value is recorded
     * and forwarded; for an id never reported, it returns without calling anything.
     */
    public void loadRewaredVideo(String instanceId) {
        DGAdLog.d("DGIronSource loadRewaredVideo:%s", instanceId);
        if (mRewardedVideoAvailabilities.containsKey(instanceId)) {
            //直接回调
            onRewardedVideoAvailabilityChanged(instanceId, IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId));
        }
    }

    /**
     * Because loads rotate through ids, the ad that becomes ready may belong to an id with no
     * listener. In that case a global interstitial event carrying the id is dispatched, and each
     * other id with a registered listener gets a load failure, so callers waiting on those ids get
     * an answer.
     */
    @Override
    public void onInterstitialAdReady(String instanceId) {
        ISDemandOnlyInterstitialListener listener = mInterstitialListeners.get(instanceId);
        if (listener != null) {
            listener.onInterstitialAdReady(instanceId);
        } else {
            // No listener for this instanceId: dispatch a global ready event, then fail the other waiting instanceIds
            Map<String, Object> extras = new HashMap<>();
            extras.put(KEY_INSTANCE_ID, instanceId);
            DGAdEvent.build(DGAdType.Interstitial, DGAdPlatform.IronSource2, extras).dispatch();

            // Collect the other instanceIds
            ArrayList<String> otherInstanceIds = null;
            // Keys are collected first and listeners are called in a second loop, so a listener
            // that removes itself in its failure callback does not change the map while it is
            // being iterated.
            for (Map.Entry<String, ISDemandOnlyInterstitialListener> entry : mInterstitialListeners.entrySet()) {
                if (!entry.getKey().equals(instanceId)) {
                    if (otherInstanceIds == null) {
                        otherInstanceIds = new ArrayList<>();
                    }
                    otherInstanceIds.add(entry.getKey());
                }
            }

            if (otherInstanceIds != null) {
                // One error object, with the "No Fill" message, is shared by all the failure
                // callbacks below.
                IronSourceError noFillError = new IronSourceError(509, "No Fill");
                for (String key : otherInstanceIds) {
                    // Looked up again because an earlier callback in this loop may have removed
                    // this entry.
                    listener = mInterstitialListeners.get(key);
                    if (listener != null) {
                        listener.onInterstitialAdLoadFailed(key, noFillError);
                    }
                }
            }

        }
    }

    /**
     * Failures for ids without a listener are dropped without a log line, unlike the other
     * interstitial callbacks.
     */
    @Override
    public void onInterstitialAdLoadFailed(String instanceId, IronSourceError error) {
        ISDemandOnlyInterstitialListener listener = mInterstitialListeners.get(instanceId);
        if (listener != null) {
            listener.onInterstitialAdLoadFailed(instanceId, error);
        }
    }

    @Override
    public void onInterstitialAdOpened(String instanceId) {
        ISDemandOnlyInterstitialListener listener = mInterstitialListeners.get(instanceId);
        if (listener != null) {
            listener.onInterstitialAdOpened(instanceId);
        } else {
            DGAdLog.e("onInterstitialAdOpened listener for instanceId=%s is null", instanceId);
        }
    }

    @Override
    public void onInterstitialAdClosed(String instanceId) {
        ISDemandOnlyInterstitialListener listener = mInterstitialListeners.get(instanceId);
        if (listener != null) {
            listener.onInterstitialAdClosed(instanceId);
        } else {
            DGAdLog.e("onInterstitialAdClosed listener for instanceId=%s is null", instanceId);
        }
    }

    @Override
    public void onInterstitialAdShowSucceeded(String instanceId) {
        ISDemandOnlyInterstitialListener listener = mInterstitialListeners.get(instanceId);
        if (listener != null) {
            listener.onInterstitialAdShowSucceeded(instanceId);
        } else {
            DGAdLog.e("onInterstitialAdShowSucceeded listener for instanceId=%s is null", instanceId);
        }
    }

    @Override
    public void onInterstitialAdShowFailed(String instanceId, IronSourceError error) {
        ISDemandOnlyInterstitialListener listener = mInterstitialListeners.get(instanceId);
        if (listener != null) {
            listener.onInterstitialAdShowFailed(instanceId, error);
        } else {
            DGAdLog.e("onInterstitialAdShowFailed listener for instanceId=%s is null", instanceId);
        }
    }

    @Override
    public void onInterstitialAdClicked(String instanceId) {
        ISDemandOnlyInterstitialListener listener = mInterstitialListeners.get(instanceId);
        if (listener != null) {
            listener.onInterstitialAdClicked(instanceId);
        } else {
            DGAdLog.e("onInterstitialAdClicked listener for instanceId=%s is null", instanceId);
        }
    }

    /**
     * The availability is stored before forwarding, so a later loadRewaredVideo for this id can
     * reply at once. With no listener, only an available ad is announced as a global rewarded
     * video event; an unavailable one is just recorded.
     */
    @Override
    public void onRewardedVideoAvailabilityChanged(String instanceId, boolean available) {
        mRewardedVideoAvailabilities.put(instanceId, available);

        ISDemandOnlyRewardedVideoListener listener = mRewardedVideoListeners.get(instanceId);
        if (listener != null) {
            listener.onRewardedVideoAvailabilityChanged(instanceId, available);
        } else if (available) {
            Map<String, Object> extras = new HashMap<>();
            extras.put(KEY_INSTANCE_ID, instanceId);
            DGAdEvent.build(DGAdType.RewardedVideo, DGAdPlatform.IronSource2, extras).dispatch();
        }
    }

    /**
     * With no per-id listener, each rewarded video callback logs and then falls back to the global
     * rewarded video listener, if one is set.
     */
    @Override
    public void onRewardedVideoAdOpened(String instanceId) {
        ISDemandOnlyRewardedVideoListener listener = mRewardedVideoListeners.get(instanceId);
        if (listener != null) {
            listener.onRewardedVideoAdOpened(instanceId);
        } else {
            DGAdLog.e("onRewardedVideoAdOpened listener for instanceId=%s is null", instanceId);
            if (DGAdRewardedVideoCustomEvent.getGlobalAdListener() != null) {
                DGAdRewardedVideoCustomEvent.getGlobalAdListener().onRewardedVideoStarted();
            }
        }
    }

    @Override
    public void onRewardedVideoAdClosed(String instanceId) {
        ISDemandOnlyRewardedVideoListener listener = mRewardedVideoListeners.get(instanceId);
        if (listener != null) {
            listener.onRewardedVideoAdClosed(instanceId);
        } else {
            DGAdLog.e("onRewardedVideoAdClosed listener for instanceId=%s is null", instanceId);
            if (DGAdRewardedVideoCustomEvent.getGlobalAdListener() != null) {
                DGAdRewardedVideoCustomEvent.getGlobalAdListener().onRewardedVideoClosed();
            }
        }
    }

    /**
     * A reward from the SDK reaches the global listener as a completed video.
     */
    @Override
    public void onRewardedVideoAdRewarded(String instanceId, Placement placement) {
        ISDemandOnlyRewardedVideoListener listener = mRewardedVideoListeners.get(instanceId);
        if (listener != null) {
            listener.onRewardedVideoAdRewarded(instanceId, placement);
        } else {
            DGAdLog.e("onRewardedVideoAdRewarded listener for instanceId=%s is null", instanceId);
            if (DGAdRewardedVideoCustomEvent.getGlobalAdListener() != null) {
                DGAdRewardedVideoCustomEvent.getGlobalAdListener().onRewardedVideoCompleted();
            }
        }
    }

    /**
     * In the fallback the SDK error is not passed on; the global listener gets
     * VIDEO_PLAYBACK_ERROR instead.
     */
    @Override
    public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError error) {
        ISDemandOnlyRewardedVideoListener listener = mRewardedVideoListeners.get(instanceId);
        if (listener != null) {
            listener.onRewardedVideoAdShowFailed(instanceId, error);
        } else {
            DGAdLog.e("onRewardedVideoAdShowFailed listener for instanceId=%s is null", instanceId);
            if (DGAdRewardedVideoCustomEvent.getGlobalAdListener() != null) {
                DGAdRewardedVideoCustomEvent.getGlobalAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_PLAYBACK_ERROR);
            }
        }
    }

    @Override
    public void onRewardedVideoAdClicked(String instanceId, Placement placement) {
        ISDemandOnlyRewardedVideoListener listener = mRewardedVideoListeners.get(instanceId);
        if (listener != null) {
            listener.onRewardedVideoAdClicked(instanceId, placement);
        } else {
            DGAdLog.e("onRewardedVideoAdClicked listener for instanceId=%s is null", instanceId);
            if (DGAdRewardedVideoCustomEvent.getGlobalAdListener() != null) {
                DGAdRewardedVideoCustomEvent.getGlobalAdListener().onRewardedVideoClicked();
            }
        }
    }
}
