/*
 * Abstract hook that receives a whole list of NotificationInfo results at once.
 */
package com.telvevik.mcleaner.notification;

import java.util.ArrayList;

public abstract class NotificationCallback {

    public abstract void onResult(ArrayList<NotificationInfo> data);
}
