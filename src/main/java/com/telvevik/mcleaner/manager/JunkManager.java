/*
 * Holds the cleaner's scan results as separate lists, one per kind of junk plus installed and
 * running apps. scanLocked builds every list in local variables and swaps them all in under the
 * instance lock at the end, so getters and removals keep working on the old lists while a scan
 * runs. Getters and size sums lock the instance; remove and removeAll delete files from disk and
 * then drop the entries. cleanRam and onMemoryCleaned trim the running list after killing
 * processes.
 */
package com.telvevik.mcleaner.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Environment;

import com.telvevik.mcleaner.db.CleanDBHelper;
import com.telvevik.mcleaner.entity.JunkInfo;
import com.telvevik.mcleaner.util.AppIconProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The cleaner's scan results and the operations on them. scan() walks the external storage for
 * app caches (Android/data/pkg/cache of installed apps), temp, apk and log files, ad folders and
 * the data left by uninstalled apps (Android/data/pkg, Android/obb/pkg), and reads the installed
 * user apps and the running apps with their memory. The getters return copies of the lists;
 * the remove and clean methods delete the files of the entries they are given.
 */
public class JunkManager {

    /**
     * Compared against lower-cased names, so "Ads" or "AdCache" match as well; a matching folder
     * is counted whole and never walked into.
     */
    private static final Set<String> AD_FOLDERS = new HashSet<String>(Arrays.asList(
            "ad", "ads", ".ad", ".ads", "adcache", "ad_cache", ".adcache", "splashad"));
    /**
     * The root is depth 0; a call at depth 13 returns without reading, so files more than 13
     * folders below the root are not seen.
     */
    private static final int MAX_DEPTH = 12;

    private static JunkManager instance;
    private final Context context;

    private ArrayList<JunkInfo> cacheList = new ArrayList<JunkInfo>();
    private ArrayList<JunkInfo> tempList = new ArrayList<JunkInfo>();
    private ArrayList<JunkInfo> apkList = new ArrayList<JunkInfo>();
    private ArrayList<JunkInfo> logList = new ArrayList<JunkInfo>();
    private ArrayList<JunkInfo> adList = new ArrayList<JunkInfo>();
    private ArrayList<JunkInfo> residueList = new ArrayList<JunkInfo>();
    private ArrayList<JunkInfo> appList = new ArrayList<JunkInfo>();
    /**
     * junkList holds the running apps.
     */
    private ArrayList<JunkInfo> junkList = new ArrayList<JunkInfo>();

