/*
 * One battery level sample, with time and level both kept as strings, just as insertLevel binds
 * them.
 */
package com.telvevik.module.charge.saver.db;

public class BatterySaveInfo {
    public String time;
    public String level;

    public BatterySaveInfo(String time, String level) {
        this.time=time;
        this.level=level;
    }

    @Override
    public String toString() {
        return "BatterySaveInfo{" +
                "time='" + time + '\'' +
                ", level='" + level + '\'' +
                '}';
    }
}
