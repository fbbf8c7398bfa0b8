/*
 * Builds falling sprites with a random size, a start point above the top edge, a fall speed and a
 * spin. Each sprite gets a square copy of the source bitmap scaled to its width. Scaled copies are
 * shared through one static cache keyed by width, so droplets of equal width reuse one bitmap.
 */
package com.telvevik.cleaner.myview;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

public class Droplet {
    Bitmap bitmap;
    float x;
    float y;
    float speed;
    float rotation;
    float rotationSpeed;
    int width;
    int height;
    /**
     * The key is the width alone, so the first source bitmap scaled to a width is reused by later
     * droplets of that width, whatever _bitmap they pass.
     */
    static HashMap<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();

    static Droplet create(float width, Bitmap _bitmap) {
        Droplet droplet = new Droplet();
        // Width is 40 to 89 px and height equals it. x falls in [0, width - droplet.width), and y
        // starts fully above the view; for example, a 50 px droplet starts between -172 and -122.
        droplet.width = (int) (40 + (float) Math.random() * 50);
        float coef = _bitmap.getHeight() / _bitmap.getWidth();
        droplet.height = 1 * droplet.width;
        droplet.x = (float) Math.random() * (width - droplet.width);
        droplet.y = 0 - (droplet.height + (float) Math.random() * droplet.height) - 72;
        droplet.speed = 100 + (float) Math.random() * 250;
        droplet.rotation = (float) Math.random() * 180 - 90;
        droplet.rotationSpeed = (float) Math.random() * 90 - 45;
        droplet.bitmap = bitmapCache.get(droplet.width);
        if (droplet.bitmap == null) {
            droplet.bitmap = Bitmap.createScaledBitmap(_bitmap, droplet.width, droplet.height, true);
            bitmapCache.put(droplet.width, droplet.bitmap);
        }
        return droplet;
    }

    static Droplet create(float width, Bitmap _bitmap, Context mCtx) {
        Droplet droplet = new Droplet();
        // Same as the two-argument version, except the width range is 60 to 109.
        droplet.width = (int) (60 + (float) Math.random() * 50);
        float coef = _bitmap.getHeight() / _bitmap.getWidth();

        droplet.height = 1 * droplet.width;
        droplet.x = (float) Math.random() * (width - droplet.width);
        droplet.y = 0 - (droplet.height + (float) Math.random() * droplet.height) - 72;
        droplet.speed = 100 + (float) Math.random() * 250;

        droplet.rotation = (float) Math.random() * 180 - 90;
        droplet.rotationSpeed = (float) Math.random() * 90 - 45;
        droplet.bitmap = bitmapCache.get(droplet.width);
        if (droplet.bitmap == null) {
            droplet.bitmap = Bitmap.createScaledBitmap(_bitmap, droplet.width, droplet.height, true);
            bitmapCache.put(droplet.width, droplet.bitmap);
        }
        return droplet;
    }
}
