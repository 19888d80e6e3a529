/*
 * Disk LRU cache factory that looks up its folder from StoragePaths each time Glide asks for it,
 * then appends the given subfolder.
 */
package com.dornemex.youshang.android.scm.common.config;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import java.io.File;

public class GlideDiskCacheFactory extends DiskLruCacheFactory {

	public GlideDiskCacheFactory(final Context context, final String dirName, int diskCacheSize) {

		super(new CacheDirectoryGetter() {

			@Override
			public File getCacheDirectory() {
				// getCachePath() may run initDirectories() first; if the path is still null, null
				// is returned and no cache folder is given.
				String file = StoragePaths.getCachePath();
				File cacheDirectory = file == null ? null : new File(file);
				if (cacheDirectory == null) {
					return null;
				}
				// A null dirName uses the cache folder itself.
				if (dirName != null) {
					return new File(cacheDirectory, dirName);
				}
				return cacheDirectory;
			}

		}, diskCacheSize);

	}

}
