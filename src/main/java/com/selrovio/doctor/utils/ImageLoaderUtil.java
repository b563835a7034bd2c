/*
 * Sets up the Universal Image Loader singleton to cache in memory and on disk by default, and
 * hands it out. If no one has initialised it yet, it is initialised on first use from the
 * application context.
 */
package com.selrovio.doctor.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selrovio.doctor.app.BaseApplication;

/**
 * Universal Image Loader 的配置与实例
 */
public class ImageLoaderUtil {

	public static void initImageLoaderConfig(Context context) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);
	}

	public static ImageLoader getImageLoaderInstance() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Lazy path for callers that reach the loader before any explicit init.
		if (!imageLoader.isInited()) {
			initImageLoaderConfig(BaseApplication.getInstance());
		}
		return imageLoader;
	}
}
