/*
 * Posts a local notification when an alarm broadcast arrives, using the id, title and message
 * extras that DDJni.setOpenAppNotification puts in; tapping it opens the launch activity.
 */
package com.dralerix.diguo.template;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ixnotia.android.Res;

/**
 * Shows the reminders that DDJni arms, while notifications are switched on. They are on unless
 * the game is in the foreground, so a process that an alarm starts shows them.
 */
public class SHNotification extends BroadcastReceiver {
    static final String EXTRA_ID = "id";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_MESSAGE = "message";
    private static boolean sOn = true;

    public static void switchNotification(boolean on) {
        sOn = on;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast that arrives while switched off is dropped, not kept for later.
        if (!sOn) return;
        String title = intent.getStringExtra(EXTRA_TITLE);
        // isEmpty covers both a missing extra and an empty string.
        if (TextUtils.isEmpty(title)) {
            title = context.getString(Res.string.app_name);
        }
        Intent launch = new Intent(context, Res.launchActivityCls);
        launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means every reminder shares one content
        // PendingIntent, whose launch intent is refreshed each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                context.getString(Res.string.default_notification_channel_id))
                .setSmallIcon(Res.drawable.app_icon)
                .setContentTitle(title)
                .setContentText(intent.getStringExtra(EXTRA_MESSAGE))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Falls back to id 0 when the extra is missing; DDJni arms id 2, which is the id
        // cancelLocalNotification must be given to remove it.
        notificationManager.notify(intent.getIntExtra(EXTRA_ID, 0), builder.build());
    }
}
