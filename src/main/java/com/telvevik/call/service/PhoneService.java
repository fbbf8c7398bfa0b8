/*
 * Background service that listens for call-state changes from creation to destruction. An off-hook
 * state runs onOffHook, which checks the record setting and the block list and then starts
 * recording at once or shows a floating button whose tap starts it. An idle state stops any
 * recording, removes the button and forgets the number. The recorder, its output stream and file,
 * the current number and the button are shared state; the null checks on recorder and button stop
 * a second recording or button starting for the same call.
 */
package com.telvevik.call.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.telvevik.call.db.BlockListDatabase;
import com.telvevik.call.res.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import security.telvevik.com.commonlib.AppUtil;

/**
 * Records phone calls while the record switch of the settings is on, except calls with a number
 * in the block list. In "Automatic" mode recording starts when the call goes off hook; in
 * "Floating" mode a floating button over the call starts it. It stops when the line is idle.
 */
public class PhoneService extends Service {

    private TelephonyManager telephonyManager;
    private MediaRecorder recorder;
    private FileOutputStream recordStream;
    private File recordFile;
    /**
     * Kept from the last callback that carried a number, and null from idle until the next such
     * callback.
     */
    private String number;
    private Button floatButton;

    private final PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            // The number comes with the ringing state of an incoming call; keep it for off hook.
            if (!TextUtils.isEmpty(phoneNumber)) {
                number = phoneNumber;
            }
            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                onOffHook();
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                stopRecord();
                hideFloatButton();
                number = null;
            }
        }
    };

    /**
     * In app-private storage; CallActivity lists the same folder, reading start time and number
     * back from each file name.
     */
    public static File getRecordDir(Context context) {
        return new File(context.getFilesDir(), "call_record");
    }

    /** True when number matches one of the blocked numbers, however either is formatted. */
    public static boolean isBlocked(List<String> blockedNumbers, String number) {
        // With no number known, nothing counts as blocked, so such a call is recorded with an
        // empty number in its file name.
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        for (String blocked : blockedNumbers) {
            if (PhoneNumberUtils.compare(blocked, number)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to restart the service after it is killed, so calls keep being watched.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Stops the callbacks first so none arrives while recording and button are torn down.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        stopRecord();
        hideFloatButton();
        super.onDestroy();
    }

    private void onOffHook() {
        // The record switch defaults to on when the setting was never saved.
        boolean recordOn = (boolean) AppUtil.getPref(this, "_share_fill_", "record_state", true);
        // A repeated off-hook callback while a recording runs or the button is shown does nothing.
        if (!recordOn || recorder != null || floatButton != null) {
            return;
        }
        BlockListDatabase db = BlockListDatabase.getInstance(this);
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        // Read on each call, so numbers blocked since the last call count; the table name matches
        // CallActivity's.
        List<String> blockedNumbers = db.queryNumbers(sqLiteDatabase, "table_block");
        sqLiteDatabase.close();
        if (isBlocked(blockedNumbers, number)) {
            return;
        }
        // Like the settings dialog, any mode other than "Automatic" is the floating one.
        String mode = (String) AppUtil.getPref(this, "_share_fill_", "_record_mode_", "Automatic");
        if (mode.equals("Automatic")) {
            startRecord();
        } else {
            showFloatButton();
        }
    }

    private void startRecord() {
        File dir = getRecordDir(this);
        dir.mkdirs();
        // The file name holds the start time and the number, which the call screen lists.
        recordFile = new File(dir, System.currentTimeMillis() + "_" + (number == null ? "" : number) + ".amr");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recordStream = new FileOutputStream(recordFile);
            // The recorder writes through the stream's file descriptor, so the stream must stay
            // open until stopRecord closes it.
            recorder.setOutputFile(recordStream.getFD());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // No microphone or no permission: drop the empty file.
            e.printStackTrace();
            // The recorder is already set by now, so stopRecord releases it and closes the stream
            // before the file is deleted.
            stopRecord();
            recordFile.delete();
        }
    }

    private void stopRecord() {
        // Safe to call with no recording, which happens on every idle state and in onDestroy.
        if (recorder == null) {
            return;
        }
        try {
            // MediaRecorder.stop() throws when no valid audio was captured; release still follows
            // so the recorder is never left held.
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
        try {
            if (recordStream != null) {
                recordStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        recordStream = null;
    }

    private void showFloatButton() {
        floatButton = new Button(this);
        floatButton.setText(R.string.call_record_start);
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button goes first so floatButton is null, while the new recorder then blocks
                // another start for this call.
                hideFloatButton();
                startRecord();
            }
        });
        // From API 26 on overlays must use TYPE_APPLICATION_OVERLAY; FLAG_NOT_FOCUSABLE leaves key
        // input with the call screen.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        try {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(floatButton, params);
        } catch (Exception e) {
            // No overlay permission: the call goes unrecorded.
            e.printStackTrace();
            floatButton = null;
        }
    }

    private void hideFloatButton() {
        // Called on every idle state, so it must tolerate a button that was never shown.
        if (floatButton == null) {
            return;
        }
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(floatButton);
        floatButton = null;
    }
}
