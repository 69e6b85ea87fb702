/*
 * Adapts the Tapjoy SDK to the mediation layer's rewarded-video events. loadRewardedVideo checks
 * the params, connects Tapjoy if needed with a key from params or app meta data, then creates and
 * requests a placement. Tapjoy calls back into this object as placement and video listener, and
 * each callback is forwarded to the instance listener. mPlacement is shared by isReady, show and
 * sdkPlacementId, so a load must come before show.
 */
package com.ixnotia.admediation;

import android.content.Context;
import android.text.TextUtils;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Map;

/**
 * DGAdRewardedVideoCustomEvent for Tapjoy rewarded video
 * You must import tapjoy SDK first.
 */
public class TapjoyRewardedVideo extends DGAdRewardedVideoCustomEvent
	implements TJPlacementListener, TJVideoListener {
	/**
	 * Keys read from the params map; only PLACEMENT_NAME is required, while the SDK key and debug
	 * flag are optional.
	 */
	public static final String SDK_KEY = "platform_sdk_key";
	public static final String PLACEMENT_NAME = "platform_placement_id";
	public static final String DEBUG_ENABLED = "debugEnabled";

	/**
	 * Stays null until a Tapjoy connection exists and a placement has been created.
	 */
	private TJPlacement mPlacement = null;
	private Context mContext = null;
	
	@Override
	public String sdkPlacementId(Map<String, Object> params) {
		// Prefers the created placement's name, falls back to the raw params value before loading,
		// and returns null when neither exists.
		if (null != mPlacement) {
			return mPlacement.getName();
		} else if (params.containsKey(PLACEMENT_NAME)){
			return (String) params.get(PLACEMENT_NAME);
		}
		
		return null;
	}

	private boolean extrasAreValid(Map<String, Object> extras) {
		return extras.containsKey(PLACEMENT_NAME);
	}

	@Override
	public void loadRewardedVideo(Context context, final DGAdRewardedVideoCustomEventListener listener, Map<String, Object> params) {
		mContext = context;
		setAdListener(listener);

		// Each problem is logged separately, then one configuration failure is reported without
		// touching the Tapjoy SDK.
		if (context == null || !extrasAreValid(params)) {
			if (context == null) {
				DGAdLog.e("TapjoyRewardedVideo context is null!");
			}

			if (!extrasAreValid(params)) {
				DGAdLog.e("TapjoyRewardedVideo extras invalid:%s", params.toString());
			}

			getAdListener().onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);

			return;
		}

		final String placementName = (String) params.get(PLACEMENT_NAME);

		/* Needs to be initialized before we can do anything else. */
		if (!Tapjoy.isConnected()) {
			if (params.containsKey(DEBUG_ENABLED)) {
				// Boolean.valueOf is true only for "true" in any case, so "TRUE" enables debug
				// while "1" or "yes" disables it; the value must be a String.
				Tapjoy.setDebugEnabled(Boolean.valueOf((String) params.get(DEBUG_ENABLED)));
			}

			String sdkKey = (String) params.get(SDK_KEY);
			if (TextUtils.isEmpty(sdkKey)) {
				/* Use base meta data */
				sdkKey = DGAdUtils.getMetaData(context, "Tapjoy_SDKKey_ID");
			}

			// With no key from params or meta data there is no way to connect, so the load fails
			// at once.
			if (TextUtils.isEmpty(sdkKey)) {
				DGAdLog.e("Tapjoy is not isConnected. You must call Tapjoy.connect()!");

				getAdListener().onRewardedVideoLoadFailure(DGAdErrorCode.INTERNAL_ERROR);
			} else {
				DGAdLog.d("Connecting to Tapjoy via settings...");
				// Connecting is asynchronous, so the placement is created only from
				// onConnectSuccess and the load result arrives later through the placement
				// callbacks.
				Tapjoy.connect(context, sdkKey, null, new TJConnectListener() {
				    @Override
				    public void onConnectSuccess() {
				    	DGAdLog.d("Tapjoy connected successfully");
				    	createPlacement(placementName);
				    }

					@Override
					public void onConnectFailure() {
						DGAdLog.d("Tapjoy connect failed");

						if (getAdListener() != null)
							getAdListener().onRewardedVideoLoadFailure(DGAdErrorCode.INTERNAL_ERROR);
					}
			    });
			}
		} else {		
			this.createPlacement(placementName);
		}
	}

	private void createPlacement(String placementName) {
		DGAdLog.d("TapjoyRewardedVideo placementName=%s", placementName);
		// Passing this routes request and content events to the placement listener methods below;
		// requestContent starts the fetch.
		mPlacement = Tapjoy.getPlacement(placementName, this);
		mPlacement.requestContent();
	}

	@Override
	public boolean isReady() {
		return (null != mPlacement && mPlacement.isContentReady());
	}

	@Override
	public void show() {

		if (isReady()) {
			mPlacement.showContent();
		} else {
			if (mPlacement == null) {
				DGAdLog.e("mRewardedVideo is null!");
			} else {
				DGAdLog.e("mRewardedVideo is not Ready!");
			}

			// The global listener covers the case where onInvalidate already cleared the instance
			// listener.
			if (getAdListener() != null) {
				getAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_NOT_AVAILABLE);
			} else if (DGAdRewardedVideoCustomEvent.getGlobalAdListener() != null) {
				DGAdRewardedVideoCustomEvent.getGlobalAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_NOT_AVAILABLE);
			}
		}
	}

	/**
	 * Later load callbacks are then dropped, while show-time callbacks fall back to the global
	 * listener.
	 */
	@Override
	public void onInvalidate() {
		/* Free listener at last */
		setAdListener(null);
	}

	/*
	 * TJPlacementListener
	 */
	@Override
	public void onRequestSuccess(TJPlacement placement) {
		// A successful request without content is a no-fill; otherwise success is reported from
		// onContentReady rather than here.
		if (getAdListener() != null) {
			if (!placement.isContentAvailable()) {
				getAdListener().onRewardedVideoLoadFailure(DGAdErrorCode.NO_FILL);
		    }
		}
	}

	@Override
	public void onContentReady(TJPlacement placement) {
		if (getAdListener() != null) {
			getAdListener().onRewardedVideoLoadSuccess();
		}
	}

	@Override
	public void onRequestFailure(TJPlacement placement, TJError error) {
		if (getAdListener() != null) {
			getAdListener().onRewardedVideoLoadFailure(DGAdErrorCode.NO_CONNECTION);
		}
	}

	@Override
	public void onContentShow(TJPlacement placement) {
		// Video events are received only while content is on screen; onContentDismiss unregisters
		// this object.
		Tapjoy.setVideoListener(this);

		if (getAdListener() != null) {
			getAdListener().onRewardedVideoStarted();
		} else if (DGAdRewardedVideoCustomEvent.getGlobalAdListener() != null) {
			DGAdRewardedVideoCustomEvent.getGlobalAdListener().onRewardedVideoStarted();
		}
	}

	@Override
	public void onContentDismiss(TJPlacement placement) {
		Tapjoy.setVideoListener(null);
		if (getAdListener() != null) {
			getAdListener().onRewardedVideoClosed();
		} else if (DGAdRewardedVideoCustomEvent.getGlobalAdListener() != null) {
			DGAdRewardedVideoCustomEvent.getGlobalAdListener().onRewardedVideoClosed();
		}
	}

	@Override
	public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
		DGAdLog.v("onPurchaseRequest");
	}

	@Override
	public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
		DGAdLog.v("onRewardRequest");
	}

	/*
	 * TJVideoListener
	 */
	@Override
	public void onVideoStart() {
		DGAdLog.v("onVideoStart");
	}

	@Override
	public void onVideoError(int statusCode) {
		DGAdLog.e("onVideoError:%d" , statusCode);
		// Every Tapjoy status code maps to the same playback error.
		if (getAdListener() != null) {
			getAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_PLAYBACK_ERROR);
		} else if (DGAdRewardedVideoCustomEvent.getGlobalAdListener() != null) {
			DGAdRewardedVideoCustomEvent.getGlobalAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_PLAYBACK_ERROR);
		}
	}

	@Override
	public void onVideoComplete() {
		// Completion is the event passed upstream; onRewardRequest above only logs.
		if (getAdListener() != null) {
			getAdListener().onRewardedVideoCompleted();
		} else if (DGAdRewardedVideoCustomEvent.getGlobalAdListener() != null) {
			DGAdRewardedVideoCustomEvent.getGlobalAdListener().onRewardedVideoCompleted();
		}
	}
}
