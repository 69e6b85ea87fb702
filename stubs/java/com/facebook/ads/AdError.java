package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's load error (an ad service, not rebuilt here).
 */
public class AdError {
    private int mErrorCode;

    public int getErrorCode() {
        return mErrorCode;
    }
}
