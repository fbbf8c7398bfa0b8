/*
 * Robolectric tests of the privacy screen PrivacyActivity, which lists SMS and call-log entries
 * grouped by address or contact and cleans the ticked groups and the clipboard. Store is a
 * ContentProvider registered under both the sms and call_log authorities. It answers query and
 * delete from one in-memory SQLite database kept in a static field. The first test seeds both
 * tables and follows the default-SMS-app handover. Calls and the clipboard are cleaned at once,
 * and messages only after the app becomes default. The role is then offered back before the
 * success screen opens. The second test checks that a declined request with no default SMS app
 * still lets the screen finish.
 */
package com.telvevik.cleaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Telephony;
import android.widget.ListView;
import android.widget.TextView;

import com.telvevik.cleaner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J14: the ticked call and SMS groups and the clipboard are cleaned; unticked groups stay. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    /** content://sms and content://call_log over one in-memory database. */
    public static class Store extends ContentProvider {
        /**
         * Static so the test can build and seed the database before Robolectric creates the
         * provider instances that read it.
         */
        static SQLiteDatabase db;

        private static String table(Uri uri) {
            // The sms authority maps to the sms table, and every other authority, here call_log,
            // to calls.
            return "sms".equals(uri.getAuthority()) ? "sms" : "calls";
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String order) {
            return db.query(table(uri), p, s, a, null, null, order);
        }
        @Override public int delete(Uri uri, String s, String[] a) { return db.delete(table(uri), s, a); }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Inserts and updates are not stored: insert returns null and update reports zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Reads _id values in ascending order straight from the database, without going through the
     * provider, to see what the clean left.
     */
    private static List<Integer> ids(String table) {
        List<Integer> ids = new ArrayList<Integer>();
        Cursor c = Store.db.query(table, new String[]{"_id"}, null, null, null, null, "_id");
        while (c.moveToNext()) {
            ids.add(c.getInt(0));
        }
        c.close();
        return ids;
    }

    @Test
    public void cleansTheTickedCallsMessagesAndClipboard() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // A null path gives an in-memory database.
        Store.db = SQLiteDatabase.create(null);
        Store.db.execSQL("create table sms(_id integer primary key, address text, person text, date integer, type integer)");
        Store.db.execSQL("create table calls(_id integer primary key, name text, number text, date integer, type integer)");
        // Messages 1 and 2 come from 555 and message 3 from 777, making two SMS groups.
        Store.db.execSQL("insert into sms values (1,'555',null,1000,1),(2,'555',null,2000,2),(3,'777',null,3000,1)");
        // Bob has calls 10 and 11, and 222 has call 12, making two call groups.
        Store.db.execSQL("insert into calls values (10,'Bob','111',5000,1),(11,'Bob','111',4000,3),(12,null,'222',100,2)");
        // The same Store class is registered under both authorities, so both tables share one
        // database.
        Robolectric.setupContentProvider(Store.class, "sms");
        Robolectric.setupContentProvider(Store.class, "call_log");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText("secret");
        // Another package is the default SMS app, so the clean must first ask for that role.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");

        final PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class,
                new Intent(app, PrivacyActivity.class)).setup().get();
        final ListView smsList = activity.findViewById(R.id.sms_list);
        final ListView callList = activity.findViewById(R.id.call_list);
        CleanerTestSupport.waitFor(() -> smsList.getAdapter().getCount() == 2 && callList.getAdapter().getCount() == 2);
        assertEquals("SMS (2)", ((TextView) activity.findViewById(R.id.sms_num)).getText().toString());
        TextView count = smsList.getAdapter().getView(0, null, smsList).findViewById(R.id.cs_num);
        // The first SMS row is the 555 group, with two messages.
        assertEquals("(2)", count.getText().toString());

        // untick the '777' messages and the '222' call
        smsList.performItemClick(smsList.getAdapter().getView(1, null, smsList), 1, 1);
        callList.performItemClick(callList.getAdapter().getView(1, null, callList), 1, 1);
        // One of the two call groups is still ticked.
        assertEquals("Calls (1/2)", ((TextView) activity.findViewById(R.id.call_num)).getText().toString());
        activity.findViewById(R.id.button_clean).performClick();

        // The clipboard text is cleared.
        assertFalse(clipboard.getText().length() > 0);
        // Bob's calls 10 and 11 are deleted, and the unticked 222 call, id 12, stays.
        assertEquals(Arrays.asList(12), ids("calls"));
        // SMS wait until the user makes this app the default SMS app
        assertEquals(Arrays.asList(1, 2, 3), ids("sms"));
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, ask.getAction());
        // The user's acceptance is simulated by making this app the default before RESULT_OK is
        // delivered.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
        // Only the ticked 555 messages 1 and 2 are deleted; 777's message 3 stays.
        assertEquals(Arrays.asList(3), ids("sms"));

        // the role is offered back to the old default, then the success screen follows
        Intent giveBack = shadowOf(activity).getNextStartedActivity();
        // The follow-up request names the previous default SMS package.
        assertEquals("com.example.sms", giveBack.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        shadowOf(activity).receiveResult(giveBack, Activity.RESULT_OK, null);
        CleanerTestSupport.waitFor(() -> activity.isFinishing());
        assertEquals(SuccessActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoDefaultSmsAppTheCleanAsksToBecomeIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No app holds the SMS role at all.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(null);
        final PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class,
                new Intent(app, PrivacyActivity.class)).setup().get();
        activity.findViewById(R.id.button_clean).performClick();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, ask.getAction());
        // declined, so there is still no default: the screen goes on to its result
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        CleanerTestSupport.waitFor(() -> activity.isFinishing());
    }
}
