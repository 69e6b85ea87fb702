/*
 * Robolectric tests of the native bridge's reminder and loading-dialog calls; setUp builds a live
 * activity and hands it to Utils before any DDJni call. The first test schedules a reminder,
 * switches notifications on, fires the alarm by hand and checks the posted notification's channel,
 * title, text and target activity, then schedules again and cancels by id. The second test shows a
 * progress dialog and hides it from a worker thread, checking that the hide only takes effect once
 * the main looper runs.
 */
package com.dralerix.diguo.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DDJniTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.setActivity(activity);
    }

    @Test
    public void theReminderOpensTheGameUnderTheAppsNameAndIsCancelledById() {
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);

        // 72 * 3600 is 259200; the alarm is fired by hand below, so the test never waits on that
        // delay.
        DDJni.setOpenAppNotification("", "Game is Ready!", 72 * 3600);
        // Switched on before the alarm fires, so the firing is expected to post a notification.
        SHNotification.switchNotification(true);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling the main looper runs any work the alarm's firing posted there before the
        // notification is read.
        ShadowLooper.idleMainLooper();
        // The reminder is read back under id 2, the same id later passed to
        // cancelLocalNotification.
        Notification notification = shadowOf(notifications).getNotification(2);
        assertEquals("fcm_default_channel", notification.getChannelId());
        assertEquals("Match Game", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Game is Ready!", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("com.ixnotia.android.colorio.UnityPlayerNativeActivity",
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Scheduled again so the cancel below has both a pending alarm and the notification posted
        // earlier to remove.
        DDJni.setOpenAppNotification("", "Game is Ready!", 72 * 3600);
        DDJni.cancelLocalNotification(2);
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void theLoadingIndicatorClosesOnTheUiThread() throws Exception {
        DDJni.showProgress("Please wait");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // hideLoadingIndicator runs on a new thread, and join waits for that thread to end before
        // the dialog is checked.
        Thread thread = new Thread(DDJni::hideLoadingIndicator);
        thread.start();
        thread.join();
        // The dialog is still showing after the worker thread has ended; the hide runs only when
        // the main looper is idled.
        assertTrue(dialog.isShowing());
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }
}
