/*
 * Adapts the Vungle SDK to the mediation layer's interstitial events. loadInterstitial stores the
 * listener, checks the app and placement ids and copies them into fields, initializes Vungle if
 * needed, then loads the placement. showInterstitial plays it when Vungle reports it playable. The
 * load and play callbacks ignore other placements and post their notifications to a main-thread
 * handler, checking for a listener when the task runs because onInvalidate may have cleared it.
 * The stored ids are shared by load, show and every callback, so a successful load must come
 * before show.
 */
package com.ixnotia.admediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import java.util.Map;

/**
 * DGAdInterstitialCustomEvent for Vungle interstitial.
 * You must import vungle SDK first.
 */
public class VungleInterstitial extends DGAdInterstitialCustomEvent {

    /**
     * Filled by validateIdsInServerExtras; mPlacementId then selects the ad to load and play and
     * filters every Vungle callback.
     */
    private String mPlacementId;
    private String mAppId;

    public static final String APP_ID_KEY = "platform_app_id";
    public static final String PLACEMENT_ID_KEY = "platform_placement_id";

    /**
     * Bound to the main looper, so posted listener calls run on the UI thread whichever thread
     * Vungle or the caller uses.
     */
    final private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Both ids are checked before returning, so each missing or empty one gets its own warning,
     * and a valid id is stored even when the other fails; values must be Strings.
     */
    private boolean validateIdsInServerExtras(Map<String, Object> params) {
        boolean isAllDataValid = true;

        // For example, an app id of "" and no placement key log two warnings and return false.
        if (params.containsKey(APP_ID_KEY)) {
            mAppId = (String) params.get(APP_ID_KEY);
            if (mAppId.isEmpty()) {
                DGAdLog.w("App ID is empty.");
                isAllDataValid = false;
            }
        } else {
            DGAdLog.w("AppID is not in serverExtras.");
            isAllDataValid = false;
        }

        if (params.containsKey(PLACEMENT_ID_KEY)) {
            mPlacementId = (String) params.get(PLACEMENT_ID_KEY);
            if (mPlacementId.isEmpty()) {
                DGAdLog.w("Placement ID for this Ad Unit is empty.");
                isAllDataValid = false;
            }
        } else {
            DGAdLog.w("Placement ID for this Ad Unit is not in serverExtras.");
            isAllDataValid = false;
        }

        return isAllDataValid;
    }

    @Override
    public String sdkPlacementId(Map<String, Object> params) {
        // The id stored by a load wins when non-empty; otherwise the raw params value is used, or
        // null when that key is absent.
        if (mPlacementId != null && !mPlacementId.isEmpty()) {
            return mPlacementId;
        } else if (params.containsKey(PLACEMENT_ID_KEY)) {
            return (String) params.get(PLACEMENT_ID_KEY);
        }

        return null;
    }

