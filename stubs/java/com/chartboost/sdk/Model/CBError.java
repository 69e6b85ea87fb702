package com.chartboost.sdk.Model;

/**
 * Stand-in for Chartboost's error kinds (an ad service, not rebuilt here).
 */
public class CBError {

    public enum CBImpressionError {
        INTERNET_UNAVAILABLE,
        NETWORK_FAILURE,
        INTERNAL,
        NO_AD_FOUND,
        INVALID_LOCATION,
        VIDEO_UNAVAILABLE
    }

    public enum CBClickError {
    }
}
