package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's kit type (a crash-report service, not rebuilt here): one SDK that Fabric
 * starts.
 */
public abstract class Kit {
}
