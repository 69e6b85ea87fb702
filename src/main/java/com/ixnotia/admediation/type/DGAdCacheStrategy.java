package com.ixnotia.admediation.type;

/**
 * How much the mediation caches: Min (low-end devices) shares one request queue among all
 * placements, Max gives placements their own.
 */
public enum DGAdCacheStrategy {
	Min,
	Max;
}
