/*
 * Builds and drives one on-screen native ad card. The constructor inflates the nativead layout
 * into a view tree: an outer ad layout holding an inner native layout, plus a close layer that is
 * added later once the close button is needed. setItem fills the title, text, button label and
 * picture from an FGAppNativeItem. showNativeAd and hideNativeAd change visibility and report
 * presentation, clicks and hiding through DiguoGameShow and DiguoGameShowResponder. Size and
 * position changes go into mAdParams, and setNeedsLayout defers updateLayout to the handler, so
 * several changes in one pass rebuild the inner layout only once.
 */
package com.lanvavo.diguogameshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

public class FGNativeAd { 
    /**
     * Amount in dips that getAdLayoutParams takes off the shorter screen side when sizing the
     * default square.
     */
    final int SPACE_X = 10;
    
    /**
     * The MAGRIN values, in dips, become all four margins of the inner native layout in
     * getNativeAdLayoutParams.
     */
    final int MAGRIN_X = 5;
    final int MAGRIN_Y = 5;

	protected Context mContext = null;
	protected Bitmap mMainImage = null;
	protected FGAppNativeItem mItem = null;
	protected boolean mManaged = true; 
	protected boolean mEnableClose = false;
	/**
	 * True while an updateLayout run is posted but has not yet run; it keeps setNeedsLayout from
	 * queuing a second one.
	 */
	protected boolean mNeedsLayout = false;
	
	protected View mAdView = null;
	protected TextView mAdViewTitle = null;
	protected TextView mAdViewContent = null;
	protected Button mAdViewButton = null;
	protected ImageView mAdViewMainImage = null;
	protected ImageButton mCloseBt = null;
	protected RelativeLayout mCloseLayout = null;
	
	protected OnClickListener mCloseListener = null;
	
	/**
	 * Size and margins of the outer layout; updateLayout reads its width and height when the close
	 * strip is shown.
	 */
	protected LayoutParams mAdParams = null;
	protected RelativeLayout mAdLayout = null;
	protected RelativeLayout mNativeLayout = null;
	
	/**
	 * Sent with every presented, clicked and hidden report; setToken keeps it non-null.
	 */
	protected String mToken = "";
	/**
	 * A no-argument Handler binds to the constructing thread's Looper, so the ad must be built on
	 * a thread that has one, and posted layouts run there.
	 */
	protected final Handler mHandle;
	 
	public FGNativeAd(Context context, boolean managed) {
		mContext = context;
		mManaged = managed;
		mHandle = new Handler();

        // This must run before anything that touches mAdView, such as setOnInstallListener or
        // setItem.
        inflateNative(mContext);
	}
	
	public FGNativeAd(Context context) {
	    this(context, true);
	}
	
	public boolean isManaged() {
		return mManaged;
	}
	
	public boolean isEmpty() {
		// True when no item is assigned or the item reports itself empty; cleanup makes this true
		// again.
		return mItem == null || mItem.isEmpty();
	}
	
	public String getToken() {
		return mToken;
	}
	
	public void setToken(String token) {
		mToken = token != null ? token : "";
	}
	
    public boolean isVisible() {
        return getAdLayout().getVisibility() == View.VISIBLE;
    }
    
    /**
     * Checks only the direct parent's own visibility flag, not the ad's flag or any higher
     * ancestor; a detached ad gives false.
     */
    public boolean isVisibleInParent() {       
        View parent = (View) getAdLayout().getParent();
        if (parent != null) {
            return parent.getVisibility() == View.VISIBLE ? true : false;
        }
        return false;
    }
    
	public void setVisibility(int visibility) {
	    getAdLayout().setVisibility(visibility);
	}
	
	public void cleanup() {
		mItem = null;
		if (mMainImage != null) {
			mMainImage.recycle();
			mMainImage = null;
		}
		
		setOnCloseListener(null); 
		// Replaces the click reporter installed by inflateNative, so taps stop reporting after
		// cleanup.
		setOnInstallListener(null);
	    
	    FGHelper.removeView(getAdLayout());
	}
	
	public void setEnableClose(boolean enableClose) {
	    // Only a real change schedules a relayout, which shows or hides the close strip.
	    if (mEnableClose != enableClose) {
	        mEnableClose = enableClose;
	    
	        setNeedsLayout();
	    }
	}
	
	public void setOnCloseListener(OnClickListener listener) {
		mCloseListener = listener;
		if (mCloseBt != null) {
			mCloseBt.setOnClickListener(mCloseListener);
		}
	}
	
	public void setOnInstallListener(OnClickListener listener) {
	    // mAdView is the whole inflated card, so a tap anywhere on it reaches the listener; the
	    // button was made non-clickable, so taps on it fall through to the card.
	    mAdView.setClickable(true);
        mAdView.setOnClickListener(listener);
	}
	
