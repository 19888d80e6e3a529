/*
 * Glide module that swaps the default disk cache for one of 250 MB (262,144,000 bytes) in a
 * "cache" subfolder of the app's cache path, e.g. .../YouShang/scm/cache/cache; it registers no
 * components.
 */
package com.dornemex.youshang.android.scm.common.config;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 1.增加缓存
        // 自定义缓存路径，也就是缓存图片的路径
        // 同样自定义缓存大小
        int diskCacheSize = 1024 * 1024 * 250;//250M
        builder.setDiskCache(new GlideDiskCacheFactory(context, "cache", diskCacheSize));

    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }

}
