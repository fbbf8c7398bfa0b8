/*
 * Stores lock profiles in SQLite behind one helper per application context, and gives static
 * methods on Profile that read and write through an SQLiteDatabase the caller passes in. Callers
 * get the helper from getInstance, open a database from it, and hand that database to loadAll,
 * createProfile, addPackages, updateProfile or getLockedPackages. createProfile inserts the
 * profile row first and then its packages. updateProfile clears and refills one profile's packages
 * inside a single transaction.
 */
package com.telvevik.manager.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lock profiles: table profiles (_id, name) and table locks (profile_id, package). Profile 1,
 * "Default", is created with the database.
 */
public class AppDatabase extends SQLiteOpenHelper {
    private static AppDatabase instance;
    /**
     * The application context this helper was built for; getInstance compares against it to decide
     * whether to reuse the helper.
     */
    private Context context;

    private AppDatabase(Context context) {
        super(context, "applock.db", null, 1);
    }

    /**
     * Any context is reduced to its application context, so activities and services share one
     * helper; when a different application context arrives, the old helper is closed before a new
     * one replaces it.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            if (instance != null)
                instance.close();
            instance = new AppDatabase(app);
            instance.context = app;
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE profiles (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        // The UNIQUE pair lets addPackages skip a package that is already locked for the same
        // profile rather than store it twice.
        db.execSQL("CREATE TABLE locks (profile_id INTEGER, package TEXT, UNIQUE (profile_id, package))");
        // The default row takes _id 1 explicitly; AUTOINCREMENT then numbers later profiles 2, 3
        // and so on.
        db.execSQL("INSERT INTO profiles (_id, name) VALUES (1, 'Default')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static class Profile {
        public long id;
        public String name;

        public Profile() {
        }

        public static List<Profile> loadAll(SQLiteDatabase db) {
            List<Profile> profiles = new ArrayList<Profile>();
            // Sorted by _id, so the default profile comes first and the others follow in creation
            // order.
            Cursor c = db.query("profiles", new String[]{"_id", "name"}, null, null, null, null, "_id");
            try {
                while (c.moveToNext()) {
                    Profile p = new Profile();
                    p.id = c.getLong(0);
                    p.name = c.getString(1);
                    profiles.add(p);
                }
            } finally {
                c.close();
            }
            return profiles;
        }

        public static long createProfile(SQLiteDatabase db, String name, List<String> packages) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            // insertOrThrow raises SQLException instead of returning -1, so addPackages never runs
            // with an invalid profile id.
            long id = db.insertOrThrow("profiles", null, values);
            addPackages(db, id, packages);
            return id;
        }

        public static void addPackages(SQLiteDatabase db, long id, List<String> packages) {
            for (String pkg : packages) {
                // Entries must be non-null; empty strings are skipped and stored nowhere.
                if (pkg.isEmpty())
                    continue;
                ContentValues values = new ContentValues();
                values.put("profile_id", id);
                values.put("package", pkg);
                // With CONFLICT_IGNORE a repeated (profile, package) pair is left as it is, so a
                // package listed twice, or one already locked, ends up as one row.
                db.insertWithOnConflict("locks", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
        }

        /**
         * Replaces the locked packages of profile id with packages.
         */
        public static void updateProfile(SQLiteDatabase db, long id, List<String> packages) {
            db.beginTransaction();
            try {
                // The delete and the re-insert share one transaction, so a failure part way leaves
                // the old package set in place.
                db.delete("locks", "profile_id = ?", new String[]{String.valueOf(id)});
                addPackages(db, id, packages);
                // Without this mark, endTransaction rolls back the delete as well as the inserts.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /**
         * Every locked package maps to true and an unlocked one is absent, so get returns null
         * rather than false for it; an unknown id gives an empty map.
         */
        public static Map<String, Boolean> getLockedPackages(SQLiteDatabase db, long id) {
            Map<String, Boolean> locked = new HashMap<String, Boolean>();
            Cursor c = db.query("locks", new String[]{"package"}, "profile_id = ?", new String[]{String.valueOf(id)}, null, null, null);
            try {
                while (c.moveToNext())
                    locked.put(c.getString(0), true);
            } finally {
                c.close();
            }
            return locked;
        }
    }
}
