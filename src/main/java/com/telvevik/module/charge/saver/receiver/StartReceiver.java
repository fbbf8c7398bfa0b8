/*
 * Starts BatteryService for every broadcast this receiver gets and logs the event. The intent's
 * action is never checked, so every delivered broadcast has the same effect.
 */
package com.telvevik.module.charge.saver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telvevik.module.charge.saver.service.BatteryService;

public class StartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("ChargeSaver", "StartReceiver");
        Intent mIntent = new Intent(context, BatteryService.class);
        context.startService(mIntent);
    }

}
