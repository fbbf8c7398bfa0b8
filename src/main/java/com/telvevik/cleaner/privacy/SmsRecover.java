/*
 * Broadcast receiver whose onReceive ignores every intent and takes no action.
 */
package com.telvevik.cleaner.privacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SmsRecover extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
