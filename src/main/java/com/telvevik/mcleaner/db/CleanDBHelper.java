/*
 * Keeps several lists of names, one SQLite table per TableType constant, behind one helper per
 * application context. insert adds a name, delete removes it by exact match, and queryAll returns
 * a table's names ordered by _id. Tables are named after the enum constants, so renaming a
 * constant changes which table is used.
 */
package com.telvevik.mcleaner.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * One table of names per list: the game boost list, the notification and RAM white lists, and
 * the recently created files. Entries come back in the order they were added.
 */
public class CleanDBHelper extends SQLiteOpenHelper {

    public enum TableType {
        GameBoost, Notification, Ram, RacentFile
    }

    private static CleanDBHelper instance;
    private final Context appContext;

    /** One helper per application. */
    public static synchronized CleanDBHelper getInstance(Context context) {
        // A different application context closes the old helper before a new one is built.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            if (instance != null) {
                instance.close();
            }
            instance = new CleanDBHelper(context.getApplicationContext());
        }
        return instance;
    }

    private CleanDBHelper(Context context) {
        super(context, "clean.db", null, 1);
        this.appContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (TableType type : TableType.values()) {
            // With ON CONFLICT REPLACE, inserting a name that already exists deletes the old row
            // and adds one with a new _id, so adding a name again moves it to the end of
            // queryAll's order.
            db.execSQL("CREATE TABLE " + type.name()
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE ON CONFLICT REPLACE)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long insert(TableType type, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // Returns the new row id, or -1 when the insert fails.
        return getWritableDatabase().insert(type.name(), null, values);
    }

    public int delete(TableType type, String name) {
        // Returns the number of rows deleted: 1 for a stored name and 0 when it is absent.
        return getWritableDatabase().delete(type.name(), "name=?", new String[]{name});
    }

    public ArrayList<String> queryAll(TableType type) {
        ArrayList<String> names = new ArrayList<String>();
        Cursor cursor = getReadableDatabase().query(type.name(), new String[]{"name"}, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return names;
    }
}
