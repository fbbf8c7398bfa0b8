package com.telvevik.mcleaner.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.telvevik.mcleaner.data.RecycleBinStore;
import com.telvevik.mcleaner.file.FileCategoryHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Finds similar photos (an 8x8 average hash that differs in at most SIMILAR_BITS bits), moves
 * the cleaned ones to the recycle bin, and restores or deletes them from there.
 */
public class PhotoCleanManager {
    private static final int SIMILAR_BITS = 5;
    private static PhotoCleanManager instance;
    private Context context;

    private PhotoCleanManager(Context context) {
        this.context = context;
    }

    public static synchronized PhotoCleanManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PhotoCleanManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Groups of two or more similar photos; the largest file of each group comes first and is
     * the only one kept.
     */
    public ArrayList<ArrayList<PhotoItem>> findSimilar(PhotoLoader loader) {
        FileCategoryHelper helper = new FileCategoryHelper(context);
        helper.scan();
        ArrayList<ArrayList<PhotoItem>> groups = new ArrayList<>();
        ArrayList<Long> hashes = new ArrayList<>();
        long id = 0;
        for (File f : helper.getCategoryInfo(FileCategoryHelper.FileCategory.Picture).files) {
            Bitmap bitmap = loader.loadBitmap(context, f.getPath(), 32, 32);
            if (bitmap == null)
                continue;
            long hash = hash(bitmap);
            PhotoItem item = new PhotoItem();
            item.id = id++;
            item.path = f.getPath();
            item.source = item.path;
            item.fileName = f.getName();
            item.size = f.length();
            int i = 0;
            while (i < hashes.size() && Long.bitCount(hashes.get(i) ^ hash) > SIMILAR_BITS) {
                i++;
            }
            if (i == hashes.size()) {
                hashes.add(hash);
                groups.add(new ArrayList<PhotoItem>());
            }
            groups.get(i).add(item);
        }
        ArrayList<ArrayList<PhotoItem>> similar = new ArrayList<>();
        for (ArrayList<PhotoItem> group : groups) {
            if (group.size() < 2)
                continue;
            Collections.sort(group, new Comparator<PhotoItem>() {
                @Override
                public int compare(PhotoItem lhs, PhotoItem rhs) {
                    return Long.compare(rhs.size, lhs.size);
                }
            });
            group.get(0).keep = true;
            similar.add(group);
        }
        return similar;
    }

    private static long hash(Bitmap bitmap) {
        Bitmap small = Bitmap.createScaledBitmap(bitmap, 8, 8, true);
        int[] gray = new int[64];
        int sum = 0;
        for (int i = 0; i < 64; i++) {
            int c = small.getPixel(i % 8, i / 8);
            gray[i] = (Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100;
            sum += gray[i];
        }
        long hash = 0;
        for (int i = 0; i < 64; i++) {
            if (gray[i] * 64 >= sum)
                hash |= 1L << i;
        }
        return hash;
    }

    /**
     * Moves a cleaned photo to the recycle bin.
     */
    public void delete(PhotoItem item) {
        RecycleBinStore.getInstance(context).put(item);
    }

    /**
     * Deletes a photo in the recycle bin for good.
     */
    public void deletePhoto(PhotoItem item) {
        RecycleBinStore.getInstance(context).remove(item);
    }

    /**
     * Restores a photo from the recycle bin.
     */
    public void removePhoto(PhotoItem item) {
        RecycleBinStore.getInstance(context).restore(item);
    }
}
