/*
 * Target type taken by loadIntoTarget; it adds no behaviour and hands the ImageView straight to
 * Glide's GlideDrawableImageViewTarget.
 */
package com.dornemex.youshang.android.scm.business.global.imageloader;

import android.widget.ImageView;

import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

/**
 * {@link ImageLoader#loadIntoTarget} 使用的加载目标
 *
 */
public class ImageViewTarget extends GlideDrawableImageViewTarget {

	public ImageViewTarget(ImageView view) {
		super(view);
	}
}
