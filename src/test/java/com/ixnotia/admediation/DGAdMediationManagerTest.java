/*
 * Checks how DGAdMediationManager launches under Robolectric. Each test first resets three
 * singletons by reflection and points both config downloads at a port that refuses. It then
 * records every listener call as a string, calls onCreate and polls until the launch callback
 * arrives. Settings made before launch (tokens, a disabled placement, banner shows and hides) are
 * checked to take effect on the placements built afterwards. The cache strategy taken from the
 * device list decides which placements get a cache manager.
 */
package com.ixnotia.admediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixnotia.admediation.common.DGAdNetwork;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.extent.DGS3Devices;
import com.ixnotia.admediation.placement.DGAdBannerPlacement;
import com.ixnotia.admediation.type.DGAdCacheStrategy;
import com.ixnotia.admediation.type.DGAdType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DGAdMediationManagerTest {
    private Activity activity;
    private DGAdMediationManager manager;
    /**
     * Listener calls in arrival order, each as the method name plus, when there are arguments, a
     * space and the first argument's placement name, e.g. "onPlacementRequest banner_0".
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DGAdUtils.setHandler(new Handler(Looper.getMainLooper()));
        // Created before the singletons are cleared; the network singleton is not among the
        // classes reset below.
        DGAdNetwork.getInstance(activity);
        // refused at once on this machine, so both downloads fail without leaving it
        DGAdConfig.setURL("http://localhost:1/ecpm.json");
        DGS3Devices.setURL("http://localhost:1/devices.json");
        // Nulls the static mInstance of each class so the next getInstance builds a new one.
        // Without this, a manager launched by an earlier test would still hold its placements,
        // listener and config.
        for (Class<?> c : new Class<?>[]{DGAdMediationManager.class, DGAdConfig.class, DGS3Devices.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        manager = DGAdMediationManager.getInstance();
        // Every listener method lands in this one handler. The cast of args[0] assumes that each
        // listener method taking arguments takes a DGAdPlacement first.
        manager.setListener((DGAdMediationManager.DGAdMediationManagerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{DGAdMediationManager.DGAdMediationManagerListener.class},
                (proxy, method, args) -> events.add(method.getName()
                        + (args != null ? " " + ((DGAdPlacement) args[0]).getPlacement() : ""))));
    }

    private void launch() throws InterruptedException {
        manager.onCreate(activity, null);
        // Polls up to 200 times, 50 ms apart (about 10 s of real time). Each round runs the main
        // looper, so work posted to the main handler from the download threads can run and deliver
        // the launch callback.
        for (int i = 0; i < 200 && !events.contains("onAdMediationDidLaunch"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("no launch", events.contains("onAdMediationDidLaunch"));
    }

    @Test
    public void launchBuildsThePlacementsAndReplaysWhatWasSetBefore() throws Exception {
        // These calls come before launch, when no placement exists yet; the assertions below
        // expect each one to be kept and applied to the placements built at launch.
        manager.setToken("rewardedvideo_0", "token-1");
        manager.enablePlacement("fullscreen_0", false);
        manager.showBanner("banner_0", true, false);
        manager.showBanner("hbanner_0", true, false);
        // Hidden right after being asked to show, so the test expects no request for hbanner_0
        // while banner_0, shown the same way, is requested.
        manager.hidePlacement("hbanner_0");
        launch();

        // the bundled device list names no device: a low device, the Min strategy
        assertEquals(DGAdCacheStrategy.Min, DGAdConfig.getInstance().getStrategy());
        // bbanner_0 is built from the bundled config with its own ad type, separate from the other
        // banners.
        assertEquals(DGAdType.Bbanner, manager.getPlacement("bbanner_0").getAdtype());
        assertEquals("token-1", manager.getToken("rewardedvideo_0"));
        // fullscreen_0 was disabled before launch, so it gets no cache manager, while
        // rewardedvideo_0 under the same Min strategy does.
        assertNull(manager.getPlacement("fullscreen_0").getCacheMgr());
        assertNotNull(manager.getPlacement("rewardedvideo_0").getCacheMgr());

        assertTrue(events.contains("onPlacementRequest banner_0"));
        assertFalse(events.contains("onPlacementRequest hbanner_0"));
        DGAdBannerPlacement banner = (DGAdBannerPlacement) manager.getPlacement("banner_0");
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getBannerView().getLayoutParams();
        // The true passed to showBanner is expected to align the banner to the parent top;
        // RelativeLayout stores a set rule as a nonzero entry in getRules.
        assertNotEquals(0, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        manager.hidePlacement("banner_0");
        // Hiding leaves the view in place as INVISIBLE rather than GONE or detached.
        assertEquals(View.INVISIBLE, banner.getBannerView().getVisibility());
    }

    @Test
    public void noAdDefaultHoldsAfterLaunch() throws Exception {
        // a stored device list under whose high_os this device counts as high: the Max strategy
        String name = "621938be7737575b8cd13c3a12cbd859";
        // Writes the device list as if it had already been downloaded. The same string serves as
        // the preference file name and as the key. commit writes synchronously, so the launch that
        // follows reads it.
        activity.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(name, "{\"high_os\":\"1\"}").commit();
        // Called before launch; under the Max strategy this leaves the three banner-type
        // placements without a cache manager while fullscreen and rewarded video keep theirs.
        manager.setNoAdDefault();
        launch();

        assertEquals(DGAdCacheStrategy.Max, DGAdConfig.getInstance().getStrategy());
        assertNull(manager.getPlacement("banner_0").getCacheMgr());
        assertNull(manager.getPlacement("hbanner_0").getCacheMgr());
        assertNull(manager.getPlacement("bbanner_0").getCacheMgr());
        assertNotNull(manager.getPlacement("fullscreen_0").getCacheMgr());
        assertNotNull(manager.getPlacement("rewardedvideo_0").getCacheMgr());
    }
}
