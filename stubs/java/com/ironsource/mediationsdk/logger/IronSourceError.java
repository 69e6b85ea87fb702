package com.ironsource.mediationsdk.logger;

/**
 * Stand-in for ironSource's error (an ad service, not rebuilt here): a code and its message.
 */
public class IronSourceError {
    private final int mErrorCode;

    public IronSourceError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
