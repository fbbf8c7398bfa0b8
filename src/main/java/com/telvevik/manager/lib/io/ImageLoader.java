/*
 * Turns a package name into its app icon bitmap on a single background thread. addTask reads the
 * url from the listener and checks GalleryCache first. Otherwise it asks the package manager for
 * the icon, converts it to a bitmap and caches it. It reports back only if the listener still
 * wants that url. With one thread, tasks run one at a time in the order they were added, and the
 * callback runs on that thread, not the main one.
 */
package com.telvevik.manager.lib.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.telvevik.manager.App;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads bitmaps on one background thread into GalleryCache. A url is a package name, whose app icon is loaded.
 */
public class ImageLoader {

    public interface LoadListener {
        String getUrl();

        void onBitmapLoaded(Bitmap bitmap);
    }

    private static ImageLoader instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized ImageLoader getInstance() {
        if (instance == null)
            instance = new ImageLoader();
        return instance;
    }

    public void addTask(final LoadListener listener) {
        // Read once on the caller's thread. The later comparison with getUrl detects a listener
        // that has moved on to another package.
        final String url = listener.getUrl();
        final Context context = App.getContext();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = GalleryCache.getCachedBitmap(url);
                if (bitmap == null) {
                    try {
                        bitmap = toBitmap(context.getPackageManager().getApplicationIcon(url));
                    } catch (Exception e) {
                        // An unknown package or failed load ends the task with no callback, so the
                        // listener keeps whatever it showed before.
                        e.printStackTrace();
                        return;
                    }
                    // The cache is null until App sets it; the bitmap is still delivered, just not
                    // stored.
                    if (GalleryCache.cache != null)
                        GalleryCache.cache.put(url, bitmap);
                }
                // The view may have been rebound to another url meanwhile.
                if (url.equals(listener.getUrl()))
                    listener.onBitmapLoaded(bitmap);
            }
        });
    }

    static Bitmap toBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned directly. Any other drawable is painted onto a
        // new canvas.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();
        // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without a size. The
        // clamp to 1 keeps createBitmap valid, giving a 1x1 bitmap in that case.
        int w = Math.max(1, drawable.getIntrinsicWidth()), h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
