/*
 * Turns a list of CalendarDay values into cells showing the day number. Each number is colored by
 * whether the day has data, was fully charged or is today, with a background image for full-charge
 * days and for today. Each cell is inflated anew and tagged with its CalendarDay.
 */
package com.telvevik.battery.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevik.battery.AppResourceIds;
import com.telvevik.battery.stats.CalendarDay;

import java.util.List;

public class CalendarAdapter extends BaseAdapter {
    private Context context;
    private List<CalendarDay> days;

    public CalendarAdapter(Context context, List<CalendarDay> days) {
        this.context = context;
        this.days = days;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the day; the CalendarDay is on the row's tag.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {

        // The recycled view argument is not reused; every call inflates a new row.
        View row = LayoutInflater.from(context).inflate(AppResourceIds.layout.battery_calendar_item_layout, null);
        TextView textView = (TextView) row.findViewById(AppResourceIds.id.battery_calendar_item_tv_day);
        ImageView dayBackground = (ImageView) row.findViewById(AppResourceIds.id.battery_calendar_item_tv_back);

        if (days != null) {
            CalendarDay day = days.get(i);
            textView.setText("" + day.day);

            // Checks run in order and later ones override colors and images: for today with data
            // but no full charge, the color goes not_today, then white, then calendar_today, with
            // battery_today as background.
            if (day.hasData) {//包含有效的数据显示亮一些
                textView.setTextColor(context.getResources().getColor(AppResourceIds.color.battery_calendar_not_today));

                if (day.fullCharged) {//表示该天 充满了电
                    textView.setTextColor(context.getResources().getColor(AppResourceIds.color.battery_screen_text_white_100));
                    dayBackground.setImageResource(AppResourceIds.drawable.battery_full_charge);
                }
            } else {
                textView.setTextColor(Color.parseColor("#6748576e"));
            }

            if (day.isToday) {//是今天，文字变大
                textView.setTextColor(context.getResources().getColor(AppResourceIds.color.battery_screen_text_white_100));
                textView.setTextSize(19f);

                // A full-charged today replaces the battery_full_charge background set above with
                // battery_today_full and keeps white text.
                if (day.fullCharged) {
                    dayBackground.setImageResource(AppResourceIds.drawable.battery_today_full);
                } else {
                    textView.setTextColor(context.getResources().getColor(AppResourceIds.color.battery_calendar_today));
                    dayBackground.setImageResource(AppResourceIds.drawable.battery_today);
                }

            }

            row.setTag(day);
        }

        return row;
    }
}
