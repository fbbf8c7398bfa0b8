package com.security.gallery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class CacheFactory {

    /**
     * A bitmap cache holding up to an eighth of the heap, counted in bytes.
     */
    public static LruCache<String, Bitmap> create(Context context) {
        return new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }
}
