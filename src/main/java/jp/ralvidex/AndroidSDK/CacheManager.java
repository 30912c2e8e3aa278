/*
 * Keeps one shared cache store for the process and serves URL content through it. getStorage
 * creates the SQLite store lazily under a class lock and removes expired rows once, at creation.
 * getStream looks the URL up; on a miss it downloads the full content, saves it with the current
 * time, and returns a stream over those bytes.
 */
package jp.ralvidex.AndroidSDK;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * Cache manager static class
 */
public class CacheManager {
	private static CacheStorage _storage = null;

	public static CacheStorage getStorage(Context context) {
		synchronized (CacheManager.class) {
			if (_storage == null) {
				_storage = new CacheStorageSQLite(context, "GlamCache");
				_storage.cleanExpires(); // Remove expired items on
											// initialize
			}
		}

		return _storage;
	}

	/**
	 * An InputStream for a cached item. Checks cache for given URL string
	 * first. If found return an InputStream to the stored data.
	 * 
	 * @param context
	 *            context object (ActivityContext)
	 * @param urlStr
	 *            URL
	 * @return InputStream
	 */
	public static InputStream getStream(Context context, String urlStr) throws IOException {
		CacheStorage cache = getStorage(context);

		CacheItem item = cache.fetch(urlStr);
		if (item == null) {
			// not in cache, perform request
			InputStream source = AdClient.getContentStream(urlStr);

			// build byte[] of the content to store in the cache
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int c;
			try {
				while ((c = source.read()) != -1) {
					bytes.write(c);
				}
			} finally {
				// The source is closed even if reading fails, and an exception here leaves nothing
				// stored.
				source.close();
			}
			bytes.close();

			byte[] data = bytes.toByteArray();

			// build cache item and store it
			item = new CacheItem();
			item.setKey(urlStr);
			item.setData(data);
			item.setLastAccess(new Date());

			cache.store(item);

			// return a fresh InputStream to the data
			return new ByteArrayInputStream(data);
		} else {
			// return an InputStream to the cached data
			return new ByteArrayInputStream(item.getData());
		}
	}
}
