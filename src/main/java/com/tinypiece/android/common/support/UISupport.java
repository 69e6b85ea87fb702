package com.tinypiece.android.common.support;

import android.os.Build;
import android.view.View;

/**
 * Keeps the game full screen: hideSystemUI puts the main view in immersive mode, on the view's own
 * thread, so it may be called from any thread.
 */
public class UISupport {
    private static UISupport sInstance;
    private View mMainView;

    public static synchronized UISupport getInstance() {
        if (sInstance == null) {
            sInstance = new UISupport();
        }
        return sInstance;
    }

    public void setMainView(View view) {
        mMainView = view;
    }

    public void hideSystemUI() {
        final View view = mMainView;
        if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
    }
}
