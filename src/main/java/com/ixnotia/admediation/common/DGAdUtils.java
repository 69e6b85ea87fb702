/*
 * Static helpers shared by the ad mediation code. setContext and setHandler store process-wide
 * state: a weakly held context, an optional weakly held content view and a handler bound to the
 * main looper. The getters, the UI-thread posting methods, the network and orientation checks and
 * getAdParentLayout all read that shared state. So setContext must run before any of them, since
 * mCtx is dereferenced without a null check. getAdParentLayout attaches one full-size
 * RelativeLayout per activity to the content view and records its measured size for
 * getAdParentSize, while the remaining methods are standalone conversions and lookups for JSON,
 * version strings, manifest metadata, locale and colors.
 */
package com.ixnotia.admediation.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DGAdUtils {

    /**
     * Upper-case two-letter country codes that fallUnderGDPR matches against the default locale's
     * country.
     */
    private static String EUROPE_COUNTRIES[] = {"AD", "AL", "AT", "BA",
            "BE", "BG", "BY", "CH", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FO", "FR", "GB", "GG", "GI", "GR", "HR", "HU", "IE",
            "IM", "IS", "IT", "JE", "LI", "LT", "LU", "LV", "MC", "MD", "MK", "MT", "NL", "NO", "PL", "PT", "RO", "RU", "SE",
            "SI", "SJ", "SK", "SM", "TR", "UA", "UK", "VA", "YU"};

    /**
     * Bound to the main looper once setHandler has run; until then it is null and runOnUIThread
     * and cancelRunnable do nothing.
     */
    private static Handler mHandler = null;
    /**
     * Held weakly so this static field does not keep an activity alive; get() returns null once
     * the context is collected.
     */
    private static WeakReference<Context> mCtx = null;
    private static WeakReference<View> mContentView = null;
    /**
     * Held strongly, and replaced by getAdParentLayout whenever the stored context changes.
     */
    private static RelativeLayout mAdParentLayout = null;
    /**
     * Set by the layout listener in getAdParentLayout and reset to null each time a new layout is
     * built.
     */
    private static Point mAdParentSize = null;

    public static Handler getHandler() {
        return DGAdUtils.mHandler;
    }

    public static Context getContext() {

        return DGAdUtils.mCtx.get();
    }

    public static Activity getActivity() {

        // Casts whatever context was stored, so a context that is not an Activity makes this throw
        // ClassCastException.
        return (Activity) DGAdUtils.mCtx.get();
    }

    public static View getContentView() {
        // Once a content view has been set, its reference is used even after it has been cleared,
        // returning null instead of falling back to the activity.
        if (DGAdUtils.mContentView != null) {
            return DGAdUtils.mContentView.get();
        }
        Activity activity = getActivity();
        if (activity != null) {
            return activity.findViewById(android.R.id.content);
        }
        return null;
    }

    public static Point getAdParentSize() {
        // Until the overlay has been laid out, the whole display is measured again on every call.
        // On API 17 and later getRealSize also counts the system bar areas, so this can be larger
        // than the size the layout later reports.
        if (DGAdUtils.mAdParentSize == null) {
            Point size = new Point();
            WindowManager wm = getActivity().getWindowManager();
            Display display = wm.getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(size);
            } else {
                display.getSize(size);
            }
            return size;

        }
        return mAdParentSize;
    }


    /**
     * Creates one full-size RelativeLayout on first call and adds it to the content view, which
     * must be a ViewGroup. Later calls return that same instance until the context changes: a
     * new activity gets its own layout, and the size is measured again.
     */
    public static RelativeLayout getAdParentLayout() {
        // Identity check: a layout built for an earlier activity no longer matches the current
        // context, so a fresh one is built and attached.
        if (mAdParentLayout == null || mAdParentLayout.getContext() != getContext()) {
            // Cleared so getAdParentSize falls back to the display size until the new layout has
            // been measured.
            mAdParentSize = null;
            mAdParentLayout = new RelativeLayout(getContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mAdParentLayout.setLayoutParams(layoutParams);
            ((ViewGroup) getContentView()).addView(mAdParentLayout);
            // The listener removes itself on its first callback, so the size is recorded once per
            // layout, after its first layout pass.
            mAdParentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Before API 16 only the older name of the removal method exists.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mAdParentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mAdParentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    int width = mAdParentLayout.getMeasuredWidth();
                    int height = mAdParentLayout.getMeasuredHeight();
                    mAdParentSize = new Point(width, height);
                }
            });
        }
        return mAdParentLayout;
    }


    public static void setHandler(Handler handler) {
        // A handler on any other looper is replaced by a new main-looper handler, so posted
        // runnables always run on the UI thread; handler must not be null.
        if (Looper.getMainLooper().equals(handler.getLooper())) {
            mHandler = handler;
        } else {
            mHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static void setContext(Context context) {
        mCtx = new WeakReference<>(context);
    }

    public static void setContentView(View view) {
        mContentView = new WeakReference<>(view);
    }

    public static boolean isInMainThread() {
        return Looper.getMainLooper().equals(Looper.myLooper());
    }

    /**
     * Posts even when already on the main thread, so r runs later rather than inline; it is
     * dropped when no handler has been set.
     */
    public static void runOnUIThread(Runnable r) {
        if (DGAdUtils.mHandler != null) {
            DGAdUtils.mHandler.post(r);
        }
    }

    public static void runOnUIThread(Runnable r, long delay) {
        if (DGAdUtils.mHandler != null) {
            DGAdUtils.mHandler.postDelayed(r, delay);
        }

    }

    /**
     * Removes only pending posts of this exact Runnable instance; a run that has already started
     * is not stopped.
     */
    public static void cancelRunnable(Runnable r) {
        if (DGAdUtils.mHandler != null && r != null) {
            DGAdUtils.mHandler.removeCallbacks(r);
        }
    }

    public static String getCountryCode() {
        // Reads the device locale rather than the location, so the result follows the user's
        // language settings.
        Locale locale = Locale.getDefault();
        return locale.getCountry();
    }

    public static String getPackageName() {
        // Returns null only when setContext was never called.
        if (mCtx != null) {
            return mCtx.get().getPackageName();
        }
        return null;
    }

    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return String.format("%s %s", manufacturer, model);
    }

    /**
     * Recursively turns org.json values into plain Java values. JSONObject.NULL becomes null,
     * objects become maps, arrays become lists in the same order, and strings, numbers and
     * booleans are returned unchanged. Example: [1,{"a":null}] becomes a List holding 1 and a Map
     * with "a" mapped to null.
     */
    public static Object jsonToObject(Object jsonObj) throws JSONException {
        if (jsonObj == JSONObject.NULL) {
            jsonObj = null;
        } else if (jsonObj instanceof JSONObject) {
            jsonObj = jsonToMap((JSONObject) jsonObj);
        } else if (jsonObj instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            JSONArray jsonArray = (JSONArray) jsonObj;
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonToObject(jsonArray.get(i)));
            }
            jsonObj = list;
        }
        return jsonObj;
    }

    /**
     * A key whose value fails to convert is logged and left out, so the map can hold fewer entries
     * than the object; HashMap does not keep key order.
     */
    public static Map<String, Object> jsonToMap(JSONObject jsonObject) {
        Map<String, Object> model = new HashMap<>();

        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                Object jsonObj = jsonToObject(jsonObject.get(key));
                model.put(key, jsonObj);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return model;
    }

    public static void removeView(View v) {
        // A view with no parent, or whose parent is not a ViewGroup, cannot be detached, so it is
        // hidden with GONE instead; a null view is ignored.
        if (v != null) {
            ViewParent parent = v.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(v);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    public static void toast(String fmt, Object... objects) {
        try {
            // With no arguments fmt is shown as-is, so a literal % is not read as a format
            // specifier.
            if (objects.length == 0) {
                Toast.makeText(DGAdUtils.getActivity(), fmt, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(DGAdUtils.getActivity(), String.format(Locale.US, fmt, objects), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ignore) {

        }
    }

    @Nullable
    public static View getTopmostView(@Nullable Context context, @Nullable View view) {
        // Both roots are computed, but the activity's content view wins; the view's root is used
        // only when the context is not an Activity.
        View fromActivity = getRootViewFromActivity(context);
        View fromView = getRootViewFromView(view);
        View topmostView = fromActivity != null ? fromActivity : fromView;
        return topmostView;
    }

    @Nullable
    private static View getRootViewFromActivity(@Nullable Context context) {
        if (!(context instanceof Activity)) {
            return null;
        }
        final Activity activity = (Activity) context;
        final View decorView = activity.getWindow().getDecorView();
        return decorView.findViewById(android.R.id.content);
    }

    @Nullable
    private static View getRootViewFromView(@Nullable View view) {
        if (view == null) {
            return null;
        }
        // Only logs: an unattached view still has getRootView called, which returns its own
        // topmost ancestor rather than a window root.
        if (!ViewCompat.isAttachedToWindow(view)) {
            DGAdLog.d("Attempting to call View#getRootView() on an unattached View.");
        }
        final View rootView = view.getRootView();
        if (rootView == null) {
            return null;
        }
        final View contentView = rootView.findViewById(android.R.id.content);
        // Falls back to the root itself when no content view is found beneath it.
        return contentView != null ? contentView : rootView;
    }

    public static int colorFromHexRGB(int hexColor) {
        // Only the low 24 bits are used and any alpha bits are dropped, and Color.rgb returns an
        // opaque color. Example: 0x336699 gives red 0x33 = 51, green 0x66 = 102 and blue 0x99 =
        // 153.
        int red = ((hexColor & 0xFF0000) >> 16);
        int green = ((hexColor & 0xFF00) >> 8);
        int blue = (hexColor & 0xFF);
        return Color.rgb(red, green, blue);
    }

    public static String getMetaData(Context context, String key) {

        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Without any meta-data in the manifest the bundle is null.
            Object object = info.metaData == null ? null : info.metaData.get(key);
            if (object != null) {
                // Values of any type, such as integers or booleans in the manifest, are returned
                // through toString.
                String value = object.toString();
                DGAdLog.d("getMetaData:key=%s,value=%s", key, value);
                return value;
            }
        } catch (PackageManager.NameNotFoundException ignore) {

        }

        // Reached both when the key is absent and when the package lookup fails.
        DGAdLog.w("%s not found in AndroidManifest.xml!", key);
        return null;
    }

    public static String getAppVersion() {
        PackageManager manager = DGAdUtils.getActivity().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    DGAdUtils.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Fallback returned when the package lookup fails.
            return "1.0.0";
        }
    }

    /**
     * Compares dot-separated numeric parts from left to right, treating a missing part as 0, and
     * returns -1, 0 or 1. Example: "1.10" against "1.9" compares 1 = 1, then 10 > 9, giving 1,
     * while "1.2" against "1.2.0" gives 0. A part that is not an integer makes Integer.parseInt
     * throw NumberFormatException.
     */
    public static int compareAppVersion(String v1, String v2) {

        if (v1 != null && v2 != null) {
            // Pattern.quote is needed because split takes a regex, in which an unquoted "."
            // matches any character.
            String regex = Pattern.quote(".");
            String vals1[] = v1.split(regex);
            String vals2[] = v2.split(regex);
            int len = Math.max(vals1.length, vals2.length);
            for (int i = 0; i < len; i++) {
                int vi1 = 0;
                if (i < vals1.length) {
                    vi1 = Integer.parseInt(vals1[i]);
                }
                int vi2 = 0;
                if (i < vals2.length) {
                    vi2 = Integer.parseInt(vals2[i]);
                }
                if (vi1 < vi2) {
                    return -1;
                } else if (vi1 > vi2) {
                    return 1;
                }
            }
            return 0;
        } else {
            // A null version sorts before any non-null one, and two nulls are equal.
            if (v1 == null && v2 == null) {
                return 0;
            } else if (v1 == null) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    public static boolean isLandscape() {
        int orientation = getContext().getResources().getConfiguration().orientation;
        return Configuration.ORIENTATION_LANDSCAPE == orientation;
    }

    public static boolean	isNetworkAvailable(){
        ConnectivityManager connectivity = (ConnectivityManager)getContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // A network that is still connecting also counts as available.
        if (info != null && info.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public static int getNetworkType() {
        ConnectivityManager connectivity = (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (null != info) {
            // One of the ConnectivityManager TYPE_ constants, or -1 when there is no active
            // network.
            return info.getType();
        }
        return -1;
    }



    public static boolean fallUnderGDPR() {
        String isoCountryCode = DGAdUtils.getCountryCode();
        // Upper-cased so that a lower-case locale country still matches the list.
        isoCountryCode = isoCountryCode.toUpperCase();

        for (int i = 0; i < EUROPE_COUNTRIES.length; i++) {
            String key = EUROPE_COUNTRIES[i];
            if (isoCountryCode.equals(key)) {
                return true;
            }
        }

        return false;
    }



    /**
     * True when any bit of flag is set in bitMask, not necessarily all of them. Example: bitMask
     * 0b0110 and flag 0b0011 share 0b0010, so the result is true.
     */
    public static boolean bitMaskContainsFlag(final int bitMask, final int flag) {
        return (bitMask & flag) != 0;
    }

}
