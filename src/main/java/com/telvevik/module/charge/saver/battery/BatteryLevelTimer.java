package com.telvevik.module.charge.saver.battery;

public class BatteryLevelTimer {

    private int level;
    private int changeTime;


    public void setLevel(int level) {
        this.level = level;
        this.changeTime = (int) (System.currentTimeMillis() / 1000);
    }


    /**
     * @return seconds spent at the previous level when the level moved by one, otherwise 0
     */
    public int onLevelChanged(int level) {
        int duration = 0;
        if (this.level != level && Math.abs(level - this.level) == 1) {
            duration = (int) (System.currentTimeMillis() / 1000 - this.changeTime);
            setLevel(level);
        }
        return duration;
    }
}
