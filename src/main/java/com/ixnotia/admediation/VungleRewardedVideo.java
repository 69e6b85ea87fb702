/*
 * Serves rewarded video ads from the Vungle SDK through the DGAdRewardedVideoCustomEvent contract.
 * loadRewardedVideo reads the app and placement IDs from serverExtras and registers the caller's
 * listener under the placement ID in a static map. It then initializes the SDK if needed and asks
 * Vungle to load that placement. One static LoadAdCallback serves every instance and routes load
 * results back by placement ID through the map, while show builds a new PlayAdCallback for each
 * playback. Listener calls from SDK callbacks are posted to a static main-looper Handler, and
 * onInvalidate undoes the map registration so late load results are dropped.
 */
package com.ixnotia.admediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import java.util.HashMap;
import java.util.Map;

public class VungleRewardedVideo extends DGAdRewardedVideoCustomEvent {
    /**
     * Keys looked up in serverExtras; validateIdsInServerExtras requires both to be present and
     * non-empty before any SDK call is made.
     */
    public static final String APP_ID_KEY = "platform_app_id";
    public static final String PLACEMENT_ID_KEY = "platform_placement_id";
    
    /**
     * Both are filled by validateIdsInServerExtras during loadRewardedVideo; mPlacementId is
     * cleared again by onInvalidate.
     */
    private String mAppId;
    private String mPlacementId;

    /**
     * Shared by all instances: maps a placement ID to the listener of the latest load for it, so
     * two loads of the same ID leave only the second listener registered. The load callback reads
     * it to route results.
     */
    private static Map<String,DGAdRewardedVideoCustomEventListener> sLisenters = new HashMap<String,DGAdRewardedVideoCustomEventListener>();
    /**
     * Created by the first load and reused for every later load, since routing happens through
     * sLisenters rather than through per-instance state.
     */
    private static LoadAdCallback sLoadAdCallback;
    
    /**
     * Bound to the main looper on first construction; SDK callbacks post listener calls through it
     * so that listeners run on the main thread.
     */
    private static Handler sHandler;
    
    public VungleRewardedVideo(){
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Returns the ID stored by an earlier load when it is non-empty, otherwise reads it from
     * serverExtras without validating; returns null when the key is absent. For example, before
     * any load, extras holding "abc" under platform_placement_id give "abc".
     */
    @Override
    public String sdkPlacementId(Map<String, Object> serverExtras) {
        if (mPlacementId != null && !mPlacementId.isEmpty())
            return mPlacementId;
        
        if (serverExtras.containsKey(PLACEMENT_ID_KEY)) {
            return (String)serverExtras.get(PLACEMENT_ID_KEY);
        }
        return null;
    }
    
    @Override
    public void loadRewardedVideo(Context context,
            DGAdRewardedVideoCustomEventListener rewardedVideoListener,
            Map<String, Object> serverExtras) {
        // A null context fails early with INTERNAL_ERROR, before the IDs are parsed, so mAppId and
        // mPlacementId keep their previous values.
        if (context == null) {
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onRewardedVideoLoadFailure(DGAdErrorCode.INTERNAL_ERROR);
            }
            return;
        }
        
        // Validation also stores the IDs in the fields; mPlacementId must be set before the map
        // put and loadAd below use it.
        if (!validateIdsInServerExtras(serverExtras)) {
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
            return;
        }
        
        if (sLoadAdCallback == null) {
            sLoadAdCallback = newLoadAdEventListener();
        }
        
        // The instance listener is stored before the SDK is touched so the init-error path below
        // can reach it through getAdListener.
        setAdListener(rewardedVideoListener);
        
        // Add the listener to the collection based on PlacementId.
        sLisenters.put(mPlacementId, rewardedVideoListener);
        
        // If the SDK hasn't been initialized, initialize it. Otherwise, request an ad directly.
        if (!Vungle.isInitialized()) {
            Vungle.init(mAppId, context.getApplicationContext(), new InitCallback() {
                @Override
                public void onSuccess() {
                    DGAdLog.d("SDK is initialized successfully.");
                            
                    // When DGAdUtils.fallUnderGDPR reports true, consent is set to opted out right
                    // after init and before the first load request.
                    if (DGAdUtils.fallUnderGDPR()) {
                        Vungle.updateConsentStatus(
                                Vungle.Consent.OPTED_OUT,
                                "");
                    }
                    // The load is issued only after init succeeds; the shared load callback then
                    // routes the result by placement ID.
                    Vungle.loadAd(mPlacementId, sLoadAdCallback);
                }

                @Override
                public void onError(Throwable throwable) {
                    DGAdLog.w("Initialization is failed.");
                    // Init failure is reported as ADAPTER_CONFIGURATION_ERROR on the main thread;
                    // the listener is read when the runnable runs, so if onInvalidate cleared it
                    // in the meantime nothing is sent.
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getAdListener() != null)
                                getAdListener().onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
                        }
                    });
                }

