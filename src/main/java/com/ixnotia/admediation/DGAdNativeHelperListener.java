package com.ixnotia.admediation;

/**
 * Told when the user closes a native ad shown by DGAdNativeHelper.
 */
public interface DGAdNativeHelperListener {
    void onCloseNative(DGAdNativeHelper.NativeAd nativeAd);
}
