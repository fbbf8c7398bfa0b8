/*
 * One charging session as insertChargeRecord stores it: date, time and interval text plus start
 * and end battery levels.
 */
package com.telvevik.module.charge.saver.db;

public class ChargeRecord {
    public String date;
    public String time;
    public int startLevel;
    public int endLevel;
    public String interval;

    public ChargeRecord(String date, String time, int startLevel, int endLevel, String interval) {
        this.date = date;
        this.time = time;
        this.startLevel = startLevel;
        this.endLevel = endLevel;
        this.interval = interval;
    }
}
