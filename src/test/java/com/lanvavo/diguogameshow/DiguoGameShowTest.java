/*
 * Tests the promo banner path under Robolectric: `DiguoGameShow` is set up with a recording
 * delegate, then `FGBannerShower` shows, moves, clicks and hides the one `FGBannerView`. `setUp`
 * loads the native library, captures standard output, clears the banner's static instance and
 * writes a 7×5 PNG to use as the icon. The click is checked three ways: the delegate call, the
 * native library's printout and the started store intent.
 */
package com.lanvavo.diguogameshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiguoGameShowTest {
    /**
     * Receives everything printed while a test runs, so the native library's log line can be
     * searched after the click.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * One entry per delegate call, in call order, compared as a whole list after the click.
     */
    private final List<String> heard = new ArrayList<>();
    private PrintStream stdout;
    private Activity activity;
    private RelativeLayout parent;
    private String image;

    @Before
    public void setUp() throws Exception {
        // The native library is loaded before any banner call, since the click path prints through
        // it.
        System.loadLibrary("fungame");
        stdout = System.out;
        // The real stream is kept so `tearDown` can put it back; otherwise later tests would print
        // into this buffer.
        System.setOut(new PrintStream(printed, true));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The banner of an earlier activity goes, as with a fresh start.
        Field banner = FGBannerView.class.getDeclaredField("mInstance");
        banner.setAccessible(true);
        // The field is static, so the object argument is null; a banner left from an earlier test
        // would otherwise be reused.
        banner.set(null, null);
        parent = new RelativeLayout(activity);
        activity.setContentView(parent);
        // Records each delegate call as "method arg".
        DiguoGameShow.init(activity, (DiguoGameShowDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DiguoGameShowDelegate.class}, (proxy, method, args) -> {
                    // Only the first argument is recorded, so any delegate method called here must
                    // take at least one.
                    heard.add(method.getName() + " " + args[0]);
                    return null;
                }));
        File file = new File(activity.getCacheDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A width of 7 is unusual enough that finding it on the banner's icon shows this file
            // was decoded, not a default image.
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        image = file.getPath();
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
    }

    @Test
    public void promoBannerShowsMovesReportsClicksAndHides() {
        FGBannerShower.setAdParentLayout(parent);
        // The tag 3 and the store URL come back inside the JSON the delegate receives.
        FGBannerShower.setItem("com.promo.app", "http://img", "market://details?id=com.promo.app", 3, image, "Promo", "Get");
        FGBannerShower.show();
        FGBannerView view = FGBannerView.getInstanceRef();
        assertSame(parent, view.getParent());
        assertTrue(FGBannerShower.isVisible());
        assertEquals("Promo", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals(7, ((BitmapDrawable) ((ImageView) view.findViewById(R.id.icon)).getDrawable()).getBitmap().getWidth());

        // Top with 1 gives a top-centered banner; bottom with 0 then gives bottom-left, and the
        // top rule must be gone, so old rules are not left in place.
        FGBannerShower.setPos(true, 1);
        int[] rules = ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules();
        assertTrue(rules[RelativeLayout.ALIGN_PARENT_TOP] != 0 && rules[RelativeLayout.CENTER_IN_PARENT] != 0);
        FGBannerShower.setPos(false, 0);
        rules = ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules();
        assertTrue(rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0 && rules[RelativeLayout.ALIGN_PARENT_LEFT] != 0);
        assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_TOP]);

        view.performClick();
        // The store URL's slashes arrive escaped as "\/" inside the JSON text.
        assertEquals(Arrays.asList("didClickBanner {\"tag\":3,\"appPackage\":\"com.promo.app\",\"storeURL\":\"market:\\/\\/details?id=com.promo.app\"}"), heard);
        assertTrue(printed.toString().contains("libfungame: FGBannerShower.onClick(com.promo.app, http://img, market://details?id=com.promo.app, 3, Promo, Get)"));
        assertEquals("market://details?id=com.promo.app", shadowOf(activity).getNextStartedActivity().getDataString());

        // Hiding without removal only makes the banner invisible and keeps it attached; removal
        // also detaches it and drops its click listener.
        FGBannerShower.hide(false);
        assertFalse(FGBannerShower.isVisible());
        assertSame(parent, view.getParent());
        FGBannerShower.hide(true);
        assertNull(view.getParent());
        assertFalse(view.hasOnClickListeners());
    }
}
