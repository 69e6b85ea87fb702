/*
 * Callback that hands over the native ad that has closed.
 */
package com.lanvavo.diguogameshow;

public interface FGNativeHelperListener {
    void onCloseNative(FGNativeAd nativeAd);
}
