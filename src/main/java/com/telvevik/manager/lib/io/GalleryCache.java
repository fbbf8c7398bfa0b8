package com.telvevik.manager.lib.io;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Bitmaps by url (for app icons, the package name); App sets cache at start.
 */
public class GalleryCache {
    public static LruCache<String, Bitmap> cache;

    public static Bitmap getCachedBitmap(String url) {
        if (cache == null || url == null)
            return null;
        return cache.get(url);
    }
}
