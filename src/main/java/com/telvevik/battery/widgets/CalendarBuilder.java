/*
 * Builds a six-week month grid of CalendarDay cells for a given year and month, padded with days
 * from the previous and next months. Today and full-charge days are flagged. buildCalendarDays
 * reads full-charge dates from the charge saver database, then uses getDaysInMonth and
 * getFirstWeekday to size the leading and trailing padding so the list always holds 42 cells. The
 * constructor records today's date through initToday, and each build stores the year and month
 * that getSelectedYearMonth returns.
 */
package com.telvevik.battery.widgets;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;

import com.telvevik.battery.stats.CalendarDay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarBuilder {
    private List<CalendarDay> dayList = new ArrayList<CalendarDay>();
    private CalendarDay currentDay;
    private Context context;
    private com.telvevik.module.charge.saver.db.BatteryDbHelper dbHelper;
    private SQLiteDatabase database;
    private int selectedYear, selectedMonth, todayYear, todayMonth, todayDay;
    /**
     * Indexed by weekday with 0 = Sunday, the same numbering that getFirstWeekday returns.
     */
    public static final String[] WEEK_NAMES = new String[] {"周日", "周一", "周二", "周三",
            "周四",
            "周五", "周六"};
    int emptyCount = 0;
    int unusedCount = 0;
    boolean dirty = false;
    int[] daysPerMonth = {// 非闰年
            31, 28, 31, 30, 31, 30,
            31, 31, 30, 31, 30, 31
    };

    int[] daysPerLeapMonth = {// 闰年
            31, 29, 31, 30, 31, 30,
            31, 31, 30, 31, 30, 31
    };

    /*
     * 获得上一次选择的年月
     */
    public Point getSelectedYearMonth() {
        return new Point(selectedYear, selectedMonth);
    }

    /**
     * The pattern "yyyy-M-d" yields unpadded numeric fields, which split on "-" and parse directly
     * into year, month and day.
     */
    public void initToday() {
        final Date d = new Date();
        final SimpleDateFormat s = new SimpleDateFormat("yyyy-M-d");
        String df = s.format(d);
        todayYear = Integer.parseInt(df.split("-")[0]);
        todayMonth = Integer.parseInt(df.split("-")[1]);
        todayDay = Integer.parseInt(df.split("-")[2]);
        selectedYear = todayYear;
        selectedMonth = todayMonth;
    }

    public CalendarBuilder(final Context context) {
        this.context = context;
        initToday();
    }

    /**
     * Clears and refills one shared list, so a list returned by an earlier call changes on the
     * next call.
     */
    public List<CalendarDay> buildCalendarDays(final int year, final int month) {
        dayList.clear();
        dbHelper = new com.telvevik.module.charge.saver.db.BatteryDbHelper(context);
        database = dbHelper.getWritableDatabase();
        // The charge saver's BatteryService writes this month's full-charge days to full_<year><month>.
        final String tableName = "full_" + dbHelper.getYear() + dbHelper.getMonth();
        // dates holds "year:month:day" strings, matched below against each day of the requested
        // month; a null result leaves every day unflagged.
        final ArrayList<String> dates = dbHelper.queryDates(database, tableName);
        int firstWeekday = 0;
        // 对于leftDay，要计算上个月有多少天
        int leftDay = 0, leftWeek = 0;
        // 即上个月
        int leftDays = 0;
        // January takes December of the previous year.
        if (month == 1) {// 如果当前.上一月在去年末
            leftDays = getDaysInMonth(year - 1, 12);
        } else {
            leftDays = getDaysInMonth(year, month - 1);
        }
        selectedYear = year;
        selectedMonth = month;
        final int days = getDaysInMonth(year, month);// 该月有多少天
        firstWeekday = getFirstWeekday(year, month);// 该月的第一天是星期几
        // When the month starts on a Sunday, a full week of the previous month is shown, so the
        // first row never begins with day 1.
        if (firstWeekday == 0) {
            leftDay = leftDays - 7 + 1;// 取上个月最后的一个星期的第一天
        } else {
            leftDay = leftDays - firstWeekday + 1;
        }
        // leftWeek counts the leading cells; e.g. a previous month of 30 days and a first weekday
        // of 3 give leftDay 28 and cells 28, 29 and 30.
        leftWeek = leftDays - leftDay + 1;
        // 对于rightDay，要计算下个月显示多少天
        final int rightDay = 42 - days - leftWeek;// 一定要保证有6个星期
        // 第一周
        for (int i = leftDay, j = 0; i <= leftDays; i++, j++) {
            currentDay = new CalendarDay();
            currentDay.day = i;
            currentDay.hasData = false;
            currentDay.year = year;
            currentDay.month = month - 1;
            currentDay.weekName = WEEK_NAMES[j];
            dayList.add(currentDay);
        }
        // 本月的日期
        int lastWeekday = 0;
        // j starts at the first day's weekday and wraps back to Sunday after Saturday.
        for (int i = 1, j = firstWeekday; i <= days; i++, j++) {
            currentDay = new CalendarDay();
            currentDay.day = i;
            currentDay.hasData = true;
            currentDay.year = year;
            currentDay.month = month;
            if (j >= 7) {
                j = 0;
            }
            currentDay.weekName = WEEK_NAMES[j];
            // 标出今日
            if (year == todayYear && month == todayMonth && i == todayDay) {
                currentDay.isToday = true;
            }
            // 标出数据库中记录的日期
            if (dates != null) {
                if (dates.contains(year + ":" + month + ":" + i)) {
                    currentDay.fullCharged = true;
                }
            }
            dayList.add(currentDay);
            lastWeekday = j;
        }
        // 下个月的日期
        for (int i = 1, j = lastWeekday + 1; i <= rightDay; i++, j++) {
            currentDay = new CalendarDay();
            currentDay.day = i;
            currentDay.hasData = false;
            currentDay.year = year;
            currentDay.month = month + 1;
            if (j >= 7) {
                j = 0;
            }
            currentDay.weekName = WEEK_NAMES[j];
            dayList.add(currentDay);
        }
        return dayList;
    }

    /**
     * Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400. A month outside 1
     * to 12 gives 0.
     */
    public int getDaysInMonth(final int year, final int month) {
        int days = 0;
        if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
            if (month > 0 && month <= 12) {
                days = daysPerLeapMonth[month - 1];
            }
        } else {
            if (month > 0 && month <= 12) {
                days = daysPerMonth[month - 1];
            }
        }
        return days;
    }

    /**
     * Counts days from 1 January 1900, a Monday, to the first of the month; adding 1 shifts the
     * count so that 0 means Sunday. For January 1900 this gives (0 + 0 + 1) % 7 = 1, which is
     * Monday.
     */
    public int getFirstWeekday(final int year, final int month) {
        int[] daysPerMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int[] daysPerLeapMonth = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int firstWeekday = 0;
        int daysOfYears = 0;
        for (int i = 1900; i < year; i++) {
            if ((i % 4 == 0 && i % 100 != 0) || i % 400 == 0) {
                daysOfYears += 366;
            } else {
                daysOfYears += 365;
            }
        }
        if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
            for (int i = 0; i < month - 1; i++) {
                firstWeekday += daysPerLeapMonth[i];
            }
        } else {
            for (int i = 0; i < month - 1; i++) {
                firstWeekday += daysPerMonth[i];
            }
        }
        return (firstWeekday + daysOfYears + 1) % 7;
    }
}
