/*
 * Broadcast receiver whose onReceive does nothing with any intent it receives.
 */
package com.telvevik.cleaner.privacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SmsBroadCastRecover extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
