package com.tapjoy;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Tapjoy's placement (an ad service, not rebuilt here); an ad and the offerwall are
 * both placements. Every callback is posted to the main looper.
 * <ul>
 * <li>requestContent: the request succeeds; a placement with a name has content, which is then
 * ready (onRequestSuccess, onContentReady). A placement without a name has none (onRequestSuccess
 * only, isContentAvailable false).</li>
 * <li>showContent of ready content: onContentShow, the video's start and completion (to the video
 * listener set at that time), the earned reward as a reward request for one unit of the
 * placement's name (onRewardRequest(placement, request, name, 1)), onContentDismiss. The content is
 * used up; request it again for more. Without ready content showContent does nothing.</li>
 * </ul>
 */
public class TJPlacement {
    private final String mName;
    private final TJPlacementListener mListener;
    private volatile boolean mContentAvailable = false;
    private volatile boolean mContentReady = false;

    TJPlacement(String name, TJPlacementListener listener) {
        mName = name;
        mListener = listener;
    }

    public String getName() {
        return mName;
    }

    public boolean isContentAvailable() {
        return mContentAvailable;
    }

    public boolean isContentReady() {
        return mContentReady;
    }

    public void requestContent() {
        post(() -> {
            mContentAvailable = mName != null && !mName.isEmpty();
            mListener.onRequestSuccess(this);
        });
        post(() -> {
            if (mContentAvailable) {
                mContentReady = true;
                mListener.onContentReady(this);
            }
        });
    }

    public void showContent() {
        if (!mContentReady) {
            return;
        }
        mContentReady = false;
        mContentAvailable = false;
        post(() -> mListener.onContentShow(this));
        post(() -> {
            TJVideoListener video = Tapjoy.sVideoListener;
            if (video != null) {
                video.onVideoStart();
                video.onVideoComplete();
            }
        });
        post(() -> mListener.onRewardRequest(this, new TJActionRequest() {
        }, mName, 1));
        post(() -> mListener.onContentDismiss(this));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
