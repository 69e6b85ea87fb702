/*
 * Keeps one ad type's platforms stocked in the shared DGAdCacheDataBase by sending requests
 * through a DGAdRequestMgr, trying the platforms in list order. launch() posts a delayed runnable
 * to the UI thread. _launch then calls cacheNext, which queues at most one request per pass and
 * re-arms a DGAdTimer that calls cacheNext again. Request outcomes come back through the listener
 * callbacks: a loaded adapter goes into the cache, and other requests are invalidated. setSdkIds
 * must run before launch or any cache query, because platforms are looked up in the cache and
 * request manager through mSdkIds. stop() cancels the pending launch, the requests and the timer,
 * then invalidates the adapters this group has cached.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class DGAdCacheGroup implements DGAdRequestMgr.DGAdRequestMgrLisener {
	public interface DGAdCacheGroupLisener {
		DGAdAdapter adapterForPlatform(String platform);

		boolean shouldCache(String platform);

		// 是否可以request此adapter。
		boolean shouldCacheAdpater(DGAdAdapter adapter);
	}

	/**
	 * Passed with sDeathTimeout to every request built in cachePlatform; onRequestTimeout ignores
	 * the timeout, while onRequestDead invalidates the request.
	 */
	private static final long sTimeout = 3000;
	// 如果超过此最大等待时间仍然没有收到ack，
	// 则认为此次request已经越狱，回调onRequestDead()。
	private static final long sDeathTimeout = 30000;

	private DGAdType mAdType;
	private ArrayList<String> mPlatforms;
	private DGAdStrategy mStrategy;
	private DGAdRequestMgr mRequestMgr;
	private boolean mLaunched = false;
	/**
	 * Position of the next platform cacheNext will examine; it returns to 0 when a round ends.
	 */
	private int mIndex = 0;
	/**
	 * Delay given to the next timer; it is set before startSchedual runs.
	 */
	private long mDelay = 0;
	private DGAdTimer mSchedualTimer = null;
	private DGAdCacheGroupLisener mLisener;
	/**
	 * Non-null only while a launch is pending, so a repeated launch() does not post again; _launch
	 * and stop clear it.
	 */
	private Runnable mLaunchRunnable = null;
	// platform -> sdk id
	private Map<String, String> mSdkIds;

	/**
	 * Copies the platforms into a mutable list; sdk ids are not set here and must be supplied
	 * through setSdkIds.
	 */
	public static DGAdCacheGroup build(String[] platforms, DGAdType adType,
			DGAdStrategy strategy, DGAdRequestMgr mgr,
			DGAdCacheGroupLisener lisener) {
		DGAdCacheGroup group = new DGAdCacheGroup();
		group.mAdType = adType;
		group.mStrategy = strategy;
		group.mLisener = lisener;
		group.mRequestMgr = mgr;
		group.mPlatforms = new ArrayList<String>(Arrays.asList(platforms));
		return group;
	}

	/**
	 * Returns without effect while running, and also while a launch is already pending, because
	 * the runnable is then non-null.
	 */
	public void launch() {
		if (mLaunched) {
			DGAdLog.w("launched already");
			return;
		}
		if (mLaunchRunnable == null) {
			mLaunchRunnable = new Runnable() {
				@Override
				public void run() {
					_launch();
				}
			};
			DGAdLog.d("will launch in %d (ms)...", mStrategy.getStartInterval());
			DGAdUtils
					.runOnUIThread(mLaunchRunnable, mStrategy.getStartInterval());
		}
	}

	public void stop() {
		if (mLaunchRunnable != null) {
			DGAdUtils.cancelRunnable(mLaunchRunnable);
			mLaunchRunnable = null;
		}
		mLaunched = false;
		mRequestMgr.cancelAllRequestByLisener(this);
		stopSchedual();
		// Invalidates every adapter cached under this group's sdk ids, so nothing this group
		// cached can be popped after stop.
		drainCache();
	}

	public boolean hasCached() {
		for (String platform : mPlatforms) {
			String sdkId = mSdkIds.get(platform);
			if (DGAdCacheDataBase.getInstance().hasCache(mAdType, sdkId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * mPlatforms order is the priority order: the first platform with a cached adapter wins.
	 */
	public DGAdAdapter popCache() {
		for (int i = 0; i < mPlatforms.size(); i++) {
			String platform = mPlatforms.get(i);
			String sdkId = mSdkIds.get(platform);
			DGAdAdapter adapter = DGAdCacheDataBase.getInstance().popCache(
					mAdType, sdkId);
			if (adapter != null) {
				return adapter;
			}
		}
		DGAdLog.e("popCache empty!");
		return null;
	}

	/**
	 * Skips platforms whose configured platform does not hit the grade, even if they hold a cached
	 * adapter.
	 */
	public DGAdAdapter popCacheByIncluding(long grade) {
		for (int i = 0; i < mPlatforms.size(); i++) {
			String platform = mPlatforms.get(i);
			if (DGAdConfig.getAdPlatform(platform).isPlatformHit(grade)) {
				String sdkId = mSdkIds.get(platform);
				DGAdAdapter adapter = DGAdCacheDataBase.getInstance()
						.popCache(mAdType, sdkId);
				if (adapter != null) {
					return adapter;
				}
			}
		}
		return null;
	}

	public DGAdStrategy getStrategy() {
		return mStrategy;
	}

	public DGAdCacheGroupLisener getLisener() {
		return mLisener;
	}

	public Map<String, String> getSdkIds() {
		return mSdkIds;
	}

	public void setSdkIds(Map<String, String> mSdkIds) {
		this.mSdkIds = mSdkIds;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Runs the same teardown when the group is collected, so its cached adapters are
		// invalidated.
		stop();
	}

	private void drainCache() {
		for (String platform : mPlatforms) {
			String sdkId = mSdkIds.get(platform);
			ArrayList<DGAdAdapter> list = DGAdCacheDataBase.getInstance()
					.popAllCaches(mAdType, sdkId);
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					list.get(i).invalidate();
				}
			}
		}
	}

	private void _launch() {
		// With no platforms the group stays unlaunched and no timer is started, so it never
		// requests anything.
		if (mPlatforms.isEmpty()) {
			DGAdLog.e("_launch: no platforms!");
			return;
		}
		mLaunched = true;
		mLaunchRunnable = null;
		mIndex = 0;
		mDelay = mStrategy.getRequestInterval();
		// The first pass runs at once; the timer only drives the passes after it.
		onSchedual(null);
	}

	private void startSchedual() {
		if (mSchedualTimer == null) {
			DGAdLog.d("startSchedual with delay:%d", mDelay);
			mSchedualTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
				@Override
				public void run(DGAdTimer t) {
					onSchedual(t);
				}
			}, mDelay, false);
			mSchedualTimer.scheduleNow();
		}
	}

	private void onSchedual(DGAdTimer timer) {
		cacheNext();
	}

	private void stopSchedual() {
		if (mSchedualTimer != null) {
			mSchedualTimer.invalidate();
			mSchedualTimer = null;
		}
	}

	private void pushCache(DGAdAdapter adapter) {
		DGAdCacheDataBase.getInstance().pushCache(adapter);
	}

	private boolean isOnCache(String platform) {
		String sdkId = mSdkIds.get(platform);
		return DGAdCacheDataBase.getInstance().hasCache(mAdType, sdkId);
	}

	private boolean isOnRequest(String platform) {
		String sdkId = mSdkIds.get(platform);
		return mRequestMgr.hasRequest(sdkId);
	}

	/**
	 * Counts platforms that have at least one cached ad, not the total number of ads.
	 */
	private int getCacheCount() {
		int count = 0;
		for (String platform : mPlatforms) {
			String sdkId = mSdkIds.get(platform);
			if (DGAdCacheDataBase.getInstance().hasCache(mAdType, sdkId)) {
				count++;
			}
		}
		return count;
	}

	private boolean shouldCache() {
		if (!mLaunched) {
			return false;
		}
		// A positive saturation caps how many platforms may be cached: with saturation 2, three
		// platforms and two of them cached, this returns false.
		if (mStrategy.getSaturation() > 0) {
			return (getCacheCount() < mStrategy.getSaturation());
		}
		for (int i = 0; i < mPlatforms.size(); i++) {
			if (!isOnCache(mPlatforms.get(i))) {
				return true;
			}
		}
		DGAdLog.d("mPlatforms=%d", mPlatforms.size());
		return false;
	}

	private boolean shouldCache(String platform) {
		// A platform is refused when its sdk id is in use, already cached or already being
		// requested; without a listener nothing is cached.
		if (DGAdAdapter.isIdInUse(mSdkIds.get(platform)) || isOnCache(platform)
				|| isOnRequest(platform)) {
			return false;
		}
		if (mLisener != null) {
			return mLisener.shouldCache(platform);
		} else {
			return false;
		}
	}

	// 缓存下一个未被缓存的platform
	private void cacheNext() {
		if (shouldCache()) {
			for (; mIndex < mPlatforms.size();) {
				// mIndex advances before the check, so a platform that is refused or has no
				// adapter is passed over until the next round.
				String platform = mPlatforms.get(mIndex++);
				if (shouldCache(platform)) {
					if (cachePlatform(platform)) {
						break;
					}
				}
			}
			// Example with 3 platforms: a request queued for platform 0 leaves mIndex at 1, so the
			// request interval is used; a scan that reaches the end leaves mIndex at 3, which
			// resets it to 0 and uses the round interval.
			if (mIndex < mPlatforms.size()) {
				mDelay = mStrategy.getRequestInterval();
			} else {
				mIndex = 0;
				mDelay = mStrategy.getRoundInterval();
			}
		}

		// The timer is rebuilt even when shouldCache() is false, so polling continues at the last
		// delay until stop.
		stopSchedual();
		startSchedual();
	}

	private boolean cachePlatform(String platform) {
		if (shouldCache(platform)) {
			DGAdLog.d("cachePlatform:%s, ad=%s", platform, mAdType);
			DGAdAdapter adapter = mLisener.adapterForPlatform(platform);
			if (adapter != null) {
				adapter.setGrade(mStrategy.getGrade());
				DGAdRequest request = DGAdRequest.build(adapter, this,
						sTimeout, sDeathTimeout);
				// The request id is the platform's sdk id, which isOnRequest and the cache check
				// in onRequestWillSent rely on.
				request.setRequestId(mSdkIds.get(platform));
				mRequestMgr.addRequest(request);
				return true;
			} else {
				DGAdLog.e("adapterForPlatform %s is null!", platform);
			}
		}
		return false;
	}

	@Override
	public void onRequestLoaded(DGAdRequest request) {
		pushCache(request.getAdapter());
		// The cache now holds the adapter, so the request's reference is cleared.
		request.setAdapter(null);
	}

	@Override
	public void onRequestFailed(DGAdRequest request, String error) {
		request.invalidate();
	}

	@Override
	public DGAdRequestMgr.DGAdRequestCode onRequestWillSent(DGAdRequest request) {
		if (DGAdAdapter.isInUse(request.getAdapter())) {
			return DGAdRequestMgr.DGAdRequestCode.Skip;
		} else if (DGAdCacheDataBase.getInstance().hasCache(mAdType,
				request.getRequestId())) {
			return DGAdRequestMgr.DGAdRequestCode.Discard;
		} else { // check death list
			if (DGAdAdapter.getSdkFrozenMs(request.getAdapter()
					.sdkPlacementId()) > 0) {
				return DGAdRequestMgr.DGAdRequestCode.Skip;
			}

			if (mLisener == null
					|| mLisener.shouldCacheAdpater(request.getAdapter())) { // check
																			// singleton
				return DGAdRequestMgr.DGAdRequestCode.Send;
			} else {
				return DGAdRequestMgr.DGAdRequestCode.Discard;
			}
		}
	}

	@Override
	public void onRequestDiscarded(DGAdRequest request) {
		request.invalidate();
	}

	@Override
	public void onRequestDead(DGAdRequest request) {
		request.invalidate();
	}

	/**
	 * Ignored on purpose: a request that never answers is handled later by onRequestDead.
	 */
	@Override
	public void onRequestTimeout(DGAdRequest request) {
	}
}
