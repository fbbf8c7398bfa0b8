package com.telvevik.mcleaner.notification;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.telvevik.mcleaner.db.CleanDBHelper;
import com.telvevik.mcleaner.util.AppIconProvider;
import com.telvevik.mcleaner.util.PrefUtil;

import java.util.ArrayList;

/**
 * 通知栏清理: while KEY_NOTIFI is on, the clearable notifications of the apps not listed in the
 * Notification table (the white list) are taken off the status bar and kept here, newest first.
 */
public class NotificationMonitorService extends NotificationListenerService {

    private static final ArrayList<NotificationInfo> notifications = new ArrayList<>();
    private static NotificationCallback callback;

    /**
     * The callback gets the kept notifications at once and again after each one taken.
     */
    public static void setCallback(NotificationCallback notificationCallback) {
        callback = notificationCallback;
        if (callback != null) {
            callback.onResult(new ArrayList<>(notifications));
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Same default as NotifiSettingActivity's switch.
        if (!PrefUtil.getBoolean(this, "KEY_NOTIFI", true) || !sbn.isClearable()) {
            return;
        }
        String packageName = sbn.getPackageName();
        if (CleanDBHelper.getInstance(this).queryAll(CleanDBHelper.TableType.Notification).contains(packageName)) {
            return;
        }
        Notification notification = sbn.getNotification();
        Bundle extras = notification.extras;
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        NotificationInfo info = new NotificationInfo(title == null ? null : title.toString(),
                AppIconProvider.getInstance(this).getAppIcon(packageName),
                text == null ? null : text.toString(), packageName, sbn.getPostTime(), sbn.getId(),
                notification.contentView);
        notifications.add(0, info);
        cancelNotification(sbn.getKey());
        if (callback != null) {
            callback.onResult(new ArrayList<>(notifications));
        }
    }
}
