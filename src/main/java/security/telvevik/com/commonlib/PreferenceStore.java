/*
 * Writes and reads typed values in one preferences file, "common", which is cached in a static
 * field after the first call with a non-null context. Writes normally use apply, but every tenth
 * non-forced write, and every forced one, uses commit, so data reaches disk synchronously at
 * intervals. getOrPutBoolean stores its default the first time a key is missing.
 */
package security.telvevik.com.commonlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class PreferenceStore
{
    /**
     * Counts non-forced writes since the last commit; reset to 0 whenever commit runs.
     */
    private static int commitCount = 0;

    private static SharedPreferences sharedPreferences = null;

    private static SharedPreferences getPreferences(Context context)
    {
        // The first non-null context fixes the cached instance and later contexts are ignored; a
        // null context before that gives null.
        if (sharedPreferences == null && context != null)
        {
            sharedPreferences = context.getSharedPreferences("common", Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    private static void commitOrApply(SharedPreferences.Editor editor, boolean forceCommit)
    {
        if (editor != null)
        {
            if (forceCommit)
            {
                editor.commit();
                commitCount = 0;
            }
            else
            {
                // The post-increment tests the old count: starting from 0, writes 1 to 9 see 0 to
                // 8 and apply, write 10 sees 9 and commits, then the count restarts.
                if (commitCount++ >= 9)
                {
                    editor.commit();
                    commitCount = 0;
                }
                else
                {
                    // apply exists only from API 9, so older devices always commit.
                    if (Build.VERSION.SDK_INT >= 9)
                    {
                        editor.apply();
                    }
                    else
                    {
                        editor.commit();
                        commitCount = 0;
                    }
                }
            }
        }
    }

    public static <T> void put(Context context, String key, T value)
    {
        try
        {
            SharedPreferences preferences = getPreferences(context);
            if (preferences != null)
            {
                SharedPreferences.Editor editor = preferences.edit();
                // String, Integer, Boolean, Long and Float are stored; other types reach
                // commitOrApply with nothing to write but still count toward the commit counter.
                if (value instanceof String)
                {
                    editor.putString(key, (String) value);
                }

                else if (value instanceof Integer)
                {
                    editor.putInt(key, (Integer) value);
                }
                else if (value instanceof Boolean)
                {
                    editor.putBoolean(key, (Boolean) value);
                }
                else if (value instanceof Long)
                {
                    editor.putLong(key, (Long) value);
                }
                else if (value instanceof Float)
                {
                    editor.putFloat(key, (Float) value);
                }
                // not forceCommit to set the value
                commitOrApply(editor, false);
            }
        }
        catch (Exception e)
        {
            // Exceptions are printed and swallowed, so a failed write gives no signal.
            e.printStackTrace();
        }

    }

    public static boolean getOrPutBoolean(Context context, String key, boolean defaultValue)
    {
        boolean result = defaultValue;
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null)
        {
            // A missing key is written with the default synchronously by commit and the default is
            // returned; with no preferences available, the default is returned and nothing is
            // stored.
            boolean found = preferences.contains(key);
            if (found)
            {
                result = preferences.getBoolean(key, defaultValue);
            }
            else
            {
                preferences.edit().putBoolean(key, defaultValue).commit();
            }
        }
        return result;
    }
}
