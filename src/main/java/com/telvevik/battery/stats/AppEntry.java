/*
 * Holds one app's package, uid, label, usage percent and icon for the clean list; without an
 * equals override, entries compare by identity.
 */
package com.telvevik.battery.stats;

import android.graphics.drawable.Drawable;

public class AppEntry {
    public String packageName;
    public int uid;
    public String label;
    public float percent;
    public Drawable icon;

    public AppEntry(String packageName, int uid, String label, float percent, Drawable icon) {
        this.packageName = packageName;
        this.uid = uid;
        this.label = label;
        this.percent = percent;
        this.icon = icon;
    }

}
