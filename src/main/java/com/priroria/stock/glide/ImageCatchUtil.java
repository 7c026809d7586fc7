/*
 * Singleton that reports and clears the image cache, using the application instance from
 * AppContext. Size is measured by walking Glide's default disk cache folder under the app cache
 * directory, so AppContext must already be created before either method is called.
 */
package com.priroria.stock.glide;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.priroria.stock.common.AppContext;

import java.io.File;
import java.util.Locale;

/**
 * Glide缓存大小与清除
 */
public class ImageCatchUtil {

	private static ImageCatchUtil instance;

	public static synchronized ImageCatchUtil getInstance() {
		if (instance == null) {
			instance = new ImageCatchUtil();
		}
		return instance;
	}

	/**
	 * Values below 1 MiB are shown in KB with one decimal, larger ones in MB; 524288 bytes gives
	 * 512.0KB and 3145728 bytes gives 3.0MB.
	 */
	public String getCacheSize() {
		long size = getFolderSize(new File(AppContext.getInstance().getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR));
		if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.1fKB", size / 1024.0);
		}
		return String.format(Locale.US, "%.1fMB", size / 1024.0 / 1024.0);
	}

	/**
	 * Glide requires clearMemory on the main thread and clearDiskCache off it, which is why only
	 * the disk part runs on a new thread.
	 */
	public void clearImageAllCache() {
		final Glide glide = Glide.get(AppContext.getInstance());
		glide.clearMemory();
		new Thread(new Runnable() {
			@Override
			public void run() {
				glide.clearDiskCache();
			}
		}).start();
	}

	/**
	 * listFiles returns null for a plain file or a missing path, so that case falls back to
	 * length, which is 0 for a missing path; an empty folder sums to 0.
	 */
	private long getFolderSize(File file) {
		File[] files = file.listFiles();
		if (files == null) {
			return file.length();
		}
		long size = 0;
		for (File f : files) {
			size += getFolderSize(f);
		}
		return size;
	}
}
