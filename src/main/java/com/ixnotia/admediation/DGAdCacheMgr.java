/*
 * Builds and drives the cache groups for one placement. The constructor picks a request manager
 * from the global cache strategy: under Min it uses the shared manager, and under Max it uses the
 * banner manager or a new one, configured with the placement's launch delay and interval. It then
 * turns the placement's priority list into groups: one group of all valid, supported platforms
 * when there are no strategies, otherwise one group per strategy built from its group indexes. As
 * each group's listener, it passes platform and adapter questions on to DGAdCacheMgrListener and
 * limits singleton adapters to one live copy. The pop and query methods read the shared
 * DGAdCacheDataBase, walking groups in build order.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.factory.DGAdFactory;
import com.ixnotia.admediation.type.DGAdCacheStrategy;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

public class DGAdCacheMgr implements DGAdCacheGroup.DGAdCacheGroupLisener {
	public interface DGAdCacheMgrListener {
		boolean shouldCache(String platform);

		DGAdAdapter adapterForPlatform(String platform);
		
		boolean hasRequestAd(DGAdType adType, DGAdPlatform platform);
	}
	
	//cache的placement id
	private String mPlacementId;
	private DGAdType mAdType;
	private ArrayList<DGAdCacheGroup> mGroups = new ArrayList<DGAdCacheGroup>();
	private DGAdRequestMgr mRequestMgr;
	private DGAdCacheMgrListener mListener = null;
	// platform -> sdk id
	private Map<String, String> mSdkIds;

	public DGAdType getAdType() {
		return mAdType;
	}

	public String getPlacementId() {
		return mPlacementId;
	}

	public DGAdCacheMgrListener getListener() {
		return mListener;
	}

	public void setListener(DGAdCacheMgrListener listener) {
		mListener = listener;
	}

	public DGAdCacheMgr(String placementId, Map<String, String> sdkIds) {
		mSdkIds = sdkIds;
		mPlacementId = placementId;
		mAdType = DGAdConfig.getAdType(placementId);
		if (DGAdCacheStrategy.Min == DGAdConfig.getInstance().getStrategy()) {
			DGAdLog.d("DGAdCacheStrategy.Min");
			mRequestMgr = DGAdRequestMgr.getInstance(); // 使用统一的request mgr
		} else {
			DGAdLog.d("DGAdCacheStrategy.Max");
			// All three banner types share the banner manager instead of getting their own.
			if (DGAdType.Banner == mAdType || DGAdType.Hbanner == mAdType || DGAdType.Bbanner == mAdType) {
				mRequestMgr = DGAdRequestMgr.getBannerInstance(); // 使用独立的banner request mgr
			} else {
				mRequestMgr = new DGAdRequestMgr(); // 使用独立的cache request mgr
			}
			// Only managers chosen under Max receive the placement's launch delay and interval;
			// the shared Min manager is left as it is.
			mRequestMgr.setLaunchDelay(DGAdConfig.getInstance().getPlacementLaunchDelay(mPlacementId));
			mRequestMgr.setSchedualInterval(DGAdConfig.getInstance().getPlacementSchedualInterval(mPlacementId));
		}
		
		JSONArray priorities = DGAdConfig.getInstance().getPriorities(
				mPlacementId);
		if (!DGAdConfig.getInstance().hasStrategies(mPlacementId)) {
			// Without strategies, one default strategy for the ad type covers every priority
			// entry, in order.
			DGAdStrategy strategy = new DGAdStrategy(mAdType);

			ArrayList<String> platforms = new ArrayList<String>();
			for (int i = 0; i < priorities.length(); i++) {
				String platform = priorities.optJSONObject(i).optString(
						"platform");
				if (!DGAdConfig.getInstance().isValidPlatform(mPlacementId,
						platform)) {
					DGAdLog.e("ad not config:%s, type = %s", platform, mAdType);
					continue;
				}
				if (DGAdFactory.isAdSupported(
						DGAdConfig.getAdPlatform(platform), mAdType)) {
					platforms.add(platform);
				} else {
					DGAdLog.e("ad not supported:%s, type = %s", platform,
							mAdType);
				}
			}
			if (!platforms.isEmpty()) {
				DGAdCacheGroup group = DGAdCacheGroup.build(
						platforms.toArray(new String[platforms.size()]),
						mAdType, strategy, mRequestMgr, this);
				group.setSdkIds(mSdkIds);
				mGroups.add(group);
			} else {
				DGAdLog.e("empty group: placementId=%s", mPlacementId);
			}

		} else {
			DGAdStrategy[] strategies = DGAdConfig.getInstance()
					.getPlacementStrategies(mPlacementId);
			for (int i = 0; i < strategies.length; i++) {
				DGAdStrategy strategy = strategies[i];
				// A strategy without group indexes yields no group. Indexes point into the
				// priorities array: indexes [2, 0] give the platforms of entries 2 and then 0, in
				// that order.
				if (strategy.getGoupIndexs() == null
						|| strategy.getGoupIndexs().length == 0) {
					continue;
				}

				ArrayList<String> platforms = new ArrayList<String>();
				for (int j = 0; j < strategy.getGoupIndexs().length; j++) {
					String platform = priorities
							.optJSONObject(strategy.getGoupIndexs()[j])
							.optString("platform");
					if (!DGAdConfig.getInstance().isValidPlatform(mPlacementId,
							platform)) {
						DGAdLog.e("ad not config:%s, type = %s", platform,
								mAdType);
						continue;
					}
					if (DGAdFactory.isAdSupported(
							DGAdConfig.getAdPlatform(platform), mAdType)) {
						platforms.add(platform);
					} else {
						DGAdLog.e("ad not supported:%s, type = %s", platform,
								mAdType);
					}
				}
				// A strategy whose platforms all fail validation adds no group and is not logged.
				if (!platforms.isEmpty()) {
					DGAdCacheGroup group = DGAdCacheGroup.build(
							platforms.toArray(new String[platforms.size()]),
							mAdType, strategy, mRequestMgr, this);
					group.setSdkIds(mSdkIds);
					mGroups.add(group);
				}
			}
		}
	}

	/**
	 * launch must not follow destroy, because it dereferences mRequestMgr; the null checks make
	 * the request queries and forwarders no-ops instead.
	 */
	public void destroy() {
		stop();
		mListener = null;
		mRequestMgr = null;
		mGroups.clear();
	}

	/**
	 * 临时修改饱和值，只针对运行中的对象有效。正常情况会以配置文件为准。
	 */
	public void overridePlacementSaturation(long sat) {
		for (DGAdCacheGroup group : mGroups) {
			group.getStrategy().setSaturation(sat);
		}
	}

	public void launch() {
		// The request manager starts before the groups, whose launches only post delayed
		// runnables.
		mRequestMgr.launch();
		for (DGAdCacheGroup group : mGroups) {
			group.launch();
		}
	}

	public void stop() {
		for (DGAdCacheGroup group : mGroups) {
			group.stop();
		}
	}

	public boolean hasCached() {
		for (DGAdCacheGroup group : mGroups) {
			if (group.hasCached()) {
				return true;
			}
		}
		return false;
	}

	public boolean hasCached(DGAdPlatform platform) {
		return DGAdCacheDataBase.getInstance().hasCache(mAdType, platform);
	}

	public boolean hasCacheByIncluding(long grade) {
		return DGAdCacheDataBase.getInstance().hasCacheByIncluding(mAdType,
				grade);
	}
	
	public boolean hasCached(long grade) {
		for (DGAdCacheGroup group : mGroups) {
			// Only groups whose strategy covers the grade are consulted.
			if (group.getStrategy().isInGrade(grade)) {
				if (group.hasCached()) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean hasSdkCached(String sdkId) {
		return DGAdCacheDataBase.getInstance().hasCache(mAdType, sdkId);
	}
	
	public boolean hasRequest(String sdkId) {
		if (mRequestMgr != null) {
			return mRequestMgr.hasRequest(sdkId);
		} else {
			return false;
		}
	}
	
	public boolean hasRequest(DGAdType adType, DGAdPlatform platform) {
		if (mRequestMgr != null) {
			return mRequestMgr.hasRequestAd(adType, platform);
		} else {
			return false;
		}
	}
	
	private boolean hasAdRequest(DGAdType adType, DGAdPlatform platform) {
		// Under Min, only the shared manager is checked; under Max, the listener is also asked, so
		// requests held by other managers can be counted.
		if (DGAdCacheStrategy.Min == DGAdConfig.getInstance().getStrategy()) {
			return hasRequest(adType, platform);
		} else {
			if (hasRequest(adType, platform)) {
				return true;
			}
			if (mListener != null) {
				return mListener.hasRequestAd(adType, platform);
			} else {
				return false;
			}
		}
	}

	public DGAdAdapter popCache() {
		for (int i = 0; i < mGroups.size(); i++) {
			DGAdCacheGroup group = mGroups.get(i);
			// Groups are tried in build order, so earlier strategies are served first.
			if (group.hasCached()) {
				DGAdAdapter adapter = group.popCache();
				if (adapter != null) {
					return adapter;
				}
			}
		}
		return null;
	}

	public DGAdAdapter popCache(String sdkId) {
		return DGAdCacheDataBase.getInstance().popCache(mAdType, sdkId);
	}

	public DGAdAdapter popCacheByIncluding(long grade) {
		for (int i = 0; i < mGroups.size(); i++) {
			DGAdCacheGroup group = mGroups.get(i);
			DGAdAdapter adapter = group.popCacheByIncluding(grade);
			if (adapter != null) {
				return adapter;
			}
		}
		return null;
	}

	public void onAdRequestLoaded(DGAdAdapter adapter) {
		if (mRequestMgr != null) {
			mRequestMgr.onAdRequestLoaded(adapter);
		}
	}

	public void onAdRequestFailed(DGAdAdapter adapter, String error) {
		if (mRequestMgr != null) {
			mRequestMgr.onAdRequestFailed(adapter, error);
		}
	}

	public void onCacheExpired(DGAdAdapter adapter) {
		// An adapter that is not in the cache is invalidated directly, so it is torn down either
		// way.
		if (!DGAdCacheDataBase.getInstance().invalidate(adapter)) {
			DGAdLog.e("onCacheExpired: %s is not in cache!",
					adapter.getPlatformId());
			adapter.invalidate();
		}
	}

	@Override
	public boolean shouldCache(String platform) {
		if (mListener != null) {
			return mListener.shouldCache(platform);
		} else {
			return false;
		}
	}

	@Override
	public boolean shouldCacheAdpater(DGAdAdapter adapter) {
		// Non-singleton adapters are always allowed; a singleton is refused while in use, cached
		// for its platform, or requested.
		if (!adapter.isSingleton()) {
			return true;
		} else {
			if (DGAdAdapter.isInUse(adapter) || hasCached(adapter.getPlatform())
					|| hasAdRequest(adapter.getAdType(), adapter.getPlatform())) {
				return false;
			}
			return true;
		}
	}

	@Override
	public DGAdAdapter adapterForPlatform(String platform) {
		if (mListener != null) {
			return mListener.adapterForPlatform(platform);
		} else {
			return null;
		}
	}
}
