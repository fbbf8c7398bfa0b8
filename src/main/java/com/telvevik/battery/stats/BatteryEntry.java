/*
 * Holds the fields of a battery-changed intent and estimates seconds to empty and to full from
 * per-percent rates. The constructor runs update, then initCapacity, which needs level and
 * plugged, then sample. For each later intent a caller runs update then sample. sample asks the
 * discharge or charge LevelTracker, chosen by plugged, how long the last one-step level change
 * took, and averages that into the rate.
 */
package com.telvevik.battery.stats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.android.internal.os.PowerProfile;

public class BatteryEntry {

    LevelTracker chargeStep;
    LevelTracker dischargeStep;
    public int status;
    public int scale;
    public int level;
    public int plugged;
    public int voltage;
    public int health;
    public String technology;
    public int temperature;
    private int capacity;//电池容量 PowerProfile
    private boolean charging;//充电中
    private int chargeSecondsPerPercent;//充电 1% 需要多少时间
    private int dischargeSecondsPerPercent;//放电 1% 需要多少时间


    public BatteryEntry(Context context, Intent batteryChangedIntent) {
        update(batteryChangedIntent);
        initCapacity(context);
        sample();
    }

    private void initCapacity(Context context) {
        PowerProfile powerProfile = new PowerProfile(context);
        capacity = (int) powerProfile.getBatteryCapacity();

        int powerDivisor = getPowerDivisor();

        // Integer steps, with capacity read once: 3000 and AC (1000) give 3000 / 1000 = 3, × 3600
        // = 10800, / 100 = 108 s per percent; a capacity below the divisor gives 0.
        this.chargeSecondsPerPercent = capacity / powerDivisor * 3600 / 100;

        chargeStep = new LevelTracker();
        dischargeStep = new LevelTracker();

        chargeStep.markLevel(level);
        dischargeStep.markLevel(level);

        // Discharge starts at 900 s (15 min) per percent until sample refines it.
        this.dischargeSecondsPerPercent = 15 * 60;
    }

    public int getPercent() {
        // A missing or zero scale falls back to 100; level 150 of scale 200 gives 75.
        return (int) (((float) level / (scale <= 0 ? 100f : (float) scale)) * 100f);
    }

    /**
     * @return 剩余放电秒数
     */
    public int getRemainingDischargeTime() {
        // Multiplies the raw level: 900 s × 50 = 45000 s, which toHours and toMinutes split into
        // 12 h and 30 min.
        return dischargeSecondsPerPercent * level;
    }

    /**
     * @return 充满还需的秒数
     */
    public int getChargeTimeLeft() {
        // E.g. 80 percent at 108 s per percent leaves 20 × 108 = 2160 s.
        return chargeSecondsPerPercent * (100 - getPercent());
    }

    public boolean isCharging() {
        return charging;
    }

    public int toHours(int seconds) {
        return seconds / 3600;
    }

    public int toMinutes(int seconds) {
        return (seconds % 3600) / 60;
    }

    @SuppressLint("NewApi")
    public void update(Intent batteryChangedIntent) {
        // Extras absent from the intent read as -1, and technology as null.
        this.status = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        this.scale = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        this.level = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        this.plugged = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        this.voltage = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
        this.health = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
        this.temperature = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        this.technology = batteryChangedIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
    }

    @Override
    public String toString() {

        return "BatteryEntry{" +
                "status=" + status +
                ", scale=" + scale +
                ", level=" + level +
                ", plugged=" + plugged +
                ", voltage=" + voltage +
                ", health=" + health +
                ", temp=" + temperature +
                ", tech='" + technology + '\'' +
                ", averagePercent1DisChargingTime=" + dischargeSecondsPerPercent +
                ", capacity=" + capacity +
                ", charging=" + charging +
                ", averagePercent1ChargingTime=" + chargeSecondsPerPercent +
                ", chargingStep=" + chargeStep +
                ", disChargingStep=" + dischargeStep +
                '}';
    }

    public void sample() {
        // Only plugged 0 counts as discharging; a missing extra (-1) takes the charging branch.
        if (this.plugged == 0) {//1.没在充电
            charging = false;
            int diff = dischargeStep.elapsedSinceChange(level);//求一下之前的电量时间
            // Zero means no timed one-step change; steps under 10000 s are averaged with the old
            // rate, e.g. 600 and 900 give 750.
            if ((diff > 0) && (diff < 10000)) {
                dischargeSecondsPerPercent = (diff + dischargeSecondsPerPercent) / 2;
            }
        } else {
            charging = true;
            int diff = chargeStep.elapsedSinceChange(level);
            // Charging steps must also fall strictly between half and double the current rate: at
            // 108 s, only steps of 55–215 s are taken.
            if ((diff > 0) && (diff < 10000) && (diff > (this.chargeSecondsPerPercent >> 1)) &&
                    (diff < (this.chargeSecondsPerPercent << 1))) {
                this.chargeSecondsPerPercent = (diff + this.chargeSecondsPerPercent) / 2;
            }
        }

    }

    /**
     * 根据充电方式返回计算 1% 充电时间用的除数（500，600，800，1000）
     */
    public int getPowerDivisor() {

        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                return 1000;
            case BatteryManager.BATTERY_PLUGGED_USB:
                return 600;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return 800;
            default:
                return 500;
        }
    }

    public int getCapacity() {
        return capacity;
    }
}
