package com.dralerix.diguo.template;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void aNotificationPayloadGivesANotificationOnTheChannel() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager notifications = service.getSystemService(NotificationManager.class);
        Bundle data = new Bundle();
        data.putString("level", "3");
        Bundle payload = new Bundle();
        payload.putString("gcm.n.title", "Bonus");
        payload.putString("gcm.n.body", "Your reward is waiting");

        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(0, shadowOf(notifications).size());
        service.onMessageReceived(new RemoteMessage(payload));

        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("fcm_default_channel", notification.getChannelId());
        assertEquals("Bonus", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your reward is waiting", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(android.app.NotificationManager.IMPORTANCE_HIGH,
                notifications.getNotificationChannel("fcm_default_channel").getImportance());
    }
}
