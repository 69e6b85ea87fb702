/*
 * Checks that the messaging service posts a notification only for a message that carries
 * notification title and body keys, on the named channel. A data-only message is handled first and
 * must post nothing.
 */
package com.dralerix.diguo.template;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
    public void onlyANotificationPayloadGivesANotificationOnTheChannel() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager notifications = service.getSystemService(NotificationManager.class);
        Bundle data = new Bundle();
        data.putString("level", "3");
        Bundle payload = new Bundle();
        // The gcm.n. keys make this bundle a notification payload, while the data bundle above
        // holds only a plain key.
        payload.putString("gcm.n.title", "Bonus");
        payload.putString("gcm.n.body", "Your reward is waiting");

        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(0, shadowOf(notifications).size());
        service.onMessageReceived(new RemoteMessage(payload));

        assertEquals("fcm_default_channel", shadowOf(notifications).getNotification(0).getChannelId());
    }
}
