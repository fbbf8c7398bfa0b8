/*
 * Puts a service in the foreground with notification id 1220, which is also what BatteryService
 * calls from its onCreate. createNotification builds a minimum-priority, auto-cancel notification
 * by reflection on Notification.Builder and returns null on any failure. keepAlive calls
 * startForeground only when a notification was built. This service runs keepAlive in onCreate,
 * stops itself right away, and removes its notification in onDestroy.
 */
package com.telvevik.module.charge.saver.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class KeepService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 创建前台进程的“假”通知
     *
     * @param context 上下文环境
     * @return “假”通知
     */
    public static Notification createNotification(Context context) {
        Notification retNotification = null;
        try {
            // Each Builder method is looked up by name and parameter types; if any lookup or call
            // throws, the exception is swallowed and null is returned.
            Class<?> cls = Class.forName("android.app.Notification$Builder");
            @SuppressWarnings({"unchecked", "rawtypes"})
            Constructor builderConstructor = cls
                    .getDeclaredConstructor(Context.class);
            builderConstructor.setAccessible(true);
            Object builder = builderConstructor.newInstance(context);
            Method iconMethod = cls.getDeclaredMethod("setSmallIcon",
                    int.class);
            // setTicker is looked up but never invoked, so a missing method still aborts the
            // build.
            cls.getDeclaredMethod("setTicker",
                    CharSequence.class);
            Method cancelMethod = cls.getDeclaredMethod("setAutoCancel",
                    boolean.class);
            Method notifyMethod = cls.getDeclaredMethod("getNotification");
            Method priorityMethod = cls
                    .getDeclaredMethod("setPriority", int.class);
            Method whenMethod = cls.getDeclaredMethod("setWhen", long.class);
            iconMethod.invoke(builder, android.R.drawable.star_on);
            cancelMethod.invoke(builder, true);
            priorityMethod.invoke(builder, Notification.PRIORITY_MIN);
            whenMethod.invoke(builder, 0);
            retNotification = (Notification) notifyMethod.invoke(builder);
            // This replaces any flags the builder set with FLAG_AUTO_CANCEL alone.
            retNotification.flags = Notification.FLAG_AUTO_CANCEL;
        } catch (Exception e) {

        }
        return retNotification;
    }

    /**
     * 保活的方法
     *
     * @param context 上下文环境
     */
    public static void keepAlive(Service context) {
        if (context != null) {
            try {
                Notification notification = createNotification(context.getApplicationContext());
                if (notification != null)
                    context.startForeground(1220, notification);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 启动保活进程
        keepAlive(this);
        // The foreground state lasts only until this stop; onDestroy then removes the notification
        // through stopForeground(true).
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.stopForeground(true);
    }
}
