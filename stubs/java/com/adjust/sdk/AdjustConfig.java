/*
 * Holds only context, token and environment; unlike Adjust's SDK, log level settings are ignored
 * here.
 */
package com.adjust.sdk;

import android.content.Context;

/**
 * Stand-in for the Adjust SDK's configuration.
 */
public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";
    final Context context;
    final String appToken;
    final String environment;

    public AdjustConfig(Context context, String appToken, String environment, boolean allowSuppressLogLevel) {
        this.context = context.getApplicationContext();
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
    }
}
