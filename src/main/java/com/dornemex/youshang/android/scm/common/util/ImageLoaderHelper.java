/*
 * Holds one shared ImageCache for the app, with a callback that sets a loaded bitmap on the view
 * only if the view's tag still equals the image URL, so a view reused for another image doesn't
 * get a stale one. updateCompressSize() sets the cache's compress size from a ratio and then
 * attaches the same callback again.
 */
package com.dornemex.youshang.android.scm.common.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.trinea.android.common.entity.FailedReason;
import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.service.impl.ImageMemoryCache;

public class ImageLoaderHelper {

    public static final ImageCache imageCache = new ImageCache();

    private static ImageMemoryCache.OnImageCallbackListener listener = new ImageMemoryCache.OnImageCallbackListener() {

        @Override
        public void onPreGet(String arg0, View arg1) {

        }

        @Override
        public void onGetSuccess(String imageUrl, Bitmap loadedImage, View view, boolean isInCache) {
            // The view must be an ImageView whenever its tag matches, or the cast fails.
            if (view != null && loadedImage != null && !TextUtils.isEmpty(imageUrl) && imageUrl.equals(view.getTag())) {
                ((ImageView) view).setImageBitmap(loadedImage);
            }
        }

        @Override
        public void onGetFailed(String arg0, Bitmap arg1, View arg2, FailedReason arg3) {

        }

        @Override
        public void onGetNotInCache(String arg0, View arg1) {

        }
    };

    static {
        imageCache.setOnImageCallbackListener(listener);
    }

    public static void updateCompressSize(float nmain, float offset) {
        // If either argument is -1 the size is 1; otherwise the ratio is rounded, e.g. 800 / 300 =
        // 2.67 gives 3. A positive nmain with offset 0 gives Integer.MAX_VALUE, and 0 / 0 gives 0.
        if (nmain != -1 && offset != -1) {
            imageCache.setCompressSize(Math.round(nmain / offset));
        } else {
            imageCache.setCompressSize(1);
        }
        applyListener();
    }

    private static void applyListener() {
        imageCache.setOnImageCallbackListener(listener);
    }

}