	public FGAppNativeItem getItem() {
		return mItem;
	}
	
	/**
	 * item must be non-null. The texts are always replaced, but the picture is replaced only when
	 * localImagePath is non-empty; otherwise the previous picture stays.
	 */
	public void setItem(FGAppNativeItem item) {
		mItem = item;
		                         
		mAdViewTitle.setText(item.name);
		mAdViewButton.setText(item.button);
		mAdViewContent.setText(item.description); 
     
		if (mItem.localImagePath != null && !TextUtils.isEmpty(mItem.localImagePath)) {
			if (mMainImage != null) {
				// The view lets go of the old image first; a failed decode then shows none.
				mAdViewMainImage.setImageDrawable(null);
				mMainImage.recycle();
			}
			
			// decodeFile returns null for a missing or undecodable file, leaving mMainImage null
			// and the image view empty.
			mMainImage = BitmapFactory.decodeFile(mItem.localImagePath);
			if (mMainImage != null) {
			    mAdViewMainImage.setImageBitmap(mMainImage);
			}
		}
	}
	
	/**
	 * Created lazily and kept invisible until showNativeAd. It uses the params from setRect if
	 * that ran first, otherwise the centered square from getAdLayoutParams.
	 */
	public RelativeLayout getAdLayout() { 
	    if (mAdLayout == null) { 
	        mAdLayout = new RelativeLayout(mContext);
	        mAdLayout.setVisibility(View.INVISIBLE);
	        mAdLayout.setBackgroundColor(Color.TRANSPARENT);
	        
	        if (mAdParams == null) {
	            mAdParams = getAdLayoutParams();
	        }
	        
	        mAdLayout.setLayoutParams(mAdParams);
	    }
        return mAdLayout;
    }
	    
	public void setRect(float x, float y, float width, float height, boolean originCenter) {
	    // The casts truncate toward zero, so 120.9 becomes 120.
	    mAdParams = new LayoutParams((int)width, (int)height);
	    mAdParams.leftMargin = (int)x;
	    if (originCenter) {
	        Point adParentSize = FGNativeHelper.getAdParentSize();
            // Here y counts upward from the parent's bottom edge. For example, a parent height of
            // 1920 and y of 400 give a topMargin of 1520.
            mAdParams.topMargin = adParentSize.y - (int)y;
        } else {
            mAdParams.topMargin = (int)y;
        }
        
        getAdLayout().setLayoutParams(mAdParams);
        
        setNeedsLayout();
	}
	
	/**
	 * The theme argument is not read; the outer background always turns from transparent to white.
	 */
	public void setTheme(String theme) {
	    getAdLayout().setBackgroundColor(Color.WHITE);
	}
 	
	public void showNativeAd(boolean keepLoc, String theme, String token) {
        setTheme(theme);
        setToken(token); 
        
        FGAppNativeItem item = null;
        
        // Re-shows the current item without fetching a new one; an empty ad only logs, though the
        // theme and token above were already applied.
        if (keepLoc) {
            if (!isEmpty()) {
                setVisibility(View.VISIBLE);

                item = getItem(); 
                
                if (item.isValid()) {
                    DiguoGameShow.setNativeIsPresented(item.tag, item.appPackage, item.storeURL, getToken());
                }
                
            } else {
                Log.e("fungame", "Try to resume an empty naitve ad!");
            }
            
            return;
        }
 
        // Fetch a new item and display it.
        item = FGAppNativeItem.getItem();
        if (item == null || item.isEmpty()) {
            Log.e("fungame", "No Native item!");
            return;
        }  
        
        setItem(item);
        setVisibility(View.VISIBLE);
         
        if (item.isValid()) {
            DiguoGameShow.setNativeIsPresented(item.tag, item.appPackage, item.storeURL, getToken());
        }
    }
	
    /**
     * INVISIBLE keeps the layout space and item for a later keepLoc show, while GONE plus cleanup
     * discards them. didHideNative is sent in both cases, before cleanup.
     */
    public void hideNativeAd(boolean removeAll) {
        setVisibility(removeAll ? View.GONE : View.INVISIBLE);
        
        DiguoGameShowResponder.didHideNative(getToken());
        if (removeAll) {
            cleanup();
        }
    }

    /**
     * The first child of the ad layout, and the one holding mAdView; updateLayout rewrites its
     * params.
     */
    protected RelativeLayout getNativeLayout() {
        if (mNativeLayout == null) {
            mNativeLayout = new RelativeLayout(mContext);
            mNativeLayout.setBackgroundColor(Color.TRANSPARENT);
            LayoutParams lp = getNativeAdLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            
            mNativeLayout.setLayoutParams(lp);
            getAdLayout().addView(mNativeLayout);
        }
        return mNativeLayout;
    }
    
