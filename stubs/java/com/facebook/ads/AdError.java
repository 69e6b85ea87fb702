package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's load error (an ad service, not rebuilt here).
 */
public class AdError {
    private final int mErrorCode;

    public AdError(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
