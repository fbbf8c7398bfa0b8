/*
 * One calendar cell's date and flags; CalendarAdapter reads day, hasData, fullCharged and isToday
 * to style it.
 */
package com.telvevik.battery.stats;

import java.io.Serializable;

public class CalendarDay implements Serializable {
    public int year;
    public int month;
    public int day;
    public String date;
    public boolean isToday;//today
    public boolean hasData;
    public boolean fullCharged;//表示这一天 满电 了
    public String weekName;
}
