package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdTimer;

/**
 * What every placement does: show and hide its ad, build adapters for its platforms, and handle
 * its refresh and replace timers.
 */
public interface DGAdPlacementInterface {
    void showAD(boolean hasCache);

    void showADByPlatforms(long platforms);

    void hideAD();

    DGAdAdapter buildAdapter(String platformId);

    String currentSDKPlacementId();

    void onRefresh(DGAdTimer timer);

    void onReplace(DGAdTimer timer);
}
