package com.ixnotia.admediation.type;

/**
 * The config's "fetch" option: First caches the highest-eCPM ad, All caches every ad.
 */
public enum DGAdCacheRule {
	First,
	All;
}
