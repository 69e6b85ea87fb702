package com.dralerix.diguo.template;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

/**
 * Dialogs and local notifications for the game. The waiting dialog is shown and closed on the UI
 * thread, whatever thread calls.
 */
public class DDJni {
    // The open-app reminder's id, the same one onStart cancels.
    private static final int OPEN_APP_NOTIFICATION_ID = 2;
    private static ProgressDialog sProgress;

    public static void showProgress(final String msg) {
        Utils.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sProgress != null) {
                    sProgress.dismiss();
                }
                sProgress = ProgressDialog.show(Utils.getActivity(), null, msg, true, false);
            }
        });
    }

    public static void dismissProgress() {
        Utils.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sProgress != null) {
                    sProgress.dismiss();
                    sProgress = null;
                }
            }
        });
    }

    /**
     * The loading indicator is the waiting dialog.
     */
    public static void hideLoadingIndicator() {
        dismissProgress();
    }

    public static void showExitConfirmDlg() {
        PubShareService.getInstance().getGameHandler().showExitConfirmDlg();
    }

    /**
     * Arms the one-shot reminder that SHNotification shows after delaySeconds. An empty title
     * shows as the app's name.
     */
    public static void setOpenAppNotification(String title, String message, int delaySeconds) {
        Context context = Utils.getActivity();
        Intent intent = new Intent(context, SHNotification.class)
                .putExtra(SHNotification.EXTRA_ID, OPEN_APP_NOTIFICATION_ID)
                .putExtra(SHNotification.EXTRA_TITLE, title)
                .putExtra(SHNotification.EXTRA_MESSAGE, message);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, OPEN_APP_NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delaySeconds * 1000L, pendingIntent);
    }

    /**
     * Disarms the reminder with this id and removes it if it is showing.
     */
    public static void cancelLocalNotification(int id) {
        Context context = Utils.getActivity();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, new Intent(context, SHNotification.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }
}
