package com.lanvavo.diguogameshow;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java facade over the native cross-promotion engine ("game show"). It holds the main activity
 * that the FG views are built with and the delegate that hears about promo ads. The engine's own
 * work (loading items, the promo interstitial) is native, as DiguoSta's statistics are.
 */
public class DiguoGameShow {

    private static Activity sMainActivity;
    static DiguoGameShowDelegate sDelegate;

    /**
     * Must be called before any FG view is used, since they are all built with the main activity.
     */
    public static void init(Activity activity, DiguoGameShowDelegate delegate) {
        sMainActivity = activity;
        sDelegate = delegate;
    }

    public static Activity getMainActivity() {
        return sMainActivity;
    }

    // Starts the engine;
    public static native void start();

    // Loads a promo interstitial;
    public static native void cacheInterstitial();

    // Loads the app config that AppConfig reads;
    public static native void cacheAppConfig();

    // Handle event when the activity pauses;
    public static native void onPause();

    // Handle event when the activity resumes;
    public static native void onResume();

    // Whether a promo interstitial is ready;
    public static native boolean hasInterstitial();

    // Shows the promo interstitial;
    public static native void showInterstitial();

    // Reports a native promo presentation;
    private static native void onNativePresented(int tag, String appPackage, String storeURL, String token);

    // Reports a native promo click;
    private static native void onNativeClicked(int tag, String appPackage, String storeURL, String token);

    /**
     * Called by the banner's click listener: the engine and the delegate hear of the banner's
     * item, and its store link is opened. A banner without an item does nothing.
     */
    public static void setBannerIsClicked() {
        FGAppBannerItem item = FGBannerView.getInstanceRef().getItem();
        if (item == null) return;

        FGBannerShower.onClick(item);
        openStore(item.storeURL);
        if (sDelegate != null) {
            sDelegate.didClickBanner(info(item.tag, item.appPackage, item.storeURL, null));
        }
    }

    public static void setNativeIsPresented(int tag, String appPackage, String storeURL, String token) {
        onNativePresented(tag, appPackage, storeURL, token);
        if (sDelegate != null) {
            sDelegate.didDisplayNative(info(tag, appPackage, storeURL, token));
        }
    }

    public static void setNativeIsClicked(int tag, String appPackage, String storeURL, String token) {
        onNativeClicked(tag, appPackage, storeURL, token);
        openStore(storeURL);
        if (sDelegate != null) {
            sDelegate.didClickNative(info(tag, appPackage, storeURL, token));
        }
    }

    /**
     * True when the engine has a native item to show, as FGNativeAd.showNativeAd would take it.
     */
    public static boolean hasNative() {
        FGAppNativeItem item = FGAppNativeItem.getItem();
        return item != null && !item.isEmpty();
    }

    /**
     * The item as the delegate gets it, e.g. {"tag":3,"appPackage":"a.b","storeURL":"market://..."}.
     * A null token is left out.
     */
    static String info(int tag, String appPackage, String storeURL, String token) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("tag", tag);
            obj.put("appPackage", appPackage);
            obj.put("storeURL", storeURL);
            obj.put("token", token);
        } catch (JSONException e) {
            Log.e("fungame", "DiguoGameShow: info failed!");
        }
        return obj.toString();
    }

    private static void openStore(String storeURL) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeURL));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sMainActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("fungame", "DiguoGameShow: no activity for " + storeURL);
        }
    }
}
