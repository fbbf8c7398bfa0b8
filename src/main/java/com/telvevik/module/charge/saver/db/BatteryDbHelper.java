/*
 * Opens battery.db at version 1 without creating tables; callers create and fill tables by name.
 * The tables hold per-day data, lists of dates, charge records and level samples. Each insert
 * compiles a parameterised statement and reports success as a boolean, returning false when the
 * insert throws, for instance on a duplicate primary key. Table names are pasted into the SQL
 * text, so they must be valid identifiers, as getTableName produces. The calendar getters read the
 * current device time.
 */
package com.telvevik.module.charge.saver.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class BatteryDbHelper extends SQLiteOpenHelper {
    private Context context;

    public BatteryDbHelper(Context context) {
        super(context, "battery.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    /**
     * Lists every table in the schema, sorted by name, logging each; queryDates uses it to check
     * that a table exists before querying.
     */
    public ArrayList<String> getTableNames(SQLiteDatabase sqLiteDatabase) {
        ArrayList<String> tables = new ArrayList<String>();
        Cursor c = sqLiteDatabase.rawQuery("select name from sqlite_master where type='table' order by name", null);
        if (c != null) {
            while (c.moveToNext()) {
                String tableName = c.getString(0);
                Log.d("BatteryDBHelper", "table name=" + tableName);
                tables.add(tableName);
            }
            c.close();
        }
        return tables;
    }

    /**
     * Existing tables are left as they are on a version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Overriding this stops the default behaviour of throwing when the stored version is newer
     * than 1.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void createChargeTable(SQLiteDatabase sqLiteDatabase, String tableName) {
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (charge_date TEXT NOT NULL, charge_time TEXT NOT NULL, charge_start_level INTEGER NOT NULL, charge_end_level INTEGER NOT NULL, charge_interval TEXT NOT NULL );";
        sqLiteDatabase.execSQL(sql);

    }

    /**
     * Levels are bound as longs and the three strings as text. A null string makes bindString
     * throw before the try, so that error propagates instead of returning false.
     */
    public boolean insertChargeRecord(SQLiteDatabase sqLiteDatabase, String tableName, ChargeRecord chargeRecord) {
        String sql = "insert into " + tableName + "(charge_date,charge_time,charge_start_level,charge_end_level,charge_interval)values(?,?,?,?,?)";
        SQLiteStatement stat = sqLiteDatabase.compileStatement(sql);
        stat.bindString(1, chargeRecord.date);
        stat.bindString(2, chargeRecord.time);
        stat.bindLong(3, chargeRecord.startLevel);
        stat.bindLong(4, chargeRecord.endLevel);
        stat.bindString(5, chargeRecord.interval);
        try {
            stat.executeInsert();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }


    public void createDateTable(SQLiteDatabase sqLiteDatabase, String tableName) {
        // The date is the primary key, so each date is stored at most once.
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (date TEXT NOT NULL, PRIMARY KEY (date) );";
        sqLiteDatabase.execSQL(sql);

    }

    /**
     * A date already stored breaks the key, so the insert throws and false is returned, without
     * logging.
     */
    public boolean insertDate(SQLiteDatabase sqLiteDatabase, String tableName, String date) {
        String sql = "insert into " + tableName + "(date)values(?)";
        SQLiteStatement stat = sqLiteDatabase.compileStatement(sql);
        stat.bindString(1, date);
        try {
            stat.executeInsert();
        } catch (Exception ex) {
            return false;
        }
        return true;
    }


    /**
     * The dates stored in a table made by createDateTable; empty when the table does not exist.
     */
    public ArrayList<String> queryDates(SQLiteDatabase sqLiteDatabase, String tableName) {
        ArrayList<String> dates = new ArrayList<String>();
        if (!getTableNames(sqLiteDatabase).contains(tableName)) {
            return dates;
        }
        Cursor c = sqLiteDatabase.query(tableName, new String[]{"date"}, null, null, null, null, null);
        while (c.moveToNext()) {
            dates.add(c.getString(0));
        }
        c.close();
        return dates;
    }

    public void createLevelTable(SQLiteDatabase sqLiteDatabase, String tableName) {
        // time is the primary key, so each table holds at most one level per time; the level
        // itself is stored as text.
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (time INTEGER NOT NULL, level TEXT NOT NULL, PRIMARY KEY (time) );";
        sqLiteDatabase.execSQL(sql);
    }

    public void dropTable(SQLiteDatabase sqLiteDatabase, String tableName) {
        String sql = "DROP TABLE IF EXISTS " + tableName;
        sqLiteDatabase.execSQL(sql);
    }

    public boolean insertLevel(SQLiteDatabase sqLiteDatabase, String tableName, BatterySaveInfo data) {
        String sql = "insert into " + tableName + "(time,level)values(?,?)";
        SQLiteStatement stat = sqLiteDatabase.compileStatement(sql);
        // time is bound as a string into an INTEGER column; SQLite's type affinity stores numeric
        // text as an integer.
        stat.bindString(1, data.time);
        stat.bindString(2, data.level);
        try {
            stat.executeInsert();
        } catch (Exception ex) {
            Log.e("BatteryDBHelper", "Error,tableName=" + tableName + "-time=" + data.time + ",level=" + data.level);
            return false;
        }
        return true;
    }

    /**
     * Gives "table_" followed by the local date as eight digits, year then month then day. Every
     * call on the same day returns the same name, which is also a valid identifier.
     */
    public String getTableName(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return "table_" + sdf.format(date);
    }

    public int getHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public int getMonth() {
        // Calendar months start at 0, hence the +1: January gives 1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }


    public int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }
}
