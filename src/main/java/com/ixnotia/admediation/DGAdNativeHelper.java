/*
 * Places one mediated native ad inside the app's ad parent layout and styles it from a JSON theme.
 * Static entry points on the singleton helper forward to one lazily built NativeAd. The helper is
 * that ad's listener, so a tap on the close button hides and cleans up the ad before the helper's
 * own listener is told. NativeAd builds its layouts on demand: an outer ad layout, a full-size
 * native layout inside it, and an optional close layout. When shown, it takes a cached adapter for
 * its placement from the mediation manager, and cleanup releases the ad, its view and the adapter.
 * Position or close-state changes schedule one pending layout pass on the UI thread.
 */
package com.ixnotia.admediation;

import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnotia.admediation.adapter.DGAdNativeAdapter;
import com.ixnotia.admediation.base.R;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.natives.DGAdNativeAd;
import com.ixnotia.admediation.placement.DGAdNativePlacement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that owns the shared NativeAd and relays its close events to an outside listener.
 */
public class DGAdNativeHelper implements DGAdNativeHelperListener{
	private static DGAdNativeHelper mInstance = null;
	private DGAdNativeHelperListener mListener = null;
	private static NativeAd mNativeAd = null;
	
	/**
	 * Synchronized so concurrent first calls still produce a single helper instance.
	 */
	public static synchronized DGAdNativeHelper getInstance() {
		if (mInstance == null) {
			mInstance = new DGAdNativeHelper();
		}
		return mInstance;
	}
	
	public DGAdNativeHelperListener getListener() {
		return mListener;
	}
	
	public void setListener(DGAdNativeHelperListener listener) {
		mListener = listener;
	}

	/**
	 * Creates the shared managed NativeAd on first use and makes the helper its listener, so
	 * onCloseNative below runs on close clicks. Unlike getInstance this is not synchronized.
	 * Building the NativeAd creates no views; layouts appear only when getAdLayout is first
	 * reached.
	 */
	public static NativeAd getNativeAd() {
		if (mNativeAd == null) {
			mNativeAd = new NativeAd();
			mNativeAd.setListener(DGAdNativeHelper.getInstance());
		}
		return mNativeAd;
	}

	public static void setNativeAdPlacement(final String placement) {
		getNativeAd().setPlacement(placement);
	}
	
	public static boolean hasNativeAd() {
		return getNativeAd().hasNativeAd();
	}
	
	/**
	 * Positions the shared ad layout; with bYFromBottom the y value is measured upward from the
	 * bottom of the ad parent (see NativeAd.setRect).
	 */
	public static void setNativeAdRect(float x, float y, float sx, float sy, boolean bYFromBottom) {
		getNativeAd().setRect(x, y, sx, sy, bYFromBottom);
	}
	
	public static void showNativeAd(boolean bReuse, final String theme, final String token) {
		getNativeAd().showNativeAd(bReuse, theme, token);
	}
	/**
	 * Checks the static field first so that hiding never builds a NativeAd that was never shown.
	 */
	public static void hideNativeAd(boolean bCleanup) {
		if(null !=  mNativeAd){
			getNativeAd().hideNativeAd(bCleanup);
		}
	}
	
	public static void doPresentAnimation(int iType, long fDelayInMS) {
		if (mNativeAd != null ) {
			getNativeAd().doPresentAnimation(iType, fDelayInMS);
		}
	}
	
	/**
	 * Default theme string in the format setNativeTheme reads: color values are integers passed to
	 * DGAdUtils.colorFromHexRGB, font values are text sizes, and layout holds weights and the cta
	 * alignment. Because layout.model is 1 here, setNativeTheme returns before applying the
	 * header, middle, tails and cta values.
	 */
	public static final String nativeTheme = "{" +
			"\"color\":{\"bg\":1776411,\"title\":12500670,\"content\":9145227,\"cta\":1923343,\"margin\":12632256}" +
			",\"font\":{\"title\":13,\"content\":9,\"cta\":15}" +
			",\"layout\":{\"cta\":1,\"sx\":10,\"sy\":10,\"margin\":2,\"header\":0.1,\"middle\":0.68,\"tails\":0.22,\"model\":1}" +
			"}";			
	
