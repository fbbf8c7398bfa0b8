/*
 * Copies resource ids from this package's generated R class into nested holders named after R's
 * own sections, so code can write Resources.layout.security_settings where it would write
 * R.layout.security_settings. No R is imported, so every R here is the one in com.privacy.lock.
 * Inside this package the simple name Resources means this class, not
 * android.content.res.Resources, unless a file imports the latter by its full name.
 */
package com.privacy.lock;

/** The resource ids this module's code reads, under its own names; each field is the generated R's. */
public final class Resources {
    /**
     * Color resource ids, not color values: each must be resolved through a Context or android
     * Resources lookup before it can be used as an ARGB int.
     */
    public static final class color {
        public static final int security_body_text_1_inverse = R.color.security_body_text_1_inverse;
        public static final int security_numpad_color = R.color.security_numpad_color;
        public static final int security_numpad_font_color = R.color.security_numpad_font_color;
        public static final int security_theme_accent_1 = R.color.security_theme_accent_1;
        public static final int security_theme_accent_2 = R.color.security_theme_accent_2;
    }
    /**
     * Drawable ids, the kind setImageResource and getDrawable accept; each field name is the
     * drawable's resource name as R spells it.
     */
    public static final class drawable {
        public static final int security_lock_bg = R.drawable.security_lock_bg;
        public static final int security_lock_bg_two = R.drawable.security_lock_bg_two;
        public static final int security_ne = R.drawable.security_ne;
        public static final int security_setting_check = R.drawable.security_setting_check;
        public static final int security_setting_not_check = R.drawable.security_setting_not_check;
    }
    /**
     * View ids, the kind findViewById takes; a lookup returns null when the inflated hierarchy
     * does not declare the id, so each id only works against a layout that contains it.
     */
    public static final class id {
        public static final int abs_list = R.id.abs_list;
        public static final int action_search = R.id.action_search;
        public static final int back = R.id.back;
        public static final int backspace = R.id.backspace;
        public static final int bottom_action_bar = R.id.bottom_action_bar;
        public static final int icon = R.id.icon;
        /**
         * AppResourceIds.id has a field of the same name, but it reads a different R class, so the
         * two fields may hold different numbers.
         */
        public static final int ivy_battery_permanent_layout = R.id.ivy_battery_permanent_layout;
        public static final int layout = R.id.layout;
        public static final int lock = R.id.lock;
        public static final int lpv_lock = R.id.lpv_lock;
        public static final int name = R.id.name;
        public static final int number_cancel = R.id.number_cancel;
        public static final int ok = R.id.ok;
        public static final int passwd_dot_id = R.id.passwd_dot_id;
        public static final int progressBar = R.id.progressBar;
        public static final int refresh = R.id.refresh;
        public static final int search_button = R.id.search_button;
        public static final int security_set_checked = R.id.security_set_checked;
        public static final int security_text_des = R.id.security_text_des;
        public static final int security_title_bar_te = R.id.security_title_bar_te;
        public static final int tip = R.id.tip;
        public static final int title = R.id.title;
        public static final int toolbar = R.id.toolbar;
    }
    /**
     * Layout ids for setContentView or LayoutInflater.inflate; inflating a layout is what makes
     * the view ids it declares findable.
     */
    public static final class layout {
        public static final int app_top_native_layout = R.layout.app_top_native_layout;
        public static final int good_praise = R.layout.good_praise;
        public static final int layout_power_promiss = R.layout.layout_power_promiss;
        public static final int security_apps_item = R.layout.security_apps_item;
        public static final int security_myapp_list = R.layout.security_myapp_list;
        public static final int security_notica = R.layout.security_notica;
        public static final int security_password_setting = R.layout.security_password_setting;
        public static final int security_pattern_view_set = R.layout.security_pattern_view_set;
        public static final int security_settings = R.layout.security_settings;
    }
    /**
     * Menu resource id, which a MenuInflater expands into the items of a Menu.
     */
    public static final class menu {
        public static final int security_applock_menu = R.menu.security_applock_menu;
    }
    /**
     * The launcher icon sits in R.mipmap rather than R.drawable, so it needs its own holder.
     */
    public static final class mipmap {
        public static final int ic_launcher = R.mipmap.ic_launcher;
    }
    /**
     * String ids; Context.getString resolves each to text in the current locale.
     */
    public static final class string {
        public static final int app_name = R.string.app_name;
        public static final int security_btn_next = R.string.security_btn_next;
        public static final int security_confirm_passwd_tip = R.string.security_confirm_passwd_tip;
        public static final int security_draw_pattern = R.string.security_draw_pattern;
        public static final int security_draw_pattern_next = R.string.security_draw_pattern_next;
        public static final int security_lock_success = R.string.security_lock_success;
        public static final int security_password_not_match = R.string.security_password_not_match;
        public static final int security_password_setsuccessful = R.string.security_password_setsuccessful;
        public static final int security_password_short = R.string.security_password_short;
        public static final int security_pattern_short = R.string.security_pattern_short;
        public static final int security_power_mode = R.string.security_power_mode;
        public static final int security_power_mode_des = R.string.security_power_mode_des;
        public static final int security_reset_passwd_2_btn = R.string.security_reset_passwd_2_btn;
        public static final int security_service_description = R.string.security_service_description;
        public static final int security_service_title = R.string.security_service_title;
        public static final int security_set_confirm_password = R.string.security_set_confirm_password;
        public static final int security_set_passwd_tip = R.string.security_set_passwd_tip;
        public static final int security_set_password = R.string.security_set_password;
        public static final int security_set_password_successful = R.string.security_set_password_successful;
        public static final int security_settings_preference = R.string.security_settings_preference;
        public static final int security_unlock_success = R.string.security_unlock_success;
        public static final int security_use_normal = R.string.security_use_normal;
        public static final int security_use_pattern = R.string.security_use_pattern;
    }
    /**
     * aapt writes the dots of the style name Theme.AppCompat.Light.Dialog.Alert as underscores in
     * R, and this field keeps that spelling.
     */
    public static final class style {
        public static final int Theme_AppCompat_Light_Dialog_Alert = R.style.Theme_AppCompat_Light_Dialog_Alert;
    }
}
