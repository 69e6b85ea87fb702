package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics crash reporter (a crash-report service, not rebuilt here): the kit
 * that Fabric starts.
 */
public class Crashlytics extends Kit {
}
