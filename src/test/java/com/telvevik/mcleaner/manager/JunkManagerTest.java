/*
 * Runs JunkManager.scan over files written under Robolectric's external storage and over packages
 * and processes faked through shadows. It then checks sizes, lists and what each remove and clean
 * call deletes. setUp waits for any running scan thread named JunkScan and installs
 * com.example.game with a 70-byte apk under apps/. Every test therefore finds that apk among the
 * APK files. Process memory comes from CleanerTestSupport.ProcessMemoryShadow, and scan has to run
 * before any getter is read.
 */
package com.telvevik.mcleaner.manager;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.telvevik.cleaner.activity.CleanerTestSupport;
import com.telvevik.mcleaner.db.CleanDBHelper;
import com.telvevik.mcleaner.entity.JunkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CleanerTestSupport.ProcessMemoryShadow.class)
public class JunkManagerTest {

    private Application app;
    private File root;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app's own start may have begun a scan; let it end before the test scans.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("JunkScan".equals(thread.getName())) {
                thread.join();
            }
        }
        root = Environment.getExternalStorageDirectory();
        // Flags 0 make the game a user app. Its 70-byte apk and install time of 1000 are checked
        // in the app list test.
        install("com.example.game", "Game", 0, write("apps/game.apk", 70), 1000L);
    }

    private File write(String path, int bytes) throws Exception {
        return CleanerTestSupport.write(root, path, bytes);
    }

    /**
     * A null apk leaves sourceDir null, for packages that need no file on disk.
     */
    private void install(String pkg, String label, int flags, File apk, long installTime) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.firstInstallTime = installTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = apk == null ? null : apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Builds a process entry whose package list holds only its own package, with the given
     * importance.
     */
    private static ActivityManager.RunningAppProcessInfo process(String pkg, int pid, int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[]{pkg});
        info.importance = importance;
        return info;
    }

    @Test
    public void scanFindsEachKindOfJunkAndRemovingDeletesIt() throws Exception {
        // Cache under Android/data/<installed package>/cache counts as cache, while files/ beside
        // it must survive every removal.
        File cache = write("Android/data/com.example.game/cache/c.dat", 100);
        File kept = write("Android/data/com.example.game/files/keep.dat", 5);
        // The residue is the Android/data folder of a package that is not installed, taken two
        // levels above the written file.
        File residue = write("Android/data/com.gone.app/files/r.dat", 50).getParentFile().getParentFile();
        File temp = write("Download/a.tmp", 10);
        File apk = write("Download/b.apk", 20);
        File log = write("logs/c.log", 30);
        // The ad entry is the Pictures/ads directory itself, not the image inside it.
        File ad = write("Pictures/ads/d.jpg", 40).getParentFile();
        JunkManager manager = JunkManager.getInstance(app);
        manager.scan();

        // Each size is the byte count written for its kind. Only the APK figure adds the installed
        // game's apk: 20 + 70 = 90.
        assertEquals(100, manager.getCacheSize());
        assertEquals(50, manager.getResidueSize());
        assertEquals(10, manager.getTempSize());
        // game.apk of the installed app lies under the storage too
        assertEquals(90, manager.getApkSize());
        assertEquals(30, manager.getLogSize());
        assertEquals(40, manager.getAdSize());
        JunkInfo cacheInfo = manager.getCacheList().get(0);
        // The cache entry is matched to its installed app and takes that app's label.
        assertEquals(JunkInfo.TableType.APP, cacheInfo.type);
        assertEquals("Game", cacheInfo.label);
        assertEquals("com.gone.app", manager.getResidueList().get(0).packageName);
        // Temp entries come back checked, ready to clean.
        assertTrue(manager.getTempList().get(0).checked);

        // clearCache empties the whole cache list, while the other kinds are removed one entry at
        // a time.
        manager.clearCache();
        manager.removeTemp(manager.getTempList().get(0));
        // Only b.apk is removed, so the installed game's apk stays.
        for (JunkInfo info : manager.getApkList()) {
            if (info.path.equals(apk.getPath())) {
                manager.removeApk(info);
            }
        }
        manager.removeLog(manager.getLogList().get(0));
        manager.removeAd(manager.getAdList().get(0));
        manager.removeResidue(manager.getResidueList().get(0));
        // Directories (residue, ad) must be gone as well as single files; the failing path is
        // named in the message.
        for (File file : Arrays.asList(cache, residue, temp, apk, log, ad)) {
            assertFalse(file.getPath(), file.exists());
        }
        assertTrue(kept.exists());
        assertEquals(0, manager.getCacheSize() + manager.getTempSize() + manager.getLogSize()
                + manager.getAdSize() + manager.getResidueSize());
        // 90 - 20 = 70: only the installed game's apk is left.
        assertEquals(70, manager.getApkSize());
    }

    @Test
    public void cleanAllOfAKindDeletesEveryFileOfIt() throws Exception {
        // ".temp" and ".TMP" both count as temp files, so the extension match ignores case and
        // accepts both spellings: 1 + 2 = 3 bytes.
        File temp1 = write("a/one.temp", 1);
        File temp2 = write("b/two.TMP", 2);
        File log = write("b/three.log", 3);
        // An obb folder of an uninstalled package counts as residue.
        File residue = write("Android/obb/com.gone.app/main.obb", 4).getParentFile();
        JunkManager manager = JunkManager.getInstance(app);
        manager.scan();
        assertEquals(3, manager.getTempSize());

        manager.cleanSystemCache();
        manager.cleanLogFiles();
        manager.cleanResidualFiles();
        manager.cleanApkFiles();
        // Together the four clean calls remove every temp, log and residue file written above.
        assertFalse(temp1.exists() || temp2.exists() || log.exists() || residue.exists());
        assertEquals(0, manager.getTempSize() + manager.getLogSize() + manager.getResidueSize() + manager.getApkSize());
        // cleanApkFiles deletes every APK found, even the installed game's own apk.
        assertFalse(new File(root, "apps/game.apk").exists());
    }

    @Test
    public void appListHoldsInstalledUserAppsWithLabelSizeAndInstallTime() throws Exception {
        install("com.android.system", "System", ApplicationInfo.FLAG_SYSTEM, null, 0);
        JunkManager manager = JunkManager.getInstance(app);
        manager.scan();

        List<JunkInfo> apps = manager.getAppList();
        // The system-flagged package is left out, so only the game is listed.
        assertEquals(1, apps.size());
        JunkInfo game = apps.get(0);
        assertEquals("com.example.game", game.packageName);
        assertEquals("Game", game.label);
        // The size is the apk's 70 bytes and the time is firstInstallTime; app entries come back
        // unchecked.
        assertEquals(70, game.size);
        assertEquals(1000L, game.time);
        assertFalse(game.checked);

        manager.removeApp(game);
        assertTrue(manager.getAppList().isEmpty());
    }

    @Test
    public void runningAppsGiveTheRamSizeAndCleaningRamKillsThem() throws Exception {
        // An installed package with no apk, put on the Ram white list through CleanDBHelper.
        install("com.example.idle", "Idle", 0, null, 0);
        CleanDBHelper.getInstance(app).insert(CleanDBHelper.TableType.Ram, "com.example.idle");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Four processes: two for the game, one for the white-listed app and one for the test
        // application's own package.
        shadowOf(am).setProcesses(Arrays.asList(
                process("com.example.game", 300, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE),
                process("com.example.game", 20, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED),
                process("com.example.idle", 500, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED),
                process(app.getPackageName(), 900, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)));
        JunkManager manager = JunkManager.getInstance(app);
        manager.scan();

        List<JunkInfo> running = manager.getJunkList();
        // One entry per package: the game's two processes merge, and the application's own package
        // is left out.
        assertEquals(2, running.size());
        JunkInfo game = running.get(0);
        JunkInfo idle = running.get(1);
        assertEquals("Game", game.label);
        // The expected 320 * 1024 is what ProcessMemoryShadow reports for the game's processes.
        assertEquals(320 * 1024L, game.size);
        assertTrue(game.checked && game.deepCleanable && !game.whitelisted);
        assertTrue(idle.whitelisted && !idle.checked && !idle.deepCleanable);
        // the white-listed app is not counted
        assertEquals(320 * 1024L, manager.getRamSize());

        manager.cleanRam();
        // The shadow's getBackgroundPackage reports the package last passed to
        // killBackgroundProcesses.
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        assertEquals(0, manager.getRamSize());
        // Cleaning drops the killed game but keeps the white-listed entry; removeJunk then drops
        // that entry by hand.
        assertEquals(Arrays.asList(idle), manager.getJunkList());
        manager.removeJunk(idle);
        assertTrue(manager.getJunkList().isEmpty());
    }
}
