/*
 * Provides the banner container view placed inside a RelativeLayout parent. By default it is a
 * 320x50 dp box anchored bottom-right; setPosition moves it by anchor rules, and setFrame places
 * it by explicit pixel size and margins.
 */
package com.ixnotia.admediation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdAnchor;

public class DGAdBannerView extends RelativeLayout {
    /**
     * Holds the current vertical and horizontal RelativeLayout rules; setPosition compares against
     * them to skip redundant layout updates.
     */
    private int mLayoutV = RelativeLayout.ALIGN_PARENT_BOTTOM;
    private int mLayoutH = RelativeLayout.ALIGN_PARENT_RIGHT;
    public DGAdBannerView(Context context) {
        super(context);
        this.setLayoutParams(getBannerLayoutParams());
    }

    public void setPosition(boolean isTop, DGAdAnchor anchor) {
        int nLayoutV = isTop ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM;
        int nLayoutH = RelativeLayout.ALIGN_PARENT_RIGHT;
        if (DGAdAnchor.Left == anchor) {
            nLayoutH = RelativeLayout.ALIGN_PARENT_LEFT;
        } else if (DGAdAnchor.Center == anchor) {
            nLayoutH = RelativeLayout.CENTER_IN_PARENT;
        } else {
            nLayoutH = RelativeLayout.ALIGN_PARENT_RIGHT;
        }
        if (mLayoutV != nLayoutV || mLayoutH != nLayoutH) {
            mLayoutV = nLayoutV;
            mLayoutH = nLayoutH;
            this.setLayoutParams(getBannerLayoutParams());
        }
    }

    /**
     * Replaces the rule-based params with absolute ones. With positionBottomOnParentTop, origin_y
     * is measured upward from the parent's bottom: a parent height of 1920 and origin_y 100 give
     * topMargin 1820. mLayoutV and mLayoutH are not changed, so a later setPosition with the
     * previous anchor leaves these frame params in place.
     */
    public void setFrame(float origin_x, float origin_y, float width, float height, boolean positionBottomOnParentTop) {
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int)width, (int)height);
        rlp.leftMargin = (int)origin_x;
        if (positionBottomOnParentTop) {
            Point point = DGAdUtils.getAdParentSize();
            rlp.topMargin = point.y - (int)origin_y;
        } else {
            rlp.topMargin = (int)origin_y;
        }
        this.setBackgroundColor(Color.WHITE);
        this.setLayoutParams(rlp);
    }

    protected LayoutParams getBannerLayoutParams() {
        Context context = DGAdUtils.getContext();
        // Converts 320x50 dp to pixels for the display density, for example 640x100 px at density
        // 2.0.
        int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, context.getResources().getDisplayMetrics());
        int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
        LayoutParams layoutParams = new LayoutParams(width, height);
        layoutParams.addRule(mLayoutV);
        // The one-argument addRule above sets its rule to TRUE, the same as this explicit form.
        layoutParams.addRule(mLayoutH, RelativeLayout.TRUE);
        return layoutParams;
    }

}
