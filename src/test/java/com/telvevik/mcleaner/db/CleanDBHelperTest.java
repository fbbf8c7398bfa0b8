/*
 * Checks that CleanDBHelper keeps a separate string list per table type, ordered by insertion,
 * with a re-inserted value moved to the end instead of duplicated. It also checks that deleting
 * returns the number of rows removed and touches only the named table.
 */
package com.telvevik.mcleaner.db;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CleanDBHelperTest {

    @Test
    public void eachTableKeepsAndRemovesItsOwnEntriesInOrder() {
        Application app = RuntimeEnvironment.getApplication();
        CleanDBHelper db = CleanDBHelper.getInstance(app);
        db.insert(CleanDBHelper.TableType.RacentFile, "/sdcard/a.jpg");
        db.insert(CleanDBHelper.TableType.RacentFile, "/sdcard/b.jpg");
        // a file created again becomes the newest entry, once
        db.insert(CleanDBHelper.TableType.RacentFile, "/sdcard/a.jpg");
        db.insert(CleanDBHelper.TableType.Ram, "com.example.game");
        db.insert(CleanDBHelper.TableType.Notification, "com.example.game");

        assertEquals(Arrays.asList("/sdcard/b.jpg", "/sdcard/a.jpg"), db.queryAll(CleanDBHelper.TableType.RacentFile));
        // delete returns the count of removed rows, 1 here. The same package in the Notification
        // table stays untouched.
        assertEquals(1, db.delete(CleanDBHelper.TableType.Ram, "com.example.game"));
        assertTrue(db.queryAll(CleanDBHelper.TableType.Ram).isEmpty());
        assertEquals(Arrays.asList("com.example.game"), db.queryAll(CleanDBHelper.TableType.Notification));
        assertTrue(db.queryAll(CleanDBHelper.TableType.GameBoost).isEmpty());
        // An empty table yields an empty list and a delete count of 0, not an error.
        assertEquals(0, db.delete(CleanDBHelper.TableType.GameBoost, "com.example.game"));
    }
}
