package com.ixnotia.admediation.type;

/**
 * Why an ad request or a show failed. The name (toString) is the failure text that the placements
 * report.
 */
public enum DGAdErrorCode {
	UNSPECIFIED,
	INTERNAL_ERROR,
	SERVER_ERROR,
	NO_CONNECTION,
	NO_FILL,
	NETWORK_NO_FILL,
	LOAD_TOO_FREQUENTLY_ERROR,
	ADAPTER_NOT_FOUND,
	ADAPTER_CONFIGURATION_ERROR,
	VIDEO_NOT_AVAILABLE,
	VIDEO_PLAYBACK_ERROR;
}
