/*
 * Holds the blocked numbers in one SQLite table per name inside its own database file. onCreate
 * and onUpgrade make nothing, so a table exists only after createTable, and queryNumbers checks
 * sqlite_master first so it returns an empty list before that. Callers get a database from the
 * shared helper, pass it into each call and close it themselves.
 */
package com.telvevik.call.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvevik.call.model.BlockContact;

import java.util.ArrayList;

/**
 * The numbers whose calls are not recorded, in a database file of its own. Tables are made on
 * demand by createTable; callers pass the database and close it themselves.
 */
public class BlockListDatabase extends SQLiteOpenHelper {

    private static BlockListDatabase instance;
    private final Context appContext;

    /** One helper per application. */
    public static synchronized BlockListDatabase getInstance(Context context) {
        // The helper is kept only while it belongs to the same application context, compared by
        // identity; otherwise the old one is closed and replaced.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            if (instance != null) {
                instance.close();
            }
            instance = new BlockListDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private BlockListDatabase(Context context) {
        super(context, "block_list.db", null, 1);
        this.appContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isTableExist(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{table});
        try {
            // True when sqlite_master has a row for a table of exactly that name.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void createTable(SQLiteDatabase db, String table) {
        // number is the primary key, so a table holds each number string at most once.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (number TEXT PRIMARY KEY, name TEXT)");
    }

    public long insert(SQLiteDatabase db, String table, BlockContact contact) {
        ContentValues values = new ContentValues();
        values.put("number", contact.number);
        values.put("name", contact.name);
        // With CONFLICT_REPLACE a number that is already stored has its row replaced, updating the
        // name; the result is the row id, or -1 on failure.
        return db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int delete(SQLiteDatabase db, String table, BlockContact contact) {
        // Returns how many rows went, 0 when the number was not stored; it matches the exact text,
        // not a reformatted number.
        return db.delete(table, "number=?", new String[]{contact.number});
    }

    /** The stored numbers, or an empty list when the table does not exist yet. */
    public ArrayList<String> queryNumbers(SQLiteDatabase db, String table) {
        ArrayList<String> numbers = new ArrayList<String>();
        if (!isTableExist(db, table)) {
            return numbers;
        }
        Cursor cursor = db.query(table, new String[]{"number"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                numbers.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return numbers;
    }
}
