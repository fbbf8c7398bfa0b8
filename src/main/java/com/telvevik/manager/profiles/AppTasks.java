/*
 * Keeps a static, label-sorted list of launchable apps other than this one, with one entry per
 * package. loadApps builds it from launcher activities and publishes it under the class lock.
 * startTasks and runAsync build it on a new thread, and getAllApps builds it on the calling thread
 * when nothing is cached. Package add and remove events drop the cache, so the next read reloads.
 * The cached items are shared, so getAllApps rewrites their locked flags on every call.
 */
package com.telvevik.manager.profiles;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.telvevik.manager.App;
import com.telvevik.manager.SearchThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The launchable apps (other than this one), loaded off the main thread and kept until a reload.
 */
public class AppTasks {
    /**
     * Null means not loaded yet or dropped. It is read and written under the AppTasks class lock.
     */
    private static List<SearchThread.SearchItem> apps;

    /**
     * Preloads the app list in the background.
     */
    public static void startTasks() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadApps();
            }
        }, "app-tasks").start();
    }

    /**
     * Reloads the app list in the background, then runs r on the main thread.
     */
    public static void runAsync(final Runnable r) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadApps();
                // r is posted only after loading finishes, so it runs on the main thread with the
                // new list in place.
                App.post(r);
            }
        }, "app-tasks").start();
    }

    static void loadApps() {
        Context context = App.getContext();
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<SearchThread.SearchItem> list = new ArrayList<SearchThread.SearchItem>();
        // A package with several launcher activities appears once, labelled by the first of them
        // returned. seen is a list, so each check scans it linearly.
        List<String> seen = new ArrayList<String>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String pkg = info.activityInfo.packageName;
            if (pkg.equals(context.getPackageName()) || seen.contains(pkg))
                continue;
            seen.add(pkg);
            SearchThread.SearchItem item = new SearchThread.SearchItem();
            item.packageName = pkg;
            item.label = String.valueOf(info.loadLabel(pm));
            list.add(item);
        }
        // Case is ignored, so "Calendar" sorts before "camera" instead of every capitalised label
        // coming first.
        Collections.sort(list, new Comparator<SearchThread.SearchItem>() {
            @Override
            public int compare(SearchThread.SearchItem a, SearchThread.SearchItem b) {
                return a.label.compareToIgnoreCase(b.label);
            }
        });
        // The list is fully built and sorted before it is published, so readers never see a
        // partial list.
        synchronized (AppTasks.class) {
            apps = list;
        }
    }

    public static List<SearchThread.SearchItem> getAllApps(Map<String, Boolean> locked) {
        List<SearchThread.SearchItem> list;
        synchronized (AppTasks.class) {
            list = apps;
        }
        // The calling thread blocks while the list loads. The recursive call then returns at once
        // unless the list was dropped again in the meantime.
        if (list == null) {
            loadApps();
            return getAllApps(locked);
        }
        // An app counts as locked when its package is a key in the map, whatever the Boolean
        // value.
        for (SearchThread.SearchItem item : list)
            item.locked = locked.containsKey(item.packageName);
        // The copy lets callers reorder or filter freely without touching the cache, but the items
        // inside are the same shared objects.
        return new ArrayList<SearchThread.SearchItem>(list);
    }

    public static List<SearchThread.SearchItem> getLockedApps(Map<String, Boolean> locked) {
        List<SearchThread.SearchItem> list = new ArrayList<SearchThread.SearchItem>();
        // Keeps the sorted order from getAllApps, filtered down to locked entries.
        for (SearchThread.SearchItem item : getAllApps(locked)) {
            if (item.locked)
                list.add(item);
        }
        return list;
    }

    /**
     * The list is reloaded on next use.
     */
    public static void onPackageAdded(Context context, String packageName) {
        // packageName and context are not used; any change drops the whole list.
        synchronized (AppTasks.class) {
            apps = null;
        }
    }

    public static void onPackageRemoved(String packageName) {
        synchronized (AppTasks.class) {
            apps = null;
        }
    }
}
