/*
 * Shares okhttp Cache objects by absolute directory path. A static map of weak references gives
 * repeated calls for the same directory the same Cache while it stays reachable. Once it has been
 * collected, the next call builds a new one.
 */
package com.ju.lib.cache.util;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import okhttp3.Cache;

public class DiskCacheUtils {
	
	private static Map<String, WeakReference<Cache>> diskCaches = new ConcurrentHashMap<String, WeakReference<Cache>>();
	
	public static Cache initDiskCache(File file, long maxSize) {
		String filePath = file.getAbsolutePath();
		StackLogger.info("CacheUtils", " initDiskCache filePath: ", filePath);
		
		Cache cache = null;
		WeakReference<Cache> weakReference = diskCaches.get(filePath);
		if(weakReference != null)
			cache = weakReference.get();
		
		if(cache == null) {
			// maxSize is read only here, so a caller that gets an existing cache keeps that
			// cache's original size.
			cache = new Cache(file, maxSize);
			diskCaches.put(filePath, new WeakReference<Cache>(cache));
		} else {
			StackLogger.info("CacheUtils", " initDiskCache return cached cache ");
		}
		
		return cache;
	}
}
