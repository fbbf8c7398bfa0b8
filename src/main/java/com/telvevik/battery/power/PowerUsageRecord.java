package com.telvevik.battery.power;

import java.io.Serializable;

/**
 * One uid's usage as BatteryStatisticsService sends it, Java-serialized in an array. key and
 * percentage are filled in by the reader; sorting puts the largest key first.
 */
public class PowerUsageRecord implements Serializable, Comparable<PowerUsageRecord> {
    private static final long serialVersionUID = 1L;

    public int uid;
    public long totalEnergy;
    public float key;
    public String unit;
    public float percentage;

    public PowerUsageRecord(int uid, long totalEnergy) {
        this.uid = uid;
        this.totalEnergy = totalEnergy;
    }

    @Override
    public int compareTo(PowerUsageRecord other) {
        return Float.compare(other.key, key);
    }
}
