/*
 * Queues ad requests and sends them one at a time on a repeating schedule. Callers add requests
 * with addRequest and then call launch, which starts the schedule timer after an optional delay.
 * Each scheduling pass walks mWaitings, asks the request's listener whether to send, skip or
 * discard it, and sends at most one. A sent request moves to mRequestings, may get a timeout timer
 * and a death timer, and leaves that list when the adapter reports load or failure
 * (onAdRequestLoaded, onAdRequestFailed) or when its death timer fires. Activity pause and resume
 * pause and resume those per-request timers.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.ixnotia.admediation.common.DGAdLifecycleManager;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdCacheStrategy;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 广告请求队列，排队处理 广告请求
 */
public class DGAdRequestMgr implements DGAdLifecycleManager.DGAdLifecycleListener {

    /**
     * 请求对列枚举，调用者通过 {@link DGAdRequestMgrLisener#onRequestWillSent(DGAdRequest)} 告知调度器，此包是否发送出去
     */
    public enum DGAdRequestCode {
        Send, //表示发送
        Skip, //本次跳过，但是有机会在以后的调度中发送
        Discard, //丢弃，在此次调度中以及其以后的调度中不会发送
    }

    /**
     * 静态对象
     */
    private static DGAdRequestMgr mInstance = null;
    /**
     * 静态对象，横幅广告
     */
    private static DGAdRequestMgr mBannerInstance = null;

    /**
     * Lazily creates the shared general-purpose queue; synchronized so concurrent first calls
     * cannot create two instances.
     */
    public static synchronized DGAdRequestMgr getInstance() {
        if (mInstance == null) {
            mInstance = new DGAdRequestMgr();
        }
        return mInstance;
    }

    /**
     * A second, independent queue with its own waiting list, in-flight list and timers, so banner
     * requests are scheduled apart from those on the general queue.
     */
    public static synchronized DGAdRequestMgr getBannerInstance() {
        if (mBannerInstance == null) {
            mBannerInstance = new DGAdRequestMgr();
        }
        return mBannerInstance;
    }

    /**
     * 启动调度的延迟时间，此时间段内会积攒一些广告请求
     */
    private long mLaunchDelay = 0;
    /**
     * 调度开始后，调度间隔阀值，调度间隔期间会积攒一些请求
     */
    private long mSchedualInterval = 1500;
    /**
     * 调度的定时器，在调度启动后，会运行此定时器
     */
    private DGAdTimer mSchedualTimer = null;

    /**
     * 等待调度的请求，每次调度时会被查询，每次调度 发送一个请求。。。剩余的也许会下次调度时立即请求，也许间隔 mSchedualInterval 之后在下次调度是请求
     */
    private ArrayList<DGAdRequest> mWaitings = new ArrayList<>();
    /**
     * 已经发送的广告请求
     */
    private ArrayList<DGAdRequest> mRequestings = new ArrayList<>();
    /**
     * 已经发送的广告 约定时器
     */
    private Map<DGAdRequest, DGAdTimer> mTimers = new HashMap<>();
    /**
     * 广告请求 自杀 约定时器
     */
    private Map<DGAdRequest, DGAdTimer> mDeathTimers = new HashMap<>();

    /**
     * Registers with the lifecycle manager so onPause and onResume can pause and resume this
     * queue's request timers.
     */
    public DGAdRequestMgr() {
        DGAdLifecycleManager.getInstance().addListener(this);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Unregisters and cancels everything so a collected queue leaves no live timers or
        // requests behind.
        DGAdLifecycleManager.getInstance().removeListener(this);
        cancelAll();
    }

    /**
     * 注意：设置launch delay 必须在 {@link #launch()} 方法 启动调度器之前。
     * 用于在某时间段内，积攒一些广告请求，然后统一调度
     */
    public long getLaunchDelay() {
        return mLaunchDelay;
    }

    public void setLaunchDelay(long launchDelay) {
        this.mLaunchDelay = launchDelay;
    }

    /**
     * 获取调度间隔，此间隔为 以前和现在发送广告请求的间隔，如果此值设置为1500，表示 广告之间请求间隔1500ms。
     */
    public long getSchedualInterval() {
        return mSchedualInterval;
    }

    public void setSchedualInterval(long schedualInterval) {
        // The value is only read when startSchedual builds the timer, so a change after launch
        // does not alter a running schedule.
        if (this.mSchedualInterval == schedualInterval) {
            return;
        }
        this.mSchedualInterval = schedualInterval;
    }

    /**
     * 添加一个广告请求至等待队列尾部
     */
    public void addRequest(DGAdRequest request) {
        mWaitings.add(request);
    }

