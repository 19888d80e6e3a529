/*
 * Stand-in for the trinea Android common library (cn.trinea.android.common), which is not
 * served: the image cache's callback and the listener it keeps.
 */
package cn.trinea.android.common.service.impl;

import android.graphics.Bitmap;
import android.view.View;

import cn.trinea.android.common.entity.FailedReason;

/**
 * An image cache that reports each request to its listener.
 */
public class ImageMemoryCache {

    /** Told how each image request for a view goes. */
    public interface OnImageCallbackListener {
        void onPreGet(String imageUrl, View view);

        void onGetSuccess(String imageUrl, Bitmap loadedImage, View view, boolean isInCache);

        void onGetFailed(String imageUrl, Bitmap loadedImage, View view, FailedReason failedReason);

        void onGetNotInCache(String imageUrl, View view);
    }

    protected OnImageCallbackListener onImageCallbackListener;

    public void setOnImageCallbackListener(OnImageCallbackListener listener) {
        this.onImageCallbackListener = listener;
    }
}
