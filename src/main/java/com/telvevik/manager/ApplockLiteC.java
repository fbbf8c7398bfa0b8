/*
 * Service that, when created, enters the foreground with a minimal notification and then asks to
 * be stopped. On destroy it drops the foreground state and removes the notification. The
 * notification is built by reflection on Notification.Builder. If any step fails, the result is
 * null and no foreground call is made. startForegroundNotification is static, so other services
 * can call it with themselves as the argument.
 */
package com.telvevik.manager;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ApplockLiteC extends Service {
    public ApplockLiteC() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Creates a Notification.Builder for the context through reflection. It sets the stock star
     * icon, auto-cancel, minimum priority and a zero timestamp, then calls getNotification. Any
     * exception, such as a missing method or a failed invoke, returns null instead of propagating.
     */
    public static  Notification createForegroundNotification(Context context) {
        try {
            Class cls = Class.forName("android.app.Notification$Builder");
            Constructor constructor = cls.getDeclaredConstructor(Context.class);
            constructor.setAccessible(true);
            Object builder = constructor.newInstance(context);

            Method _setSmallIcon = cls.getDeclaredMethod("setSmallIcon", int.class);
            Method _setTickerText= cls.getDeclaredMethod("setTicker", CharSequence.class);
            Method _setAutoCancel = cls.getDeclaredMethod("setAutoCancel", boolean.class);
            Method _getNotification = cls.getDeclaredMethod("getNotification");
            Method _setPriority = cls.getDeclaredMethod("setPriority",int.class);
            Method _setWhen = cls.getDeclaredMethod("setWhen", long.class);

            _setSmallIcon.invoke(builder, android.R.drawable.star_on);
            _setAutoCancel.invoke(builder, true);
            _setPriority.invoke(builder, Notification.PRIORITY_MIN);
            _setWhen.invoke(builder, 0);
            Notification notification = (Notification) _getNotification.invoke(builder);
            // Replaces all flags with FLAG_AUTO_CANCEL alone, dropping whatever flags the builder
            // had set.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            return notification;

        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Returns quietly for a null service or when no notification could be built, and swallows
     * exceptions from startForeground, so callers never see a failure.
     */
    public static void startForegroundNotification(Service service) {
        if (service == null) {
            return;
        }
        try {
            Context context = service.getApplicationContext();
            Notification notification = createForegroundNotification(context);
            if (notification == null) {
                return;
            }
            // Every caller uses the same fixed notification id, 1220.
            service.startForeground(1220, notification);
        } catch (Exception e) { }
    }
    @Override
    public void onCreate() {
        super.onCreate();

        // The foreground call must come before stopSelf, so the service enters the foreground
        // state and is stopped right after.
        startForegroundNotification(this);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the notification posted in onCreate.
        stopForeground(true);
    }
}
