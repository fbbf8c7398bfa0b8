/*
 * Plain mutable holder for one notification's title, icon, text, package name, time, id and
 * RemoteViews, filled once by its constructor.
 */
package com.telvevik.mcleaner.notification;

import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

public class NotificationInfo {

    public String title;
    public Drawable icon;
    public String content;
    public String packageName;
    public long time;
    public int notificationId;
    public RemoteViews remoteViews;

    /**
     * Arguments are stored as given, with no checks, so null values are kept.
     */
    public NotificationInfo(String mTitle, Drawable mIcon, String mContent, String pkgName, long mNotificationTime, int notificationId, RemoteViews mRemoteViews) {
        this.title = mTitle;
        this.icon = mIcon;
        this.content = mContent;
        this.packageName = pkgName;
        this.time = mNotificationTime;
        this.notificationId = notificationId;
        this.remoteViews = mRemoteViews;
    }
}