	/**
	 * Called from the close button of any NativeAd that has the helper as listener: the ad is
	 * hidden and fully cleaned up first, then the outer listener, if any, is notified.
	 */
	@Override
	public void onCloseNative(NativeAd nativeAd) {
		nativeAd.hideNativeAd(true);

		if (mListener != null) {
			mListener.onCloseNative(nativeAd);
		}
	}
	
	/**
	 * One native ad slot. It holds the current adapter, ad and ad view plus the layout tree that
	 * hosts them. A managed instance attaches its outer layout to DGAdUtils.getAdParentLayout();
	 * an unmanaged one leaves attaching to the caller.
	 */
	public static class NativeAd {
		private View mAdView = null;
		private DGAdNativeAd mNativeAd = null;
		private RelativeLayout mAdLayout = null, mNativeLayout = null;
		private RelativeLayout.LayoutParams mAdParams = null;
		private ImageButton mCloseBt = null;
		private RelativeLayout mCloseLayout = null;
		private DGAdNativeAdapter mAdAdapter = null;
		private final int SPACE_X = 10;
		/**
		 * Placement key used for cache lookups and for fetching the adapter in showNativeAd.
		 */
		private String mAdPlacement = "native_0";
		private boolean mManaged = true;
		private boolean mEnableClose = false;
		/**
		 * True while an updateLayout run is queued on the UI thread; it merges repeated
		 * setNeedsLayout calls into one run.
		 */
		private boolean mNeedsLayout = false;
		private DGAdNativeHelperListener mListener = null;
		
		
		public String getPlacement() {
			return mAdPlacement;
		}
		public void setPlacement(String placement) {
			mAdPlacement = placement;
		}
		/**
		 * Only a real change of the flag schedules a layout pass, where the close layout is shown
		 * or hidden.
		 */
		public void setEnableClose(boolean enableClose) {
			if (mEnableClose != enableClose) {
				mEnableClose = enableClose;
				this.setNeedsLayout();
			}
		}
		public DGAdNativeAdapter getAdapter() {
			return mAdAdapter;
		}
		
		public DGAdNativeHelperListener getListener() {
			return mListener;
		}
		
		public void setListener(DGAdNativeHelperListener listener) {
			mListener = listener;
		}

		
		public NativeAd(boolean managed) {
			mManaged = managed;
		}
		public NativeAd() {
			this(true);
		}
		
		/**
		 * Reports whether the mediation manager has a cached ad for the current placement; a null
		 * placement counts as no ad.
		 */
		public boolean hasNativeAd() {
			if (mAdPlacement != null) {
				return DGAdMediationManager.getInstance().hasCached(mAdPlacement);
			} else {
				return false;
			}
		}
		
		public boolean isVisible() {
			return (getAdLayout().getVisibility() == View.VISIBLE);
		}
		
		/**
		 * Makes the outer layout visible first. With bReuse and an existing view, the token is
		 * pushed onto the current ad's tokens and the view is kept. Otherwise the old ad is
		 * released, a fresh adapter is fetched and its view is built, prepared and rendered into
		 * the native layout. If no adapter is cached, the layout drops back to INVISIBLE and an
		 * error is logged.
		 */
		public void showNativeAd(boolean bReuse,final String theme,final String token) {
			getAdLayout().setVisibility(View.VISIBLE);
			
			// keep the current ad view and only update its token and theme
			boolean bRefresh = bReuse && mAdView != null;
			if (bRefresh) {
				if (!(token == null || token.isEmpty())) {
					if (mNativeAd != null) {
						mNativeAd.getTokens().push(token);
					}
				}
				// A theme of two characters or fewer, such as "{}", is skipped because it cannot
				// carry any settings.
				if (theme != null && theme.length() > 2) {
					setNativeTheme(theme);
				}
			} else {
				// Cleanup must come before the fetch so the previous ad, view and adapter are
				// released and not left attached alongside the new one.
				this.cleanup();
				final DGAdNativeAdapter adAdapter = DGAdMediationManager.getInstance().getNativeAd(mAdPlacement);
				if (adAdapter == null) {
					getAdLayout().setVisibility(View.INVISIBLE);
					DGAdLog.e("showNativeAd no cache.(%s)", mAdPlacement);
				} else {
					mAdAdapter = adAdapter;
					mNativeAd = mAdAdapter.getNativeAd();
					// On a fresh ad the token replaces any existing tokens (set), while the reuse
					// path adds to them (push).
					mNativeAd.getTokens().set(token);
					mAdView = mNativeAd.createAdView(DGAdUtils.getContext(), getNativeLayout());
					mNativeAd.prepare(mAdView);
					mNativeAd.renderAdView(mAdView);
					this.getNativeLayout().addView(mAdView);
					
					// The theme is applied only after the view exists, because setNativeTheme
					// returns early when mAdView is null.
					if (theme != null && theme.length() > 2) {
						setNativeTheme(theme);
					}
					
					this.setNeedsLayout();
				}
			}
		}
		
