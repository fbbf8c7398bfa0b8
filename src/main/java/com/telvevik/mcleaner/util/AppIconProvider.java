package com.telvevik.mcleaner.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * Icons and labels of installed packages and of apk files, from the PackageManager. App icons are
 * kept as bitmaps, one per package; each call gets its own drawable.
 */
public class AppIconProvider {

    private static AppIconProvider instance;
    private final Context context;
    private final PackageManager pm;
    private final HashMap<String, Bitmap> icons = new HashMap<String, Bitmap>();

    public static synchronized AppIconProvider getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppIconProvider(context.getApplicationContext());
        }
        return instance;
    }

    private AppIconProvider(Context context) {
        this.context = context;
        this.pm = context.getPackageManager();
    }

    /** A BitmapDrawable of the app's icon, or of the default icon when the app is not installed. */
    public synchronized Drawable getAppIcon(String packageName) {
        Bitmap icon = icons.get(packageName);
        if (icon == null) {
            try {
                icon = toBitmap(pm.getApplicationIcon(packageName));
            } catch (PackageManager.NameNotFoundException e) {
                icon = toBitmap(pm.getDefaultActivityIcon());
            }
            icons.put(packageName, icon);
        }
        return new BitmapDrawable(context.getResources(), icon);
    }

    /** The app's label, or the package name when the app is not installed. */
    public String getAppLabel(String packageName) {
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return pm.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /** The icon inside an apk file, or null when the file is not a readable apk. */
    public Drawable getApkIcon(String path) {
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        info.applicationInfo.sourceDir = path;
        info.applicationInfo.publicSourceDir = path;
        return info.applicationInfo.loadIcon(pm);
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
