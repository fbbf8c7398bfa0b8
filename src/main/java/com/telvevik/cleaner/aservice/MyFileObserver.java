/*
 * Keeps a recursive watch on the tree under MemoryUtil.getRootPath() for as long as the service
 * lives: onCreate builds and starts the RecursiveFileObserver, and onDestroy stops it. onBind
 * returns null, so clients that bind get no binder.
 */
package com.telvevik.cleaner.aservice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.telvevik.mcleaner.util.MemoryUtil;

public class MyFileObserver extends Service {

    RecursiveFileObserver observer;
    Handler handler;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        observer = new RecursiveFileObserver(this, MemoryUtil.getRootPath());
        observer.startWatching();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This relies on onCreate having assigned observer before the service is destroyed.
        observer.stopWatching();
    }
}