    /**
     * 取消一个已经添加的请求
     */
    public void cancelRequest(DGAdRequest request) {
        // Searches in-flight requests first, then waiting ones, by identity. The method returns
        // straight after removing, so the for-each loop never continues over a modified list.
        // Unknown requests are ignored.
        for (DGAdRequest req : mRequestings) {
            if (req == request) {
                clearRequestTimer(req);
                mRequestings.remove(req);
                req.invalidate();
                return;
            }
        }

        for (DGAdRequest req : mWaitings) {
            if (req == request) {
                clearRequestTimer(req);
                mWaitings.remove(req);
                req.invalidate();
                return;
            }
        }
    }

    /**
     * 取消某个侦听器的所有请求
     */
    public void cancelAllRequestByLisener(DGAdRequestMgrLisener lisener) {
        // Matches are gathered into a separate list first because cancelRequest removes from
        // mRequestings and mWaitings, which would break iteration over them here.
        ArrayList<DGAdRequest> allRequest = new ArrayList<>();
        for (DGAdRequest req : mRequestings) {
            if (req.getLisener() == lisener) {
                allRequest.add(req);
            }
        }
        for (DGAdRequest req : mWaitings) {
            if (req.getLisener() == lisener) {
                allRequest.add(req);
            }
        }
        for (DGAdRequest request : allRequest) {
            cancelRequest(request);
        }
    }

    /**
     * 取消所有的请求
     */
    public void cancelAll() {
        // Stops the scheduler first so no scheduling pass can run while timers and queues are
        // being torn down.
        stopSchedual();

        for (DGAdTimer timer : mTimers.values()) {
            timer.invalidate();
        }


        for (DGAdTimer timer : mDeathTimers.values()) {
            timer.invalidate();
        }

        for (DGAdRequest request : mRequestings) {
            request.invalidate();
        }

        for (DGAdRequest request : mWaitings) {
            request.invalidate();
        }

        // Collections are cleared only after every timer and request has been invalidated.
        mTimers.clear();
        mDeathTimers.clear();
        mRequestings.clear();
        mWaitings.clear();
    }

    /**
     * 判断是否有对本唯一id的广告发起过请求
     */
    public boolean hasRequest(String id) {
        // Checks both in-flight and waiting requests; id must be non-null since equals is called
        // on it.
        for (DGAdRequest request : mRequestings) {
            if (id.equals(request.getRequestId())) {
                return true;
            }
        }

        for (DGAdRequest request : mWaitings) {
            if (id.equals(request.getRequestId())) {
                return true;
            }
        }


        return false;
    }

    /**
     * 判断是否已经发送过本广告位该类型的广告
     */
    public boolean hasRequestAd(DGAdType adType, DGAdPlatform platform) {
        // Only in-flight requests count, so several waiting requests of the same type and platform
        // do not block each other; onSchedual uses this to hold back a second request while one is
        // out.
        for (DGAdRequest request : mRequestings) {
            if (request.getAdapter().getAdType() == adType && request.getAdapter().getPlatform() == platform) {
                return true;
            }
        }
        return false;
    }

    /**
     * 通过一个 广告适配器,获取广告请求引用 {@link DGAdRequest}
     */
    public DGAdRequest queryRequestByAdapter(DGAdAdapter adapter) {
        // Matches by adapter identity, in-flight first. Returns null and logs an error when no
        // tracked request owns the adapter.
        for (DGAdRequest request : mRequestings) {
            if (request.getAdapter() == adapter) {
                return request;
            }
        }

        for (DGAdRequest request : mWaitings) {
            if (request.getAdapter() == adapter) {
                return request;
            }
        }
        DGAdLog.e("queryRequestByAdapter:%s", adapter.getPlatformId());
        return null;
    }

    /**
     * 请求一个广告成功
     *
     * @param adapter 广告适配器
     */
    public void onAdRequestLoaded(DGAdAdapter adapter) {
        DGAdLog.d("onAdRequestLoaded:%s", adapter.getPlatformId());
        // On success the request's timers are cancelled and it leaves the in-flight list, which
        // unblocks hasRequestAd for its type and platform before the listener is told.
        DGAdRequest request = queryRequestByAdapter(adapter);
        if (request != null) {
            clearRequestTimer(request);
            mRequestings.remove(request);
            if (request.getLisener() != null) {
                request.getLisener().onRequestLoaded(request);
            }
        } else {
            // An adapter that no tracked request owns, for example after the request was
            // cancelled, is invalidated instead of being reported.
            if (adapter != null) {
                adapter.invalidate();
            }
        }
    }

