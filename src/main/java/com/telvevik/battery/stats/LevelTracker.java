package com.telvevik.battery.stats;

/**
 * Timestamps are whole seconds since the epoch, held as int.
 */
public class LevelTracker {
    private int level;
    private int timestamp;

    /**
     * 记录有效的变化时间（s）
     */
    public void markLevel(int level) {
        this.level = level;
        this.timestamp = (int) (System.currentTimeMillis() / 1000L);
    }

    public int elapsedSinceChange(int level) {
        int elapsed = 0;
        // Only a one-step change is timed. Any change re-marks, so after a jump (e.g. a charge
        // between two discharges) the next step is timed from the new level.
        if (this.level != level) {
            if (Math.abs(level - this.level) == 1) {//两次的差值只能是1
                elapsed = (int) (System.currentTimeMillis() / 1000L - timestamp);
            }
            markLevel(level);
        }
        return elapsed;
    }
}
