/*
 * Wraps a private preferences file with typed getters and chainable putters that share one pending
 * editor. Puts pile up until commit writes them synchronously and drops the editor, so the next
 * put starts a fresh batch.
 */
package com.telvevik.manager.lib.io;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvevik.manager.App;

/**
 * Key/value store in the preferences file "safe_db". Writes are collected in one editor until commit().
 */
public class SafeDB {
    private static SafeDB instance;
    private final Context context;
    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private SafeDB(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("safe_db", Context.MODE_PRIVATE);
    }

    public static synchronized SafeDB get() {
        // Rebuilt whenever App.getContext returns a different object than the one the instance
        // holds.
        if (instance == null || instance.context != App.getContext())
            instance = new SafeDB(App.getContext());
        return instance;
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    private SharedPreferences.Editor editor() {
        // Created lazily and shared by all puts, so a chain like
        // putString(...).putLong(...).commit() lands in a single write.
        if (editor == null)
            editor = prefs.edit();
        return editor;
    }

    public SafeDB putString(String key, String value) {
        editor().putString(key, value);
        return this;
    }

    public SafeDB putLong(String key, long value) {
        editor().putLong(key, value);
        return this;
    }

    public SafeDB putBoolean(String key, boolean value) {
        editor().putBoolean(key, value);
        return this;
    }

    public boolean commit() {
        boolean ok = editor().commit();
        // Dropped even when commit returns false, so those changes are not carried into the next
        // batch.
        editor = null;
        return ok;
    }
}
