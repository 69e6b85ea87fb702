/*
 * Static entry points that drive the single FGBannerView. Each of show, hide, setPos and setItem
 * posts its work to the main activity's UI thread, gets or creates the view through
 * FGBannerView.getInstance, and changes it there. The parent layout set through setAdParentLayout
 * is shared static state: show attaches the view only when that layout is set and the view has no
 * parent, so setAdParentLayout must run before show for the banner to appear. Banner clicks go out
 * through the native onClick.
 */
package com.lanvavo.diguogameshow;

import android.view.View;
import android.widget.RelativeLayout;

public class FGBannerShower {
    /**
     * Container the banner is added to; while it is null, show and hide change visibility but
     * never attach or detach the view.
     */
    static RelativeLayout sAdParentLayout;
    public static RelativeLayout getAdParentLayout() {
        return sAdParentLayout;
    }
    public static void setAdParentLayout(RelativeLayout layout) {
        sAdParentLayout = layout;
    }
    public static native void onClick(String appPackage, String imageURL, String storeURL, int tag, String name, String button);
    /**
     * Uses getInstanceRef, so checking never creates the view, unlike show, hide, setPos and
     * setItem.
     */
    public static boolean hasInstance() {
        return null != FGBannerView.getInstanceRef();
    }
    /**
     * Only VISIBLE counts; both the INVISIBLE state of a new view and the GONE state set by hide
     * return false.
     */
    public static boolean isVisible() {
        if(hasInstance())
        {
            return FGBannerView.getInstanceRef().getVisibility() == View.VISIBLE;
        }
        else {
            return false;
        }
    }

    public static void onClick(FGAppBannerItem item) {
        // Unpacks the item's fields in the order the native method takes them.
        onClick(item.appPackage, item.imageURL, item.storeURL, item.tag, item.name, item.button);
    }

    public static void show()
    {
        DiguoGameShow.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                FGBannerView view = FGBannerView.getInstance(DiguoGameShow.getMainActivity());
                view.setVisibility(View.VISIBLE);
                // The parent check avoids adding the view a second time, which Android rejects
                // with an IllegalStateException.
                if(view.getParent() == null && null != sAdParentLayout)
                {
                    sAdParentLayout.addView(view);
                }
            }
        });
    }
    public static void hide(final boolean isClean)
    {
        DiguoGameShow.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                FGBannerView view = FGBannerView.getInstance(DiguoGameShow.getMainActivity());
                view.setVisibility(View.GONE);
                // A clean hide also clears the click listener and detaches the view, but the
                // instance stays alive, so a later show reattaches that same view.
                if (isClean) {
                    view.setOnClickListener(null);
                    if(null != sAdParentLayout) {
                        sAdParentLayout.removeView(view);
                    }
                }
            }
        });
    }
    public static void setPos(final boolean isTop, final int alignment)
    {
        DiguoGameShow.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                FGBannerView bannerView = FGBannerView.getInstance(DiguoGameShow.getMainActivity());
                bannerView.setPosition(isTop, alignment);
            }
        });
    }
    public static void setItem(final String appPackage, final String imageURL, final String storeURL, final int tag, final String localImagePath, final String name, final String button)
    {
        DiguoGameShow.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The item is built on the UI thread from the captured arguments and replaces
                // whatever item the view showed before.
                FGAppBannerItem item = new FGAppBannerItem();
                item.appPackage = appPackage;
                item.imageURL = imageURL;
                item.storeURL = storeURL;
                item.tag = tag;
                item.localImagePath = localImagePath;
                item.name = name;
                item.button = button;
                FGBannerView bannerView = FGBannerView.getInstance(DiguoGameShow.getMainActivity());
                bannerView.setItem(item);
            }
        });
    }
}