    /**
     * 请求一个广告失败
     *
     * @param adapter 广告适配器
     * @param error   错误信息
     */
    public void onAdRequestFailed(DGAdAdapter adapter, String error) {
        DGAdLog.d("onAdRequestFailed:%s %s error:%s", adapter.getPlatformId(), adapter.getAdType(), error);
        // Same path as a successful load: timers cleared, request removed from the in-flight list,
        // then the listener notified with the error text.
        DGAdRequest request = queryRequestByAdapter(adapter);
        if (request != null) {
            clearRequestTimer(request);
            mRequestings.remove(request);
            if (request.getLisener() != null) {
                request.getLisener().onRequestFailed(request, error);
            }
        } else {
            if (adapter != null) {
                adapter.invalidate();
            }
        }
    }

    @Override
    public void onCreate(@NonNull Activity activity) {

    }

    @Override
    public void onStart(@NonNull Activity activity) {

    }

    @Override
    public void onResume(@NonNull Activity activity) {
        // Resumes only timers still valid; the schedule timer itself is not paused or resumed
        // here.
        for (DGAdTimer timer : mTimers.values()) {
            if (timer.isValid()) {
                timer.resume();
            }
        }

        for (DGAdTimer timer : mDeathTimers.values()) {
            if (timer.isValid()) {
                timer.resume();
            }
        }
    }

    @Override
    public void onPause(@NonNull Activity activity) {
        // Pauses timeout and death timers while an activity is paused, so time spent in the
        // background is not meant to count toward a request's timeouts.
        for (DGAdTimer timer : mTimers.values()) {
            if (timer.isValid()) {
                timer.pause();
            }
        }

        for (DGAdTimer timer : mDeathTimers.values()) {
            if (timer.isValid()) {
                timer.pause();
            }
        }
    }

    @Override
    public boolean onBackPressed(@NonNull Activity activity) {
        // Never consumes the back press.
        return false;
    }

    @Override
    public void onStop(@NonNull Activity activity) {

    }

    @Override
    public void onDestroy(@NonNull Activity activity) {

    }

