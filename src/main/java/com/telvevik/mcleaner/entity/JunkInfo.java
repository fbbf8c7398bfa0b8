package com.telvevik.mcleaner.entity;

import android.graphics.drawable.Drawable;

/**
 * One entry of the cleaner: a junk file or folder, an installed app or a running app.
 * size is the bytes on storage, or the memory in bytes for a running app.
 */
public class JunkInfo {

    public enum TableType {
        APP, APKFILE, TEMP, LOG, AD, RESIDUE
    }

    public TableType type;
    public String packageName;
    public String label;
    public String path;
    public long size;
    /** install time of an app, last modified time of a file */
    public long time;
    /** the path of a picture whose thumbnail a file row shows */
    public String imageId;
    public Drawable icon;
    public boolean checked;
    public boolean whitelisted;
    public boolean deepCleanable;
}
