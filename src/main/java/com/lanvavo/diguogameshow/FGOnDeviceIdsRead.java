package com.lanvavo.diguogameshow;

public interface FGOnDeviceIdsRead {
    /**
     * adId is the advertising ID, or null when it could not be read.
     */
    void onGoogleAdIdRead(String adId);
}
