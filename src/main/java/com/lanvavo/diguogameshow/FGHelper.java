package com.lanvavo.diguogameshow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class FGHelper {

    /**
     * The ID is read on a background thread, since Play services refuse the main thread. The
     * listener is then called once on the main thread, with null when the ID could not be read.
     */
    public static void getGoogleAdId(final Context context, final FGOnDeviceIdsRead listener) {
        new Thread(new Runnable() {
            public void run() {
                String id = null;
                try {
                    id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    Log.e("fungame", "FGHelper: advertising id failed! " + e);
                }
                final String adId = id;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        listener.onGoogleAdIdRead(adId);
                    }
                });
            }
        }).start();
    }

    // Sets the device ID the engine reports with;
    public static native void setDeviceIdEx(String deviceId);

    /**
     * Detaches the view from its parent, if it has one.
     */
    public static void removeView(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }

    /**
     * Truncates, e.g. 10 dp at density 3.0 gives 30 px.
     */
    public static int dipsToIntPixels(float dips, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, context.getResources().getDisplayMetrics());
    }
}
