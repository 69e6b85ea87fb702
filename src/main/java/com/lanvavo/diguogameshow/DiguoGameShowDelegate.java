/*
 * Callbacks from the cross-promotion engine to the game; DiguoGameShow sends the banner and native
 * ones with a JSON item built by its info method, and DiguoGameShowResponder sends didHideNative.
 */
package com.lanvavo.diguogameshow;

/**
 * What the cross-promotion engine tells the game. The info strings describe the promo item
 * shown or clicked.
 */
public interface DiguoGameShowDelegate {
    boolean shouldDisplayInterstitial();
    void didCloseInterstitial();
    void didClickInterstitial(String info);
    void didDisplayInterstitial(String info);
    void didDisplayStartInterstitial(String info);
    void didClickStartInterstitial(String info);
    void didDisplayMore(String info);
    void didClickMore(String info);
    void didReciveError(String placement, String error, String payload);
    void didCacheAlertData();
    void didDisplayAlert(String info);
    void didClickAlert(String info);
    void didDisplayBanner(String info);
    void didHideBanner(String info);
    /**
     * Called after the store link was opened; the info has no token.
     */
    void didClickBanner(String info);
    /**
     * The info includes the token unless it is null.
     */
    void didDisplayNative(String info);
    void didClickNative(String info);
    /**
     * Gets the bare token rather than a JSON info string.
     */
    void didHideNative(String info);
    void didDisplayStickee(String info);
    void didClickStickee(String info);
}
