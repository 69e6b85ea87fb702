/*
 * Tests that `FGNativeAd.setItem` decodes an item's local image into the main image view and, when
 * the next item's file is missing, clears that view rather than keeping the earlier bitmap.
 */
package com.lanvavo.diguogameshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Native graphics, since the legacy ones make a bitmap even of a missing file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FGNativeAdTest {

    @Test
    public void itemWhoseImageIsMissingDropsTheOldOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getCacheDir(), "main.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FGNativeAd ad = new FGNativeAd(activity);
        FGAppNativeItem item = new FGAppNativeItem();
        item.name = "Promo";
        item.localImagePath = file.getPath();
        ad.setItem(item);
        // Width 7 shows the main image view holds the bitmap decoded from this file.
        assertEquals(7, ((BitmapDrawable) ad.mAdViewMainImage.getDrawable()).getBitmap().getWidth());

        FGAppNativeItem next = new FGAppNativeItem();
        next.name = "Next";
        // A path that does not exist, so the decode fails for the second item.
        next.localImagePath = file.getPath() + ".missing";
        ad.setItem(next);
        // The old bitmap is recycled, so the view must not keep it to draw.
        assertNull(ad.mAdViewMainImage.getDrawable());
    }
}
