package com.dornemex.youshang.android.scm.business.global.imageloader;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * Single entry point for image loading; the shared instance comes from
 * ImageLoaderFactory.getInstance(). Each request is bound to the Context passed in.
 */
public interface ImageLoader {

    /**
     * {@link ImageView}磁盘缓存策略
     *
     */
    public enum DiskCacheType {
        /**
         * Callers pick a value here; each implementation decides how it maps onto its library's
         * own cache strategy.
         */
        ALL,
        NONE,
        SOURCE,
        RESULT
    }

    /**
     * 图片加载
     *
     * @param context
     * @param view
     * @param uri
     * @param scaleType
     */
    void load(Context context, ImageView view, String uri, ScaleType scaleType);

    /**
     * 图片加载五
     *
     * @param context
     * @param view
     * @param uri
     * @param scaleType
     * @param cachePolicy
     */
    void loadWithCachePolicy(Context context, ImageView view, String uri, ScaleType scaleType,
                             DiskCacheType cachePolicy);

    /**
     * 加载图片到{@link ImageViewTarget}
     *
     * @param context
     * @param target
     * @param uri
     * @param scaleType
     * @param cachePolicy
     */
    void loadIntoTarget(Context context, ImageViewTarget target, String uri, ScaleType scaleType,
                        DiskCacheType cachePolicy);

    /**
     * 图片加载一
     *
     * @param context
     * @param view
     * @param uri
     * @param scaleType
     * @param loadingResId
     * @param failResId
     */
    void loadWithPlaceholder(Context context, ImageView view, String uri, ScaleType scaleType, int loadingResId,
                             int failResId);
}
