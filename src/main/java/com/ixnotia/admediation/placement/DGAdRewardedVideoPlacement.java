/*
 * Runs a rewarded-video placement. Showing pops a cached adapter from the cache manager, makes it
 * the current adapter and the global adapter and listener target, warns mListener of the coming
 * impression, and then calls show. The placement is the listener for each adapter it builds. Load
 * results go to the cache manager, with fills also reported to mListener. Playback events are
 * forwarded to mListener, and a close or playback error clears the current adapter. mClicked is
 * reset before each show and set on click.
 */
package com.ixnotia.admediation.placement;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdConfig;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.adapter.DGAdRewardedVideoAdapter;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public class DGAdRewardedVideoPlacement extends DGAdPlacement
implements DGAdRewardedVideoAdapter.DGAdRewardedVideoAdapterListener {
	private boolean mClicked;

	public DGAdRewardedVideoPlacement(String placementId) {
		super(placementId);

		mClicked = false;
	}

	/**
	 * A null adapter, as when the cache has nothing matching, makes this a no-op with no listener
	 * call. The global listener and adapter are set before show() so that callbacks fired during
	 * playback reach this placement.
	 */
	private void showAdapter(DGAdAdapter adapter) {
		if (null != adapter) {
			mClicked = false;

			setCurrentAdapter(adapter);

			DGAdRewardedVideoAdapter.setGlobalAdListener(this);
	  		DGAdRewardedVideoAdapter.UpdateGlobalAdapter((DGAdRewardedVideoAdapter)adapter);

			if (mListener != null) {
				mListener.onPlacementWillImpression(this, adapter.getPlatformId(), null);
			}
			
			((DGAdRewardedVideoAdapter)adapter).show();
		}
	}

	@Override
	public void showAD(boolean emergency) {
		super.showAD(false);
		
		// Popping takes the adapter out of the cache, so each cached ad is shown at most once.
		showAdapter(getCacheMgr().popCache());
	}

	@Override
	public void showADByPlatforms(long platforms) {
		super.showADByPlatforms(platforms);
		
		// Takes only a cached adapter whose platform bit is set in platforms.
		showAdapter(getCacheMgr().popCacheByIncluding(platforms));
	}
	
	@Override
	public DGAdAdapter adapterForPlatform(String id) {
		DGAdAdapter adapter = super.adapterForPlatform(id);
		
		// An invalidated adapter is reported as a load failure, so the cache manager records it as
		// failed, and the caller gets null as if none existed.
		if (adapter != null && adapter.isInvalidated()) {
			onRewardedVideoLoadFailure((DGAdRewardedVideoAdapter)adapter, DGAdErrorCode.ADAPTER_NOT_FOUND);
			
			return null;
		}

		return adapter;
	}

	@Override
	public DGAdAdapter buildAdapter(String id) {
		DGAdConfig.getAdPlatform(id);
		
		Map<String, Object> platformInfo = getPlatformInfo(id);

		// Passing this makes the placement receive every load and playback callback of the new
		// adapter.
		return new DGAdRewardedVideoAdapter(id, platformInfo, getAdtype(), this);
	}

	@Override
	public void onRewardedVideoLoadSuccess(final DGAdRewardedVideoAdapter adapter) {
		DGAdLog.v("onRewardedVideoLoadSuccess:%s", adapter.getPlatformId());

		if(null != getCacheMgr()) {
			// The cache manager stores the loaded adapter so that a later showAD can pop it.
			getCacheMgr().onAdRequestLoaded(adapter);
		}

		if (mListener != null){
			mListener.onPlacementFilled(this, adapter.getPlatformId());
		}
	}

	@Override
	public void onRewardedVideoLoadFailure(final DGAdRewardedVideoAdapter adapter, final DGAdErrorCode errorCode) {
		DGAdLog.v("onRewardedVideoLoadFailure:%s error:%s", adapter.getPlatformId(), errorCode);

		if(null != getCacheMgr()) {
			// The error code is passed as its string form.
			getCacheMgr().onAdRequestFailed(adapter, errorCode.toString());
		}
	}

	@Override
	public void onRewardedVideoStarted(final DGAdRewardedVideoAdapter adapter) {
		DGAdLog.v("onRewardedVideoStarted:%s", adapter.getPlatformId());

		if (mListener != null){
			mListener.onPlacementImpression(this, adapter.getPlatformId(), null);
		}
	}

	@Override
	public void onRewardedVideoPlaybackError(DGAdRewardedVideoAdapter adapter, DGAdErrorCode error) {
		DGAdLog.v("onRewardedVideoPlaybackError:%s error:%s", adapter.getPlatformId(), error);

		if (mListener != null) {
			mListener.onRewardedVideoDidFailToPlay(this, adapter.getPlatformId());
		}

		// Clearing the current adapter after a failed play lets the placement pick another adapter
		// next time.
		setCurrentAdapter(null);
	}

	@Override
	public void onRewardedVideoClicked(final DGAdRewardedVideoAdapter adapter) {
		DGAdLog.v("onRewardedVideoClicked:%s", adapter.getPlatformId());
		mClicked = true;

		if (mListener != null) {
			mListener.onPlacementClick(this, adapter.getPlatformId(), null);
		}
	}

	@Override
	public void onRewardedVideoClosed(final DGAdRewardedVideoAdapter adapter) {
		DGAdLog.v("onRewardedVideoClosed:%s", adapter.getPlatformId());

		if (mListener != null) {
			mListener.onRewardedVideoDidDisappear(this, adapter.getPlatformId());
		}

		// The ad is finished once closed, so the placement no longer holds it as current.
		setCurrentAdapter(null);
	}

	@Override
	public void onRewardedVideoCompleted(final DGAdRewardedVideoAdapter adapter) {
		DGAdLog.v("onRewardedVideoCompleted:%s", adapter.getPlatformId());

		if (mListener != null){
			mListener.onRewardedVideoPlayCompleted(this, adapter.getPlatformId());
		}
	}

	@Override
	public void onRewardedVideoExpired(DGAdRewardedVideoAdapter adapter) {
		DGAdLog.v("onRewardedVideoExpired:%s", adapter.getPlatformId());
	
		// The expired adapter goes back to the cache manager, and mListener is not told.
		getCacheMgr().onCacheExpired(adapter);
	}
}