    @Override
    public void loadInterstitial(Context context, final DGAdInterstitialCustomEventListener listener, Map<String, Object> params) {
        setAdListener(listener);

        if (context == null) {
            // Posting delivers the failure after loadInterstitial has returned, on the main
            // thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != getAdListener()) {
                        getAdListener().onInterstitialFailed(DGAdErrorCode.INTERNAL_ERROR);
                    }
                }
            });

            return;
        }

        if (!validateIdsInServerExtras(params)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != getAdListener()) {
                        getAdListener().onInterstitialFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
                    }
                }
            });

            return;
        }

        // Vungle must be initialized before an ad can be loaded.
        if (!Vungle.isInitialized()) {
            // Init is asynchronous, so the load starts only from onSuccess; the SDK receives the
            // application context, not the given one.
            Vungle.init(mAppId, context.getApplicationContext(), new InitCallback() {
                @Override
                public void onSuccess() {
                    DGAdLog.d("SDK is initialized successfully.");

                    // Consent is set to opted out before the first load whenever DGAdUtils reports
                    // GDPR applies.
                    if (DGAdUtils.fallUnderGDPR()) {
                        Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "");
                    }

                    // Initialization success, then request Ad.
                    Vungle.loadAd(mPlacementId, newLoadAdEventListener());
                }

                @Override
                public void onError(final Throwable throwable) {
                    DGAdLog.w("Initialization is failed.");

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != getAdListener()) {
                                getAdListener().onInterstitialFailed(DGAdErrorCode.INTERNAL_ERROR);
                            }
                        }
                    });
                }

                @Override
                public void onAutoCacheAdAvailable(String placementId) {
                }
            });
        } else {
            Vungle.loadAd(mPlacementId, newLoadAdEventListener());
        }
    }

    // Vungle Advertisement event listener.
    private final LoadAdCallback newLoadAdEventListener() {
        // A fresh callback is built per load; events whose placement id differs from mPlacementId
        // are dropped.
        return new LoadAdCallback() {
            @Override
            public void onAdLoad(String placementId) {
                if (mPlacementId.equals(placementId)) {
                    DGAdLog.d("interstitial ad successfully loaded - Placement ID: " + placementId);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != getAdListener()) {
                                getAdListener().onInterstitialLoaded();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(String placementId, Throwable e) {
                if (mPlacementId.equals(placementId)) {
                    if (e != null) {
                        DGAdLog.d("interstitial ad load error %s - Placement ID: %s", e.getMessage(), placementId);
                    } else {
                        DGAdLog.d("interstitial ad load unknown error - Placement ID: %s", placementId);
                    }

                    // Any load error, with or without a Throwable, is reported as no fill.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != getAdListener()) {
                                getAdListener().onInterstitialFailed(DGAdErrorCode.NETWORK_NO_FILL);
                            }
                        }
                    });
                }
            }
        };
    }

    private final PlayAdCallback newVunglePlayAdEventListener() {
        return new PlayAdCallback() {
            @Override
            public void onAdStart(String placementId) {
                if (mPlacementId.equals(placementId)) {
                    DGAdLog.d("onAdStart - Placement ID: " + placementId);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != getAdListener()) {
                                getAdListener().onInterstitialShown();
                            }
                        }
                    });
                }
            }

            @Override
            public void onAdEnd(String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
                if (mPlacementId.equals(placementId)) {
                    DGAdLog.d("onAdEnd - Placement ID: " + placementId + ", completed: " + wasSuccessfulView + ", isCTAClicked: " + wasCallToActionClicked);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != getAdListener()) {
                                // When the call-to-action was tapped, the click is reported just
                                // before the dismissal, both from the same posted task.
                                if (wasCallToActionClicked) {
                                    getAdListener().onInterstitialClicked();
                                }

                                getAdListener().onInterstitialDismissed();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(String placementId, Throwable e) {
                if (mPlacementId.equals(placementId)) {
                    DGAdLog.d("PlayAdCallback onError - Placement ID: " + placementId + ", reason: " + (e != null ? e.getMessage() : null));

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != getAdListener()) {
                                // A failed playback is reported as a dismissal.
                                getAdListener().onInterstitialDismissed();
                            }
                        }
                    });
                }
            }
        };
    }

    @Override
    public void showInterstitial() {
        // Each play gets a new default AdConfig and a new PlayAdCallback.
        if (Vungle.canPlayAd(mPlacementId)) {
            Vungle.playAd(mPlacementId, new AdConfig(), newVunglePlayAdEventListener());
        } else {
            DGAdLog.d("SDK tried to show a Vungle interstitial ad before it finished loading. Please try again.");

            // Unlike the callback paths, this notification is not posted and runs on the calling
            // thread.
            if (null != getAdListener()) {
                // An ad that cannot be played is reported as a dismissal.
                getAdListener().onInterstitialDismissed();
            }
        }
    }

    @Override
    public void onInvalidate() {
        /* Free listener at last */
        setAdListener(null);
    }
}
