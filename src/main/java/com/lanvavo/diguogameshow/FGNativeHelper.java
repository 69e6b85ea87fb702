/*
 * Static hub that owns the single FGNativeAd shown inside a host RelativeLayout. Callers set the
 * parent layout first, then position, show and hide the ad through the static methods, which
 * create the ad lazily on the main activity. setAdParentLayout also records the parent's measured
 * size after its next layout pass, and setRect uses that size for bottom-based y. The singleton
 * instance only carries the listener and receives close clicks from the ad.
 */
package com.lanvavo.diguogameshow;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class FGNativeHelper {
	
	private static FGNativeHelper mInstance = null;
	
	private FGNativeHelperListener mListener = null;

	/**
	 * Lazily created under the class lock; it holds only the listener.
	 */
	public static synchronized FGNativeHelper getInstance() {
		if (mInstance == null) {
			mInstance = new FGNativeHelper();
		}
		
		return mInstance;
	}
	
	public FGNativeHelperListener getListener() {
		return mListener;
	}
	
	public void setListener(FGNativeHelperListener listener) {
		mListener = listener;
	}
	
	/**
	 * Must be set before showNativeAd, which adds the ad to it.
	 */
	private static RelativeLayout sAdParentLayout;
	
	public static RelativeLayout getAdParentLayout() {
		return sAdParentLayout;
	}
	
	public static void setAdParentLayout(RelativeLayout layout) {
		sAdParentLayout = layout;
		// An ad made for an earlier parent stays with it; the next show makes one for this parent.
		mNativeAd = null;
		
		if (sAdParentLayout != null) {
			// One-shot listener: it removes itself on the first global layout, then stores the
			// measured size.
			sAdParentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {  
               
				@Override
				public void onGlobalLayout() { 
					// Before Jelly Bean only removeGlobalOnLayoutListener exists.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						sAdParentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						sAdParentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
			        
					int width = sAdParentLayout.getMeasuredWidth();
			        int height = sAdParentLayout.getMeasuredHeight();
			        
			        mAdParentSize = new Point(width, height);
				}
			});
		}
	}
	
	/**
	 * Null until the parent is measured; until then, every call returns the whole display size,
	 * including system bars on API 17 and up.
	 */
	private static Point mAdParentSize = null;
	public static Point getAdParentSize() {
		if (mAdParentSize == null) {
			Point size = new Point();
			Activity activity = DiguoGameShow.getMainActivity(); 
			
			Display display = activity.getWindowManager().getDefaultDisplay();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	            display.getRealSize(size);
	        } else {
	            display.getSize(size);
	        }
			
			return size;
		}
		return mAdParentSize;
	}

	// Natives Ads
	
	private static FGNativeAd mNativeAd = null;
	
	public static boolean hasNative() { 
		return DiguoGameShow.hasNative(); 
	}
	
	/**
	 * Created with the close button enabled, and its close clicks go through the singleton so the
	 * helper can drop this reference.
	 */
	public static FGNativeAd getNativeAd() {
		if (mNativeAd == null) {
			mNativeAd = new FGNativeAd(DiguoGameShow.getMainActivity());
			mNativeAd.setEnableClose(true);
			mNativeAd.setOnCloseListener(new View.OnClickListener() {
 
				@Override
				public void onClick(View v) {
					FGNativeHelper.getInstance().onCloseNative(mNativeAd);
				} 
			});  
		}
		return mNativeAd; 
	} 
	
	public static void setNativeAdRect(float x, float y, float width, float height, boolean originCenter) { 
		getNativeAd().setRect(x, y, width, height, originCenter);
	}
	
	public static void showNativeAd(boolean keepLoc, String theme, String token) { 
	    getNativeAd().showNativeAd(keepLoc, theme, token);
	    
	    // Attaches only once; an ad hidden as INVISIBLE stays attached and is simply shown again.
	    if (getNativeAd().getAdLayout().getParent() == null) {
	    	sAdParentLayout.addView(getNativeAd().getAdLayout());
	    }
	} 
	
	public static void hideNativeAd(boolean removeAll) {  
		// With no ad yet, there is nothing to hide and didHideNative is not sent.
		if (mNativeAd == null) return;
		
		mNativeAd.hideNativeAd(removeAll);
		
		if (removeAll) {
			mNativeAd = null;
		}
	} 
 
    public void onCloseNative(FGNativeAd nativeAd) {
    	// Only the current ad is torn down, but the listener hears about any ad that is closed.
    	if (nativeAd == mNativeAd) {
    		hideNativeAd(true);
    	}
    	
        if (mListener != null) {
            mListener.onCloseNative(nativeAd);
        }
    }
}
