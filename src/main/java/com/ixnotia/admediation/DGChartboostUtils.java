/*
 * Connects the Chartboost SDK to the mediation layer's interstitial and rewarded-video listeners.
 * A process-wide instance reads the app id and signature from manifest meta-data or takes them
 * directly. It starts the SDK once for each new credential pair, installs one shared
 * ChartboostSingletonDelegate as the SDK delegate, and registers a single lifecycle listener that
 * forwards activity events to Chartboost. The delegate routes every SDK callback by its location
 * string, first to an optional outer ChartboostDelegate and then to the listener registered for
 * that location, turning load errors into DGAdErrorCode values. Callbacks for a location with no
 * registered listener reach only the outer delegate.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError.CBClickError;
import com.chartboost.sdk.Model.CBError.CBImpressionError;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLifecycleManager;
import com.ixnotia.admediation.common.DGAdLifecycleManager.DGAdLifecycleListener;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent.DGAdInterstitialCustomEventListener;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent.DGAdRewardedVideoCustomEventListener;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.WeakHashMap;

public class DGChartboostUtils {
    /**
     * Lazily created by getInstance; the lifecycle listener looks up state through it, so
     * credentials stored on this instance decide whether lifecycle events reach Chartboost.
     */
    private static DGChartboostUtils sInstance = null;
    /**
     * Static so the lifecycle listener is built and added to DGAdLifecycleManager at most once per
     * process, even if startWithAppId runs again with new credentials.
     */
    private static DGAdLifecycleListener sLifecycleListener = null;

    /**
     * Synchronized so that concurrent first calls cannot create two instances and split the stored
     * credentials between them.
     */
    public static synchronized DGChartboostUtils getInstance() {
        if (sInstance == null) {
            sInstance = new DGChartboostUtils();
        }
        return sInstance;
    }

    private String mAppId;
    private String mAppSignature;
    /**
     * Created on first getDelegate call and reused afterwards, so every start hands the SDK the
     * same delegate and its listener maps survive a restart with new credentials.
     */
    private ChartboostSingletonDelegate mDelegate;

    public DGChartboostUtils() {
        mAppId = null;
        mAppSignature = null;
        mDelegate = null;
    }

    /**
     * Callers use this to register listeners and an outer delegate; it returns the same object
     * passed to Chartboost.setDelegate in startWithAppId.
     */
    public ChartboostSingletonDelegate getDelegate() {
        if (mDelegate == null) {
            mDelegate = new ChartboostSingletonDelegate();
        }
        return mDelegate;
    }

    /**
     * Becomes true once startWithAppId has stored both values, and nothing here clears them, so it
     * stays true for the rest of the process.
     */
    public boolean isChartboostInited() {
        return (mAppId != null && mAppSignature != null);
    }

    /**
     * Reads the credentials from the activity's meta-data under the keys ChartBoost_APPID and
     * ChartBoost_AppSignature. If either is missing or empty it logs an error and returns false
     * without touching the SDK; for example, an empty signature stops here even when the app id is
     * present.
     */
    public boolean start(@NonNull Activity activity) {
        String appId = DGAdUtils.getMetaData(activity, "ChartBoost_APPID");
        String appSignature = DGAdUtils.getMetaData(activity, "ChartBoost_AppSignature");
        if (appId == null
        		|| appSignature == null
        		|| appId.isEmpty()
        		|| appSignature.isEmpty()) {
        	DGAdLog.e("DGChartboostUtils start without meta-data!");
        	return false;
        }
        
        return startWithAppId(activity, appId, appSignature);
    }

    /**
     * Returns true only when the SDK was actually started by this call. Calling again with the
     * same id and signature returns false and does nothing, while a different pair stores the new
     * values and runs the whole start sequence again.
     */
    public boolean startWithAppId(@NonNull Activity activity,
                                  @NonNull String appId,
                                  @NonNull String appSignature) {
        if (appId.equals(mAppId) && appSignature.equals(mAppSignature)) {
            return false;
        }

        // The credentials are stored before the SDK calls, so isChartboostInited already reports
        // true by the time the lifecycle listener can see any event.
        mAppId = appId;
        mAppSignature = appSignature;

        // Consent is set ahead of startWithAppId so it is already in place when the SDK starts.
        if (DGAdUtils.fallUnderGDPR()) {
            Chartboost.setPIDataUseConsent(activity, Chartboost.CBPIDataUseConsent.NO_BEHAVIORAL);
        }
        Chartboost.startWithAppId(activity, mAppId, mAppSignature);
        // The shared delegate is installed right after start, so SDK callbacks are routed through
        // the location maps.
        Chartboost.setDelegate(getDelegate());
        // First-session interstitial requests and automatic caching are both turned off, so ads
        // load only when the mediation layer asks for them and load callbacks match those
        // requests.
        Chartboost.setShouldRequestInterstitialsInFirstSession(false);
        Chartboost.setAutoCacheAds(false);

        // The lifecycle listener's onCreate does nothing, so the create event for the starting
        // activity is forwarded to Chartboost here, before the listener takes over later events.
        Chartboost.onCreate(activity);
        initLifecycleListener();
        return true;
    }

    /**
     * Each callback checks isChartboostInited through getInstance, so events on activities before
     * the SDK has credentials are dropped rather than passed to Chartboost.
     */
    private static void initLifecycleListener() {
        if (sLifecycleListener == null) {
            sLifecycleListener = new DGAdLifecycleListener() {
                public void onCreate(@NonNull Activity activity) {}

                public void onStart(@NonNull Activity activity) {
                    if (getInstance().isChartboostInited()) {
                        Chartboost.onStart(activity);
                    }
                }

                public void onPause(@NonNull Activity activity) {
                    if (getInstance().isChartboostInited()) {
                        Chartboost.onPause(activity);
                    }
                }

                public void onResume(@NonNull Activity activity) {
                    if (getInstance().isChartboostInited()) {
                        Chartboost.onResume(activity);
                    }
                }

                public void onStop(@NonNull Activity activity) {
                    if (getInstance().isChartboostInited()) {
                        Chartboost.onStop(activity);
                    }
                }

                public void onRestart(@NonNull Activity activity) {}

                public void onDestroy(@NonNull Activity activity) {
                    if (getInstance().isChartboostInited()) {
                        Chartboost.onDestroy(activity);
                    }
                }

                // Returns Chartboost's result to the lifecycle manager, and false when the SDK was
                // never started, so the back press is left to the activity.
                public boolean onBackPressed(@NonNull Activity activity) {
                    if (getInstance().isChartboostInited()) {
                        return Chartboost.onBackPressed();
                    }
                    return false;
                }
            };

            DGAdLifecycleManager.getInstance().addListener(sLifecycleListener);
        }
    }

    /**
     * Routes SDK callbacks by location. Each event goes first to the optional outer delegate and
     * then to the listener stored for that location, and the should-methods let the outer delegate
     * veto requests and displays.
     */
    public static class ChartboostSingletonDelegate extends ChartboostDelegate {
        /**
         * Optional outer delegate that receives every callback before the mediation listeners;
         * null means only the listeners are notified.
         */
        private ChartboostDelegate mDelegate;
        /**
         * A WeakHashMap keeps an entry only while its location string key is strongly reachable
         * elsewhere. Registering again under the same location replaces the earlier listener,
         * since each location holds one listener.
         */
        private WeakHashMap<String, DGAdInterstitialCustomEventListener> mInterstitialListeners;
        private WeakHashMap<String, DGAdRewardedVideoCustomEventListener> mRewardedVideoListeners;

        public ChartboostSingletonDelegate() {
            super();
            mInterstitialListeners = new WeakHashMap<String, DGAdInterstitialCustomEventListener>();
            mRewardedVideoListeners = new WeakHashMap<String, DGAdRewardedVideoCustomEventListener>();
        }

        public ChartboostDelegate getDelegate() {
            return mDelegate;
        }

        public void setDelegate(ChartboostDelegate delegate) {
            mDelegate = delegate;
        }

        /**
         * Stores the listener only if both arguments pass DGAdAssert.checkNotNull; otherwise the
         * map is left unchanged.
         */
        public void registerInterstitialListener(@NonNull String location,
                                                 @NonNull DGAdInterstitialCustomEventListener listener) {
            if (DGAdAssert.checkNotNull(location) && DGAdAssert.checkNotNull(listener)) {
                mInterstitialListeners.put(location, listener);
            }
        }

        public void unregisterInterstitialListener(@NonNull String location) {
            if (DGAdAssert.checkNotNull(location)) {
                mInterstitialListeners.remove(location);
            }
        }

        /**
         * Returns null both when the location fails the null check and when no listener is
         * registered for it.
         */
        public DGAdInterstitialCustomEventListener getInterstitialListener(@NonNull String location) {
            if (DGAdAssert.checkNotNull(location)) {
                return mInterstitialListeners.get(location);
            }
            return null;
        }

        /**
         * Same rules as the interstitial registration, kept in a separate map, so one location can
         * have an interstitial and a rewarded-video listener at the same time.
         */
        public void registerRewardedVideoListener(@NonNull String location,
                                                  @NonNull DGAdRewardedVideoCustomEventListener listener) {
            if (DGAdAssert.checkNotNull(location) && DGAdAssert.checkNotNull(listener)) {
                mRewardedVideoListeners.put(location, listener);
            }
        }

        public void unregisterRewardedVideoListener(@NonNull String location) {
            if (DGAdAssert.checkNotNull(location)) {
                mRewardedVideoListeners.remove(location);
            }
        }

        public DGAdRewardedVideoCustomEventListener getRewardedVideoListener(@NonNull String location) {
            if (DGAdAssert.checkNotNull(location)) {
                return mRewardedVideoListeners.get(location);
            }
            return null;
        }

        /**
         * Allows every request when no outer delegate is set; otherwise the outer delegate's
         * answer is returned unchanged.
         */
        public boolean shouldRequestInterstitial(String location) {
            if (mDelegate != null) {
                return mDelegate.shouldRequestInterstitial(location);
            }
            return true;
        }

        public boolean shouldDisplayInterstitial(String location) {
            if (mDelegate != null) {
                return mDelegate.shouldDisplayInterstitial(location);
            }
            return true;
        }

        public void didCacheInterstitial(String location) {
            DGAdLog.d("didCacheInterstitial:%s", location);
            if (mDelegate != null) {
                mDelegate.didCacheInterstitial(location);
            }
            DGAdInterstitialCustomEventListener listener = mInterstitialListeners.get(location);
            if (listener != null) {
                listener.onInterstitialLoaded();
            }
        }

        /**
         * SDK errors map to mediation codes: INTERNET_UNAVAILABLE or NETWORK_FAILURE gives
         * NO_CONNECTION, INTERNAL gives INTERNAL_ERROR, NO_AD_FOUND gives NETWORK_NO_FILL, and
         * INVALID_LOCATION gives ADAPTER_CONFIGURATION_ERROR. Any other error, including
         * VIDEO_UNAVAILABLE here, is logged as an error and reported as UNSPECIFIED.
         */
        public void didFailToLoadInterstitial(String location, CBImpressionError error) {
            DGAdLog.d("didFailToLoadInterstitial:%s:%s", location, error.toString());
            if (mDelegate != null) {
                mDelegate.didFailToLoadInterstitial(location, error);
            }
            DGAdInterstitialCustomEventListener listener = mInterstitialListeners.get(location);
            if (listener != null) {
                if (CBImpressionError.INTERNET_UNAVAILABLE == error
                		|| CBImpressionError.NETWORK_FAILURE == error) {
                    listener.onInterstitialFailed(DGAdErrorCode.NO_CONNECTION);
                } else if (CBImpressionError.INTERNAL == error) {
                	listener.onInterstitialFailed(DGAdErrorCode.INTERNAL_ERROR);
                } else if (CBImpressionError.NO_AD_FOUND == error) {
                	listener.onInterstitialFailed(DGAdErrorCode.NETWORK_NO_FILL);
                } else if (CBImpressionError.INVALID_LOCATION == error) {
                	listener.onInterstitialFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
                } else {
                	DGAdLog.e("didFailToLoadInterstitial:%s", error);
                	listener.onInterstitialFailed(DGAdErrorCode.UNSPECIFIED);
                }
            }
        }

        /**
         * The dismiss event is the one that tells the interstitial listener the ad is gone.
         */
        public void didDismissInterstitial(String location) {
            DGAdLog.d("didDismissInterstitial:%s", location);
            if (mDelegate != null) {
                mDelegate.didDismissInterstitial(location);
            }
            DGAdInterstitialCustomEventListener listener = mInterstitialListeners.get(location);
            if (listener != null) {
                listener.onInterstitialDismissed();
            }
        }

        /**
         * Only the outer delegate hears about a close; listeners learn that the ad has ended
         * through didDismissInterstitial.
         */
        public void didCloseInterstitial(String location) {
            DGAdLog.d("didCloseInterstitial:%s", location);
            if (mDelegate != null) {
                mDelegate.didCloseInterstitial(location);
            }
        }

        public void didClickInterstitial(String location) {
            DGAdLog.d("didClickInterstitial:%s", location);
            if (mDelegate != null) {
                mDelegate.didClickInterstitial(location);
            }
            DGAdInterstitialCustomEventListener listener = mInterstitialListeners.get(location);
            if (listener != null) {
                listener.onInterstitialClicked();
            }
        }

        public void didDisplayInterstitial(String location) {
            DGAdLog.d("didDisplayInterstitial:%s", location);
            if (mDelegate != null) {
                mDelegate.didDisplayInterstitial(location);
            }
            DGAdInterstitialCustomEventListener listener = mInterstitialListeners.get(location);
            if (listener != null) {
                listener.onInterstitialShown();
            }
        }

        /**
         * Only forwarded to the outer delegate, because a failed click record has no matching
         * method on the interstitial or rewarded listeners.
         */
        public void didFailToRecordClick(String uri, CBClickError error) {
            DGAdLog.d("didFailToRecordClick:%s", error.toString());
            if (mDelegate != null) {
                mDelegate.didFailToRecordClick(uri, error);
            }
        }

        /**
         * As with interstitials, display is allowed unless an outer delegate exists and returns
         * false.
         */
        public boolean shouldDisplayRewardedVideo(String location) {
            if (mDelegate != null) {
                return mDelegate.shouldDisplayRewardedVideo(location);
            }
            return true;
        }

        public void didCacheRewardedVideo(String location) {
            DGAdLog.d("didCacheRewardedVideo:%s", location);
            if (mDelegate != null) {
                mDelegate.didCacheRewardedVideo(location);
            }
            DGAdRewardedVideoCustomEventListener listener = mRewardedVideoListeners.get(location);
            if (listener != null) {
                listener.onRewardedVideoLoadSuccess();
            }
        }

        /**
         * Uses the same mapping as interstitial load failures, except that VIDEO_UNAVAILABLE is
         * also treated as no fill. For example, VIDEO_UNAVAILABLE for a rewarded location gives
         * NETWORK_NO_FILL instead of UNSPECIFIED.
         */
        public void didFailToLoadRewardedVideo(String location, CBImpressionError error) {
            DGAdLog.d("didFailToLoadRewardedVideo:%s:%s", location, error.toString());
            if (mDelegate != null) {
                mDelegate.didFailToLoadRewardedVideo(location, error);
            }
            DGAdRewardedVideoCustomEventListener listener = mRewardedVideoListeners.get(location);
            if (listener != null) {
                if (CBImpressionError.INTERNET_UNAVAILABLE == error
                		|| CBImpressionError.NETWORK_FAILURE == error) {
                    listener.onRewardedVideoLoadFailure(DGAdErrorCode.NO_CONNECTION);
                } else if (CBImpressionError.INTERNAL == error) {
                    listener.onRewardedVideoLoadFailure(DGAdErrorCode.INTERNAL_ERROR);
                } else if (CBImpressionError.NO_AD_FOUND == error
                		|| CBImpressionError.VIDEO_UNAVAILABLE == error) {
                	listener.onRewardedVideoLoadFailure(DGAdErrorCode.NETWORK_NO_FILL);
                } else if (CBImpressionError.INVALID_LOCATION == error) {
                	listener.onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
                } else {
                	DGAdLog.e("didFailToLoadRewardedVideo:%s", error);
                	listener.onRewardedVideoLoadFailure(DGAdErrorCode.UNSPECIFIED);
                }
            }
        }

        /**
         * Dismissal is reported to the rewarded listener as closed, matching how interstitials use
         * dismiss rather than close.
         */
        public void didDismissRewardedVideo(String location) {
            DGAdLog.d("didDismissRewardedVideo:%s", location);
            if (mDelegate != null) {
                mDelegate.didDismissRewardedVideo(location);
            }
            DGAdRewardedVideoCustomEventListener listener = mRewardedVideoListeners.get(location);
            if (listener != null) {
                listener.onRewardedVideoClosed();
            }
        }

        public void didCloseRewardedVideo(String location) {
            DGAdLog.d("didCloseRewardedVideo:%s", location);
            if (mDelegate != null) {
                mDelegate.didCloseRewardedVideo(location);
            }
        }

        public void didClickRewardedVideo(String location) {
            DGAdLog.d("didClickRewardedVideo:%s", location);
            if (mDelegate != null) {
                mDelegate.didClickRewardedVideo(location);
            }
            DGAdRewardedVideoCustomEventListener listener = mRewardedVideoListeners.get(location);
            if (listener != null) {
                listener.onRewardedVideoClicked();
            }
        }

        /**
         * The reward amount goes only to the outer delegate; the listener is told only that the
         * video completed, with no amount.
         */
        public void didCompleteRewardedVideo(String location, int reward) {
            DGAdLog.d("didCompleteRewardedVideo:%s", location);
            if (mDelegate != null) {
                mDelegate.didCompleteRewardedVideo(location, reward);
            }
            DGAdRewardedVideoCustomEventListener listener = mRewardedVideoListeners.get(location);
            if (listener != null) {
                listener.onRewardedVideoCompleted();
            }
        }

        public void didDisplayRewardedVideo(String location) {
            DGAdLog.d("didDisplayRewardedVideo:%s", location);
            if (mDelegate != null) {
                mDelegate.didDisplayRewardedVideo(location);
            }
            DGAdRewardedVideoCustomEventListener listener = mRewardedVideoListeners.get(location);
            if (listener != null) {
                listener.onRewardedVideoStarted();
            }
        }

        /**
         * This and the in-play and initialization callbacks below only reach the outer delegate,
         * since no mediation listener handles them.
         */
        public void willDisplayVideo(String location) {
            DGAdLog.d("willDisplayVideo:%s", location);
            if (mDelegate != null) {
                mDelegate.willDisplayVideo(location);
            }
        }

        public void didCacheInPlay(String location) {
            DGAdLog.d("didCacheInPlay:%s", location);
            if (mDelegate != null) {
                mDelegate.didCacheInPlay(location);
            }
        }

        public void didFailToLoadInPlay(String location, CBImpressionError error) {
            DGAdLog.d("didFailToLoadInPlay:%s:%s", location, error.toString());
            if (mDelegate != null) {
                mDelegate.didFailToLoadInPlay(location, error);
            }
        }

        public void didInitialize() {
            if (mDelegate != null) {
                mDelegate.didInitialize();
            }
        }
    }
}
