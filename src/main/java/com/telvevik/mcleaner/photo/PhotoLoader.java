/*
 * Decodes a picture file in two passes, first its bounds only, then the pixels at the largest
 * power-of-two sample size that keeps both sides at least the asked size.
 */
package com.telvevik.mcleaner.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes pictures scaled down to the size they are shown at. Called on worker threads.
 */
public class PhotoLoader {
    /** Kind 1 is a small thumbnail (like MediaStore's MINI_KIND), any other a screen-wide picture. */
    public static final int MINI_KIND = 1;

    /**
     * MINI_KIND asks for a 256-pixel square, any other kind a square as wide as the display.
     */
    public Bitmap loadBitmap(Context context, String source, int kind) {
        int side = kind == MINI_KIND ? 256 : context.getResources().getDisplayMetrics().widthPixels;
        return loadBitmap(context, source, side, side);
    }

    public Bitmap loadBitmap(Context context, String path, int width, int height) {
        if (path == null)
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        int sample = 1;
        // Doubles while halving again still meets both targets: 4000x3000 at 256x256 goes 2, 4, 8,
        // then stops since 4000/16 is 250, so about 500x375 is decoded.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decode(path, options);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A file that cannot be opened gives null.
            return null;
        }
    }
}
