package com.telvevik.manager;

import android.annotation.TargetApi;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.privacy.lock.aidl.IWorker;
import com.telvevik.manager.lib.io.SafeDB;
import com.telvevik.manager.settings.AppDatabase;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Watches which app comes to the front and covers an app locked in the active profile with
 * UnlockApp. An unlocked app stays open as the lock timing "brief_slot" says: 0 until another app
 * comes to the front, 1 for five minutes, 2 until the screen is turned on again.
 * Extras: "on" (the user unlocked the screen), "works"=1 with "pkg" (lock this newly added app).
 */
public class SecurityService extends Service {
    static SecurityService instance;
    static final long CHECK_INTERVAL = 500;
    static final long BRIEF_TIME = 5 * 60 * 1000;

    final Handler handler = new Handler(Looper.getMainLooper());
    Map<String, Boolean> lockedPackages = new HashMap<String, Boolean>();
    /** Unlocked apps and the time (elapsedRealtime) they were unlocked. */
    final Map<String, Long> unlockedPackages = new HashMap<String, Long>();
    String lastPackage;
    /** The app UnlockApp was last shown for. */
    String pendingPackage;

    final IWorker.Stub worker = new IWorker.Stub() {
        @Override
        public void refresh() {
            loadLockedPackages();
        }

        @Override
        public void onComplete() {
            loadLockedPackages();
        }

        @Override
        public void onProfileChanged() {
            loadLockedPackages();
        }
    };

    final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            checkForegroundApp();
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // ApplockLiteC takes the same notification id and stops, which removes the notification.
        ApplockLiteC.startForegroundNotification(this);
        startService(new Intent(this, ApplockLiteC.class));
        loadLockedPackages();
        handler.post(checkTask);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.getBooleanExtra("on", false) && App.getPrefs().getInt("brief_slot", 0) == 2)
                unlockedPackages.clear();
            String pkg = intent.getStringExtra("pkg");
            if (intent.getIntExtra("works", 0) == 1 && pkg != null) {
                AppDatabase.Profile.addPackages(AppDatabase.getInstance(this).getWritableDatabase(),
                        SafeDB.get().getLong("active_profile_id", 1L), Collections.singletonList(pkg));
                loadLockedPackages();
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return worker;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkTask);
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    void loadLockedPackages() {
        lockedPackages = AppDatabase.Profile.getLockedPackages(AppDatabase.getInstance(this).getWritableDatabase(),
                SafeDB.get().getLong("active_profile_id", 1L));
    }

    /**
     * Called when UnlockApp was unlocked: the app it was shown for stays open.
     */
    public void onUnlocked(boolean widgetUnLock) {
        if (pendingPackage != null)
            unlockedPackages.put(pendingPackage, SystemClock.elapsedRealtime());
        pendingPackage = null;
    }

    void checkForegroundApp() {
        String pkg = getForegroundPackage();
        if (pkg == null || pkg.equals(lastPackage))
            return;
        String previous = lastPackage;
        lastPackage = pkg;
        int slot = App.getPrefs().getInt("brief_slot", 0);
        if (slot == 0 && previous != null && !pkg.equals(getPackageName()))
            unlockedPackages.remove(previous);
        if (lockedPackages.containsKey(pkg) && !isUnlocked(pkg, slot)) {
            pendingPackage = pkg;
            startActivity(new Intent(this, UnlockApp.class).putExtra("pkg", pkg)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    boolean isUnlocked(String pkg, int slot) {
        Long time = unlockedPackages.get(pkg);
        if (time == null)
            return false;
        if (slot == 1 && SystemClock.elapsedRealtime() - time > BRIEF_TIME) {
            unlockedPackages.remove(pkg);
            return false;
        }
        return true;
    }

    /**
     * The package of the last activity moved to the front in the past minute, from usage stats.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    String getForegroundPackage() {
        if (Build.VERSION.SDK_INT < 21)
            return null;
        UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        UsageEvents events = usm.queryEvents(now - 60 * 1000, now);
        if (events == null)
            return null;
        UsageEvents.Event event = new UsageEvents.Event();
        String pkg = null;
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)
                pkg = event.getPackageName();
        }
        return pkg;
    }
}
