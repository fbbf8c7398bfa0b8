package com.telvevik.cleaner.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the junk, memory and deep clean tests share: files, apps, running processes, waiting. */
public class CleanerTestSupport {

    /** The system reports a process's memory; here each pid has pid KB. */
    @Implements(ActivityManager.class)
    public static class ProcessMemoryShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPss = pids[0];
            return new Debug.MemoryInfo[]{info};
        }
    }

    public static File write(File root, String path, int bytes) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
        return file;
    }

    /** Installs and runs the first count of Alpha (pid 100), Beta (200) and Gamma (300) with one importance. */
    static void runApps(Application app, int importance, int count) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        String[] names = {"Alpha", "Beta", "Gamma"};
        for (int i = 0; i < count; i++) {
            runApp(app, processes, "com.example." + names[i].toLowerCase(), names[i], 100 * (i + 1), importance);
        }
    }

    /** Installs an app and runs it in one process with the given pid and importance. */
    static void runApp(Application app, List<ActivityManager.RunningAppProcessInfo> processes, String pkg,
                       String label, int pid, int importance) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[]{pkg});
        process.importance = importance;
        processes.add(process);
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    /** Lets the main looper and the screen's worker threads run until done is true (10 s at most). */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Every activity the screen has started so far, in order. */
    static List<Intent> started(Activity activity) {
        List<Intent> intents = new ArrayList<Intent>();
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            intents.add(intent);
        }
        return intents;
    }

    /** Waits for the scan MainApplication starts, so the test's own scan is not overwritten. */
    static void joinAppScan() throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("JunkScan".equals(thread.getName())) {
                thread.join();
            }
        }
    }
}
