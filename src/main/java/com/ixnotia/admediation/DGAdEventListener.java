package com.ixnotia.admediation;

/**
 * Hears of ads that an SDK made ready without an adapter asking for them.
 */
public interface DGAdEventListener {
    /**
     * True when the listener took the ad, which ends the dispatch.
     */
    boolean onAdDidLoadEvent(DGAdEvent event);
}
