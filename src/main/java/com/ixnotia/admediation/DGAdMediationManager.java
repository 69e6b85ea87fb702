/*
 * Coordinates ad mediation for the app through one shared instance. onCreate stores the activity
 * weakly and wires up the utility, timer and network helpers with a main-thread handler. It
 * registers a static native renderer and starts the device and config loads. The device and config
 * callbacks each set a flag, and once both are set (and auto launch is on, or launch() is called)
 * launchEcpm builds placements from the config, but only once. Token, enable, saturation and
 * banner requests made before that are kept in maps keyed by placement name and replayed at
 * launch. Placement callbacks are logged and passed on to the app listener, and activity lifecycle
 * calls go to DGAdLifecycleManager.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixnotia.admediation.adapter.DGAdNativeAdapter;
import com.ixnotia.admediation.base.R;
import com.ixnotia.admediation.common.DGAdLifecycleManager;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdNetwork;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.extent.DGS3Devices;
import com.ixnotia.admediation.natives.DGAdNativeRendererRegistry;
import com.ixnotia.admediation.natives.DGAdStaticNativeAdRenderer;
import com.ixnotia.admediation.natives.DGAdViewBinder;
import com.ixnotia.admediation.placement.DGAdBannerPlacement;
import com.ixnotia.admediation.placement.DGAdInterstitialPlacement;
import com.ixnotia.admediation.placement.DGAdNativePlacement;
import com.ixnotia.admediation.placement.DGAdRewardedVideoPlacement;
import com.ixnotia.admediation.type.DGAdAnchor;
import com.ixnotia.admediation.type.DGAdBrowserAgent;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdCacheStrategy;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * One instance serves as the listener for config, device, cache and placement callbacks and for ad
 * events. The same object from getInstance must therefore be the one registered in onCreate and
 * set on each placement.
 */
