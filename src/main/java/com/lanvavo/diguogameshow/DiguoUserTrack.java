package com.lanvavo.diguogameshow;

/**
 * Java facade over the native user tracking. Native methods are bound by name and signature, so
 * renaming one or changing its parameters breaks the link when it is called.
 */
public class DiguoUserTrack {

    /**
     * Reports one ad count: action is "requests", "sdk_requests", "filled_requests",
     * "impressions" or "clicks"; placementType and platformName are the tag and the platform id
     * without their "_n" suffix, and both platform fields are empty for placement requests.
     */
    public static native void traceAdEcpm(String action, String placementType, String placementTag, String platformName, String platformId, int count);
}
