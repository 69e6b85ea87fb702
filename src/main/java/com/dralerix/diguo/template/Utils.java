package com.dralerix.diguo.template;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The activity that hosts the game, and a Handler on the main thread for work that touches the UI
 * (dialogs, billing flows).
 */
public class Utils {
    private static Activity sActivity;
    private static Handler sHandler;

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static synchronized Handler getHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }
}
