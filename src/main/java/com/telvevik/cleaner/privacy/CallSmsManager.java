/*
 * Reads the device call log and SMS store through the application context's ContentResolver into
 * MessageRecord lists, deletes rows from either store by id, and checks or empties the clipboard
 * text. One shared instance serves the whole process. Each read returns a new list of the rows
 * parsed before any exception, so a failure gives a partial or empty list. The delete methods only
 * log their failures and never rethrow them.
 */
package com.telvevik.cleaner.privacy;

import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public class CallSmsManager {
    private static CallSmsManager instance;
    /**
     * Only the application context is stored, because a static instance that held an Activity
     * would keep that Activity alive.
     */
    private Context context;

    private CallSmsManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; once it exists, the
     * context argument is ignored.
     */
    public static synchronized CallSmsManager getInstance(Context context) {
        if (instance == null) {
            instance = new CallSmsManager(context);
        }
        return instance;
    }

    public ArrayList<MessageRecord> getCallLogs() {
        ArrayList<MessageRecord> messageRecords = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A null projection returns every column, and DEFAULT_SORT_ORDER lists the newest
            // calls first. If the query returns null, moveToNext throws and the catch leaves the
            // list empty.
            cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
            while (cursor.moveToNext()) {
                //取得联系人名字
                String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                int id = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
                //取得电话号码
                String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                // DATE holds epoch milliseconds, read as text and parsed; a null or non-numeric
                // value throws and ends the loop, keeping the rows already added.
                long time = Long.parseLong(cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE)));
                int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                MessageRecord record = new MessageRecord();
                record.id = id;
                record.number = number;
                record.name = name;
                record.date = time;
                record.type = type;
                // getSmsList sets this flag to true, which lets records from the two sources be
                // told apart.
                record.isSms = false;
                messageRecords.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messageRecords;
    }

    public ArrayList<MessageRecord> getSmsList() {
        Cursor cursor = null;
        ArrayList<MessageRecord> send = new ArrayList<>();
        //设置要查询的URI
        Uri uri = Uri.parse("content://sms");
        //设置要查询的字段
        String[] projection = new String[]{"_id", "address", "person", "date", "type"};
        try {
            // Only the five projected columns are read, with no selection and in the provider's
            // own order.
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            // getCount runs before any null check, so a null cursor throws here and the method
            // returns an empty list.
            Log.e("sms", "count-- " + cursor.getCount());

            while (cursor != null && !cursor.isClosed() && cursor.moveToNext()) {
                int count = cursor.getColumnCount();
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                String address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
                String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                String person = cursor.getString(cursor.getColumnIndexOrThrow("person"));
                int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                MessageRecord record = new MessageRecord();
                record.id = id;
                record.number = address;
                record.type = type;
                record.name = person;
                record.date = Long.parseLong(date);
                record.isSms = true;
                send.add(record);
            }
        } catch (Exception e) {
            // return what was read so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return send;
    }

    public void deleteSms(String placeHolder) {
        Log.e("rqy", "deleteSms--placeHolder=" + placeHolder);
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.parse("content://sms/");
            // placeHolder is spliced into the SQL as it stands, so it must be a comma-separated id
            // list: "12,15" gives "_id in (12,15)".
            String selection = "_id in (" + placeHolder + ")";
            // The result is the number of rows deleted; a refusal such as a SecurityException goes
            // to the catch and is only logged.
            int result = resolver.delete(uri, "" + selection, null);
            Log.e("rqy", "success=" + result);
        } catch (Exception e) {
            Log.e("rqy", "deleteSms--error--placeHolder=" + placeHolder);
        }

    }

    public void deleteCallLogs(String placeHolder) {
        Log.e("rqy", "deleteCall--placeHolder=" + placeHolder);
        try {
            ContentResolver resolver = context.getContentResolver();
            String selection = "_id in (" + placeHolder + ")";
            // Uses the same id selection as deleteSms, applied to the call log; the deleted count
            // is not logged.
            int result = resolver.delete(CallLog.Calls.CONTENT_URI, "" + selection, null);
        } catch (Exception e) {
            Log.e("rqy", "deleteCall--error--placeHolder=" + placeHolder);
        }
    }

    public boolean hasClipboardText() {
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // TextUtils.isEmpty treats both null and empty text as nothing on the clipboard.
        return !TextUtils.isEmpty(cm.getText());
    }

    public void clearClipboard() {
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replacing the clip with empty text makes hasClipboardText return false afterwards.
        cm.setText("");
    }
}
