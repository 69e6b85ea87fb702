/*
 * A 320×50 dp banner inflated from R.layout.banner, holding an icon, a title, content text and an
 * install button, kept as one shared instance for each context. Content arrives through setItem,
 * and setNoContent ties clickability and child visibility to whether the item has data.
 * setShowBackground decides whether the background stays visible while there is no data.
 * setPosition rebuilds the layout params from the stored vertical and horizontal rules, and a
 * click anywhere on the view calls DiguoGameShow.setBannerIsClicked.
 */
package com.lanvavo.diguogameshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FGBannerView extends RelativeLayout {

	/**
	 * Shared instance; both static accessors read and write it under the class lock.
	 */
	private static FGBannerView mInstance;

	public FGBannerView(Context context) {
		super(context);

		inflateBanner(context);
	}

	/**
	 * Returns the current instance, or null, without creating one.
	 */
	public static synchronized FGBannerView getInstanceRef() {
		return mInstance;
	}
	/**
	 * Lazily created singleton for the context passed in; a new context gets a new view. It starts
	 * INVISIBLE, which still takes layout space, unlike the GONE used by hide.
	 */
	public static synchronized FGBannerView getInstance(Context context) {
		// Contexts are compared by identity, so any other context object replaces the shared
		// instance.
		if (mInstance == null || mInstance.getContext() != context) {
			mInstance = new FGBannerView(context);
			mInstance.setVisibility(View.INVISIBLE);
		}
		return mInstance;
	}

	/*
	 *	0 - left aligned, 1 - centered, otherwise right aligned
	 */
	public void setPosition(boolean isTop, int alignment) {
		// Example: setPosition(false, 1) gives ALIGN_PARENT_BOTTOM with CENTER_IN_PARENT; if both
		// rules match the stored ones, setLayoutParams is skipped.
		int nLayoutV = isTop ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM;
		int nLayoutH = 0 == alignment ? RelativeLayout.ALIGN_PARENT_LEFT : 1 == alignment ? RelativeLayout.CENTER_IN_PARENT : RelativeLayout.ALIGN_PARENT_RIGHT;
		if (mLayoutV != nLayoutV || mLayoutH != nLayoutH) {
			mLayoutV = nLayoutV;
			mLayoutH = nLayoutH;
			setLayoutParams(getBannerLayoutParams());
		}
	}

	/**
	 * The defaults place the banner bottom-right, the same as setPosition(false, 2).
	 */
	private int mLayoutV = RelativeLayout.ALIGN_PARENT_BOTTOM;
	private int mLayoutH = RelativeLayout.ALIGN_PARENT_RIGHT;

	protected RelativeLayout.LayoutParams getBannerLayoutParams() {
		// Converts dp to pixels with the screen density, e.g. at density 2.0 this gives 640 × 100
		// px; the int cast drops any fraction.
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, mContext.getResources().getDisplayMetrics());
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, mContext.getResources().getDisplayMetrics());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		// The one-argument addRule anchors to the parent, the same as passing RelativeLayout.TRUE
		// as below.
		params.addRule(mLayoutV);
		params.addRule(mLayoutH, RelativeLayout.TRUE);

		return params;
	}

	private Context mContext = null;
	private RelativeLayout mBannerLayout = null;

	private TextView mTitle;

	private TextView mContent;

	private ImageView mIcon;

	private Button mInstall;

	private LinearLayout mBgLayout;

	/**
	 * Runs from the constructor after the field initializers, so the fields set here are not reset
	 * by those initializers.
	 */
	private void inflateBanner(Context context) {
		mContext = context;
		if (mBannerLayout == null) {
			mBannerLayout = (RelativeLayout)LayoutInflater.from(mContext).inflate( R.layout.banner,null);
			addView(mBannerLayout);

			mTitle = (TextView)mBannerLayout.findViewById(R.id.title);
			mContent = (TextView)mBannerLayout.findViewById(R.id.content);
			mIcon = (ImageView)mBannerLayout.findViewById(R.id.icon);
			mInstall = (Button)mBannerLayout.findViewById(R.id.install);
			mBgLayout = (LinearLayout)mBannerLayout.findViewById(R.id.bg);

			// A non-clickable button lets touches fall through to this banner view, whose own
			// listener handles the click.
			mInstall.setClickable(false);
		}

		// Starts empty: not clickable and children invisible, while the background stays visible
		// because mShowBackground starts true.
		setNoContent(true);
		setLayoutParams(getBannerLayoutParams());

		setOnInstallListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DiguoGameShow.setBannerIsClicked();
			}
		});
	}
	protected boolean mHasData = false;
	protected boolean mShowBackground = true;
	protected Bitmap mAdImage = null;

	protected FGAppBannerItem mItem = null;

	public FGAppBannerItem getItem() {
		return mItem;
	}

	/**
	 * Title and content both show the item's name; the icon changes only when the local path is
	 * non-empty and decodes, otherwise the previous icon stays.
	 */
	public void setItem(FGAppBannerItem item) {
		mItem = item;
		setNoContent(mItem.isEmpty());
		mTitle.setText(mItem.name);
		mContent.setText(mItem.name);
		mInstall.setText(mItem.button);

        if(null != mItem.localImagePath && !TextUtils.isEmpty(mItem.localImagePath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(mItem.localImagePath);
            if(null != bitmap) {
                setAppIconBitmap(bitmap);
            }
            else
            {
                Log.e("fungame", "FGBannerView:Bitmap failed!");
            }
        }
	}

	public void setAppIconBitmap(Bitmap bitmap) {
		// The previous bitmap is recycled, so callers must not keep using it after passing in a
		// new one.
		if (mAdImage != null) {
			mAdImage.recycle();
		}

		mAdImage = bitmap;
		mIcon.setImageBitmap(mAdImage);
	}

	/** Show/hide background */
	public void setShowBackground(boolean show) {
		mShowBackground = show;
		if (mShowBackground) {
			mBgLayout.setVisibility(VISIBLE);
		} else {
			// With the background turned off, it follows the data state: hidden while empty, shown
			// once an item has data.
			mBgLayout.setVisibility( !mHasData ? INVISIBLE : VISIBLE);
		}
	}

	/** Button listener */
	public void setOnInstallListener(OnClickListener listener) {
		// setOnClickListener makes the view clickable, so the content rule is applied after it.
		setOnClickListener(listener);
		setClickable(mHasData);
	}

	private void setNoContent(boolean isSet) {
		// Passing true means no content, so mHasData is the inverse, and clickability follows it.
		mHasData = !isSet;
		setClickable(mHasData);

		int visible = mHasData ? VISIBLE : INVISIBLE;
		mIcon.setVisibility(visible);
		mTitle.setVisibility(visible);
		mContent.setVisibility(visible);
		mInstall.setVisibility(visible);

		if (mShowBackground) {
			mBgLayout.setVisibility(VISIBLE);
		} else {
			mBgLayout.setVisibility(visible);
		}
	}
}