    @Override
    public void onRestart(@NonNull Activity activity) {

    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////功能类

    /**
     * 发送 启动调度，在 request 都加完成之后，调用。
     * 一般此方法 应该在 最后一个请求添加完成之后，调用一次
     * <p>
     * 此方法可能延迟 启动，其实就是 调度的 延迟回调
     */
    public void launch() {
        // Calling launch again is harmless, since startSchedual ignores the call once
        // mSchedualTimer exists.
        DGAdLog.d("launch %d", mLaunchDelay);
        // With a positive delay, startSchedual is posted to the UI thread after mLaunchDelay ms,
        // so requests added in that window join the first pass; a delay of zero or less starts at
        // once.
        if (mLaunchDelay > 0) {
            DGAdUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    startSchedual();
                }
            }, mLaunchDelay);
        } else {
            startSchedual();
        }
    }

    private void startSchedual() {
        // mSchedualTimer doubles as the started flag; stopSchedual sets it back to null so a later
        // launch can start a new schedule.
        if (mSchedualTimer == null) {
            DGAdLog.d("startSchedual: %d", mSchedualInterval);
            mSchedualTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {
                    onSchedual(timer);
                }
            }, mSchedualInterval, true);
            mSchedualTimer.scheduleNow();

            // ! mSchedualInterval 大于0时，立即再调度一次
            if (mSchedualInterval > 0) {
                // Runs a pass directly, in addition to the timer, whenever the interval is
                // positive.
                onSchedual(mSchedualTimer);
            }

        } else {
            DGAdLog.d("schedual has already started!");
        }
    }

    private void onSchedual(DGAdTimer timer) {
        // count tracks the list size as it shrinks. After a removal, i is stepped back so the
        // element that shifts into slot i is examined next.
        int count = mWaitings.size();

        for (int i = 0; i < count; i++) {
            DGAdRequest request = mWaitings.get(i);
            // 非基础缓存策略下的 adsense 请求，或者还没有相同类型、相同平台的请求在进行
            if (DGAdCacheStrategy.Min != DGAdConfig.getInstance().getStrategy() &&
                    DGAdPlatform.Adsense == request.getAdapter().getPlatform()
                    || !hasRequestAd(request.getAdapter().getAdType(), request.getAdapter().getPlatform())) {
                // 再次询问，这次发送呗？
                DGAdRequestCode code = DGAdRequestCode.Send;
                if (request.getLisener() != null) {
                    code = request.getLisener().onRequestWillSent(request);
                }

                if (DGAdRequestCode.Skip == code) {
                    DGAdLog.d("2 skip req:%s adtype=%s", request.getAdapter().getPlatformId(), request.getAdapter().getAdType());
                } else {
                    // Send and Discard both take the request out of the waiting list; Skip leaves
                    // it in place for a later pass.
                    mWaitings.remove(i);
                    i--;
                    count--;
                    if (DGAdRequestCode.Discard != code) {
                        // Example: waiting [A banner/X, B banner/X, C interstitial/Y], banner/X
                        // already in flight, strategy Min. A and B are skipped by hasRequestAd. C
                        // passes; if its listener returns Send it is removed and sent and the pass
                        // ends. If it returns Discard, the listener is told and the loop goes on.
                        sendAdRequest(request);
                        //一次只发一个广告请求哦
                        break;
                    } else {
                        DGAdLog.d("discard req:%s", request.getAdapter().getPlatformId());
                        if (request.getLisener() != null) {
                            request.getLisener().onRequestDiscarded(request);
                        }
                    }

                }
            } else {
                //已经有相同的广告位请求了
                DGAdLog.d("1 skip req:%s adtype=%s", request.getAdapter().getPlatformId(), request.getAdapter().getAdType());
            }
        }
    }

    private void stopSchedual() {
        if (mSchedualTimer != null) {
            // Invalidates before clearing the field so no further passes fire after this returns.
            mSchedualTimer.invalidate();
            mSchedualTimer = null;
            DGAdLog.d("stopSchedual");
        }
    }

    /**
     * 发送一个 广告请求
     */
    private void sendAdRequest(DGAdRequest request) {
        DGAdLog.d("sendAdRequest:%s, type=%s", request.getAdapter().getPlatformId(), request.getAdapter().getAdType());
        // Added to the in-flight list before loadAd, so a result reported during loadAd can
        // already be matched by queryRequestByAdapter.
        mRequestings.add(request);
        // A timeout of zero or less means no timer. The request is passed as the timer's user info
        // so onTimeout can find it.
        if (request.getTimeout() > 0) {
            DGAdTimer timeoutTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {
                    onTimeout(timer);
                }
            }, request.getTimeout(), false, request);
            mTimers.put(request, timeoutTimer);
            timeoutTimer.scheduleNow();
        }

        // The death timer is independent of the normal timeout; both may run at once, each kept in
        // its own map keyed by the request.
        if (request.getDeathTimeout() > 0) {
            DGAdTimer deathTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {
                    onDeathTimeout(timer);
                }
            }, request.getDeathTimeout(), false, request);
            mDeathTimers.put(request, deathTimer);
            deathTimer.scheduleNow();
        }

        // Loading starts only after both timers are registered, so clearRequestTimer can cancel
        // them on any result.
        request.loadAd();
    }

    private void onTimeout(DGAdTimer timer) {
        // Unlike the death timeout, this leaves the request in mRequestings. hasRequestAd
        // therefore keeps blocking its type and platform until a load, failure or death timeout.
        DGAdRequest request = (DGAdRequest) timer.getUserInfo();
        mTimers.remove(request);
        timer.invalidate();
        if (request.getLisener() != null) {
            request.getLisener().onRequestTimeout(request);
        }
    }

    private void onDeathTimeout(DGAdTimer timer) {
        // This is the only timer path that removes the request from the in-flight list, freeing
        // its type and platform for the next pass.
        DGAdRequest request = (DGAdRequest) timer.getUserInfo();
        mDeathTimers.remove(request);
        timer.invalidate();
        DGAdLog.e("onDeathTimeout:%s", request.getAdapter().getPlatformId());
        mRequestings.remove(request);
        if (request.getLisener() != null) {
            request.getLisener().onRequestDead(request);
        }
    }

    private void clearRequestTimer(DGAdRequest request) {
        // Each timer is invalidated before removal, so a timer cannot fire for a request that
        // already finished; requests without timers are a no-op.
        if (mTimers.containsKey(request)) {
            mTimers.get(request).invalidate();
            mTimers.remove(request);
        }

        if (mDeathTimers.containsKey(request)) {
            mDeathTimers.get(request).invalidate();
            mDeathTimers.remove(request);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////侦听器

    public interface DGAdRequestMgrLisener {

        /**
         * 本地调度，知道，要请求一个广告了。可能有多个广告同时待请求。调用者最好在此回调中通过code，表示此request,是否真的会发送出去
         * 如果没有侦听器，那么默认为 {@link DGAdRequestCode#Send}
         */
        DGAdRequestCode onRequestWillSent(DGAdRequest request);

        /**
         * actually 请求成功
         */
        void onRequestLoaded(DGAdRequest request);

        /**
         * actually 请求失败
         */
        void onRequestFailed(DGAdRequest request, String error);

        /**
         * request 已被拒绝调度
         */
        void onRequestDiscarded(DGAdRequest request);

        /**
         * 请求超时，没有成功或者失败
         */
        void onRequestTimeout(DGAdRequest request);

        /**
         * 请求自杀，没有成功或者失败，timeout死，请求已从发送队列中移除
         */
        void onRequestDead(DGAdRequest request);
    }

}
