/*
 * Runs the main-process setup of the application. It applies the saved locale, and switches to
 * English when the channel requires it. It then builds the image caches, starts SecurityService
 * and starts the background profile tasks. Secondary processes stop right after the base class
 * setup, so none of this runs there.
 */
package com.telvevik.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.telvevik.manager.lib.BaseApp;
import com.telvevik.manager.lib.io.GalleryCache;
import com.telvevik.manager.lib.locale.LocaleHelper;
import com.telvevik.manager.profiles.AppTasks;
import com.telvevik.manager.profiles.ChannelInfo;
import com.telvevik.manager.profiles.ProfileManager;
import com.telvevik.manager.settings.IntruderPrefs;
import com.security.gallery.view.CacheFactory;

import java.util.Locale;

public class App extends BaseApp {

    @Override
    public void onCreate() {
        super.onCreate();
        // Other processes of the app get only BaseApp's setup and skip everything below.
        if (!isMainProcess()) return;
        LocaleHelper.applyLocale(this);
        if (ChannelInfo.isForceEnglish() && getResources().getConfiguration().locale != Locale.ENGLISH) {
            Configuration configuration = getResources().getConfiguration();
            configuration.locale = Locale.ENGLISH;
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }
        ImageCache.initCache(this);
        // One cache instance is created and shared by GalleryCache and the thumbnail field of the
        // cache package, so both work on the same entries.
        GalleryCache.cache = CacheFactory.create(this);
        com.telvevik.manager.cache.ImageCache.thumbnailCache = GalleryCache.cache;
        IntruderPrefs.init(this);
        startService(new Intent(this, SecurityService.class));
        AppTasks.startTasks();
        ProfileManager.initialize();
    }

    /**
     * Opens the "cf" preferences with MODE_MULTI_PROCESS, so each call re-reads the file when
     * another process of the app has written to it.
     */
    public static SharedPreferences getPrefs() {
        return getContext().getSharedPreferences("cf", Context.MODE_MULTI_PROCESS);
    }
}