public class DGAdMediationManager
        implements DGAdConfig.DGAdConfigListener,
        DGS3Devices.DGS3DevicesListener,
        DGAdCacheDataBase.DGAdCacheDataBaseListener,
        DGAdPlacement.DGAdPlacementListener,
        DGAdEventListener {

    public static final int REQUEST_CODE = 1024;

    /**
     * App-facing callbacks. Each placement method here is mirrored by the DGAdPlacementListener
     * method of the same name below, which logs the call and forwards it only when a listener is
     * set.
     */
    public interface DGAdMediationManagerListener {
        void onAdMediationDidLaunch();

        void onPlacementRequest(DGAdPlacement placement);

        void onPlacementClick(DGAdPlacement placement, String platform, Object object);

        void onPlacementSDKRequest(DGAdPlacement placement, String platform);

        void onPlacementFilled(DGAdPlacement placement, String platform);

        void onPlacementWillImpression(DGAdPlacement placement, String platform, Object object);

        void onPlacementImpression(DGAdPlacement placement, String platform, Object object);

        void onInterstitialDismissed(DGAdPlacement placement, String platform);

        void onRewardedVideoPlayCompleted(DGAdPlacement placement, String platform);

        void onRewardedVideoDidFailToPlay(DGAdPlacement placement, String platform);

        void onRewardedVideoDidDisappear(DGAdPlacement placement, String platform);
    }

    /**
     * Created lazily by the synchronized getInstance and never reset.
     */
    private static DGAdMediationManager mInstance = null;
    /**
     * Static, so it applies process-wide and can be set before getInstance or onCreate is called.
     */
    private static DGAdBrowserAgent mBrowserAgent = DGAdBrowserAgent.IN_APP;

    /**
     * Held weakly so the long-lived singleton does not keep the activity alive; getActivity
     * returns null once it is collected or before onCreate.
     */
    private WeakReference<Activity> mActivity = null;
    /**
     * Null until launchEcpm runs, and it stays null if the config lists no placements. Before
     * that, getPlacement finds nothing and requests fall back to the pending maps.
     */
    private DGAdPlacement[] mPlacements = null;
    private DGAdMediationManagerListener mListener = null;

    /**
     * Set by setNoAdDefault and checked again at the end of launchEcpm, so a no-ad call made
     * before launch still takes effect on the placements built later.
     */
    private boolean mNoAd = false;
    /**
     * Keeps launchEcpm to a single run, even though both load callbacks and launch() can each
     * trigger it.
     */
    private boolean mLaunched = false;
    private boolean mEcpmLoaded = false, mDevicesLoaded = false;
    /**
     * When false, neither load callback launches by itself; launch() must be called by the app.
     */
    private boolean mAutoLaunch = true;

    /**
     * Pending per-placement settings for placements not built yet, replayed in launchEcpm. Entries
     * are not cleared after replay.
     */
    private HashMap<String, String> mTokens = new HashMap<>();
    private HashMap<String, Boolean> mEnableds = new HashMap<>();
    /**
     * Banner positions asked for before launch; hidePlacement removes an entry so that a hide
     * cancels an earlier queued show.
     */
    private HashMap<String, BannerPos> mVisibles = new HashMap<>();
    private HashMap<String, Long> mSaturations = new HashMap<>();

    public Activity getActivity() {
        return mActivity != null ? mActivity.get() : null;
    }

    /**
     * Linear scan comparing names with equals, so the match is case-sensitive. It returns null
     * before launch or when the name is unknown.
     */
    public DGAdPlacement getPlacement(String placement) {
        if (mPlacements != null) {
            for (DGAdPlacement _placement : mPlacements) {
                if (_placement.getPlacement().equals(placement)) {
                    return _placement;
                }
            }
        }
        return null;
    }

    public static synchronized DGAdMediationManager getInstance() {
        if (mInstance == null) {
            mInstance = new DGAdMediationManager();
        }
        return mInstance;
    }

    public DGAdMediationManagerListener getListener() {
        return mListener;
    }

    public void setListener(DGAdMediationManagerListener listener) {
        mListener = listener;
    }

    public void setContentView(View v) {
        DGAdUtils.setContentView(v);
    }

    public void showPlacement(String placement) {
        showPlacement(placement, false);
    }

    /**
     * Does nothing for an unknown placement; unlike showBanner, the request is not remembered for
     * launch.
     */
    public void showPlacement(String placement, boolean cached) {
        DGAdPlacement _placement = getPlacement(placement);
        if (_placement != null) {
            _placement.showAD(cached);
        }
    }

    public void showPlacementByPlatforms(String placement, long platforms) {
        DGAdPlacement _placement = getPlacement(placement);
        if (_placement != null) {
            _placement.showADByPlatforms(platforms);
        }
    }

    /**
     * Before launch this only drops any queued banner position, so the banner is not shown at
     * replay.
     */
    public void hidePlacement(String placement) {
        DGAdPlacement _placement = getPlacement(placement);
        if (_placement != null) {
            _placement.hideAD();
        } else {
            mVisibles.remove(placement);
        }
    }

    public boolean hasCached(String placement) {
        DGAdPlacement _placement = getPlacement(placement);
        if (_placement != null) {
            return _placement.hasCached();
        }
        return false;
    }

    public boolean hasCached(String placement, long platforms) {
        DGAdPlacement _placement = getPlacement(placement);
        if (_placement != null) {
            return _placement.hasCached(platforms);
        }
        return false;
    }

    public boolean hasCacheByIncluding(String placement, long platforms) {
        DGAdPlacement _placement = getPlacement(placement);
        if (_placement != null) {
            return _placement.hasCacheByIncluding(platforms);
        }
        return false;
    }

    /**
     * Before launch this returns the pending token saved by setToken rather than the placement's
     * token stack.
     */
    public String getToken(String placement) {
        DGAdPlacement _placement = getPlacement(placement);
        if (_placement != null) {
            return _placement.getTokens().top();
        }
        return mTokens.get(placement);
    }

    /**
     * A null token removes the pending entry. Replay then passes null to getTokens().set, the same
     * as when no token was ever stored.
     */
    public void setToken(String placement, String token) {
        DGAdPlacement _placement = getPlacement(placement);
        if (_placement != null) {
            _placement.getTokens().set(token);
        } else if (token != null) {
            mTokens.put(placement, token);
        } else {
            mTokens.remove(placement);
        }
    }

    /**
     * Before launch, the flag is stored. At replay a missing entry or true enables the cache, and
     * only an explicit false disables it.
     */
    public void enablePlacement(String placement, boolean enable) {
        DGAdPlacement _placement = getPlacement(placement);
        if (_placement != null) {
            _placement.enableCache(enable);
        } else {
            mEnableds.put(placement, enable);
        }
    }

    /**
     * Interstitial and rewarded video placements are left as they are; every other type has its
     * cache disabled. Before launch mPlacements is null, so only the flag is set and the disabling
     * happens at the end of launchEcpm.
     */
    public void setNoAdDefault() {
        mNoAd = true;
        if (mPlacements != null) {
            for (DGAdPlacement placement : mPlacements) {
                if (DGAdType.RewardedVideo != placement.getAdtype() &&
                        DGAdType.Interstitial != placement.getAdtype()) {
                    enablePlacement(placement.getPlacement(), false);
                }
            }
        }
    }

    /**
     * A saturation stored before launch is applied at replay only when the placement ends up
     * enabled.
     */
    public void overridePlacementSaturation(String placement, long saturation) {
        DGAdPlacement _placement = getPlacement(placement);
        if (_placement != null) {
            _placement.overridePlacementSaturation(saturation);
        } else {
            mSaturations.put(placement, saturation);
        }
    }

    /**
     * Returns null for an unknown name or for a placement that is not a native placement.
     */
    public DGAdNativeAdapter getNativeAd(String placement) {
        DGAdPlacement _placement = getPlacement(placement);
        if (_placement != null && _placement instanceof DGAdNativePlacement) {
            return ((DGAdNativePlacement) _placement).getNativeAd();
        }
        return null;
    }

    public void setNativeLayoutParams(String placement, RelativeLayout.LayoutParams layoutParams) {
        DGAdPlacement _placement = getPlacement(placement);
        if (_placement != null && _placement instanceof DGAdNativePlacement) {
            ((DGAdNativePlacement) _placement).setLayoutParams(layoutParams);
        }
    }

    /**
     * Uses the Right anchor when none is given.
     */
    public void showBanner(String placement, boolean top, boolean cached) {
        showBanner(placement, top, cached, DGAdAnchor.Right);
    }

    /**
     * Position is set before showAD so the banner is placed where asked. The else branch stores
     * the position for replay at launch, where only Banner and Hbanner placements are shown,
     * always with cached false.
     */
    public void showBanner(String placement, boolean top, boolean cached, DGAdAnchor anchor) {
        DGAdPlacement _placement = getPlacement(placement);
        if (_placement != null && _placement instanceof DGAdBannerPlacement) {
            DGAdBannerPlacement bannerPlacement = (DGAdBannerPlacement)_placement;
            bannerPlacement.setPosition(top, anchor);
            bannerPlacement.showAD(cached);
        } else {
            mVisibles.put(placement, new BannerPos(top, anchor));
        }
    }

    /**
     * Only Bbanner placements respond, and nothing is stored before launch. The Rect is turned
     * into origin and size, e.g. Rect(10, 20, 330, 70) gives x 10, y 20, width 320, height 50. The
     * cached flag goes to setFrame, while showAD is always called with false.
     */
    public void showBbanner(String placement, Rect frame, boolean cached) {
        DGAdPlacement _placement = getPlacement(placement);
        if (_placement != null && _placement.getAdtype() == DGAdType.Bbanner) {
            DGAdBannerPlacement bannerPlacement = (DGAdBannerPlacement)_placement;
            bannerPlacement.setFrame(frame.left, frame.top, frame.width(), frame.height(), cached);
            bannerPlacement.showAD(false);
        }
    }

    /**
     * remove true calls cleanAd; otherwise hideAD hides the banner.
     */
    public void hideBbanner(String placement, boolean remove) {
        DGAdPlacement _placement = getPlacement(placement);
        if (_placement != null && _placement.getAdtype() == DGAdType.Bbanner) {
            DGAdBannerPlacement bannerPlacement = (DGAdBannerPlacement)_placement;
            if (remove) {
                bannerPlacement.cleanAd();
            } else {
                bannerPlacement.hideAD();
            }
        }
    }

    public void resumeBbanner(String placement) {
        resumeBbanner(placement, null);
    }

    /**
     * A non-empty token is pushed only when it differs from the current top, so resuming twice
     * with the same token does not stack copies. A null or empty token keeps the current stack.
     * The banner is then shown with cached true.
     */
    public void resumeBbanner(String placement, String token) {
        DGAdPlacement _placement = getPlacement(placement);
        if (_placement != null && _placement.getAdtype() == DGAdType.Bbanner) {
            DGAdBannerPlacement bannerPlacement = (DGAdBannerPlacement)_placement;
            if (token != null && !token.isEmpty()) {
                String t = bannerPlacement.getTokens().top();
                if (t == null || !token.equals(t)) {
                    bannerPlacement.getTokens().push(token);
                }
            }
            bannerPlacement.showAD(true);
        }
    }

    public static DGAdBrowserAgent getBrowserAgent() {
        return mBrowserAgent;
    }

    public static void setBrowserAgent(DGAdBrowserAgent agent) {
        mBrowserAgent = agent;
    }

    public boolean isAutoLaunch() {
        return mAutoLaunch;
    }

    public void setAutoLaunch(boolean autoLaunch) {
        mAutoLaunch = autoLaunch;
    }

    /**
     * The context and main-looper handler are given to DGAdUtils and DGAdTimer before the network
     * singleton is created. The listeners are set before updateDevices and updateConfig, so a
     * completion reported straight away still reaches this instance. A null or empty package name
     * keeps the config and device defaults.
     */
    public void onCreate(Activity activity, String packagename) {
        mActivity = new WeakReference<Activity>(activity);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        DGAdUtils.setContext(mActivity.get());
        DGAdUtils.setHandler(mainHandler);
        DGAdTimer.setHandler(mainHandler);
        DGAdNetwork.getInstance(mActivity.get());

        if (packagename != null && !packagename.isEmpty()) {
            DGAdConfig.setPackageName(packagename);
            DGS3Devices.setPackageName(packagename);
        }

        // Maps the native_ad_full layout ids onto the title, text, images, call-to-action and
        // privacy icon slots of the static renderer.
        final DGAdViewBinder binder = new DGAdViewBinder.Builder(R.layout.native_ad_full)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .mainImageId(R.id.native_main_image)
                .iconImageId(R.id.native_icon_image)
                .callToActionId(R.id.native_cta)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build();
        final DGAdStaticNativeAdRenderer adRenderer = new DGAdStaticNativeAdRenderer(binder);
        final DGAdNativeRendererRegistry nativeRendererRegistry = DGAdNativeRendererRegistry.getInstance();
        nativeRendererRegistry.registerAdRenderer(adRenderer);

        DGAdCacheDataBase.getInstance().setListener(this);
        DGS3Devices.getInstance().setListener(this);
        DGS3Devices.getInstance().updateDevices();
        DGAdConfig.getInstance().updateConfig(this);
        DGAdEvent.addAdEventListener(this);
        DGAdLifecycleManager.getInstance().onCreate(mActivity.get());
    }

    /**
     * The lifecycle methods below only forward to DGAdLifecycleManager and keep no state here.
     */
    public void onStart(Activity activity) {
        DGAdLifecycleManager.getInstance().onStart(activity);
    }

    public void onStop(Activity activity) {
        DGAdLifecycleManager.getInstance().onStop(activity);
    }

    public void onPause(Activity activity) {
        DGAdLifecycleManager.getInstance().onPause(activity);
    }

    public void onResume(Activity activity) {
        DGAdLifecycleManager.getInstance().onResume(activity);
    }

    public void onDestroy(Activity activity) {
        DGAdLifecycleManager.getInstance().onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        DGAdLifecycleManager.getInstance().onRestart(activity);
    }

    /**
     * The return value comes from DGAdLifecycleManager, presumably telling the caller whether the
     * back press was consumed.
     */
    public boolean onBackPressed(Activity activity) {
        return DGAdLifecycleManager.getInstance().onBackPressed(activity);
    }

    /**
     * If both loads are done, it launches now; mLaunched makes repeat calls harmless. Otherwise it
     * turns auto launch on so that whichever load finishes last triggers launch. Example:
     * setAutoLaunch(false), config loads, launch() sets the flag, then onDevicesLoaded calls
     * launchEcpm.
     */
    public void launch() {
        if (mEcpmLoaded && mDevicesLoaded) {
            launchEcpm();
        } else if (!mAutoLaunch) {
            mAutoLaunch = true;
        }
    }

    /**
     * Accepts the interval but has no effect.
     */
    public void overrideSchedualInterval(long interval) {}

    // DGS3Devices.DGS3DevicesListener
    @Override
    public void onDevicesLoaded(DGS3Devices devices) {
        DGAdLog.d("onDevicesLoaded");
        mDevicesLoaded = true;
        if (mEcpmLoaded && mAutoLaunch) {
            launchEcpm();
        }
    }

    // DGAdConfig.DGAdConfigListener
    @Override
    public void onConfigLoaded(DGAdConfig config) {
        // Mirrors onDevicesLoaded with the roles swapped.
        DGAdLog.d("onConfigLoaded");
        mEcpmLoaded = true;
        if (mDevicesLoaded && mAutoLaunch) {
            launchEcpm();
        }
    }

    /**
     * Builds one placement per configured name that has platforms, then replays the pending
     * settings and notifies the app.
     */
    private void launchEcpm() {
        if (mLaunched) {
            return;
        }

        mLaunched = true;

        // The cache strategy is set before any placement is created: Min on a low device, Max
        // otherwise.
        if (DGS3Devices.getInstance().isLowDevice()) {
            DGAdConfig.getInstance().setStrategy(DGAdCacheStrategy.Min);
        } else {
            DGAdConfig.getInstance().setStrategy(DGAdCacheStrategy.Max);
        }

    	// When the config has no placements, mPlacements stays null, but the listener is still
    	// told the launch happened.
    	String placements[] = DGAdConfig.getInstance().getPlacements();
    	if (placements != null && placements.length > 0) {
            List<DGAdPlacement> result = new ArrayList<>(placements.length);
    	    for (String placement :placements) {
                JSONObject platforms = DGAdConfig.getInstance().getPlatforms(placement);
                // Placements whose platform config is null or empty are skipped.
                if (platforms != null && platforms.length() != 0) {
                    DGAdPlacement _placement = null;
                    DGAdType adtype = DGAdConfig.getAdType(placement);
                    // Banner, Hbanner and Bbanner all share DGAdBannerPlacement. An unknown type
                    // is logged and dropped.
                    if (DGAdType.Banner == adtype) {
                        _placement = new DGAdBannerPlacement(placement);
                    } else if  (DGAdType.Hbanner == adtype) {
                        _placement = new DGAdBannerPlacement(placement);
                    } else if  (DGAdType.Bbanner == adtype) {
                        _placement = new DGAdBannerPlacement(placement);
                    } else if (DGAdType.Interstitial == adtype) {
                        _placement = new DGAdInterstitialPlacement(placement);
                    } else if (DGAdType.RewardedVideo == adtype) {
                        _placement = new DGAdRewardedVideoPlacement(placement);
                    } else if (DGAdType.Native == adtype) {
                        _placement = new DGAdNativePlacement(placement);
                    } else {
                        DGAdLog.e("unknown ad type=%s", adtype);
                    }

                    if (_placement != null) {
                        _placement.setListener(this);
                        result.add(_placement);
                    }
                }
    	    }

            // Only the placements actually created go into the array, so it can be shorter than
            // the configured list.
            mPlacements = result.toArray(new DGAdPlacement[result.size()]);

            for (DGAdPlacement placement : mPlacements) {
                String p = placement.getPlacement();
                String token = mTokens.get(p);
                // The token is set even when none was stored, passing null.
                placement.getTokens().set(token);

                Boolean enabled = mEnableds.get(p);
                // Only an explicit false disables the cache.
                if (enabled == null || enabled) {
                    placement.enableCache(true);
                    if (mSaturations.containsKey(p)) {
                        Long saturation = mSaturations.get(p);
                        if (saturation != null) {
                            placement.overridePlacementSaturation(saturation);
                        }
                    }
                } else {
                    placement.enableCache(false);
                }

                // Bbanner is not replayed, since it needs a frame from showBbanner.
                if (DGAdType.Banner == placement.getAdtype() || DGAdType.Hbanner == placement.getAdtype()) {
                    BannerPos pos = mVisibles.get(p);
                    if (pos != null) {
                        showBanner(p, pos.top, false, pos.anchor);
                    }
                }
            }

            // The no-ad rule goes last, so the replay above cannot enable those placements again.
            if (mNoAd) {
                setNoAdDefault();
            }
    	}

        // Called after placements are built and settings replayed, so the app can use them from
        // this callback.
        if (mListener != null) {
    	    mListener.onAdMediationDidLaunch();
        }
    }

    @Override
    public void onCacheDidRemove(DGAdCacheDataBase db, DGAdAdapter adapter) {}

    /**
     * Only rewarded video inserts matter here. A low-grade Adsense insert invalidates low-grade
     * Adsense entries when a cache from another platform exists. Any insert that is not low grade
     * invalidates them without that check. Other ad types leave the database unchanged.
     */
    @Override
    public void onCacheDidInsert(DGAdCacheDataBase db, DGAdAdapter adapter) {
        if(adapter.getAdType() == DGAdType.RewardedVideo &&
                adapter.getGrade() == DGAdCacheGroupGrade.Low && adapter.getPlatform() == DGAdPlatform.Adsense) {
            if (db.hasCacheByExcluding(adapter.getAdType(), DGAdPlatform.Adsense) == true) {
                db.invalidate(adapter.getAdType(), DGAdPlatform.Adsense, DGAdCacheGroupGrade.Low.getValue());
            }
        } else if(adapter.getAdType() == DGAdType.RewardedVideo &&
                adapter.getGrade() != DGAdCacheGroupGrade.Low) {
            db.invalidate(adapter.getAdType(), DGAdPlatform.Adsense, DGAdCacheGroupGrade.Low.getValue());
        }
    }

    // DGAdPlacement.DGAdPlacementListener

    @Override
    public boolean hasRequest(DGAdPlacement placement, String platform) {
        for (DGAdPlacement item : mPlacements) {
            if (item == placement) continue;
            if (item.hasRequest(platform)) {
                return true;
            }
        }
        return  false;
    }

    @Override
    public boolean hasRequestAd(DGAdPlacement placement, DGAdType adType, DGAdPlatform platform) {
        for (DGAdPlacement item : mPlacements) {
            if (item == placement) continue;
            if (item.hasRequest(adType, platform)) {
                return true;
            }
        }
        return  false;
    }

    /**
     * The forwarding callbacks from here on each log the placement name and, where present, the
     * platform string. They pass their arguments to the app listener unchanged, including the
     * opaque object.
     */
    @Override
    public void onPlacementRequest(DGAdPlacement placement)
    {
        DGAdLog.v("onPlacementRequest:%s", placement.getPlacement());
        if (mListener != null) {
            mListener.onPlacementRequest(placement);
        }
    }

    @Override
    public void onPlacementClick(DGAdPlacement placement, String platform, Object object) {
        DGAdLog.v("onPlacementClick:%s:%s", placement.getPlacement(), platform);
        if (mListener != null) {
            mListener.onPlacementClick(placement, platform, object);
        }
    }

    @Override
    public void onPlacementSDKRequest(DGAdPlacement placement, String platform) {
        DGAdLog.v("onPlacementSDKRequest:%s:%s", placement.getPlacement(), platform);
        if (mListener != null) {
            mListener.onPlacementSDKRequest(placement, platform);
        }
    }

    @Override
    public void onPlacementFilled(DGAdPlacement placement, String platform) {
        DGAdLog.v("onPlacementFilled:%s:%s", placement.getPlacement(), platform);
        if (mListener != null) {
            mListener.onPlacementFilled(placement, platform);
        }
    }

    @Override
    public void onPlacementWillImpression(DGAdPlacement placement, String platform, Object object) {
        DGAdLog.v("onPlacementWillImpression:%s:%s", placement.getPlacement(), platform);
        if (mListener != null) {
            mListener.onPlacementWillImpression(placement, platform, object);
        }
    }

    @Override
    public void onPlacementImpression(DGAdPlacement placement, String platform, Object object) {
        DGAdLog.v("onPlacementImpression:%s:%s", placement.getPlacement(), platform);
        if (mListener != null) {
            mListener.onPlacementImpression(placement, platform, object);
        }
    }

    @Override
    public void onInterstitialDismissed(DGAdPlacement placement, String platform) {
        DGAdLog.v("onInterstitialDismissed:%s:%s", placement.getPlacement(), platform);
        if (mListener != null) {
            mListener.onInterstitialDismissed(placement, platform);
        }
    }

    /**
     * The three rewarded video callbacks are forwarded separately, so the app can tell a completed
     * play from a failed one and from the ad closing.
     */
    @Override
    public void onRewardedVideoPlayCompleted(DGAdPlacement placement, String platform) {
        DGAdLog.v("onRewardedVideoPlayCompleted:%s:%s", placement.getPlacement(), platform);
        if (mListener != null) {
            mListener.onRewardedVideoPlayCompleted(placement, platform);
        }
    }

    @Override
    public void onRewardedVideoDidFailToPlay(DGAdPlacement placement, String platform) {
        DGAdLog.v("onRewardedVideoDidFailToPlay:%s:%s", placement.getPlacement(), platform);
        if (mListener != null) {
            mListener.onRewardedVideoDidFailToPlay(placement, platform);
        }
    }

    @Override
    public void onRewardedVideoDidDisappear(DGAdPlacement placement, String platform) {
        DGAdLog.v("onRewardedVideoDidDisappear:%s:%s", placement.getPlacement(), platform);
        if (mListener != null) {
            mListener.onRewardedVideoDidDisappear(placement, platform);
        }
    }

    // DGAdEventListener
    @Override
    public boolean onAdDidLoadEvent(DGAdEvent event) {
        for (DGAdPlacement placement : mPlacements) {
            if (placement.getAdtype() == event.getAdType() && placement.onAdDidLoadEvent(event) != null) {
                return  true;
            }
        }

        return false;
    }

    /**
     * Pending banner position saved by showBanner before launch and replayed in launchEcpm.
     */
    static class BannerPos {
        public boolean top;
        public DGAdAnchor anchor;
        public BannerPos(boolean _top, DGAdAnchor _anchor) {
            top = _top;
            anchor = _anchor;
        }
    }
}
