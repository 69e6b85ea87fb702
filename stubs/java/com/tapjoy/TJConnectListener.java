package com.tapjoy;

/**
 * Stand-in for Tapjoy's connect listener (an ad service, not rebuilt here).
 */
public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
