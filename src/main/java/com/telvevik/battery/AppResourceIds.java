/*
 * Copies resource ids from the imported com.telvevik.security.applock.clean.R into nested holders
 * named after R's sections, so battery code in this package can name its resources without
 * importing that R itself. R lives in a different package from this class, so renaming or removing
 * a resource there breaks the matching field here at compile time, and a new resource needs its
 * field added by hand. Each field name is identical to the R field it copies, so a resource can be
 * found under the same name in either class.
 */
package com.telvevik.battery;

import com.telvevik.security.applock.clean.R;

/** The resource ids this module's code reads, under its own names; each field is the generated R's. */
public final class AppResourceIds {
    /**
     * Animation ids, the kind AnimationUtils.loadAnimation takes.
     */
    public static final class anim {
        public static final int alpha = R.anim.alpha;
        public static final int translate = R.anim.translate;
    }
    /**
     * Color ids, not color values: each must be resolved through a Context or Resources before it
     * can be used as an ARGB int. battery_switch_on and battery_switch_off, and
     * battery_calendar_today and battery_calendar_not_today, come as pairs.
     */
    public static final class color {
        public static final int a01 = R.color.a01;
        public static final int a02 = R.color.a02;
        public static final int a08 = R.color.a08;
        public static final int battery_calendar_not_today = R.color.battery_calendar_not_today;
        public static final int battery_calendar_today = R.color.battery_calendar_today;
        public static final int battery_screen_text_white_100 = R.color.battery_screen_text_white_100;
        public static final int battery_switch_off = R.color.battery_switch_off;
        public static final int battery_switch_on = R.color.battery_switch_on;
    }
    /**
     * Dimension ids; Resources.getDimension or getDimensionPixelSize turns each into a size in
     * pixels for the screen density, so the int stored here is an id, not a size.
     */
    public static final class dimen {
        public static final int d190 = R.dimen.d190;
        public static final int d24 = R.dimen.d24;
        public static final int d450 = R.dimen.d450;
    }
    /**
     * Drawable ids. battery_air, bluetooth, data, gps, ring, shock and wifi each have an _on and
     * an _off image.
     */
    public static final class drawable {
        public static final int battery_air_off = R.drawable.battery_air_off;
        public static final int battery_air_on = R.drawable.battery_air_on;
        public static final int battery_bg = R.drawable.battery_bg;
        public static final int battery_bluetooth_off = R.drawable.battery_bluetooth_off;
        public static final int battery_bluetooth_on = R.drawable.battery_bluetooth_on;
        /**
         * Brightness is the one setting with four images, all, auto, half and no, instead of an on
         * and off pair.
         */
        public static final int battery_brightness_all = R.drawable.battery_brightness_all;
        public static final int battery_brightness_auto = R.drawable.battery_brightness_auto;
        public static final int battery_brightness_half = R.drawable.battery_brightness_half;
        public static final int battery_brightness_no = R.drawable.battery_brightness_no;
        public static final int battery_data_off = R.drawable.battery_data_off;
        public static final int battery_data_on = R.drawable.battery_data_on;
        public static final int battery_full_charge = R.drawable.battery_full_charge;
        public static final int battery_gps_off = R.drawable.battery_gps_off;
        public static final int battery_gps_on = R.drawable.battery_gps_on;
        public static final int battery_num = R.drawable.battery_num;
        public static final int battery_ring_off = R.drawable.battery_ring_off;
        public static final int battery_ring_on = R.drawable.battery_ring_on;
        public static final int battery_shock_off = R.drawable.battery_shock_off;
        public static final int battery_shock_on = R.drawable.battery_shock_on;
        public static final int battery_today = R.drawable.battery_today;
        public static final int battery_today_full = R.drawable.battery_today_full;
        public static final int battery_up = R.drawable.battery_up;
        public static final int battery_wifi_off = R.drawable.battery_wifi_off;
        public static final int battery_wifi_on = R.drawable.battery_wifi_on;
        public static final int ic_system = R.drawable.ic_system;
        public static final int ram_normal = R.drawable.ram_normal;
        public static final int ram_passed = R.drawable.ram_passed;
    }
    /**
     * View ids, the kind findViewById takes; a lookup returns null when the inflated layout does
     * not declare the id, so each id only works against a layout that contains it.
     */
    public static final class id {
        /**
         * Resources.id also has a field named back, read from a different R class, so the two need
         * not hold the same number.
         */
        public static final int back = R.id.back;
        public static final int battery_calendar_gridview = R.id.battery_calendar_gridview;
        public static final int battery_calendar_item_tv_back = R.id.battery_calendar_item_tv_back;
        public static final int battery_calendar_item_tv_day = R.id.battery_calendar_item_tv_day;
        public static final int battery_date = R.id.battery_date;
        /**
         * The battery_scan ids start at 2; there is no battery_scan_1 field.
         */
        public static final int battery_scan_2 = R.id.battery_scan_2;
        public static final int battery_scan_3 = R.id.battery_scan_3;
        public static final int battery_scan_4 = R.id.battery_scan_4;
        public static final int battery_view = R.id.battery_view;
        public static final int ivy_battery_activity_cooling = R.id.ivy_battery_activity_cooling;
        /**
         * Each of eight settings, bluetooth, brightness, data, flightMode, gps, ring, shock and
         * wifi, has an _icon, a _layout and a _title id; adding or renaming a setting means
         * changing all three of its fields.
         */
        public static final int ivy_battery_bluetooth_icon = R.id.ivy_battery_bluetooth_icon;
        public static final int ivy_battery_bluetooth_layout = R.id.ivy_battery_bluetooth_layout;
        public static final int ivy_battery_bluetooth_title = R.id.ivy_battery_bluetooth_title;
        public static final int ivy_battery_brightness_icon = R.id.ivy_battery_brightness_icon;
        public static final int ivy_battery_brightness_layout = R.id.ivy_battery_brightness_layout;
        public static final int ivy_battery_brightness_title = R.id.ivy_battery_brightness_title;
        public static final int ivy_battery_capacity = R.id.ivy_battery_capacity;
        public static final int ivy_battery_clean_app_list = R.id.ivy_battery_clean_app_list;
        public static final int ivy_battery_clean_btn = R.id.ivy_battery_clean_btn;
        public static final int ivy_battery_clean_init_layout = R.id.ivy_battery_clean_init_layout;
        public static final int ivy_battery_clean_item_checkbox = R.id.ivy_battery_clean_item_checkbox;
        public static final int ivy_battery_clean_item_checkbox_layout = R.id.ivy_battery_clean_item_checkbox_layout;
        public static final int ivy_battery_clean_item_icon = R.id.ivy_battery_clean_item_icon;
        public static final int ivy_battery_clean_item_name = R.id.ivy_battery_clean_item_name;
        public static final int ivy_battery_clean_item_percent = R.id.ivy_battery_clean_item_percent;
        public static final int ivy_battery_clean_list = R.id.ivy_battery_clean_list;
        public static final int ivy_battery_clean_main_layout = R.id.ivy_battery_clean_main_layout;
        public static final int ivy_battery_cooling_complete = R.id.ivy_battery_cooling_complete;
        public static final int ivy_battery_cooling_end = R.id.ivy_battery_cooling_end;
        public static final int ivy_battery_cooling_fan = R.id.ivy_battery_cooling_fan;
        public static final int ivy_battery_cooling_flake_content = R.id.ivy_battery_cooling_flake_content;
        public static final int ivy_battery_cooling_layout = R.id.ivy_battery_cooling_layout;
        public static final int ivy_battery_cooling_state = R.id.ivy_battery_cooling_state;
        public static final int ivy_battery_cooling_temp = R.id.ivy_battery_cooling_temp;
        public static final int ivy_battery_cooling_view = R.id.ivy_battery_cooling_view;
        public static final int ivy_battery_data_icon = R.id.ivy_battery_data_icon;
        public static final int ivy_battery_data_layout = R.id.ivy_battery_data_layout;
        public static final int ivy_battery_data_title = R.id.ivy_battery_data_title;
        public static final int ivy_battery_first_page_ad = R.id.ivy_battery_first_page_ad;
        public static final int ivy_battery_first_page_scrollview = R.id.ivy_battery_first_page_scrollview;
        public static final int ivy_battery_flightMode_icon = R.id.ivy_battery_flightMode_icon;
        public static final int ivy_battery_flightMode_layout = R.id.ivy_battery_flightMode_layout;
        public static final int ivy_battery_flightMode_title = R.id.ivy_battery_flightMode_title;
        public static final int ivy_battery_game = R.id.ivy_battery_game;
        public static final int ivy_battery_good_praise_layout = R.id.ivy_battery_good_praise_layout;
        public static final int ivy_battery_gps_icon = R.id.ivy_battery_gps_icon;
        public static final int ivy_battery_gps_layout = R.id.ivy_battery_gps_layout;
        public static final int ivy_battery_gps_title = R.id.ivy_battery_gps_title;
        public static final int ivy_battery_internet = R.id.ivy_battery_internet;
        public static final int ivy_battery_list_time = R.id.ivy_battery_list_time;
        /**
         * Resources.id has a field of this name too, taken from a different R, so the two values
         * are not tied together.
         */
        public static final int ivy_battery_permanent_layout = R.id.ivy_battery_permanent_layout;
        public static final int ivy_battery_ring_icon = R.id.ivy_battery_ring_icon;
        public static final int ivy_battery_ring_layout = R.id.ivy_battery_ring_layout;
        public static final int ivy_battery_ring_title = R.id.ivy_battery_ring_title;
        public static final int ivy_battery_shock_icon = R.id.ivy_battery_shock_icon;
        public static final int ivy_battery_shock_layout = R.id.ivy_battery_shock_layout;
        public static final int ivy_battery_shock_title = R.id.ivy_battery_shock_title;
        public static final int ivy_battery_stats_num = R.id.ivy_battery_stats_num;
        public static final int ivy_battery_talk = R.id.ivy_battery_talk;
        public static final int ivy_battery_temperature = R.id.ivy_battery_temperature;
        public static final int ivy_battery_voltage = R.id.ivy_battery_voltage;
        public static final int ivy_battery_wifi_icon = R.id.ivy_battery_wifi_icon;
        public static final int ivy_battery_wifi_layout = R.id.ivy_battery_wifi_layout;
        public static final int ivy_battery_wifi_title = R.id.ivy_battery_wifi_title;
        public static final int layout_clean_app = R.id.layout_clean_app;
        /**
         * scan_iv1 to scan_iv8 are eight separate fields with no array form, so code that walks
         * them has to name each one.
         */
        public static final int scan_iv1 = R.id.scan_iv1;
        public static final int scan_iv2 = R.id.scan_iv2;
        public static final int scan_iv3 = R.id.scan_iv3;
        public static final int scan_iv4 = R.id.scan_iv4;
        public static final int scan_iv5 = R.id.scan_iv5;
        public static final int scan_iv6 = R.id.scan_iv6;
        public static final int scan_iv7 = R.id.scan_iv7;
        public static final int scan_iv8 = R.id.scan_iv8;
        public static final int scan_ll = R.id.scan_ll;
        public static final int title_left = R.id.title_left;
    }
    /**
     * Layout ids for setContentView or LayoutInflater.inflate; inflating a layout is what makes
     * the view ids it declares findable.
     */
    public static final class layout {
        public static final int activity_battery = R.layout.activity_battery;
        public static final int battery_activity_battery_clean = R.layout.battery_activity_battery_clean;
        public static final int battery_activity_cooling = R.layout.battery_activity_cooling;
        public static final int battery_calendar_item_layout = R.layout.battery_calendar_item_layout;
        public static final int battery_clean_list_item = R.layout.battery_clean_list_item;
        public static final int battery_native_ad = R.layout.battery_native_ad;
    }
    /**
     * String ids; Context.getString resolves each to text in the current locale.
     */
    public static final class string {
        public static final int battery_cooling_end = R.string.battery_cooling_end;
        public static final int battery_cooling_on = R.string.battery_cooling_on;
        public static final int battery_system_name = R.string.battery_system_name;
    }
}
