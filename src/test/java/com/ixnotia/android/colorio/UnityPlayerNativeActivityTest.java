package com.ixnotia.android.colorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdCacheDataBase;
import com.ixnotia.admediation.DGAdConfig;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdRequestMgr;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.extent.DGS3Devices;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The jobs of the game's Android layer, each through the activity as Robolectric launches it and
 * the calls the game makes, read off the messages the game gets and what libfungame prints.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerNativeActivityTest {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;
    private ActivityController<UnityPlayerNativeActivity> controller;
    private UnityPlayerNativeActivity activity;

    @Before
    public void setUp() throws Exception {
        // A fresh mediation for each launch: the singletons and the ad layer of an earlier activity go.
        for (Class<?> c : new Class<?>[]{DGAdMediationManager.class, DGAdConfig.class, DGS3Devices.class,
                DGAdCacheDataBase.class, DGAdRequestMgr.class}) {
            setStatic(c, "mInstance", null);
        }
        setStatic(DGAdAdapter.class, "sInUseSdkIds", null);
        setStatic(DGAdUtils.class, "mAdParentLayout", null);
        // Refused at once on this machine, so the config and the device list come from the app.
        DGAdConfig.setURL("http://localhost:1/ecpm.json");
        DGS3Devices.setURL("http://localhost:1/devices.json");
        UnityPlayer.messages.clear();
        stdout = System.out;
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Launches the activity from the given intent and lets the ads load. */
    private void launch(Intent intent) throws InterruptedException {
        controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class, intent).setup();
        activity = controller.get();
        run(20);
    }

    /** Runs the main looper through the given seconds, giving background threads a moment each second. */
    private static void run(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsWithEveryStepJoinedAndStops() throws Exception {
        launch(null);

        ViewGroup content = activity.findViewById(android.R.id.content);
        UnityPlayer unityPlayer = (UnityPlayer) content.getChildAt(0);
        RelativeLayout bannerContainer = (RelativeLayout) ((ViewGroup) unityPlayer.getChildAt(0)).getChildAt(0);
        assertEquals(50 * activity.getResources().getDisplayMetrics().density, bannerContainer.getLayoutParams().height, 1);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, activity.getSystemService(NotificationManager.class)
                .getNotificationChannel("fcm_default_channel").getImportance());
        assertTrue(printed.toString().contains("libfungame: DiguoSta.uploadRemotePushToken("));
        assertTrue(printed.toString().contains("libfungame: DiguoGameShow.start()"));
        for (String placement : new String[]{"banner_0", "hbanner_0", "bbanner_0", "fullscreen_0", "rewardedvideo_0"}) {
            assertNotNull(placement, DGAdMediationManager.getInstance().getPlacement(placement));
        }
        // The first banner was asked for before the launch and shows once loaded.
        assertTrue(UnityPlayer.messages.toString(),
                UnityPlayer.messages.contains("adDidLoad {\"placement\":\"banner_0\",\"platform\":\"adsense_0\"}"));

        controller.pause().stop().destroy();
        assertTrue(printed.toString().contains("libfungame: DiguoGameShow.onPause()"));
    }
}
