/*
 * Exercises the bundled ad-network adapters and custom events with both remote configs
 * unreachable, so the config shipped in the app assets is used. setUp nulls the mediation
 * singletons and the adapter's static in-use and frozen tables. recorder turns any listener
 * interface into a proxy that logs each call as one line. Tests load ads through the full manager,
 * through bare adapters or through single custom events, advance the main looper's clock in
 * one-second steps, and assert on the recorded lines: fills and shows for every network,
 * configuration errors, freeze times after failures, and answers to loads that were replaced.
 */
package com.ixnotia.admediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ixnotia.admediation.adapter.DGAdBannerAdapter;
import com.ixnotia.admediation.adapter.DGAdInterstitialAdapter;
import com.ixnotia.admediation.adapter.DGAdRewardedVideoAdapter;
import com.ixnotia.admediation.common.DGAdNetwork;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdBannerCustomEvent;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.extent.DGS3Devices;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class NetworkAdaptersTest {
    private Activity activity;
    /**
     * Shared by every recorder proxy of a test, so lines from different listeners interleave in
     * the order the calls are made.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set here because shippedConfig reads the assets through DGAdUtils.getContext.
        DGAdUtils.setContext(activity);
        DGAdUtils.setHandler(new Handler(Looper.getMainLooper()));
        DGAdNetwork.getInstance(activity);
        // refused at once on this machine, so both downloads fail without leaving it
        DGAdConfig.setURL("http://localhost:1/ecpm.json");
        DGS3Devices.setURL("http://localhost:1/devices.json");
        // a fresh mediation: no placement, cache or request left from an earlier test, no ad in use or frozen
        for (Class<?> c : new Class<?>[]{DGAdMediationManager.class, DGAdConfig.class, DGS3Devices.class,
                DGAdCacheDataBase.class, DGAdRequestMgr.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The adapter's static tables of SDK ids in use and of frozen times and counts; nulled so
        // no unit stays marked or frozen from an earlier test.
        for (String name : new String[]{"sInUseSdkIds", "sFrozenSdkMs", "sFrozenSdkNums"}) {
            Field f = DGAdAdapter.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Records every call as "method arg0 arg1 ..." (placements and adapters by their name). */
    private Object recorder(Class<?>... interfaces) {
        return Proxy.newProxyInstance(getClass().getClassLoader(), interfaces, (proxy, method, args) -> {
            StringBuilder line = new StringBuilder(method.getName());
            // A call without arguments passes args as null; it is then logged as the bare method
            // name.
            for (Object arg : args != null ? args : new Object[0]) {
                // Placements are logged by placement name and adapters by platform id; anything
                // else is logged through string concatenation, so a null argument shows as the
                // text null.
                line.append(' ').append(arg instanceof DGAdPlacement ? ((DGAdPlacement) arg).getPlacement()
                        : arg instanceof DGAdAdapter ? ((DGAdAdapter) arg).getPlatformId() : arg);
            }
            events.add(line.toString());
            // Every method returns null, which suits the void listener methods recorded here; a
            // method with a primitive return type would fail on unboxing.
            return null;
        });
    }

    /** Runs the main looper through the given seconds of clock, giving DGIronSource's threads a moment each second. */
    private static void run(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            // The real sleep lets background threads progress, since idleFor only moves
            // Robolectric's clock and runs main-looper messages due by then.
            Thread.sleep(5);
            // Moves the paused looper's clock on by one second and runs everything now due, so for
            // example a 30 s timer fires during run(30).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private Iterable<String> platformIds(String placement) {
        List<String> ids = new ArrayList<>();
        // The placement's platforms object; its keys are the platform ids, in the iteration order
        // of the underlying JSON object.
        Iterator<String> keys = DGAdConfig.getInstance().getPlatforms(placement).keys();
        while (keys.hasNext()) {
            ids.add(keys.next());
        }
        return ids;
    }

    @Test
    public void everyBundledNetworkFillsAndShowsItsAdTypes() throws Exception {
        DGAdMediationManager manager = DGAdMediationManager.getInstance();
        manager.setListener((DGAdMediationManager.DGAdMediationManagerListener)
                recorder(DGAdMediationManager.DGAdMediationManagerListener.class));
        manager.onCreate(activity, null);
        // Waits up to about 10 s of real time for the launch callback, running the main looper
        // every 50 ms.
        for (int i = 0; i < 200 && !events.contains("onAdMediationDidLaunch"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        List<String> placements = Arrays.asList(DGAdConfig.getInstance().getPlacements());
        // every platform of a placement is cached, not only the best one
        for (String placement : placements) {
            manager.overridePlacementSaturation(placement, 10);
        }
        // Two minutes of clock for every placement's platforms to load before the fills are
        // checked.
        run(120);
        for (String placement : placements) {
            for (String platform : platformIds(placement)) {
                // Expected as placement name then platform id, which is how the recorder prints a
                // placement and an adapter argument.
                assertTrue(placement + " " + platform, events.contains("onPlacementFilled " + placement + " " + platform));
            }
        }

        for (String placement : placements) {
            DGAdType type = DGAdConfig.getAdType(placement);
            if (type == DGAdType.Banner || type == DGAdType.Hbanner) {
                // the best banner shows first; the one shown is not cached again, so the refresh shows the next
                manager.showBanner(placement, false, false);
                // The impression check below expects one impression per banner platform, so these
                // 35 s must let the refresh rotate through them.
                run(35);
            }
            for (String platform : platformIds(placement)) {
                if (type == DGAdType.Interstitial || type == DGAdType.RewardedVideo) {
                    // Shows that one platform by its enum value, so each cached interstitial or
                    // rewarded ad is shown in turn, not only the best one.
                    manager.showPlacementByPlatforms(placement, DGAdConfig.getAdPlatform(platform).getValue());
                    // Runs what the show posted to the main looper before its callbacks are
                    // checked.
                    ShadowLooper.idleMainLooper();
                }
                String ad = placement + " " + platform;
                // a native ad is shown by DGAdNativeHelper, not here
                if (type != DGAdType.Bbanner && type != DGAdType.Native) {
                    // The trailing null is onPlacementImpression's last argument as the recorder
                    // prints it.
                    assertTrue(ad, events.contains("onPlacementImpression " + ad + " null"));
                }
                if (type == DGAdType.Interstitial) {
                    assertTrue(ad, events.contains("onInterstitialDismissed " + ad));
                } else if (type == DGAdType.RewardedVideo) {
                    int completed = events.indexOf("onRewardedVideoPlayCompleted " + ad);
                    // Completion must come before disappearance. indexOf gives -1 when no
                    // disappearance was recorded, and completed < -1 is then false, so that case
                    // fails too.
                    assertTrue(ad, completed >= 0 && completed < events.indexOf("onRewardedVideoDidDisappear " + ad));
                }
            }
        }
    }

    private static JSONObject shippedConfig() throws Exception {
        try (InputStream in = DGAdUtils.getContext().getAssets().open("ecpm.json")) {
            // The \A delimiter matches only at the start of input, so next returns the whole asset
            // as one token.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    private void load(String platformId, Map<String, Object> info, DGAdType type) {
        // One proxy implements all three adapter listener interfaces, so it fits whichever adapter
        // gets built.
        Object listener = recorder(DGAdBannerAdapter.DGAdBannerAdapterListener.class,
                DGAdInterstitialAdapter.DGAdInterstitialAdapterLisener.class,
                DGAdRewardedVideoAdapter.DGAdRewardedVideoAdapterListener.class);
        // Interstitial and rewarded video get their own adapters; every other type, banners
        // included, goes to the banner adapter.
        DGAdAdapter adapter = type == DGAdType.Interstitial
                ? new DGAdInterstitialAdapter(platformId, info, type, (DGAdInterstitialAdapter.DGAdInterstitialAdapterLisener) listener)
                : type == DGAdType.RewardedVideo
                ? new DGAdRewardedVideoAdapter(platformId, info, type, (DGAdRewardedVideoAdapter.DGAdRewardedVideoAdapterListener) listener)
                : new DGAdBannerAdapter(platformId, info, type, (DGAdBannerAdapter.DGAdBannerAdapterListener) listener);
        adapter.loadAd();
        // Runs whatever the load posted, so a failure reported through the main looper is recorded
        // before the caller checks it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aPlatformEntryWithoutItsIdIsAConfigurationError() throws Exception {
        JSONObject config = shippedConfig();
        // The config is loaded from the same asset as a string, so its placements and platforms
        // match the JSON read here.
        DGAdConfig.getInstance().setJsonData(config.toString());
        for (String placement : DGAdConfig.getInstance().getPlacements()) {
            for (String platformId : platformIds(placement)) {
                Map<String, Object> info = DGAdUtils.jsonToMap(config.getJSONObject(placement).getJSONObject("platforms").getJSONObject(platformId));
                // Removes the one key that holds this platform's SDK unit id, named by
                // getSdkPlacmentKey for the platform's enum.
                info.remove(DGAdConfig.getSdkPlacmentKey(DGAdConfig.getAdPlatform(platformId)));
                // Cleared for each platform, so every load's report is checked on its own.
                events.clear();
                load(platformId, info, DGAdConfig.getAdType(placement));
                // Exactly one callback per load, and it must be the configuration error for this
                // platform.
                assertEquals(placement + " " + platformId, 1, events.size());
                assertTrue(placement + " " + platformId + " " + events, events.get(0).endsWith(platformId + " ADAPTER_CONFIGURATION_ERROR"));
            }
        }
    }

    @Test
    public void tapjoyAndIronSourceFreezeAfterRepeatedFailures() throws Exception {
        // Allows two failed requests per unit before a 60 s freeze, for both Tapjoy and
        // ironSource.
        DGAdConfig.getInstance().setJsonData("{\"options\":{\"tj_request_num\":2,\"tj_retry_time\":60,"
                + "\"is_request_num\":2,\"is_retry_time\":60}}");
        // Tapjoy has no content for a placement without a name: no fill, which Tapjoy counts
        Map<String, Object> tapjoy = DGAdUtils.jsonToMap(new JSONObject("{\"platform_placement_id\":\"\"}"));
        // an ironSource entry without its app key: every failure but NO_CONNECTION counts
        Map<String, Object> ironSource = DGAdUtils.jsonToMap(new JSONObject("{\"platform_instantid\":\"7\"}"));
        ironSource.put("instanceIds", new ArrayList<>(Arrays.asList("7")));

        load("tapjoy_0", tapjoy, DGAdType.Interstitial);
        load("ironsource2_0", ironSource, DGAdType.Interstitial);
        // One failure each stays under the limit of two, so neither unit is frozen yet. Each is
        // looked up by the unit id its entry names.
        assertEquals(0, DGAdAdapter.getSdkFrozenMs(""));
        assertEquals(0, DGAdAdapter.getSdkFrozenMs("7"));

        // The second failure, now as rewarded video, counts against the same unit as the first, so
        // the failure count is shared across ad types.
        load("tapjoy_0", tapjoy, DGAdType.RewardedVideo);
        load("ironsource2_0", ironSource, DGAdType.RewardedVideo);
        assertEquals(Arrays.asList("onInterstitialFailed tapjoy_0 NO_FILL",
                "onInterstitialFailed ironsource2_0 ADAPTER_CONFIGURATION_ERROR",
                "onRewardedVideoLoadFailure tapjoy_0 NO_FILL",
                "onRewardedVideoLoadFailure ironsource2_0 ADAPTER_CONFIGURATION_ERROR"), events);
        // Frozen for close to the 60 s retry time; the 50000 ms bound leaves room for real time
        // passing during the test.
        assertTrue(DGAdAdapter.getSdkFrozenMs("") > 50000);
        assertTrue(DGAdAdapter.getSdkFrozenMs("7") > 50000);
    }

    @Test
    public void aFailureFreezesItsUnitByItsNetworksRule() throws Exception {
        // A single failure freezes an ironSource unit, so the zero left after NO_CONNECTION below
        // shows that this error is not counted.
        DGAdConfig.getInstance().setJsonData("{\"options\":{\"is_request_num\":1,\"is_retry_time\":60}}");
        // Built without loading; failures are reported straight through the static handler below.
        DGAdAdapter facebook = new DGAdInterstitialAdapter("facebook_0",
                DGAdUtils.jsonToMap(new JSONObject("{\"platform_placement_id\":\"fb-unit\"}")), DGAdType.Interstitial,
                (DGAdInterstitialAdapter.DGAdInterstitialAdapterLisener) recorder(DGAdInterstitialAdapter.DGAdInterstitialAdapterLisener.class));
        DGAdAdapter ironSource = new DGAdInterstitialAdapter("ironsource2_0",
                DGAdUtils.jsonToMap(new JSONObject("{\"platform_instantid\":\"7\"}")), DGAdType.Interstitial,
                (DGAdInterstitialAdapter.DGAdInterstitialAdapterLisener) recorder(DGAdInterstitialAdapter.DGAdInterstitialAdapterLisener.class));

        // a lost connection freezes neither Facebook nor ironSource
        DGAdAdapter.onAdapterDidFailWithError(facebook, DGAdErrorCode.NO_CONNECTION);
        DGAdAdapter.onAdapterDidFailWithError(ironSource, DGAdErrorCode.NO_CONNECTION);
        assertEquals(0, DGAdAdapter.getSdkFrozenMs("fb-unit"));
        assertEquals(0, DGAdAdapter.getSdkFrozenMs("7"));
        // Facebook: 30 seconds after no fill, 10 minutes after loading too often
        DGAdAdapter.onAdapterDidFailWithError(facebook, DGAdErrorCode.NO_FILL);
        long frozen = DGAdAdapter.getSdkFrozenMs("fb-unit");
        // At most 30000 ms, shrinking a little as real time passes, hence the one-second window.
        assertTrue(String.valueOf(frozen), frozen > 29000 && frozen <= 30000);
        // A later failure replaces the earlier freeze: about 600000 ms are left, not 30000 plus
        // 600000.
        DGAdAdapter.onAdapterDidFailWithError(facebook, DGAdErrorCode.LOAD_TOO_FREQUENTLY_ERROR);
        frozen = DGAdAdapter.getSdkFrozenMs("fb-unit");
        assertTrue(String.valueOf(frozen), frozen > 599000 && frozen <= 600000);
    }

    @Test
    public void aBannerLoadedAgainReportsOnlyItsNewView() throws Exception {
        Map<String, Object> extras = DGAdUtils.jsonToMap(new JSONObject(
                "{\"platform_id\":\"g-unit\",\"platform_placement_id\":\"fb-unit\",\"adWidth\":320,\"adHeight\":50}"));
        for (DGAdBannerCustomEvent banner : new DGAdBannerCustomEvent[]{new GooglePlayServicesBanner(), new FacebookBanner()}) {
            events.clear();
            DGAdBannerCustomEvent.DGAdBannerCustomEventListener listener = (DGAdBannerCustomEvent.DGAdBannerCustomEventListener)
                    recorder(DGAdBannerCustomEvent.DGAdBannerCustomEventListener.class);
            // a refresh: the second load replaces the first view before either has answered
            banner.loadBanner(activity, listener, extras);
            banner.loadBanner(activity, listener, extras);
            ShadowLooper.idleMainLooper();
            // Only one call is recorded per banner: the answer to the first load is dropped once
            // the second load has replaced its view.
            assertEquals(banner.getClass().getSimpleName(), 1, events.size());
        }
    }

    @Test
    public void vungleVideoAnswersAfterAnotherLoadOrItselfIsInvalidated() throws Exception {
        Map<String, Object> extras = DGAdUtils.jsonToMap(new JSONObject(
                "{\"platform_app_id\":\"app\",\"platform_placement_id\":\"vungle-unit\"}"));
        // Two instances for the same unit, each with its own recorder but sharing the events list.
        VungleRewardedVideo first = new VungleRewardedVideo();
        VungleRewardedVideo later = new VungleRewardedVideo();
        first.loadRewardedVideo(activity, (DGAdRewardedVideoCustomEvent.DGAdRewardedVideoCustomEventListener)
                recorder(DGAdRewardedVideoCustomEvent.DGAdRewardedVideoCustomEventListener.class), extras);
        later.loadRewardedVideo(activity, (DGAdRewardedVideoCustomEvent.DGAdRewardedVideoCustomEventListener)
                recorder(DGAdRewardedVideoCustomEvent.DGAdRewardedVideoCustomEventListener.class), extras);
        first.onInvalidate();
        ShadowLooper.idleMainLooper();
        // After the first instance is invalidated, a load success must still be recorded; the list
        // does not tell which instance it came from.
        assertTrue(events.toString(), events.contains("onRewardedVideoLoadSuccess"));

        // invalidated while playing: the rest of the show goes to the global listener
        events.clear();
        DGAdRewardedVideoCustomEvent.setGlobalAdListener((DGAdRewardedVideoCustomEvent.DGAdRewardedVideoCustomEventListener)
                recorder(DGAdRewardedVideoCustomEvent.DGAdRewardedVideoCustomEventListener.class));
        later.show();
        later.onInvalidate();
        ShadowLooper.idleMainLooper();
        // Reset so the global listener set here cannot reach a later test.
        DGAdRewardedVideoCustomEvent.setGlobalAdListener(null);
        // All three arrive after the list was cleared and after the global listener was set, in
        // the order start, complete, close.
        assertEquals(Arrays.asList("onRewardedVideoStarted", "onRewardedVideoCompleted", "onRewardedVideoClosed"), events);
    }
}
