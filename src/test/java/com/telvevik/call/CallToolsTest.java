/*
 * Drives the call recorder end to end under Robolectric. A fake contacts provider and the started
 * PhoneService set the stage, call states are pushed through the shadow TelephonyManager, and
 * results are read from the recording directory, the block-list table and the call screen. The
 * first case covers recording, the contact list grouped by letter, blocking, the record switch and
 * playback. The second covers floating mode, where recording starts only when the button is
 * tapped.
 */
package com.telvevik.call;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telvevik.call.activity.CallActivity;
import com.telvevik.call.adapter.CallLogAdapter;
import com.telvevik.call.db.BlockListDatabase;
import com.telvevik.call.model.CallRecord;
import com.telvevik.call.res.R;
import com.telvevik.call.service.PhoneService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import security.telvevik.com.commonlib.AppUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallToolsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The phone's contacts: two under "A", one under "B". */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns the same three rows whatever the query asks; each row holds a name and a number,
         * so the projection must have exactly two columns.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Bob", "555-0002"});
            cursor.addRow(new Object[]{"anna", "5550003"});
            cursor.addRow(new Object[]{"Adam", "5550004"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // Registers the fake provider under the contacts authority so the app's contact queries
        // reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Creates the service and delivers one start command, as the system would, so it is
        // running before any call state changes.
        Robolectric.buildService(PhoneService.class, new Intent(app, PhoneService.class)).create().startCommand(0, 1);
    }

    private void state(int state, String number) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
        // Runs the main looper so callbacks for the new state are handled before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void call(String number) {
        // Ringing, then off hook, then idle makes one complete answered call.
        state(TelephonyManager.CALL_STATE_RINGING, number);
        state(TelephonyManager.CALL_STATE_OFFHOOK, "");
        state(TelephonyManager.CALL_STATE_IDLE, "");
    }

    private List<String> records() {
        String[] names = PhoneService.getRecordDir(app).list();
        // list() gives null when the path is not a readable directory, which is treated as no
        // recordings.
        return names == null ? new ArrayList<String>() : Arrays.asList(names);
    }

    private List<String> blocked() {
        SQLiteDatabase db = BlockListDatabase.getInstance(app).getWritableDatabase();
        List<String> numbers = BlockListDatabase.getInstance(app).queryNumbers(db, "table_block");
        db.close();
        return numbers;
    }

    @Test
    public void recordsUnlistedCallsAndTicksFillTheBlockList() {
        call("5550001");
        assertEquals(1, records().size());
        // A recording's file name ends with an underscore, the caller's number and .amr.
        assertTrue(records().get(0).endsWith("_5550001.amr"));

        CallActivity activity = Robolectric.buildActivity(CallActivity.class,
                new Intent(app, CallActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.call_record_list);
        CallLogAdapter adapter = (CallLogAdapter) list.getAdapter();
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, list);
        assertEquals("5550001", ((TextView) row.findViewById(R.id.call_name)).getText().toString());
        // A new log entry starts unticked.
        assertFalse(adapter.getItem(0).checked);

        // Contacts come sorted into letter groups, with one header per group.
        RecyclerView contacts = (RecyclerView) activity.findViewById(R.id.call_contact_list);
        // A RecyclerView creates view holders only once it has been measured and laid out, and the
        // lookups by adapter position below depend on this.
        contacts.measure(0, 0);
        contacts.layout(0, 0, 1000, 2000);
        assertEquals(3, contacts.getAdapter().getItemCount());
        TextView[] headers = new TextView[3];
        for (int i = 0; i < 3; i++) {
            headers[i] = (TextView) contacts.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.catalog);
        }
        // anna and Adam share group A despite the difference in case, and the second row of a
        // group hides its header.
        assertEquals("A", headers[0].getText().toString());
        assertEquals(View.GONE, headers[1].getVisibility());
        assertEquals("B", headers[2].getText().toString());
        View bobTick = contacts.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.contactCheckBox);

        // A ticked contact is not recorded, even when the line gives its number unformatted.
        bobTick.performClick();
        // The stored number keeps the contact's dashes.
        assertEquals(Arrays.asList("555-0002"), blocked());
        call("5550002");
        assertEquals(1, records().size());
        bobTick.performClick();
        // A second tap unticks the contact and removes its number.
        assertTrue(blocked().isEmpty());

        // With the record switch off nothing is recorded.
        AppUtil.setPref(app, "_share_fill_", "record_state", false);
        call("5550009");
        assertEquals(1, records().size());

        // A tap plays the record.
        CallRecord record = adapter.getItem(0);
        // The shadow player plays only a source it has media info for: here 1000 ms long with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record.path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final MediaPlayer[] player = new MediaPlayer[1];
        // Captures the MediaPlayer the tap creates so its state can be checked.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mp, ShadowMediaPlayer shadow) {
                player[0] = mp;
            }
        });
        list.performItemClick(row, 0, 0);
        assertTrue(player[0].isPlaying());
    }

    @Test
    public void floatingModeRecordsOnlyAfterTheButtonIsTapped() {
        // Floating mode is chosen through the same preferences file as the record switch.
        AppUtil.setPref(app, "_share_fill_", "_record_mode_", "Floating");
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        state(TelephonyManager.CALL_STATE_RINGING, "5550007");
        state(TelephonyManager.CALL_STATE_OFFHOOK, "");
        // Going off hook in floating mode starts nothing by itself.
        assertTrue(records().isEmpty());
        Button button = floatButton(windows);
        button.performClick();
        assertEquals(1, records().size());
        // The button is removed from the window once recording starts.
        assertEquals(null, floatButton(windows));

        // A floating call that is never tapped leaves no record.
        state(TelephonyManager.CALL_STATE_IDLE, "");
        call("5550008");
        assertEquals(1, records().size());
        assertEquals(null, floatButton(windows));
    }

    private static Button floatButton(ShadowWindowManagerImpl windows) {
        // The floating button lives among the views added through the window manager; the first
        // Button found is returned, or null if there is none.
        for (View view : windows.getViews()) {
            if (view instanceof Button) {
                return (Button) view;
            }
        }
        return null;
    }
}