		/**
		 * Both branches hide with GONE. Only bCleanup releases the ad, so after hiding without
		 * cleanup a later showNativeAd with bReuse can show the same view again.
		 */
		public void hideNativeAd(boolean bCleanup) {
			if (bCleanup) {
				getAdLayout().setVisibility(View.GONE);
				this.cleanup();
			} else {
				getAdLayout().setVisibility(View.GONE);
			}
		}
		
		public void doPresentAnimation(int iType, long fDelayInMS) {
			if(mAdView == null){
				return ;
			}
		}
		
		/**
		 * Releases in a fixed order: destroy the ad, detach its view, then hand the adapter to
		 * DGAdNativePlacement for destruction. Each field is nulled, so a second call does
		 * nothing.
		 */
		private void cleanup() {
			if (mNativeAd != null) {
				mNativeAd.destroy();
				mNativeAd = null;
			}
			if (mAdView != null) {
				DGAdUtils.removeView(mAdView);
				mAdView = null;
			}
			if (mAdAdapter != null) {
				DGAdNativePlacement.destroyNativeAd(mAdAdapter);
				mAdAdapter = null;
			}
		}
		
		/**
		 * Sizes and positions the outer layout in pixels, truncating the floats. With
		 * bYFromBottom, a parent height of 1920 and y=300 give topMargin 1920-300=1620, so y is
		 * the distance of the ad's top edge above the parent's bottom.
		 */
		public void setRect(float x, float y, float sx, float sy, boolean bYFromBottom) {
			mAdParams = new RelativeLayout.LayoutParams((int)sx, (int)sy);
			mAdParams.leftMargin = (int)x ;
			if (bYFromBottom) {
				Point adParentSize = DGAdUtils.getAdParentSize();
				mAdParams.topMargin = adParentSize.y - (int)y ;
			} else {
				mAdParams.topMargin = (int)y ;
			}
			// getAdLayout may create the layout here; it then picks up the params just stored in
			// mAdParams.
			getAdLayout().setLayoutParams(mAdParams);

			setNeedsLayout();
		}
		
