package com.ixnotia.admediation.natives;

/**
 * Holds the renderer that native ads make their views with; the last one registered is used.
 */
public class DGAdNativeRendererRegistry {
    private static DGAdNativeRendererRegistry mInstance = null;
    private DGAdStaticNativeAdRenderer mAdRenderer = null;

    public static synchronized DGAdNativeRendererRegistry getInstance() {
        if (mInstance == null) {
            mInstance = new DGAdNativeRendererRegistry();
        }
        return mInstance;
    }

    public void registerAdRenderer(DGAdStaticNativeAdRenderer renderer) {
        mAdRenderer = renderer;
    }

    public DGAdStaticNativeAdRenderer getAdRenderer() {
        return mAdRenderer;
    }
}
