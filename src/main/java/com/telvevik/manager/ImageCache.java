package com.telvevik.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class ImageCache {
    private static BitmapLruCache cache;
    /**
     * Fills in the full physical screen size. On API 17 and up getRealMetrics is used. On API
     * 14–16 getRawWidth and getRawHeight are called by reflection; if that fails, the getMetrics
     * values are kept.
     */
    private static void fillRealMetrics(Context context, DisplayMetrics displayMetrics) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(displayMetrics);
        } else if (Build.VERSION.SDK_INT >= 14) {

            display.getMetrics(displayMetrics);

            try {
                Method getRawWidth = Display.class.getMethod("getRawWidth");
                displayMetrics.widthPixels = (Integer) getRawWidth.invoke(display);
                Method getRawHeight = Display.class.getMethod("getRawHeight");
                displayMetrics.heightPixels = (Integer) getRawHeight.invoke(display);
            } catch (Exception ex) {
            }
        } else {
            display.getMetrics(displayMetrics);
        }
    }

    private static final class BitmapLruCache extends LruCache<String, Bitmap> {

        /**
         * @param maxByteSize the maximum sum of the sizes of the Bitmaps in the
         *                    cache (in bytes).
         */
        private BitmapLruCache(int maxByteSize) {
            super(maxByteSize);
        }

        /**
         * Called after an image is removed from the cache, either by eviction or remove().
         *
         * @param key       the key of the entry that was removed
         * @param oldBitmap the value of the entry that was removed
         * @param newBitmap if non-null, the key is updating its value with this so oldBitmap was not actually 'removed'
         */
        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldBitmap, Bitmap newBitmap) {
            recycleEvicted(evicted, key, oldBitmap, newBitmap);
        }

        protected void recycleEvicted(boolean evicted, String key, Bitmap oldBitmap, Bitmap newBitmap) {
            // This is an identity comparison. Putting the same Bitmap back under its own key must
            // not recycle the bitmap that is still cached.
            if (newBitmap != oldBitmap) {// don't recycle the bitmap if the entry keeps the same bitmap
                oldBitmap.recycle();
            }
        }

        /**
         * Returns the size of the given image contained in the cache (in bytes).
         */
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return sizeOfBitmap(key, value);
        }
        protected int sizeOfBitmap(String key, Bitmap bitmapData) {
            return byteCountOf(bitmapData);
        }

        /**
         * LruCache counts in the unit sizeOf returns, so this must stay in bytes to match the
         * byte-based max size.
         */
        private static int byteCountOf(Bitmap bitmapData) {
            if (Build.VERSION.SDK_INT >= 19) {
                return bitmapData.getAllocationByteCount(); // includes internal memory used by the bitmap (like graphics buffers)
            }
            if (Build.VERSION.SDK_INT >= 12) {
                return bitmapData.getByteCount(); // memory used by the visible pixels only
            }
            return bitmapData.getRowBytes() * bitmapData.getHeight();
        }
    }
    /**
     * Example on a 1080x1920 screen at 480 dpi: the tile is 256, so 9 tiles across (ceil 2160/256)
     * and 15 down (ceil 3840/256), 135 tiles in all. That gives 135*65536*4 = 35,389,440 bytes,
     * and the cache takes the larger of this and maxMemory/4.
     */
    public static void initCache(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        fillRealMetrics(context, metrics);

        float mFactor =  2.0f; // x2 to fill buffer twice
        int tileSize = metrics.densityDpi >= 240 ? 256 : 128;
        int numHorTiles = (int) Math.ceil(metrics.widthPixels * mFactor / tileSize);
        int numVertTiles = (int) Math.ceil(metrics.heightPixels * mFactor / tileSize);
        int numTiles = numVertTiles * numHorTiles;
        int bufferSize = numTiles * tileSize * tileSize;

        bufferSize *= 4; // maximumBitmapFactorSize =4 times;
        int maxRecomendedSize = (int) (Runtime.getRuntime().maxMemory() / 4);
        // the cache gets the larger of the two sizes
        if (bufferSize <= maxRecomendedSize)
            cache = new BitmapLruCache(maxRecomendedSize);
        else
            cache = new BitmapLruCache(bufferSize);

    }
}
