package com.telvevik.manager.profiles;

import android.content.SharedPreferences;

import com.telvevik.manager.App;

import security.telvevik.com.commonlib.AppUtil;

/**
 * The app lock's settings and password, kept in App.getPrefs(). The password in use is the number
 * password when "number_password" is set, otherwise the pattern string of PatternUtils; "" means none.
 */
public class ChannelInfo {

    static SharedPreferences prefs() {
        return App.getPrefs();
    }

    public static String getPattern() {
        return prefs().getString(isNumberPassword() ? "password_number" : "password_pattern", "");
    }

    public static boolean isNumberPassword() {
        return prefs().getBoolean("number_password", false);
    }

    /**
     * True when pass is the password in use. checkOnly is accepted for callers that only test a value.
     */
    public static boolean checkPassword(String pass, boolean checkOnly) {
        String password = getPattern();
        return !password.isEmpty() && password.equals(pass);
    }

    public static Editor edit() {
        return new Editor(prefs().edit());
    }

    public static class Editor {
        final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor setPassword(String password, boolean isNumber) {
            editor.putString(isNumber ? "password_number" : "password_pattern", password);
            return this;
        }

        public Editor setNumberPassword(boolean number) {
            editor.putBoolean("number_password", number);
            return this;
        }

        public boolean commit() {
            return editor.commit();
        }
    }

    /**
     * Advanced protection is on when the app may read usage stats.
     */
    public static boolean isEnabled() {
        return AppUtil.isOpAllowed(App.getContext());
    }

    public static boolean isForceEnglish() {
        return prefs().getBoolean("force_english", false);
    }

    public static void setShowLockAll(boolean show) {
        prefs().edit().putBoolean("show_lockall", show).apply();
    }

    public static boolean isPermissionRequested() {
        return prefs().getBoolean("permission_requested", false);
    }

    public static void setPermissionRequested(boolean requested) {
        prefs().edit().putBoolean("permission_requested", requested).apply();
    }

    public static boolean isChannelEnabled() {
        return prefs().getBoolean("channel_enabled", true);
    }

    public static boolean isAdEnabled() {
        return prefs().getBoolean("ad_enabled", true);
    }

    public static boolean isLightTheme() {
        return prefs().getBoolean("light_theme", true);
    }

    public static boolean isInGuide() {
        return prefs().getBoolean("in_guide", false);
    }

    public static void setInGuide(boolean inGuide) {
        prefs().edit().putBoolean("in_guide", inGuide).apply();
    }
}
