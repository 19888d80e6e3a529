/*
 * Hands out one shared ImageLoader: the first getInstance call creates a GlideImageLoader and
 * every later call returns that same object.
 */
package com.dornemex.youshang.android.scm.business.global.imageloader;

import com.dornemex.youshang.android.scm.business.global.imageloader.glide.GlideImageLoader;

public class ImageLoaderFactory {

	private static ImageLoader instance;
	
	/**
	 * 获取ImageLoader接口实例
	 * 
	 * @return
	 */
	public static synchronized ImageLoader getInstance() {
		// Synchronized, so two threads making the first call at once cannot both see null and
		// build separate loaders.
		if (instance == null) {
			instance = new GlideImageLoader();
		}
		return instance;
	}
}
