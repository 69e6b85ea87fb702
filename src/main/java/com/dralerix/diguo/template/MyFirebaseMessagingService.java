package com.dralerix.diguo.template;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.bigcake.android.funmatch.R;
import com.lanvavo.diguogameshow.DiguoSta;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.android.Res;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;


/**
 * Only the notification payload leads to a visible notification. Data-only messages show nothing.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = "MyFirebaseMsgService";
	@Override
	public void onNewToken(String token) {
		// Runs on every token refresh, so the server receives each new token.
		sendRegistrationToServer(token);
	}

	/**
	 * Called when message is received.
	 *
	 * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {
			String title =remoteMessage.getNotification().getTitle();
			String body = remoteMessage.getNotification().getBody();
			sendNotification(title, body);
		}
	}

	/**
	 * Persist token to third-party servers.
	 *
	 * @param token The new token.
	 */
	private void sendRegistrationToServer(String token) {
        try {
            DiguoSta.uploadRemotePushToken(token);
        } catch (UnsatisfiedLinkError ignore) {
            DGAdLog.e("DiguoSta.uploadRemotePushToken UnsatisfiedLinkError");
        }
	}

	/**
	 * Create and show a simple notification containing the received FCM message.
	 *
	 * @param title fcm title.
	 * @param body fcm body.
	 */
	private void sendNotification(String title, String body) {
		Intent intent = new Intent(this, Res.launchActivityCls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_ONE_SHOT means the intent fires only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
				PendingIntent.FLAG_ONE_SHOT);
		
		// From Android O on, the channel created below must carry this same id, or the
		// notification is not shown.
		String channelId = getString(R.string.default_notification_channel_id);
		Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder =
		new NotificationCompat.Builder(this, channelId)
				.setSmallIcon(R.drawable.app_icon)
				.setContentTitle(title)
				.setContentText(body)
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setVibrate(new long[]{0, 100, 1000})
				.setContentIntent(pendingIntent);

		NotificationManager notificationManager =
		(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Since android Oreo notification channel is needed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence channelName = getString(R.string.default_notification_channel_name);
			NotificationChannel channel = new NotificationChannel(channelId,
					channelName,
					NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(channel);
		}

		// The fixed id 0 makes each new notification replace the previous one.
		notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
	}
}
