package com.telvevik.manager.lib.locale;

import android.content.Context;
import android.content.res.Configuration;

import com.telvevik.manager.App;

import java.util.Locale;

public class LocaleHelper {

    /**
     * Applies the language saved under "language" in App.getPrefs(); without one the system locale stays.
     */
    public static void applyLocale(Context context) {
        String language = App.getPrefs().getString("language", null);
        if (language == null)
            return;
        Configuration configuration = context.getResources().getConfiguration();
        configuration.locale = new Locale(language);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }
}