    public static synchronized JunkManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new JunkManager(context.getApplicationContext());
        }
        return instance;
    }

    private JunkManager(Context context) {
        this.context = context;
    }

    /**
     * Runs the whole scan on the calling thread, one scan at a time; the lists are replaced when
     * it ends. Junk entries start checked, installed apps unchecked, running apps checked unless
     * white-listed.
     */
    public void scan() {
        // The class lock is separate from the instance lock used by the getters, so reads continue
        // during a scan while a second scan waits.
        synchronized (JunkManager.class) {
            scanLocked();
        }
    }

    private void scanLocked() {
        PackageManager pm = context.getPackageManager();
        Set<String> installed = new HashSet<String>();
        ArrayList<JunkInfo> apps = new ArrayList<JunkInfo>();
        for (PackageInfo packageInfo : pm.getInstalledPackages(0)) {
            // Every package is recorded, system apps and this app included, so their folders are
            // never reported as residue.
            installed.add(packageInfo.packageName);
            ApplicationInfo ai = packageInfo.applicationInfo;
            if (ai == null || (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || packageInfo.packageName.equals(context.getPackageName())) {
                continue;
            }
            JunkInfo app = newInfo(JunkInfo.TableType.APP, packageInfo.packageName, ai.loadLabel(pm).toString(), ai.sourceDir);
            // The size of the installed APK file only; 0 when sourceDir is null.
            app.size = ai.sourceDir == null ? 0 : new File(ai.sourceDir).length();
            app.time = packageInfo.firstInstallTime;
            // Overrides newInfo's default of true.
            app.checked = false;
            apps.add(app);
        }
        ArrayList<JunkInfo> running = scanRunningApps(pm);

        ArrayList<JunkInfo> caches = new ArrayList<JunkInfo>();
        ArrayList<JunkInfo> residues = new ArrayList<JunkInfo>();
        ArrayList<JunkInfo> temps = new ArrayList<JunkInfo>();
        ArrayList<JunkInfo> apks = new ArrayList<JunkInfo>();
        ArrayList<JunkInfo> logs = new ArrayList<JunkInfo>();
        ArrayList<JunkInfo> ads = new ArrayList<JunkInfo>();
        File root = Environment.getExternalStorageDirectory();
        File android = new File(root, "Android");
        for (String area : new String[]{"data", "obb"}) {
            File[] dirs = new File(android, area).listFiles();
            if (dirs == null) {
                continue;
            }
            for (File dir : dirs) {
                if (!dir.isDirectory()) {
                    continue;
                }
                String pkg = dir.getName();
                // A folder under Android/data or Android/obb whose name is no installed package is
                // counted as residue with its full size.
                if (!installed.contains(pkg)) {
                    JunkInfo residue = newInfo(JunkInfo.TableType.RESIDUE, pkg, pkg, dir.getPath());
                    residue.size = sizeOf(dir);
                    residues.add(residue);
                } else if (area.equals("data") && !pkg.equals(context.getPackageName())) {
                    File cache = new File(dir, "cache");
                    long size = sizeOf(cache);
                    // A missing or empty cache folder has size 0 and gets no entry.
                    if (size > 0) {
                        JunkInfo info = newInfo(JunkInfo.TableType.APP, pkg,
                                AppIconProvider.getInstance(context).getAppLabel(pkg), cache.getPath());
                        info.size = size;
                        caches.add(info);
                    }
                }
            }
        }
        // The Android folder is passed as skip because its data and obb were handled above; walk
        // still reports ad folders and files elsewhere under it.
        walk(root, android, 0, temps, apks, logs, ads, pm);

        // All eight lists change together, so a reader sees either the old scan or the new one,
        // never a mix.
        synchronized (this) {
            appList = apps;
            junkList = running;
            cacheList = caches;
            residueList = residues;
            tempList = temps;
            apkList = apks;
            logList = logs;
            adList = ads;
        }
    }

    private void walk(File dir, File skip, int depth, List<JunkInfo> temps, List<JunkInfo> apks,
                      List<JunkInfo> logs, List<JunkInfo> ads, PackageManager pm) {
        File[] files = dir.listFiles();
        // Unreadable folders give null and end the branch, as does any depth past MAX_DEPTH.
        if (files == null || depth > MAX_DEPTH) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            if (file.isDirectory()) {
                // The ad name test comes before the skip test, so an ad-named folder is always
                // reported and not searched.
                if (AD_FOLDERS.contains(name)) {
                    JunkInfo ad = newInfo(JunkInfo.TableType.AD, null, file.getName(), file.getPath());
                    ad.size = sizeOf(file);
                    ads.add(ad);
                } else if (!file.equals(skip)) {
                    walk(file, skip, depth + 1, temps, apks, logs, ads, pm);
                }
            } else if (name.endsWith(".apk")) {
                JunkInfo apk = newInfo(JunkInfo.TableType.APKFILE, null, file.getName(), file.getPath());
                // If the archive cannot be parsed, the entry keeps the file name as label and a
                // null packageName.
                PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), 0);
                if (info != null && info.applicationInfo != null) {
                    // Pointing both source paths at the archive lets loadLabel read the label from
                    // the APK's own resources.
                    info.applicationInfo.sourceDir = file.getPath();
                    info.applicationInfo.publicSourceDir = file.getPath();
                    apk.packageName = info.packageName;
                    apk.label = info.applicationInfo.loadLabel(pm).toString();
                }
                apk.size = file.length();
                apks.add(apk);
            } else if (name.endsWith(".log")) {
                JunkInfo log = newInfo(JunkInfo.TableType.LOG, null, file.getName(), file.getPath());
                log.size = file.length();
                logs.add(log);
            } else if (name.endsWith(".tmp") || name.endsWith(".temp")) {
                JunkInfo temp = newInfo(JunkInfo.TableType.TEMP, null, file.getName(), file.getPath());
                temp.size = file.length();
                temps.add(temp);
            }
        }
    }

    /**
     * One entry per running package other than this app and system apps, with the memory of its
     * processes. Apps on the RAM white list are marked whitelisted. An app that keeps a service
     * or a visible part running survives killBackgroundProcesses and is marked deepCleanable.
     */
    private ArrayList<JunkInfo> scanRunningApps(PackageManager pm) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<String> whiteList = CleanDBHelper.getInstance(context).queryAll(CleanDBHelper.TableType.Ram);
        LinkedHashMap<String, JunkInfo> running = new LinkedHashMap<String, JunkInfo>();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return new ArrayList<JunkInfo>();
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // A process without a package list is treated as belonging to the package named like
            // the process.
            String[] packages = process.pkgList != null ? process.pkgList : new String[]{process.processName};
            // Measured once per process and added to every package in it, so a process shared by
            // two packages counts toward both.
            long memory = processMemory(am, process.pid);
            for (String pkg : packages) {
                if (pkg == null || pkg.equals(context.getPackageName())) {
                    continue;
                }
                try {
                    // An unknown package throws NameNotFoundException and is skipped like a system
                    // app.
                    if ((pm.getApplicationInfo(pkg, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        continue;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    continue;
                }
                JunkInfo info = running.get(pkg);
                if (info == null) {
                    info = newInfo(JunkInfo.TableType.APP, pkg, AppIconProvider.getInstance(context).getAppLabel(pkg), null);
                    info.whitelisted = whiteList.contains(pkg);
                    info.checked = !info.whitelisted;
                    running.put(pkg, info);
                }
                info.size += memory;
                // Lower importance values mean more important: foreground, visible and service
                // processes rank below IMPORTANCE_BACKGROUND.
                if (process.importance < ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    info.deepCleanable = true;
                }
            }
        }
        // Entries keep the order in which their package was first seen.
        return new ArrayList<JunkInfo>(running.values());
    }

    private long processMemory(ActivityManager am, int pid) {
        Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{pid});
        if (infos == null || infos.length == 0 || infos[0] == null) {
            return 0;
        }
        // getTotalPss is in kilobytes; 2048 kB gives 2048 × 1024 = 2,097,152 bytes.
        return infos[0].getTotalPss() * 1024L;
    }

    private static JunkInfo newInfo(JunkInfo.TableType type, String packageName, String label, String path) {
        JunkInfo info = new JunkInfo();
        info.type = type;
        info.packageName = packageName;
        info.label = label;
        info.path = path;
        // lastModified returns 0 for a path that does not exist.
        info.time = path == null ? 0 : new File(path).lastModified();
        info.checked = true;
        return info;
    }

    /**
     * A plain file gives its length; a folder gives the sum over its tree, and an unreadable
     * folder counts as 0.
     */
    private static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Children are deleted before their parent, because File.delete only removes an empty folder;
     * a plain file has null listFiles and is deleted directly.
     */
    private static void deleteFile(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    private static long sum(List<JunkInfo> list) {
        long size = 0;
        for (JunkInfo info : list) {
            size += info.size;
        }
        return size;
    }

    /** Deletes the entry's file or folder and drops it from list. */
    private synchronized void remove(List<JunkInfo> list, JunkInfo info) {
        if (info.path != null) {
            deleteFile(new File(info.path));
        }
        list.remove(info);
    }

    private synchronized void removeAll(List<JunkInfo> list) {
        for (JunkInfo info : list) {
            if (info.path != null) {
                deleteFile(new File(info.path));
            }
        }
        list.clear();
    }

    public synchronized long getCacheSize() {
        return sum(cacheList);
    }

    public synchronized long getTempSize() {
        return sum(tempList);
    }

    public synchronized long getApkSize() {
        return sum(apkList);
    }

    public synchronized long getLogSize() {
        return sum(logList);
    }

    public synchronized long getAdSize() {
        return sum(adList);
    }

    public synchronized long getResidueSize() {
        return sum(residueList);
    }

    /** Memory of the running apps that are not on the RAM white list. */
    public synchronized long getRamSize() {
        long size = 0;
        for (JunkInfo info : junkList) {
            if (!info.whitelisted) {
                size += info.size;
            }
        }
        return size;
    }

    public synchronized ArrayList<JunkInfo> getCacheList() {
        return new ArrayList<JunkInfo>(cacheList);
    }

    public synchronized ArrayList<JunkInfo> getTempList() {
        return new ArrayList<JunkInfo>(tempList);
    }

    public synchronized ArrayList<JunkInfo> getApkList() {
        return new ArrayList<JunkInfo>(apkList);
    }

    public synchronized ArrayList<JunkInfo> getLogList() {
        return new ArrayList<JunkInfo>(logList);
    }

    public synchronized ArrayList<JunkInfo> getAdList() {
        return new ArrayList<JunkInfo>(adList);
    }

    public synchronized ArrayList<JunkInfo> getResidueList() {
        return new ArrayList<JunkInfo>(residueList);
    }

    /** The installed user apps. */
    public synchronized ArrayList<JunkInfo> getAppList() {
        return new ArrayList<JunkInfo>(appList);
    }

    /** The running apps with their memory. */
    public synchronized ArrayList<JunkInfo> getJunkList() {
        return new ArrayList<JunkInfo>(junkList);
    }

    /** Deletes the ticked cache entries; the unticked ones stay in the list. */
    public synchronized void clearCache() {
        // Iterates a copy because remove changes cacheList during the loop.
        for (JunkInfo info : new ArrayList<JunkInfo>(cacheList)) {
            if (info.checked) {
                remove(cacheList, info);
            }
        }
    }

    public void removeTemp(JunkInfo info) {
        remove(tempList, info);
    }

    public void removeApk(JunkInfo info) {
        remove(apkList, info);
    }

    public void removeLog(JunkInfo info) {
        remove(logList, info);
    }

    public void removeAd(JunkInfo info) {
        remove(adList, info);
    }

    public void removeResidue(JunkInfo info) {
        remove(residueList, info);
    }

    /** Drops an uninstalled app from the app list. */
    public synchronized void removeApp(JunkInfo info) {
        // Deletes no files; the caller handles the uninstall.
        appList.remove(info);
    }

    /** Drops a running app that has been stopped from the running list. */
    public synchronized void removeJunk(JunkInfo info) {
        junkList.remove(info);
    }

    public void cleanSystemCache() {
        // Clears the temp-file list, deleting every entry whatever its checked flag.
        removeAll(tempList);
    }

    public void cleanApkFiles() {
        removeAll(apkList);
    }

    public void cleanResidualFiles() {
        removeAll(residueList);
    }

    public void cleanLogFiles() {
        removeAll(logList);
    }

    /** Kills the background processes of the running apps that are not on the RAM white list. */
    public void cleanRam() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Works on a copy from getJunkList, so the kill calls run without holding the instance
        // lock.
        for (JunkInfo info : getJunkList()) {
            if (!info.whitelisted) {
                am.killBackgroundProcesses(info.packageName);
            }
        }
        // The running list is trimmed right after the kill requests, without a fresh scan to
        // confirm which processes stopped.
        onMemoryCleaned();
    }

    /** After the memory has been freed only the white-listed apps stay in the running list. */
    public synchronized void onMemoryCleaned() {
        ArrayList<JunkInfo> kept = new ArrayList<JunkInfo>();
        for (JunkInfo info : junkList) {
            if (info.whitelisted) {
                kept.add(info);
            }
        }
        junkList = kept;
    }
}
