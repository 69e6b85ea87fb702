/*
 * Holds one ad load attempt: the adapter to load, the request-manager listener, a request id and
 * two timeout values. build sets everything except the request id, which is assigned separately
 * through setRequestId. loadAd forwards to the adapter, and invalidate releases the adapter and
 * listener.
 */
package com.ixnotia.admediation;

public class DGAdRequest {
    private DGAdAdapter mAdapter;

    private String mRequestId;

    private DGAdRequestMgr.DGAdRequestMgrLisener mLisener;

    private long mTimeout;
    private long mDeathTimeout;

    public static DGAdRequest build(DGAdAdapter adapter, DGAdRequestMgr.DGAdRequestMgrLisener lisener, long timeout, long deathTimeout) {
        DGAdRequest request = new DGAdRequest();
        request.mAdapter = adapter;
        request.mLisener = lisener;
        request.mTimeout = timeout;
        request.mDeathTimeout = deathTimeout;

        return request;
    }

    /**
     * Must not be called after invalidate, which clears the adapter.
     */
    public void loadAd() {
        mAdapter.loadAd();
    }

    /**
     * Invalidates and drops the adapter and clears the id and listener; a second call only clears
     * fields that are already null.
     */
    public void invalidate() {
        if (null != mAdapter) {
            mAdapter.invalidate();
            mAdapter = null;
        }
        mRequestId = null;
        mLisener = null;
    }

    public long getTimeout() {
        return mTimeout;
    }
    public void setTimeout(long timeout) {
        mTimeout = timeout;
    }
    public long getDeathTimeout() {
        return mDeathTimeout;
    }
    public void setDeathTimeout(long deathTimeout) {
        mDeathTimeout = deathTimeout;
    }

    public DGAdAdapter getAdapter() {
        return mAdapter;
    }
    public void setAdapter(DGAdAdapter adapter) {
        mAdapter = adapter;
    }
    public String getRequestId() {
        return mRequestId;
    }
    public void setRequestId(String requestId) {
        mRequestId = requestId;
    }
    public DGAdRequestMgr.DGAdRequestMgrLisener getLisener() {
        return mLisener;
    }
    public void setLisener(DGAdRequestMgr.DGAdRequestMgrLisener lisener) {
        mLisener = lisener;
    }
}
