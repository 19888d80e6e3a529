/*
 * Stand-in for the trinea Android common library (cn.trinea.android.common), which is not
 * served: the image cache as the app configures it (listener and compress size). The app asks
 * it for no image, so it holds only these settings.
 */
package cn.trinea.android.common.service.impl;

/**
 * The image cache's settings.
 */
public class ImageCache extends ImageMemoryCache {

    private int compressSize = 1;

    /** Images are decoded at 1/size of their width and height; below 1 counts as 1. */
    public void setCompressSize(int compressSize) {
        this.compressSize = Math.max(1, compressSize);
    }
}
