/*
 * Tests how DGAdConfig loads and reads the ad mediation config. setUp connects DGAdUtils to an
 * activity and a main-looper handler, creates the network helper and points the download at a port
 * that refuses connections. tearDown restores the default locale, which two tests change. load
 * starts an update and polls the looper until the callback hands back the same config. The tests
 * cover falling back from a failed download, version filtering of a download, parsing tolerance,
 * name-to-type mapping, and priorities and strategies by country.
 */
package com.ixnotia.admediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixnotia.admediation.common.DGAdNetwork;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DGAdConfigTest {
    private Activity activity;
    /**
     * Saved at construction, before any test calls Locale.setDefault, so tearDown can put the
     * original back.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DGAdUtils.setContext(activity);
        DGAdUtils.setHandler(new Handler(Looper.getMainLooper()));
        DGAdNetwork.getInstance(activity);
        // refused at once on this machine, so the download fails without leaving it
        DGAdConfig.setURL("http://localhost:1/ecpm.json");
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private static DGAdConfig load() throws InterruptedException {
        // A one-element array lets the lambda store the callback's argument, because a captured
        // local must be effectively final.
        final DGAdConfig[] loaded = new DGAdConfig[1];
        DGAdConfig config = new DGAdConfig();
        config.updateConfig(c -> loaded[0] = c);
        // the clock stands still, so only the failed download (not the 3 s check) can load it
        for (int i = 0; i < 200 && loaded[0] == null; i++) {
            // 200 rounds of 50 ms give the download about 10 s; each round idles the looper so
            // posted callbacks can run.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // assertSame checks that the callback handed back this very instance rather than another
        // config.
        assertSame("the config did not load", config, loaded[0]);
        return config;
    }

    @Test
    public void failedDownloadFallsBackToTheStoredCopyThenToTheAsset() throws Exception {
        // With no stored copy yet, the failed download leaves the six shipped placements, sorted
        // so the check does not depend on their order.
        String[] shipped = load().getPlacements();
        Arrays.sort(shipped);
        assertArrayEquals(new String[]{"banner_0", "bbanner_0", "fullscreen_0", "hbanner_0", "native_0", "rewardedvideo_0"}, shipped);

        // The preferences file and its key share this same name; a copy stored there is used on
        // the next failed download.
        String name = "a3f767c88d0e8bc7e22424b06ef55a9a";
        activity.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
                .putString(name, "{\"options\":{},\"fullscreen_7\":{\"platforms\":{}}}").commit();
        // Only fullscreen_7 is listed, so options does not count as a placement.
        assertArrayEquals(new String[]{"fullscreen_7"}, load().getPlacements());
    }

    @Test
    public void aDownloadIsFilteredForThisVersionAndStoredUnfiltered() throws Exception {
        String json = "{\"fullscreen_0\":{\"platforms\":{\"adsense_0\":{\"platform_id\":\"A\"}},"
                + "\"versions\":{\"adsense_0\":{\"version\":{\"lte\":\"1.0\"},\"platform_id\":\"OLD\"}}}}";
        // Port 0 lets the system choose a free port, which is read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ecpm.json", exchange -> {
            byte[] body = json.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            DGAdConfig.setURL("http://127.0.0.1:" + server.getAddress().getPort() + "/ecpm.json");
            // this app is 1.0: the entry for versions up to 1.0 is live
            assertEquals("OLD", load().getPlatforms("fullscreen_0").getJSONObject("adsense_0").getString("platform_id"));
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            server.stop(0);
        }
        // the next start, maybe a later version, filters the downloaded text again
        String name = "a3f767c88d0e8bc7e22424b06ef55a9a";
        // The stored text keeps the base platform_id A, not the OLD version entry that applied in
        // memory.
        String stored = activity.getSharedPreferences(name, Context.MODE_PRIVATE).getString(name, null);
        assertEquals("A", new JSONObject(stored).getJSONObject("fullscreen_0").getJSONObject("platforms")
                .getJSONObject("adsense_0").getString("platform_id"));
    }

    @Test
    public void aTopLevelValueThatIsNoObjectDoesNotStopTheLoad() {
        DGAdConfig config = new DGAdConfig();
        // The top-level revision is a number, yet setJsonData still answers true.
        assertTrue(config.setJsonData("{\"revision\":3,\"options\":{},\"fullscreen_0\":{\"platforms\":{}}}"));
    }

    @Test
    public void placementNamesGiveTypesAndPlatformIdsGivePlatforms() {
        // A type needs a known prefix in any letter case, then an underscore and a number: banner
        // has no number, and hbanner_top_2 has an extra word.
        assertEquals(DGAdType.Banner, DGAdConfig.getAdType("banner_0"));
        assertEquals(DGAdType.Hbanner, DGAdConfig.getAdType("hbanner_0"));
        assertEquals(DGAdType.Bbanner, DGAdConfig.getAdType("BBanner_3"));
        assertEquals(DGAdType.Interstitial, DGAdConfig.getAdType("fullscreen_0"));
        assertEquals(DGAdType.RewardedVideo, DGAdConfig.getAdType("rewardedvideo_0"));
        assertEquals(DGAdType.Native, DGAdConfig.getAdType("native_1"));
        assertEquals(DGAdType.Unknown, DGAdConfig.getAdType("banner"));
        assertEquals(DGAdType.Unknown, DGAdConfig.getAdType("hbanner_top_2"));

        // Platform ids follow the same name-and-number form, so a bare adsense maps to Unknown.
        assertEquals(DGAdPlatform.IronSource2, DGAdConfig.getAdPlatform("ironsource2_0"));
        assertEquals(DGAdPlatform.Adsense, DGAdConfig.getAdPlatform("adsense_1"));
        assertEquals(DGAdPlatform.Unknown, DGAdConfig.getAdPlatform("adsense"));
    }

    @Test
    public void countryListsAndStrategiesFallBackToAll() {
        DGAdConfig config = new DGAdConfig();
        assertTrue(config.setJsonData("{\"fullscreen_0\":{"
                + "\"platforms\":{\"adsense_0\":{\"platform_id\":\"a\"},\"vungle_0\":{\"platform_placement_id\":\"v\"}},"
                + "\"countries\":{\"us\":[{\"platform\":\"vungle_0\",\"ecpm\":2}],\"de\":[],"
                + "\"all\":[{\"platform\":\"adsense_0\",\"ecpm\":1},{\"platform\":\"vungle_0\",\"ecpm\":0.5}]},"
                + "\"strategies\":[{\"ad_ids\":{\"us\":[0],\"all\":[1]},\"saturation\":2,\"level\":1,\"loop_interval\":10},"
                + "{\"ad_ids\":{\"all\":[]}}]}}"));

        // In the US locale the us list is used: one entry with vungle_0 at priority 0, and the
        // strategy takes its us ad_ids [0].
        Locale.setDefault(Locale.US);
        JSONArray us = config.getPriorities("fullscreen_0");
        assertEquals(1, us.length());
        assertEquals(0, DGAdConfig.priorityOfPlatform(us, "vungle_0"));
        // Only one strategy comes back; the second, whose all list is empty, is dropped.
        DGAdStrategy[] strategies = config.getPlacementStrategies("fullscreen_0");
        assertEquals(1, strategies.length);
        assertArrayEquals(new int[]{0}, strategies[0].getGoupIndexs());
        assertEquals(2, strategies[0].getSaturation());
        // level 1 maps to the Hight grade.
        assertEquals(DGAdCacheGroupGrade.Hight, strategies[0].getGrade());
        // loop_interval 10 comes back as 10000, scaled by 1000.
        assertEquals(10000, strategies[0].getRoundInterval());

        // de has an empty list, so Germany falls back to all: two entries with vungle_0 second at
        // priority 1, and the strategy takes its all ids [1].
        Locale.setDefault(Locale.GERMANY);
        JSONArray all = config.getPriorities("fullscreen_0");
        assertEquals(2, all.length());
        assertEquals(1, DGAdConfig.priorityOfPlatform(all, "vungle_0"));
        assertArrayEquals(new int[]{1}, config.getPlacementStrategies("fullscreen_0")[0].getGoupIndexs());
    }
}