                // Ignored; load results arrive only through sLoadAdCallback.
                @Override
                public void onAutoCacheAdAvailable(String placementId) {
                }
            });
        } else {
            // With the SDK already initialized, for example by another instance's earlier load,
            // the request goes out at once.
            Vungle.loadAd(mPlacementId, sLoadAdCallback);
        }
    }

    /**
     * Builds the single shared load callback, which holds no instance state. It checks sLisenters
     * on the SDK's callback thread, then looks the listener up again on the main thread, so a
     * placement removed by onInvalidate between the two steps gets no callback.
     */
    private final LoadAdCallback newLoadAdEventListener() {
        return new LoadAdCallback() {
            @Override
            public void onAdLoad(String placementId) {
                // Results for placement IDs with no registered listener are dropped without
                // logging.
                if (sLisenters.containsKey(placementId)) {
                    DGAdLog.d("interstitial ad successfully loaded - Placement ID: " + placementId);
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            DGAdRewardedVideoCustomEventListener listener = sLisenters.get(placementId);
                            if (listener != null) {
                                listener.onRewardedVideoLoadSuccess();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(String placementId, Throwable throwable) {
                if (sLisenters.containsKey(placementId)) {
                    if (throwable != null) {
                        DGAdLog.d("interstitial ad load error %s - Placement ID: %s", throwable.getMessage(), placementId);
                    } else {
                        DGAdLog.d("interstitial ad load unknown error - Placement ID: %s", placementId);
                    }
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            DGAdRewardedVideoCustomEventListener listener = sLisenters.get(placementId);
                            if (listener != null) {
                                // Every load error, with or without a throwable, is reported as
                                // NETWORK_NO_FILL.
                                listener.onRewardedVideoLoadFailure(DGAdErrorCode.NETWORK_NO_FILL);
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * A new play callback is made for each show and bound to the placement ID shown, which it
     * keeps after onInvalidate, so events for other placement IDs are ignored. Events go to the
     * instance listener when set, otherwise to the global listener.
     */
    private final PlayAdCallback newVunglePlayAdEventListener() {
        final String showPlacementId = mPlacementId;
        return new PlayAdCallback() {

            @Override
            public void onAdStart(String placementId) {
                // Play ad VIDEO started.
				if (showPlacementId.equals(placementId)) {
                    DGAdLog.d("onAdStart - Placement ID: " + placementId);
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getAdListener() != null) {
                                getAdListener().onRewardedVideoStarted();
                            } else if (getGlobalAdListener() != null) {
                                getGlobalAdListener().onRewardedVideoStarted();
                            }
                        }
                    });
                }
            }

            @Override
            public void onAdEnd(String placementId, final boolean completed, final boolean isCTAClicked) {
                if (showPlacementId.equals(placementId)) {
                    DGAdLog.d("onAdEnd - Placement ID: " + placementId
                            + ", completed: " + completed
                            + ", isCTAClicked: " + isCTAClicked);
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The chosen listener hears completed, then clicked, then closed;
                            // closed is sent on every end, while completed and clicked are sent
                            // only when their flags are true.
                            if (getAdListener() != null) {
                                if (completed)
                                    getAdListener().onRewardedVideoCompleted();
                                if (isCTAClicked)
                                    getAdListener().onRewardedVideoClicked();
                                getAdListener().onRewardedVideoClosed();
                            } else if (getGlobalAdListener() != null) {
                                if (completed)
                                    getGlobalAdListener().onRewardedVideoCompleted();
                                if (isCTAClicked)
                                    getGlobalAdListener().onRewardedVideoClicked();
                                getGlobalAdListener().onRewardedVideoClosed();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(final String placementId, final Throwable throwable) {
                if (showPlacementId.equals(placementId)) {
                    DGAdLog.d("PlayAdCallback onError - Placement ID: " + placementId
                            + ", reason: " + throwable.getMessage());
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getAdListener() != null) {
                                // Any play error maps to VIDEO_PLAYBACK_ERROR, whatever the
                                // throwable says.
                                getAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_PLAYBACK_ERROR);
                            } else if (getGlobalAdListener() != null) {
                                getGlobalAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_PLAYBACK_ERROR);
                            }
                        }
                    });
                }
            }
        };
    }
    
    @Override
    public boolean isReady() {
        // A null placement ID, before any validated load or after onInvalidate, means not ready
        // without asking the SDK; otherwise Vungle.canPlayAd decides.
        if (mPlacementId != null)
            return Vungle.canPlayAd(mPlacementId);
        else
            return false;
    }

    @Override
    public void show() {
        if (isReady()) {
            // Each playback gets a new callback bound to the current placement ID, and a default
            // AdConfig.
            Vungle.playAd(mPlacementId, new AdConfig(), newVunglePlayAdEventListener());
        } else {
            // The not-ready error is sent directly on the calling thread rather than posted,
            // preferring the instance listener over the global one.
            DGAdLog.e("mRewardedVideo is not Ready!");
            if (getAdListener() != null) {
                getAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_NOT_AVAILABLE);
            } else if (getGlobalAdListener() != null) {
                getGlobalAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_NOT_AVAILABLE);
            }
        }
    }

    /**
     * Clears this instance's map entry and the placement ID. After this, isReady returns false and
     * show reports VIDEO_NOT_AVAILABLE.
     */
    @Override
    public void onInvalidate() {
        if (mPlacementId != null) {
            // A later load of the same ID by another instance owns the entry; it is kept.
            if (sLisenters.get(mPlacementId) == getAdListener())
                sLisenters.remove(mPlacementId);
            mPlacementId = null;
        }
        
        // Dropping the instance listener also silences any pending init-error runnable and sends
        // later play events to the global listener instead.
        setAdListener(null);
    }
    
    /**
     * Checks both keys and stores each value found in its field, even when the other check fails;
     * returns true only if both IDs are present and non-empty. For example, a non-empty app ID
     * with an empty placement ID stores both and returns false.
     */
    private boolean validateIdsInServerExtras(Map<String, Object> serverExtras) {
        boolean ret = true;
        
        if (!serverExtras.containsKey(APP_ID_KEY)) {
            DGAdLog.w("AppID is not in serverExtras.");
            ret = false;
        } else {
            mAppId = (String) serverExtras.get(APP_ID_KEY);
            if (!mAppId.isEmpty()) {
                ret = true;
            } else {
                DGAdLog.w("App ID is empty.");
                ret = false;
            }
        }

		if(!serverExtras.containsKey(PLACEMENT_ID_KEY)) {
			DGAdLog.w("Placement ID for this Ad Unit is not in serverExtras.");
			ret = false;
		} else {
			mPlacementId = (String) serverExtras.get(PLACEMENT_ID_KEY);
			if(mPlacementId.isEmpty()) {
				DGAdLog.w("Placement ID for this Ad Unit is empty.");
				ret = false;
			}
		}

        return ret;
    }

}
