/*
 * Holds process-wide image state that a static initializer sets up once. It creates a hidden
 * directory on external storage, builds a bitmap memory cache whose limit is counted in bytes, and
 * starts a bounded pool of worker threads.
 */
package com.telvevik.manager.cache;

import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.util.LruCache;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageCache {
	
	public static final String appDir = Environment.getExternalStorageDirectory()
			+ "/.securityapps/";
	public static final String hiddenDir = appDir + "h/";
	public final static LruCache<String, Bitmap> memoryCache;
	static Executor executor;
	public static LruCache<String, Bitmap> thumbnailCache;
	static {
		// mkdirs also creates appDir because hiddenDir sits inside it; its result is ignored, so
		// an existing directory or a failure to create one goes unreported.
		new File(hiddenDir).mkdirs();

		// Bounded to a quarter of the maximum VM memory, measured in bytes.
		float cacheSize = Runtime.getRuntime().maxMemory() * 0.25f;
		// The cast drops the fraction of the float. For example, a 256 MB maximum heap gives a
		// limit of 67,108,864, and sizeOf must report sizes in the same unit, bytes.
		memoryCache = new LruCache<String, Bitmap>((int) cacheSize) {

			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
                onEntryRemoved(evicted, key, oldValue, newValue);
            }

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
				return sizeOfBitmap(key, bitmap);
			}
            protected int sizeOfBitmap(String key, Bitmap bitmap) {
        	    // Row bytes times height is the size of the pixel buffer, so a 100x100 ARGB_8888
        	    // bitmap counts as 400 * 100 = 40,000 bytes.
        	    return bitmap.getRowBytes() * bitmap.getHeight();
        	}
			// Replaced entries are left to the garbage collector; nothing is recycled here.
            protected void onEntryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				if (!evicted) {
					if (oldValue != newValue) {
						if (newValue != null) {
							if (!oldValue.isRecycled()) {
							}
						}
					}
				}
			}
		};
		// The pool keeps five core threads and can grow to eight. Threads beyond the core five
		// stop after five idle seconds, and they start only once the 64-slot queue is full. With
		// eight threads busy and the queue full, the default policy rejects a new task with an
		// exception.
		executor = new ThreadPoolExecutor(5, 8, 5, TimeUnit.SECONDS,
				new LinkedBlockingDeque<Runnable>(64));
	}

}
