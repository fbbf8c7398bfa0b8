/*
 * Binds the application to BatteryStatisticsService and stores the returned ICounterService proxy
 * in a static field, so getService returns null until onServiceConnected has run. Both fields are
 * static, so each new connector replaces the shared application.
 */
package com.telvevik.battery;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.telvevik.battery.service.BatteryStatisticsService;

import edu.umich.PowerTutor.service.ICounterService;

public class CounterServiceConnector {

    private static ICounterService service;


    private static Application application;

    public CounterServiceConnector(Application application) {
        CounterServiceConnector.application = application;

    }

    public static ICounterService getService() {
        return service;
    }

    public void connect() {
        bindCounterService();
    }

    private void bindCounterService() {
        Intent intent = new Intent(application, BatteryStatisticsService.class);
        CounterConnection conn = new CounterConnection();
        // Flags 0 do not create the service; startService below does, after which the pending bind
        // connects.
        application.bindService(intent, conn, 0);
        if (service == null) {
            application.startService(intent);
        }
    }

    private class CounterConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ICounterService.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

}
