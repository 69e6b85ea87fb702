package com.lanvavo.diguogameshow;

/**
 * Passes promo events on to the delegate that DiguoGameShow.init was given.
 */
public class DiguoGameShowResponder {

    /**
     * The delegate gets the token the native ad was shown with.
     */
    public static void didHideNative(String token) {
        if (DiguoGameShow.sDelegate != null) {
            DiguoGameShow.sDelegate.didHideNative(token);
        }
    }
}
