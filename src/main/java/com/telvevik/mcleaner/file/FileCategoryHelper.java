/*
 * Sorts the files under external storage into categories by extension and keeps a count, a total
 * size and a file list for each category. scan() walks the tree with an explicit stack, fills a
 * fresh map, and swaps it in only at the end. Until a scan finishes, getCategoryInfo returns the
 * previous results, which are empty before the first scan. getCategory is static and works on any
 * path string.
 */
package com.telvevik.mcleaner.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Stack;

/**
 * Walks the storage once per scan() and sorts every file into a category by its extension.
 */
public class FileCategoryHelper {

    public enum FileCategory {
        Apk, Zip, Doc, Music, Picture, Video, Other
    }

    public static class CategoryInfo {
        /**
         * Always equals files.size(); both are updated together in scan.
         */
        public int fileCount;
        public long totalSize;
        public ArrayList<File> files = new ArrayList<>();
    }

    private static final String[] ZIP = {"zip", "rar", "7z", "tar", "gz", "jar"};
    private static final String[] DOC = {"txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "wps", "rtf"};
    private static final String[] MUSIC = {"mp3", "wav", "wma", "aac", "ogg", "flac", "m4a", "amr", "mid"};
    private static final String[] PICTURE = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    private static final String[] VIDEO = {"mp4", "3gp", "avi", "mkv", "mov", "flv", "wmv", "rmvb", "webm"};

    /**
     * Every category has an entry from construction on, so getCategoryInfo never returns null for
     * a constant.
     */
    private EnumMap<FileCategory, CategoryInfo> infos = new EnumMap<>(FileCategory.class);

    public FileCategoryHelper(Context context) {
        for (FileCategory category : FileCategory.values()) {
            infos.put(category, new CategoryInfo());
        }
    }

    /**
     * Runs on the caller's thread; hidden files and folders are skipped.
     */
    public void scan() {
        EnumMap<FileCategory, CategoryInfo> found = new EnumMap<>(FileCategory.class);
        for (FileCategory category : FileCategory.values()) {
            found.put(category, new CategoryInfo());
        }
        // Depth-first with an explicit stack, so a deep folder tree does not deepen the call
        // stack.
        Stack<File> stack = new Stack<>();
        stack.push(Environment.getExternalStorageDirectory());
        while (!stack.isEmpty()) {
            File[] files = stack.pop().listFiles();
            // listFiles returns null for a folder that cannot be read; that folder is skipped.
            if (files == null)
                continue;
            for (File f : files) {
                // Names starting with "." are skipped, so a hidden folder's contents are never
                // visited.
                if (f.getName().startsWith(".")) {
                    continue;
                }
                if (f.isDirectory()) {
                    stack.push(f);
                } else {
                    CategoryInfo info = found.get(getCategory(f.getPath()));
                    info.files.add(f);
                    info.fileCount++;
                    info.totalSize += f.length();
                }
            }
        }
        // One assignment replaces all categories at once; readers never see a half-filled map.
        infos = found;
    }

    public CategoryInfo getCategoryInfo(FileCategory category) {
        return infos.get(category);
    }

    public static FileCategory getCategory(String path) {
        // For "/a/Photo.JPG" the extension is "jpg", which gives Picture; a path with no dot has
        // lastIndexOf -1, so the whole path is compared and the result is usually Other;
        // "/a.b/readme" yields "b/readme", which gives Other.
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        // Apk is tested before the other lists.
        if (ext.equals("apk"))
            return FileCategory.Apk;
        if (matches(ext, ZIP))
            return FileCategory.Zip;
        if (matches(ext, DOC))
            return FileCategory.Doc;
        if (matches(ext, MUSIC))
            return FileCategory.Music;
        if (matches(ext, PICTURE))
            return FileCategory.Picture;
        if (matches(ext, VIDEO))
            return FileCategory.Video;
        return FileCategory.Other;
    }

    private static boolean matches(String ext, String[] list) {
        for (String s : list) {
            if (s.equals(ext))
                return true;
        }
        return false;
    }
}
