/*
 * Collects resource ids under one class with a nested holder per resource type, so code reads
 * names such as AppResources.IdRes fields; each value is taken when its nested class is first
 * loaded, and a name that no longer exists among the resources stops this class from compiling.
 */
package com.telvevik.module.charge.saver;

/** The resource ids this module's code reads, under its own names; each field is the generated R's. */
public final class AppResources {
    /**
     * Color resource ids only; each must be resolved through a Context or its Resources, for
     * instance getColor, to get an ARGB value.
     */
    public static final class ColorRes {
        /**
         * white_100 and white_40 are ids, not color values, so using them directly as colors would
         * paint with the id number.
         */
        public static final int white_100 = R.color.white_100;
        public static final int white_40 = R.color.white_40;
    }
    /**
     * Drawable ids, held as plain ints; they still have to be resolved through a Context's
     * resources to get an image.
     */
    public static final class DrawableRes {
        public static final int battery_charge_saver_parent = R.drawable.battery_charge_saver_parent;
        public static final int battery_charge_saver_wave = R.drawable.battery_charge_saver_wave;
        public static final int battery_charge_saver_wave_filling = R.drawable.battery_charge_saver_wave_filling;
        public static final int charging_icon = R.drawable.charging_icon;
    }
    /**
     * Ids of the id resource type; passing one to findViewById on a view tree that lacks it gives
     * null, not an error.
     */
    public static final class IdRes {
        public static final int battery_dianchi = R.id.battery_dianchi;
        public static final int chargeLeftTime_2 = R.id.chargeLeftTime_2;
        public static final int charging_iv_chi = R.id.charging_iv_chi;
        public static final int charging_iv_juan = R.id.charging_iv_juan;
        public static final int charging_iv_kuai = R.id.charging_iv_kuai;
        public static final int charging_tv_chi = R.id.charging_tv_chi;
        public static final int charging_tv_juan = R.id.charging_tv_juan;
        public static final int charging_tv_kuai = R.id.charging_tv_kuai;
        public static final int ivy_battery_charge_icon = R.id.ivy_battery_charge_icon;
        public static final int ivy_battery_charge_saver_ad_view = R.id.ivy_battery_charge_saver_ad_view;
        public static final int ivy_battery_charge_saver_battery_layout = R.id.ivy_battery_charge_saver_battery_layout;
        public static final int ivy_battery_charge_saver_charging_left = R.id.ivy_battery_charge_saver_charging_left;
        public static final int ivy_battery_charge_saver_charging_level = R.id.ivy_battery_charge_saver_charging_level;
        public static final int ivy_battery_charge_saver_cur_date = R.id.ivy_battery_charge_saver_cur_date;
        public static final int ivy_battery_charge_saver_cur_time = R.id.ivy_battery_charge_saver_cur_time;
        public static final int ivy_battery_charge_saver_cur_week = R.id.ivy_battery_charge_saver_cur_week;
        public static final int ivy_battery_charge_saver_game = R.id.ivy_battery_charge_saver_game;
        public static final int ivy_battery_charge_saver_internet = R.id.ivy_battery_charge_saver_internet;
        public static final int ivy_battery_charge_saver_more = R.id.ivy_battery_charge_saver_more;
        public static final int ivy_battery_charge_saver_msg = R.id.ivy_battery_charge_saver_msg;
        public static final int ivy_battery_charge_saver_switch = R.id.ivy_battery_charge_saver_switch;
        public static final int ivy_battery_charge_saver_switch_layout = R.id.ivy_battery_charge_saver_switch_layout;
        public static final int ivy_battery_charge_saver_talk = R.id.ivy_battery_charge_saver_talk;
        public static final int ivy_battery_charge_saver_title = R.id.ivy_battery_charge_saver_title;
        public static final int ivy_battery_charge_saver_unlock_view = R.id.ivy_battery_charge_saver_unlock_view;
    }
    /**
     * String ids; the text comes from resolving one, for instance with getString on a Context.
     */
    public static final class StringRes {
        public static final int battery_ibattery = R.string.battery_ibattery;
        public static final int charging_1 = R.string.charging_1;
        public static final int charging_2 = R.string.charging_2;
    }
    /**
     * Styleable entries for the ADLabel attributes: the int[] is the attribute list handed to
     * obtainStyledAttributes, and each ADLabel_ int is an index into the TypedArray that call
     * returns.
     */
    public static final class StyleableRes {
        /**
         * The field refers to the same array object, not a copy, so writing into it would change
         * it for every reader.
         */
        public static final int[] ADLabel = R.styleable.ADLabel;
        /**
         * Like the other ADLabel_ indexes, meaningful only against a TypedArray obtained with the
         * ADLabel array, in that array's order.
         */
        public static final int ADLabel_ad_background_color = R.styleable.ADLabel_ad_background_color;
        public static final int ADLabel_ad_fill_triangle = R.styleable.ADLabel_ad_fill_triangle;
        public static final int ADLabel_ad_gravity = R.styleable.ADLabel_ad_gravity;
        public static final int ADLabel_ad_min_size = R.styleable.ADLabel_ad_min_size;
        public static final int ADLabel_ad_padding = R.styleable.ADLabel_ad_padding;
        public static final int ADLabel_ad_text = R.styleable.ADLabel_ad_text;
        public static final int ADLabel_ad_text_all_caps = R.styleable.ADLabel_ad_text_all_caps;
        public static final int ADLabel_ad_text_bold = R.styleable.ADLabel_ad_text_bold;
        public static final int ADLabel_ad_text_color = R.styleable.ADLabel_ad_text_color;
        public static final int ADLabel_ad_text_size = R.styleable.ADLabel_ad_text_size;
    }
}
