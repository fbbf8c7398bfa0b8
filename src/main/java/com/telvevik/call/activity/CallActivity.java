/*
 * Shows the call recordings and the contacts on one screen. onCreate reads the blocked numbers
 * once and shares that list with the contact adapter, then loads the contacts; onResume rebuilds
 * the recording list from the recording folder each time. The contacts both fill the contact list
 * and give names to recorded numbers, so they must be loaded before the first loadRecords. One
 * MediaPlayer at a time plays a tapped recording and is freed when the screen is destroyed.
 */
package com.telvevik.call.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.client.AndroidSdk;
import com.telvevik.call.adapter.CallLogAdapter;
import com.telvevik.call.adapter.ContactAdapter;
import com.telvevik.call.db.BlockListDatabase;
import com.telvevik.call.model.BlockContact;
import com.telvevik.call.model.CallRecord;
import com.telvevik.call.res.R;
import com.telvevik.call.service.PhoneService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import security.telvevik.com.commonlib.BaseActivity;
import security.telvevik.com.commonlib.DefaultJson;
import security.telvevik.com.commonlib.JsonHelper;

/**
 * The call recordings, newest first (a tap plays one), and the contacts, whose ticks put them in
 * the block list. Calls with a blocked number are not recorded.
 */
public class CallActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private CallLogAdapter callAdapter;
    private ContactAdapter contactAdapter;
    private ArrayList<BlockContact> contacts = new ArrayList<BlockContact>();
    /**
     * The same list object is handed to the contact adapter and read by loadRecords for each row's
     * tick.
     */
    private ArrayList<String> checkedNumbers;
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_call);
        BlockListDatabase db = BlockListDatabase.getInstance(this);
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        // The table name must match the one PhoneService reads; the list is empty when no number
        // has been blocked yet.
        checkedNumbers = db.queryNumbers(sqLiteDatabase, "table_block");
        sqLiteDatabase.close();

        ListView callList = (ListView) getView(R.id.call_record_list);
        callAdapter = new CallLogAdapter(this);
        callList.setAdapter(callAdapter);
        callList.setOnItemClickListener(this);

        RecyclerView contactList = (RecyclerView) getView(R.id.call_contact_list);
        contactList.setLayoutManager(new LinearLayoutManager(this));
        // contacts is filled after this, so the adapter holds the list itself and is told to
        // redraw once it is sorted.
        contactAdapter = new ContactAdapter(this, contacts, checkedNumbers);
        contactList.setAdapter(contactAdapter);
        loadContacts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // New recordings and ticks made in the contact list show each time the screen comes back.
        loadRecords();
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    /**
     * Reads only display name and number from the phone data rows, so a contact with two numbers
     * gives two entries.
     */
    private void loadContacts() {
        contacts.clear();
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                contacts.add(new BlockContact(cursor.getString(0), cursor.getString(1)));
            }
            cursor.close();
        }
        // The adapter shows one letter header per sort key, so each group must be together.
        Collections.sort(contacts, new Comparator<BlockContact>() {
            @Override
            public int compare(BlockContact a, BlockContact b) {
                return a.getSortKey().compareTo(b.getSortKey());
            }
        });
        // Collections.sort is stable, so names under one letter keep the order the provider
        // returned them in.
        contactAdapter.notifyDataSetChanged();
    }

    private void loadRecords() {
        ArrayList<CallRecord> records = new ArrayList<CallRecord>();
        File[] files = PhoneService.getRecordDir(this).listFiles();
        if (files != null) {
            // Names start with the start time, so the newest sorts last.
            Arrays.sort(files, Collections.reverseOrder());
            for (File file : files) {
                String fileName = file.getName();
                int split = fileName.indexOf('_');
                int end = fileName.lastIndexOf('.');
                // A name needs "_" before its last "."; e.g. "123_555.amr" gives split 3 and end
                // 7, so number "555" and time 123 ms. A name without a "." has end -1 and is
                // skipped.
                if (split < 0 || end < split) {
                    continue;
                }
                CallRecord record = new CallRecord();
                record.path = file.getPath();
                record.number = fileName.substring(split + 1, end);
                record.name = record.number;
                // The first contact whose number PhoneNumberUtils treats as equal wins; with no
                // match the row shows the bare number.
                for (BlockContact contact : contacts) {
                    if (PhoneNumberUtils.compare(contact.number, record.number)) {
                        record.name = contact.name;
                        break;
                    }
                }
                record.time = DateFormat.format("yyyy-MM-dd HH:mm",
                        Long.parseLong(fileName.substring(0, split))).toString();
                record.checked = PhoneService.isBlocked(checkedNumbers, record.number);
                records.add(record);
            }
        }
        callAdapter.setItems(records);
        callAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Releasing the earlier player first stops any playback still running, so only one
        // recording plays.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // A full ad after a record has played, when the remote config turns it on.
                DefaultJson json = JsonHelper.getInstance().fromJson(AndroidSdk.getExtraData(), DefaultJson.class);
                if (json != null && json.callrecord_playfull == 1) {
                    AndroidSdk.showFullAd("pause");
                }
            }
        });
        try {
            // prepare() is synchronous and reads the whole setup on this thread; any failure is
            // only logged, and the player is still released later.
            player.setDataSource(callAdapter.getItem(position).path);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