    /**
     * Built only when updateLayout needs it. It is added after the native layout, so it draws
     * above it, with the button pinned to the top-right corner.
     */
    protected RelativeLayout getCloseLayout() {
        if (mCloseLayout == null) {
            mCloseLayout = new RelativeLayout(mContext);
            mCloseLayout.setBackgroundColor(Color.TRANSPARENT);
            
            // 最上层
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            
            mCloseLayout.setLayoutParams(lp);
             
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            
            mCloseBt = new ImageButton(mContext);
            mCloseBt.setLayoutParams(lp);
            
            mCloseBt.setBackgroundResource(R.drawable.ui_x);
            if (mCloseListener != null) {
                mCloseBt.setOnClickListener(mCloseListener);
            }
            
            mCloseLayout.addView(mCloseBt);
            getAdLayout().addView(mCloseLayout);
        }
        return mCloseLayout;
    }
    
    /**
     * For example, setEnableClose followed by setRect in the same pass posts just one
     * updateLayout.
     */
    protected void setNeedsLayout() {
        if (!mNeedsLayout) {
            mNeedsLayout = true;
            mHandle.post(new Runnable() {
                @Override
                public void run() {
                    mNeedsLayout = false;
                    updateLayout();
                }
            });
        }
    }
    
    protected void updateLayout() {
        if (mAdView == null) return;
        
        if (mEnableClose) {
            getCloseLayout().setVisibility(View.VISIBLE);
            
            // 从资源中获取关闭按钮的高度
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The drawable is decoded only to measure its pixel height and is recycled afterwards.
            Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ui_x, opts);
             
            int height = bm.getHeight(); 
            if (height > 0) { 
                // For example, an ad 600 px tall with a 40 px close image gives an inner layout
                // 560 px tall, with its top margin raised from 5 dp by 40, so the card sits below
                // the close strip.
                LayoutParams lp = getNativeAdLayoutParams(mAdParams.width, mAdParams.height - height);
                lp.topMargin += height;
                getNativeLayout().setLayoutParams(lp);
            } else { 
                Log.e("fungame", "mCloseBt height == 0"); 
            }
            
            bm.recycle();
        } else {
            // 隐藏关闭按钮层
            if (mCloseLayout != null) {
                mCloseLayout.setVisibility(View.GONE);
            }
            
            // Without the close strip, the inner layout fills the outer one except for the
            // margins.
            LayoutParams lp = getNativeAdLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            getNativeLayout().setLayoutParams(lp);
        }
    }
    
    protected void inflateNative(Context context) {
        if (mAdView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with no parent, so the root's XML layout params are not applied.
            mAdView = inflater.inflate(R.layout.nativead, null);
            getNativeLayout().addView(mAdView);
            
            mAdViewTitle = (TextView)mAdView.findViewById(R.id.native_title);
            mAdViewContent = (TextView)mAdView.findViewById(R.id.native_text);
            mAdViewButton = (Button)mAdView.findViewById(R.id.native_cta);
            mAdViewMainImage = (ImageView)mAdView.findViewById(R.id.native_main_image);
            
            mAdViewButton.setClickable(false);
         }
        
        // Installed on every call, even when the views were already inflated.
        setOnInstallListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only valid items report clicks; a tap on an empty ad does nothing.
                if (mItem != null && mItem.isValid()) {
                    DiguoGameShow.setNativeIsClicked(mItem.tag, mItem.appPackage, mItem.storeURL, getToken());
                }
            }
        });
    }
    
    protected LayoutParams getAdLayoutParams() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        
        // Example: on a 1080x1920 screen where the dip conversion gives 30, the ad is a centered
        // 1050x1050 square.
        int width = Math.min(dm.widthPixels, dm.heightPixels) -
        FGHelper.dipsToIntPixels(SPACE_X, mContext);
        
        LayoutParams lp = new LayoutParams(width, width);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        
        return lp;
    }
    
    protected LayoutParams getNativeAdLayoutParams(int width, int height) {
        LayoutParams lpp = new LayoutParams(width, height);
        int magrinX = FGHelper.dipsToIntPixels(MAGRIN_X, mContext);
        int magrinY = FGHelper.dipsToIntPixels(MAGRIN_Y, mContext);
        lpp.leftMargin = magrinX;
        lpp.rightMargin = magrinX;
        lpp.topMargin = magrinY;
        lpp.bottomMargin = magrinY; 
        
        return lpp;
    }
}
