/*
 * Drives UnityPlayerNativeActivity end to end. setUp nulls every mediation singleton and static ad
 * view, sends both remote configs to a refused port, clears the messages UnityPlayer records, and
 * captures standard output, where the native library prints its calls. launch builds the activity
 * from an intent and runs 20 s of clock. Each test then calls the activity or the static bridges
 * the game uses and compares the messages received since a mark, the printed lines, or view state.
 * Tests that need cross promotion set the fungame.feed property to a feed file, and tearDown
 * clears it.
 */
package com.ixnotia.android.colorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.Purchase;
import com.dralerix.diguo.template.DDIap;
import com.dralerix.diguo.template.MyFirebaseMessagingService;
import com.dralerix.diguo.template.UnityAdjust;
import com.dralerix.diguo.template.UnityFB;
import com.dralerix.diguo.template.UnityFirebase;
import com.dralerix.diguo.template.UnityIap;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdCacheDataBase;
import com.ixnotia.admediation.DGAdConfig;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdNativeHelper;
import com.ixnotia.admediation.DGAdRequestMgr;
import com.ixnotia.admediation.DGAdTracker;
import com.ixnotia.admediation.analytics.DGAdAnalytics;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.extent.DGS3Devices;
import com.ixnotia.admediation.placement.DGAdBannerPlacement;
import com.ixnotia.admediation.type.DGAdCacheStrategy;
import com.lanvavo.diguogameshow.FGBannerShower;
import com.lanvavo.diguogameshow.FGBannerView;
import com.lanvavo.diguogameshow.FGNativeAd;
import com.lanvavo.diguogameshow.FGNativeHelper;
import com.lanvavo.diguogameshow.R;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What the game's Android layer does, each through the activity as Robolectric launches it and
 * the calls the game makes, read off the messages the game gets and what libfungame prints.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerNativeActivityTest {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;
    /**
     * Kept so that tests can drive the lifecycle after launch: pause, stop, destroy, recreate and
     * new intents.
     */
    private ActivityController<UnityPlayerNativeActivity> controller;
    private UnityPlayerNativeActivity activity;

    @Before
    public void setUp() throws Exception {
        // A fresh mediation for each launch: the singletons and the ad layer of an earlier activity go.
        for (Class<?> c : new Class<?>[]{DGAdMediationManager.class, DGAdConfig.class, DGS3Devices.class,
                DGAdCacheDataBase.class, DGAdRequestMgr.class, DGAdTracker.class, DGAdAnalytics.class}) {
            // Without this, getInstance would hand back the previous test's objects together with
            // their placements, caches and counts.
            setStatic(c, "mInstance", null);
        }
        setStatic(DGAdAdapter.class, "sInUseSdkIds", null);
        // Static views left by an earlier activity; nulled so the next launch makes its own.
        setStatic(DGAdUtils.class, "mAdParentLayout", null);
        setStatic(DGAdNativeHelper.class, "mNativeAd", null);
        setStatic(FGNativeHelper.class, "mNativeAd", null);
        // Refused at once on this machine, so the config and the device list come from the app.
        DGAdConfig.setURL("http://localhost:1/ecpm.json");
        DGS3Devices.setURL("http://localhost:1/devices.json");
        // UnityPlayer's message list is static; it is cleared so that marks taken in this test
        // count only this test's messages.
        UnityPlayer.messages.clear();
        stdout = System.out;
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
        // Only some tests set the feed, so it is cleared for the others.
        System.clearProperty("fungame.feed");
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
        // 20 s of clock cover the launch and the first ad loads.
        run(20);
    }

    /** Runs the main looper through the given seconds, giving background threads a moment each second. */
    private static void run(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The real sleep after each second lets worker threads post their results before the
            // next step.
            Thread.sleep(10);
        }
        // A final idle runs whatever was posted during the last sleep, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsWithEveryStepJoinedAndStops() throws Exception {
        launch(null);

        ViewGroup content = activity.findViewById(android.R.id.content);
        UnityPlayer unityPlayer = (UnityPlayer) content.getChildAt(0);
        // The banner container is the first child of the player's first child. Its height must be
        // 50 dp in pixels, within 1 for rounding.
        RelativeLayout bannerContainer = (RelativeLayout) ((ViewGroup) unityPlayer.getChildAt(0)).getChildAt(0);
        assertEquals(50 * activity.getResources().getDisplayMetrics().density, bannerContainer.getLayoutParams().height, 1);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, activity.getSystemService(NotificationManager.class)
                .getNotificationChannel("fcm_default_channel").getImportance());
        // The library prints each call with a libfungame prefix; the push token reaches it during
        // launch.
        assertTrue(printed.toString().contains("libfungame: DiguoSta.uploadRemotePushToken("));
        assertTrue(printed.toString().contains("libfungame: DiguoGameShow.start()"));
        for (String placement : new String[]{"banner_0", "hbanner_0", "bbanner_0", "fullscreen_0", "rewardedvideo_0"}) {
            assertNotNull(placement, DGAdMediationManager.getInstance().getPlacement(placement));
        }
        // The first banner was asked for before the launch and shows once loaded.
        assertTrue(UnityPlayer.messages.toString(),
                UnityPlayer.messages.contains("adDidLoad {\"placement\":\"banner_0\",\"platform\":\"adsense_0\"}"));

        // Pause, stop and destroy run in the framework's order; the check below shows the pause is
        // forwarded to the game show library.
        controller.pause().stop().destroy();
        assertTrue(printed.toString().contains("libfungame: DiguoGameShow.onPause()"));
    }

    /** The messages the game got since the mark. */
    private static List<String> since(int mark) {
        // Called afresh after each run rather than keeping an old result, since the list grows as
        // messages arrive.
        return UnityPlayer.messages.subList(mark, UnityPlayer.messages.size());
    }

    @Test
    public void bannerShowsPausesAndResumes() throws Exception {
        launch(null);
        int mark = UnityPlayer.messages.size();

        // The last argument is the token; the expected message shows it carried into hbanner_0's
        // adDidLoad.
        activity.showBanner(30, false, false, 1, null, "level 3");
        run(1);
        assertEquals(Arrays.asList("adDidLoad {\"placement\":\"hbanner_0\",\"platform\":\"adsense_0\",\"token\":\"level 3\"}"),
                since(mark));

        View banner = ((DGAdBannerPlacement) DGAdMediationManager.getInstance().getPlacement("hbanner_0")).getBannerView();
        activity.pauseADBanner();
        // Pausing hides the view without removing it.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        mark = UnityPlayer.messages.size();
        run(60);
        // A whole minute paused brings no message, so the banner does not refresh while paused.
        assertEquals(since(mark).toString(), 0, since(mark).size());
        activity.resumeADBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Refreshing again.
        run(30);
        // 30 s after resuming, the first new message is a fresh hbanner_0 load.
        assertTrue(since(mark).get(0).startsWith("adDidLoad {\"placement\":\"hbanner_0\""));
    }

    @Test
    public void adsShowInTheRecreatedActivity() throws Exception {
        System.setProperty("fungame.feed", getClass().getResource("/promo/feed.tsv").getPath());
        launch(null);
        activity.showAD(false, true, 0);
        FGNativeHelper.showNativeAd(false, "", "t1");
        run(1);
        // recreate destroys this activity and builds a new one; the activity field must be read
        // again from the controller.
        controller.recreate();
        activity = controller.get();
        run(1);

        // The hbanner's view is first made now, in the ad layer of the new activity's window; the
        // promo banner and native ad shown before come again in it too.
        activity.showBanner(30, false, false, 1, null, "level 3");
        activity.showAD(false, true, 0);
        FGNativeHelper.showNativeAd(false, "", "t2");
        run(1);
        View decor = activity.getWindow().getDecorView();
        // Each getRootView being the new decor view shows the view is attached to the new
        // activity's window, not the old one.
        assertSame(decor, ((DGAdBannerPlacement) DGAdMediationManager.getInstance().getPlacement("hbanner_0")).getBannerView().getRootView());
        assertSame(decor, FGBannerView.getInstanceRef().getRootView());
        assertSame(decor, FGNativeHelper.getNativeAd().getAdLayout().getRootView());
    }

    @Test
    public void interstitialShowsAndDismissesWithItsRewardedForm() throws Exception {
        launch(null);
        int mark = UnityPlayer.messages.size();

        // With a null placement the default interstitial is used, which the dismissal message
        // names fullscreen_0.
        assertTrue(activity.isGameInterstitialAdReady(null));
        assertTrue(activity.showGameInterstitialAd(null, "level end"));
        run(1);
        // The shown message carries the token passed in; the dismissal names the placement
        // instead.
        assertEquals(Arrays.asList("onInterstitialShown level end", "onInterstitialDismissed fullscreen_0"), since(mark));
        // The delayed form waits that long after the last interstitial.
        assertFalse(activity.showGameInterstitialAd(null, "again", 60));
        run(60);
        // After 60 s of clock the same delay no longer blocks.
        assertTrue(activity.isGameInterstitialAdReady("fullscreen_0", 60));

        mark = UnityPlayer.messages.size();
        activity.setWillShowRewardInterstitial(true);
        // The rewarded form ends with videoDismiss 2, where a rewarded video ends with
        // videoDismiss 1.
        assertTrue(activity.showGameRewardedInterstitialAd());
        run(1);
        assertEquals("videoDismiss 2", since(mark).get(since(mark).size() - 1));
    }

    @Test
    public void rewardedVideoShowsWithItsTokenAndCompletes() throws Exception {
        launch(null);
        int mark = UnityPlayer.messages.size();

        // A token set before showing is carried into onRewardedVideoShown.
        activity.setRewardVideoToken("t1");
        assertTrue(activity.isRewardVideoReady());
        activity.showRewardVideo();
        run(1);
        assertEquals(Arrays.asList("onRewardedVideoShown t1", "videoDismiss 1"), since(mark));
    }

    @Test
    public void bbannerShowsWithItsTokenHidesAndResumes() throws Exception {
        launch(null);
        int mark = UnityPlayer.messages.size();

        assertTrue(activity.hasBbanner("bbanner_0"));
        // Rect takes left, top, right and bottom, so this is a 300 by 250 box with its corner at
        // (10, 400).
        activity.showBbanner("bbanner_0", "b1", new Rect(10, 400, 310, 650), false);
        run(1);
        assertEquals(Arrays.asList("onBbannerShown b1"), since(mark));
        View bbanner = ((DGAdBannerPlacement) DGAdMediationManager.getInstance().getPlacement("bbanner_0")).getBannerView();
        assertEquals(View.VISIBLE, bbanner.getVisibility());
        activity.hideBbanner("bbanner_0", false);
        assertEquals(View.INVISIBLE, bbanner.getVisibility());
        // Resuming takes a new token, and visibility comes back at once without a looper run.
        activity.resumeBbanner("bbanner_0", "b2");
        assertEquals(View.VISIBLE, bbanner.getVisibility());
    }

    @Test
    public void tapjoyOfferwallGivesItsCurrency() throws Exception {
        launch(null);
        // The offerwall is ready at launch; the empty argument shows as a trailing space.
        assertTrue(UnityPlayer.messages.contains("tapjoyContentIsReady "));
        int mark = UnityPlayer.messages.size();

        assertTrue(activity.hasTapjoyRewards());
        activity.showTapjoyRewards();
        run(1);
        // The next offerwall is asked for once this one is used up.
        assertEquals(Arrays.asList("addTapjoyCurrency 1", "tapjoyContentIsReady "), since(mark));
    }

    @Test
    public void crossPromotionGoesToTheEngineAndItsBannerReportsClicks() throws Exception {
        // The engine's feed: two promoted apps.
        System.setProperty("fungame.feed", getClass().getResource("/promo/feed.tsv").getPath());
        launch(null);

        activity.showAD(false, true, 0);
        run(1);
        FGBannerView banner = FGBannerView.getInstanceRef();
        assertTrue(FGBannerShower.isVisible());
        assertSame(FGBannerShower.getAdParentLayout(), banner.getParent());
        assertEquals("Other Game", ((TextView) banner.findViewById(R.id.title)).getText().toString());
        assertEquals("Play now", ((TextView) banner.findViewById(R.id.install)).getText().toString());
        // Expected as JSON text with its slashes escaped, as org.json writes them.
        String info = "{\"tag\":7,\"appPackage\":\"com.other.game\",\"storeURL\":\"market:\\/\\/details?id=com.other.game\"}";
        int mark = UnityPlayer.messages.size();
        // A click reports the item to the game and to the library.
        banner.performClick();
        assertEquals(Arrays.asList("adDidClick " + info), since(mark));
        assertTrue(printed.toString().contains("libfungame: FGBannerShower.onClick(com.other.game,"));

        mark = UnityPlayer.messages.size();
        assertTrue(activity.hasDiguoInterstitial());
        activity.setWillShowRewardInterstitial(true);
        activity.showDiguoInterstitial();
        run(1);
        // The engine's interstitial, shown in rewarded form, also ends with videoDismiss 2.
        assertEquals(Arrays.asList("interstitialDidShow " + info, "interstitialDidClose ", "videoDismiss 2"), since(mark));
    }

    @Test
    public void nativeAdShowsInItsRectCountsAClickAndHides() throws Exception {
        launch(null);

        assertTrue(DGAdNativeHelper.hasNativeAd());
        // The second value, 300, ends up as the layout's top margin, as checked below.
        DGAdNativeHelper.setNativeAdRect(40, 300, 560, 500, false);
        DGAdNativeHelper.showNativeAd(false, DGAdNativeHelper.nativeTheme, "t1");
        run(1);
        RelativeLayout layout = DGAdNativeHelper.getNativeAd().getAdLayout();
        assertTrue(layout.isShown());
        assertEquals(300, ((RelativeLayout.LayoutParams) layout.getLayoutParams()).topMargin);
        TextView title = layout.findViewById(com.ixnotia.admediation.base.R.id.native_title);
        assertEquals("adsense-native-0", title.getText().toString());

        layout.findViewById(com.ixnotia.admediation.base.R.id.native_cta).performClick();
        // Counts are read as JSON by placement and platform: one impression from the show and one
        // click from the call-to-action.
        JSONObject counts = DGAdAnalytics.getInstance().collectData(false)
                .getJSONObject("platforms").getJSONObject("native_0").getJSONObject("adsense_0");
        assertEquals(1, counts.getInt("impressions"));
        assertEquals(1, counts.getInt("clicks"));

        // With true the views are removed from the window, not only hidden, so the title is no
        // longer attached.
        DGAdNativeHelper.hideNativeAd(true);
        assertFalse(layout.isShown());
        assertFalse(title.isAttachedToWindow());
    }

    @Test
    public void nativePromoShowsTheEnginesItemAndClosesWithItsButton() throws Exception {
        System.setProperty("fungame.feed", getClass().getResource("/promo/feed.tsv").getPath());
        launch(null);

        assertTrue(FGNativeHelper.hasNative());
        FGNativeHelper.showNativeAd(false, "", "t2");
        run(1);
        FGNativeAd ad = FGNativeHelper.getNativeAd();
        RelativeLayout layout = ad.getAdLayout();
        assertTrue(layout.isShown());
        assertEquals("Other Game", ((TextView) layout.findViewById(R.id.native_title)).getText().toString());
        assertTrue(printed.toString().contains(
                "libfungame: DiguoGameShow.onNativePresented(7, com.other.game, market://details?id=com.other.game, t2)"));
        ((View) layout.findViewById(R.id.native_cta).getParent()).performClick();
        assertTrue(printed.toString().contains(
                "libfungame: DiguoGameShow.onNativeClicked(7, com.other.game, market://details?id=com.other.game, t2)"));

        // The close control is the layout's second child, and its first child takes the click.
        ViewGroup close = (ViewGroup) layout.getChildAt(1);
        close.getChildAt(0).performClick();
        // Closing detaches the layout, and the helper's native ad becomes a different object.
        assertNull(layout.getParent());
        assertNotSame(ad, FGNativeHelper.getNativeAd());
    }

    @Test
    public void backAsksBeforeQuitting() throws Exception {
        launch(null);
        int mark = UnityPlayer.messages.size();

        activity.onBackPressed();
        run(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining closes the dialog and sends the game no message.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, since(mark).size());

        activity.onBackPressed();
        run(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onAppQuit "), since(mark));
    }

    @Test
    public void purchaseFailsUnpaidAndAPaidOneTurnsAdsOff() throws Exception {
        launch(null);
        activity.showBbanner("bbanner_0", "b1", new Rect(10, 400, 310, 650), false);
        run(1);
        int mark = UnityPlayer.messages.size();

        // Nothing answers this request, so it fails and the failure names the product id.
        UnityIap.purchase("noads");
        run(1);
        assertEquals(Arrays.asList("productPurchaseFailed noads"), since(mark));

        // Google Play answering paid: only a test can make it so.
        String json = "{\"productId\":\"noads\",\"purchaseToken\":\"p1\"}";
        // The billing listener is called directly with response OK and one purchase built from the
        // JSON.
        DDIap.getInstance().onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(new Purchase(json, "")));
        run(1);
        assertTrue(since(mark).toString(), since(mark).contains("productPurchaseSucceeded " + json));
        // The Bbanner is dropped and, after the banners already cached, no banner loads any more.
        assertNull(DGAdMediationManager.getInstance().getPlacement("bbanner_0").getCurrentAdapter());
        // The first 120 s let banners that were already cached finish; the next 120 s must bring
        // no adDidLoad.
        run(120);
        mark = UnityPlayer.messages.size();
        run(120);
        assertFalse(since(mark).toString(), since(mark).toString().contains("adDidLoad"));
    }

    @Test
    public void facebookCallsGoThroughTheGameHandler() throws Exception {
        launch(null);
        int mark = UnityPlayer.messages.size();

        // Permissions are passed as a JSON array string.
        UnityFB.login("[\"public_profile\"]");
        run(1);
        UnityFB.graphRequest("me", "{}");
        run(1);
        // The login and graph answers come back as messages in the order they were requested.
        assertEquals(Arrays.asList("onFBLogin {\"userID\":\"100000000000001\",\"tokenString\":\"local-token-100000000000001\"}",
                "onFBGraphRequest {\"path\":\"me\",\"result\":{\"id\":\"100000000000001\",\"name\":\"Local User\"}}"),
                since(mark));
    }

    @Test
    public void dynamicLinkOnLaunchIsSentAndKept() throws Exception {
        // A view intent at launch carries the link, which the game receives with its slashes
        // escaped.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/invite?from=7")));

        assertTrue(UnityPlayer.messages.contains("onFirebaseDynamicLink {\"matchType\":2,\"url\":\"https:\\/\\/game.example\\/invite?from=7\"}"));
        assertTrue(UnityFirebase.getDynamicLinks().contains("invite?from=7"));
        // a link opened while the game runs
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/invite?from=8")));
        run(1);
        assertTrue(UnityFirebase.getDynamicLinks().contains("invite?from=8"));
        UnityFirebase.removeDynamicLink("https://game.example/invite?from=7");
        UnityFirebase.removeDynamicLink("https://game.example/invite?from=8");
        // Once both links are removed, the stored links are an empty JSON object.
        assertEquals("{}", UnityFirebase.getDynamicLinks());
    }

    @Test
    public void pushTokensReachTheStatisticsAndMessagesNotify() throws Exception {
        launch(null);
        // The messaging service is built on its own and uses the same printed output and
        // notification manager as the activity.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        service.onNewToken("new-token");
        Bundle extras = new Bundle();
        // RemoteMessage reads a notification's title and body from these gcm.n keys in its extras.
        extras.putString("gcm.n.title", "Hearts");
        extras.putString("gcm.n.body", "Your lives are full");
        service.onMessageReceived(new RemoteMessage(extras));

        assertTrue(printed.toString().contains("libfungame: DiguoSta.uploadRemotePushToken(new-token)"));
        // Push notifications are read at id 0 and the reminder at id 2.
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Hearts", shadowOf(notification).getContentTitle());
        assertEquals("Your lives are full", shadowOf(notification).getContentText());
    }

    @Test
    public void reminderIsScheduledOnStartAndShowsOnlyInTheBackground() throws Exception {
        launch(null);
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The reminder is set 72 hours ahead, checked to within a minute.
        assertEquals(System.currentTimeMillis() + 72 * 3600 * 1000L, alarm.getTriggerAtMs(), 60 * 1000);
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);

        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Fired while the activity is in the foreground, the alarm posts no notification.
        assertNull(shadowOf(notifications).getNotification(2));
        controller.pause();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Game is Ready!", shadowOf(shadowOf(notifications).getNotification(2)).getContentText());
    }

    @Test
    public void adjustEventsAreTracked() throws Exception {
        launch(null);

        UnityAdjust.adjustTrackEventRevenue("abc123", 0.99, "USD");
        run(1);
        // Adjust is created at launch with its token and environment, and the event line follows
        // the revenue call.
        assertTrue(printed.toString(), printed.toString().contains("Adjust: onCreate(adjust-app-token, production)\n"));
        assertTrue(printed.toString(), printed.toString().contains("Adjust: trackEvent(abc123, revenue 0.99 USD, {})\n"));
    }

    @Test
    public void statisticsDecideWhetherALoadedBannerCountsAsShown() throws Exception {
        launch(null);

        // Each loaded banner is reported to the statistics library as JSON.
        assertTrue(printed.toString().contains("libfungame: DiguoSta.onBannerLoaded({\"placement\":\"banner_0\""));
        // The library answers false, so no adDidShow goes with the banner's adDidLoad.
        assertFalse(UnityPlayer.messages.toString().contains("adDidShow"));
    }

    @Test
    public void mediationLaunchesFromTheAppsConfigAndTracksEcpm() throws Exception {
        launch(null);

        // devices.json names no device, so this one is low-end.
        assertEquals(DGAdCacheStrategy.Min, DGAdConfig.getInstance().getStrategy());
        // One more minute for an impression to be tracked with its eCPM.
        run(60);
        assertTrue(printed.toString(), printed.toString().contains("libfungame: DiguoUserTrack.traceAdEcpm(impressions, banner, banner_0, adsense, adsense_0, "));
    }

    @Test
    public void playServicesCheckLogsWhyTheyCantBeUsedWithoutADialog() throws Exception {
        launch(null);

        // This device has neither the Play Store nor Play services: the check logs it, and only an
        // update that is required would show a dialog.
        assertTrue(ShadowLog.getLogsForTag("DGAdMediation").stream()
                .anyMatch(log -> log.msg.equals("checkPlayServices: SERVICE_INVALID")));
        // No dialog of any kind was shown.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
