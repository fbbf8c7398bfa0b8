/*
 * Moves photos into a private bin folder and back, remembering each one's original path in a
 * SharedPreferences file keyed by the bin file name. put builds a name from the day, the
 * millisecond time and the original name, moves the file, then records where it came from. restore
 * looks that record up and moves the file back; remove deletes the file and its record. getItems
 * reads the move-in time back out of each name and deletes the files whose time is KEEP_MILLIS or
 * more in the past while it lists. All public methods lock the single shared instance.
 */
package com.telvevik.mcleaner.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvevik.mcleaner.photo.PhotoItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The photo recycle bin: a private folder whose file names start with the yyyy-M-d day and the
 * time they were moved in. Each file's original path is kept in preferences. Files older than
 * 7 days are deleted for good.
 */
public class RecycleBinStore {
    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
     */
    private static final long KEEP_MILLIS = 604800000L;
    private static RecycleBinStore instance;
    private Context context;
    private File dir;
    private SharedPreferences origins;

    private RecycleBinStore(Context context) {
        this.context = context;
        dir = new File(context.getFilesDir(), "recycle_bin");
        dir.mkdirs();
        // Keys are bin file names and values are the paths the files were moved from.
        origins = context.getSharedPreferences("recycle_bin", Context.MODE_PRIVATE);
    }

    public static synchronized RecycleBinStore getInstance(Context context) {
        // Rebuilt only when the application context changes; otherwise every caller gets the same
        // instance and its lock.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new RecycleBinStore(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized ArrayList<PhotoItem> getItems() {
        ArrayList<PhotoItem> items = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files == null)
            return items;
        long now = System.currentTimeMillis();
        for (File f : files) {
            PhotoItem item = new PhotoItem();
            item.path = f.getPath();
            item.source = item.path;
            item.fileName = f.getName();
            item.size = f.length();
            // The day part uses "-" and never "_", so field 1 of the split is the move-in time
            // written by put; for a name D_T_a.jpg the id is T.
            item.id = Long.parseLong(f.getName().split("_")[1]);
            if (now - item.id >= KEEP_MILLIS) {
                // Expired files are deleted during the listing, so each call also purges the bin;
                // remove is synchronized on the same object, so calling it here does not block.
                remove(item);
            } else {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Moves the photo into the bin.
     */
    public synchronized boolean put(PhotoItem item) {
        long now = System.currentTimeMillis();
        File from = new File(item.path);
        // For a file a.jpg moved at time T, the name becomes the yyyy-M-d day, then "_", T, "_",
        // and a.jpg; the time keeps names distinct when the same name is put in twice.
        String name = new SimpleDateFormat("yyyy-M-d").format(new Date(now)) + "_" + now + "_" + from.getName();
        if (!move(from, new File(dir, name)))
            return false;
        // The origin is recorded only after the move has succeeded, so a failed move leaves no
        // stray record.
        origins.edit().putString(name, item.path).apply();
        return true;
    }

    /**
     * Moves the photo back to where it was taken from.
     */
    public synchronized boolean restore(PhotoItem item) {
        File from = new File(item.path);
        // An item whose bin name has no record cannot be restored, and false is returned with the
        // file left in the bin.
        String origin = origins.getString(from.getName(), null);
        if (origin == null || !move(from, new File(origin)))
            return false;
        origins.edit().remove(from.getName()).apply();
        return true;
    }

    public synchronized boolean remove(PhotoItem item) {
        File file = new File(item.path);
        // The record is dropped even when the delete fails, so the file can then no longer be
        // restored.
        origins.edit().remove(file.getName()).apply();
        return file.delete();
    }

    private static boolean move(File from, File to) {
        // Creates the destination folder so a restore still works when the original folder is
        // gone.
        to.getParentFile().mkdirs();
        // renameTo only succeeds within one file system; otherwise it returns false and the copy
        // below runs.
        if (from.renameTo(to))
            return true;
        // another file system: copy, then delete the original
        try {
            InputStream in = new FileInputStream(from);
            OutputStream out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed copy removes the partial target and keeps the source.
            to.delete();
            return false;
        }
        // The result reports whether the source was removed; when that delete fails, the copy
        // still exists at the target.
        return from.delete();
    }
}
