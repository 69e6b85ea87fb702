package com.tapjoy;

/**
 * Stand-in for Tapjoy's video listener (an ad service, not rebuilt here).
 */
public interface TJVideoListener {
    void onVideoStart();

    void onVideoError(int statusCode);

    void onVideoComplete();
}