		/**
		 * Applies the color, font and layout sections that are present; a missing key leaves that
		 * setting unchanged. Views are looked up by id inside the view found by getNativeAdView,
		 * and any id that is missing is skipped. Malformed JSON is caught and only logged, so
		 * sections already applied stay in effect.
		 */
		public void setNativeTheme(String nativeTheme) {
			if (mAdView == null) {
				DGAdLog.e("mAdView is null!");
				return;
			}
			JSONObject theme;
			try {
				theme = new JSONObject(nativeTheme);
				DGAdLog.d("setNativeTheme:%s", nativeTheme);

				View nativeAdView = getNativeAdView();
				if (nativeAdView == null) {
					DGAdLog.e("nativeAdview is null!");
					return;
				}
				if (theme.has("color")) {
					JSONObject color = theme.getJSONObject("color");
					if (color.has("bg")) {
						int colorRGB = DGAdUtils.colorFromHexRGB(color.getInt("bg"));
						
						// The background color goes to the ad itself and to both wrapping layouts,
						// so no transparent border shows around the ad view.
						mNativeAd.setBackgroundColor(mAdView, colorRGB);

						getAdLayout().setBackgroundColor(colorRGB);
						getNativeLayout().setBackgroundColor(colorRGB);
					}
					if (color.has("title")) {
						TextView nativeTitle = (TextView) nativeAdView.findViewById(R.id.native_title);
						if(nativeTitle != null){
							nativeTitle.setTextColor(DGAdUtils.colorFromHexRGB(color.getInt("title")));
						}
					}
					if (color.has("content")){
						TextView nativeText = (TextView) nativeAdView.findViewById(R.id.native_text);
						if (nativeText != null){
							nativeText.setTextColor(DGAdUtils.colorFromHexRGB(color.getInt("content")));
						}
					}
					if (color.has("cta")){
						Button nativeCTA = (Button) nativeAdView.findViewById(R.id.native_cta);
						if (nativeCTA != null){
							nativeCTA.setTextColor(DGAdUtils.colorFromHexRGB(color.getInt("cta")));
						}
					}
					if (color.has("cta_bg")){
						Button nativeAction = (Button) nativeAdView.findViewById(R.id.native_cta);
						if (nativeAction != null){
							nativeAction.setBackgroundColor(DGAdUtils.colorFromHexRGB(color.getInt("cta_bg")));
						}
					}
					if (color.has("margin")){
						LinearLayout nativeMiddle = (LinearLayout) nativeAdView.findViewById(R.id.native_middle);
						if (nativeMiddle != null){
							nativeMiddle.setBackgroundColor(DGAdUtils.colorFromHexRGB(color.getInt("margin")));
						}
					}
				}
				if (theme.has("font")) {
					JSONObject font = theme.getJSONObject("font");
					if (font.has("title")){
						TextView nativeTitle = (TextView) nativeAdView.findViewById(R.id.native_title);
						if(nativeTitle != null){
							nativeTitle.setTextSize((float)(font.getDouble("title")));
						}
					}
					if (font.has("content")){
						TextView nativeText = (TextView) nativeAdView.findViewById(R.id.native_text);
						if (nativeText != null){
							nativeText.setTextSize((float)(font.getDouble("content")));
						}
					}
					if (font.has("cta")){
						Button nativeCTA = (Button) nativeAdView.findViewById(R.id.native_cta);
						if (nativeCTA != null){
							nativeCTA.setTextSize((float)(font.getDouble("cta")));
						}
					}
				}
				if (theme.has("layout")) {
					JSONObject layout = theme.getJSONObject("layout");
					// model 1 keeps the view's own layout
					if (layout.has("model")) {
						// An absent model key lets the layout settings apply. A model of 1 (or a
						// non-integer value, which falls back to 1) stops here, skipping weights
						// and cta placement.
						if (layout.optInt("model", 1) == 1) {
							return;
						}
					}
					if (layout.has("header")) {
						// Since has() was already checked, the 0.2 fallback only applies when the
						// value is not numeric; the same holds for middle and tails.
						float fHeader = (float)layout.optDouble("header", 0.2);
						LinearLayout nativeHeader = (LinearLayout)nativeAdView.findViewById(R.id.native_header);
						if(nativeHeader != null){
							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)nativeHeader.getLayoutParams();
							layoutParams.weight = fHeader;
						}
					}
					if (layout.has("middle")) {
						float fMiddle = (float)layout.optDouble("middle", 0.6);
						LinearLayout nativeMiddle = (LinearLayout)nativeAdView.findViewById(R.id.native_middle);
						if(nativeMiddle != null){
							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)nativeMiddle.getLayoutParams();
							layoutParams.weight = fMiddle;
						}
					}
					if (layout.has("tails")) {
						float fTails = (float)layout.optDouble("tails", 0.2);
						LinearLayout nativeTails = (LinearLayout)nativeAdView.findViewById(R.id.native_tails);
						if(nativeTails != null){
							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)nativeTails.getLayoutParams();
							layoutParams.weight = fTails;
						}
					}
					if (layout.has("cta")) {
						Button nativeCTA = (Button)nativeAdView.findViewById(R.id.native_cta);
						if(nativeCTA != null){
							int cta = layout.optInt("cta", 1);
							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)nativeCTA.getLayoutParams();
							// cta 0 places a wrap-width button at the start, 1 stretches it
							// centered across the width, and any other value places a wrap-width
							// button at the end.
							if (cta == 0) {
								layoutParams.gravity = Gravity.START;
								layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
								layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
							} else if (cta == 1) {
								layoutParams.gravity = Gravity.CENTER;
								layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
								layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
							} else {
								layoutParams.gravity = Gravity.END;
								layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
								layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
							}
						}
					}
				}
			} catch (JSONException e) {
				DGAdLog.e("setNativeTheme:%s", nativeTheme);
			}
		}
		
		protected RelativeLayout.LayoutParams getDefaultLayoutParams() {
			return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		}
		
		/**
		 * Lazily creates the outer layout, invisible and transparent. It uses params from an
		 * earlier setRect if present, otherwise it fills the parent. Every other layout getter
		 * reaches this method, so this is where a managed ad attaches to the ad parent.
		 */
		public RelativeLayout getAdLayout() {
			if (mAdLayout == null) { 
				mAdLayout = new RelativeLayout(DGAdUtils.getContext()); 
				mAdLayout.setVisibility(View.INVISIBLE);
				mAdLayout.setBackgroundColor(Color.TRANSPARENT);
				if (mManaged) {
					DGAdUtils.getAdParentLayout().addView(mAdLayout);
				}
				if (mAdParams == null) {
					mAdParams = getDefaultLayoutParams();
				}
				mAdLayout.setLayoutParams(mAdParams);
			}
			return mAdLayout;
		}
		
		/**
		 * Full-size container inside the outer layout that hosts the ad view; creating it also
		 * creates the outer layout.
		 */
		protected RelativeLayout getNativeLayout() { 
			if (mNativeLayout == null) { 
				 mNativeLayout = new RelativeLayout(DGAdUtils.getContext()); 
				 mNativeLayout.setBackgroundColor(Color.TRANSPARENT);
				 RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams( 
					 RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT ); 
				 mNativeLayout.setLayoutParams(adParams); 
				 getAdLayout().addView(mNativeLayout); 
			} 
			return mNativeLayout; 
		}
		
		/**
		 * Built on first use by updateLayout when closing is enabled. It holds an ImageButton
		 * pinned top-left whose click forwards this NativeAd to mListener. Without a listener the
		 * click does nothing.
		 */
		protected RelativeLayout getCloseLayout() {
			if (mCloseLayout == null) {
				mCloseLayout = new RelativeLayout(DGAdUtils.getContext());
				mCloseLayout.setBackgroundColor(Color.TRANSPARENT);
				RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams( 
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				mCloseLayout.setLayoutParams(adParams);
				
				RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams( 
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				mCloseBt = new ImageButton(DGAdUtils.getContext());
				mCloseBt.setLayoutParams(closeParams);
				mCloseBt.setBackgroundResource(R.drawable.ui_x);
				mCloseBt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onCloseNative(NativeAd.this);
						}
					}
				});
				mCloseLayout.addView(mCloseBt);
				getAdLayout().addView(mCloseLayout);
			}
			return mCloseLayout;
		}
		
		/**
		 * Returns mAdView when the native_cta id is found from it. Otherwise it returns the first
		 * direct child where that id is found, and if none is found it falls back to mAdView
		 * itself.
		 */
		protected View getNativeAdView() {
			if (isNativeAdView(mAdView)) {
				DGAdLog.d("getNativeAdView success");
				return mAdView;
			}
			if (mAdView instanceof ViewGroup) {
				ViewGroup adViewContainer = (ViewGroup)mAdView;
				int count = adViewContainer.getChildCount();
				for (int i = 0; i<count; i++) {
					View childView = adViewContainer.getChildAt(i);
					if (isNativeAdView(childView)) {
						DGAdLog.d("getNativeAdView success");
						return childView;
					}
				}
			}
			
			return mAdView;
		}
		
		/**
		 * Expects a non-null view; setNativeTheme ensures this by returning early when mAdView is
		 * null.
		 */
		protected boolean isNativeAdView(View view) {
			View nativeCTA = view.findViewById(R.id.native_cta);
			return nativeCTA != null;
		}
		
		protected void setNeedsLayout() {
			if (!mNeedsLayout) {
				mNeedsLayout = true;
				// The flag is cleared inside the runnable before updateLayout, so a change made
				// during or after the run queues a new pass.
				DGAdUtils.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						mNeedsLayout = false;
						updateLayout();
					}
				});
			}
		}
		
		/**
		 * Does nothing until an ad view exists. The close layout is created only when closing is
		 * enabled and is merely hidden otherwise.
		 */
		protected void updateLayout() {
			if (mAdView == null) {
				return;
			}
			if (mEnableClose) {
				getCloseLayout().setVisibility(View.VISIBLE);
			} else if (mCloseLayout != null){
				mCloseLayout.setVisibility(View.GONE);
			}
		}
		
	}

}
