/*
 * Static helpers shared by the library: one Gson instance, opening an app's store page, reading
 * and writing SharedPreferences by file name, keys tied to a version number, an app-op check
 * through reflection, and a dp-to-pixel conversion. Store links flow from openStoreLink through
 * toStoreUrl, isPlayStoreUrl and isPlayStoreEnabled to openInPlayStore or openWithDefaultHandler,
 * and both of those end in startIntent. The rating-prompt state lives in
 * "ivy_module_ivyui_comment" and in the file passed to removeAndCheck, under keys that
 * keyWithIndex builds from a name and the current version code, so a flag set in one release is
 * not seen in the next. Failed package or reflection lookups are caught and turned into default
 * results.
 */
package security.telvevik.com.commonlib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;

import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

public class AppUtil
{
    /**
     * One shared Gson instance; Gson is thread-safe, so callers can reuse it instead of building
     * their own.
     */
    private static final Gson gson = new Gson();

    public static Gson gson()
    {
        return gson;
    }

    public static final int getVersionCode(Context context)
    {
        // Stays 0 when the package lookup throws, so the per-version keys below then use version
        // 0.
        int versionCode = 0;
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        }
        catch (Exception e)
        {
        }
        return versionCode;
    }

    public static void openStoreLink(Context context, String url)
    {
        // Null or empty input does nothing, which also keeps toStoreUrl from ever receiving null.
        if (TextUtils.isEmpty(url))
        {
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        url = toStoreUrl(url);
        // Play pages go to the Play Store app only when it is enabled; otherwise, and for any
        // other URL, the first app that handles the link opens it.
        if (isPlayStoreUrl(url))
        {
            if (isPlayStoreEnabled(context))
            {
                openInPlayStore(context, url, intent);
            }
            else
            {
                openWithDefaultHandler(context, url, intent);
            }
        }
        else
        {
            openWithDefaultHandler(context, url, intent);
        }
    }

    public static String toStoreUrl(String url)
    {
        // Anything starting with "http", plain http included, is kept as it is; any other string
        // is taken as a package name.
        if (!url.startsWith("http"))
        {
            return "https://play.google.com/store/apps/details?id=" + url;
        }
        return url;
    }

    public static boolean isPlayStoreUrl(String url)
    {
        return url.startsWith("https://play.google.com/store/apps/details?id=");
    }

    public static boolean isPlayStoreEnabled(Context context)
    {
        boolean enable = false;
        try
        {
            int state = context.getPackageManager().getApplicationEnabledSetting("com.android.vending");
            // Default and explicitly enabled both count as enabled; the disabled states, or an
            // exception such as the package not being installed, give false.
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
            {
                enable = true;
            }
        }
        catch (Exception e)
        {

        }
        return enable;
    }

    public static void openInPlayStore(Context context, String url, Intent intent)
    {
        url = url.replace("https://play.google.com/store/apps/details?id=", "market://details?id=");
        intent.setPackage("com.android.vending");
        intent.setData(Uri.parse(url));
        startIntent(context, intent);
    }

    public static void startIntent(Context context, Intent intent)
    {
        // Any launch failure, such as no matching activity, is printed and swallowed, so callers
        // get no signal that nothing opened.
        try
        {
            if (context instanceof Activity)
            {
                context.startActivity(intent);
            }
            else
            {
                // A non-Activity context has no task to launch into, so NEW_TASK is needed;
                // setFlags replaces any flags already on the intent.
                context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void openWithDefaultHandler(Context context, String url, Intent intent)
    {
        intent.setData(Uri.parse(url));
        // Pins the intent to the package of the first matching activity; with no match it stays
        // implicit, and the resulting launch failure is caught in startIntent.
        String packageName = resolvePackage(context, intent);
        if (packageName != null)
        {
            intent.setPackage(packageName);
        }
        startIntent(context, intent);
    }

    public static String resolvePackage(Context context, Intent intent)
    {
        // Takes the first entry that queryIntentActivities returns with no flags, so that order
        // decides which app wins; an empty list gives null.
        final List<ResolveInfo> resolved = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolved.size() > 0)
        {
            return resolved.get(0).activityInfo.packageName;
        }
        return null;
    }

    public static void setPref(Context context, String prefKey, String key, Object value)
    {
        putValue(prefs(context, prefKey), key, value);
    }

    public static Object getPref(Context context, String prefKey, String key, Object defaultValue)
    {
        SharedPreferences preferences = prefs(context, prefKey);
        // Reads through getAll, so a value of any stored type comes back as stored; defaultValue
        // is used only when the key is absent.
        final Map<String, ?> allEntries = preferences.getAll();
        if (allEntries.containsKey(key))
        {
            return allEntries.get(key);
        }
        return defaultValue;
    }

    public static boolean getBoolean(Context context, String prefKey, String key)
    {
        // A missing key reads as false.
        return prefs(context, prefKey).getBoolean(key, false);
    }

    public static void clearValue(Context context, String prefKey, String key)
    {
        prefs(context, prefKey).edit().remove(key).apply();
    }

    /**
     * Encodes a preference key name: each char of text is XORed with the char of key at the same
     * index (cycling), and the result is Base64 in the URL-safe alphabet. An empty key leaves the
     * chars as they are.
     */
    public static String encrypt(String text, String key)
    {
        // The XOR runs over UTF-8 bytes, not chars, and a null key acts like an empty one; e.g.
        // text bytes {0x41, 0x42} with key bytes {0x01} give {0x40, 0x43} before the Base64 step.
        byte[] textBytes = text.getBytes(Charset.forName("UTF-8"));
        byte[] keyBytes = key == null ? new byte[0] : key.getBytes(Charset.forName("UTF-8"));
        byte[] out = new byte[textBytes.length];
        for (int i = 0; i < textBytes.length; i++)
        {
            out[i] = keyBytes.length == 0 ? textBytes[i] : (byte) (textBytes[i] ^ keyBytes[i % keyBytes.length]);
        }
        return Base64.encodeToString(out, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * The store the app was installed from, or "" when unknown (e.g. installed by adb).
     */
    public static String getChannel(Context context)
    {
        String channel = null;
        try
        {
            channel = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        }
        catch (Exception e)
        {
        }
        // An exception from the lookup is reported as "" too.
        return channel == null ? "" : channel;
    }

    /**
     * True when the Play Store is not enabled and no other app handles a market link.
     */
    public static boolean isMarketUnavailable(Context context)
    {
        if (isPlayStoreEnabled(context))
        {
            return false;
        }
        // Builds a market link to this app only to ask whether any activity can resolve it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        return resolvePackage(context, intent) == null;
    }

    private static SharedPreferences prefs(Context context, String name)
    {
        // MODE_PRIVATE file named by the caller; setters and getters that pass the same name see
        // each other's data.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void putValue(SharedPreferences prefs, String key, Object value)
    {
        SharedPreferences.Editor edit = prefs.edit();
        // Only String, Integer, Boolean and Float values are written; any other type, or null,
        // adds nothing, but apply still runs.
        if (value instanceof String)
        {
            edit.putString(key, value.toString());
        }
        else if (value instanceof Integer)
        {
            edit.putInt(key, (Integer) value);
        }
        else if (value instanceof Boolean)
        {
            edit.putBoolean(key, (Boolean) value);
        }
        else if (value instanceof Float)
        {
            edit.putFloat(key, (Float) value);
        }
        // apply writes to disk asynchronously, but later reads through the same preferences see
        // the new value at once.
        edit.apply();
    }


    public static boolean isHaveComment(Context context)
    {
        // Reads the flag for the current version only, e.g. version 12 gives key
        // "ishavecomment_12"; setHaveComment stores it as a Boolean, which the cast expects.
        return (boolean) AppUtil.getPref(context, "ivy_module_ivyui_comment", keyWithIndex("ishavecomment", getVersionCode(context)), false);
    }


    public static void setHaveComment(Context context, boolean isComment)
    {
        // Set to true by FiveStarView when its tucao or praise button is tapped.
        AppUtil.setPref(context, "ivy_module_ivyui_comment", keyWithIndex("ishavecomment", getVersionCode(context)), isComment);
    }

    public static boolean isEvaluationDialogShown(Context context)
    {
        // Same file as the comment flag, keyed by "evaluation_dialog_have_shown_" plus the version
        // code.
        return (boolean) AppUtil.getPref(context, "ivy_module_ivyui_comment", keyWithIndex("evaluation_dialog_have_shown", getVersionCode(context)), false);
    }

    public static String keyWithIndex(String key, int versionCode)
    {
        // Returns null for an empty name or a negative version; otherwise, e.g. ("ishavecomment",
        // 12) gives "ishavecomment_12".
        if (TextUtils.isEmpty(key))
        {
            return null;
        }

        if (versionCode < 0)
        {
            return null;
        }

        return key + "_" + versionCode;
    }

    public static boolean hasIndexedKey(Context context, String prefName, String key)
    {
        boolean find = false;

        // If keyWithIndex returns null, the lookup is skipped and the result stays false.
        key = keyWithIndex(key, getVersionCode(context));

        if (key != null)
        {
            SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            find = sharedPreferences.contains(key);
        }
        return find;
    }

    public static void removeIndexed(Context context, String prefName, String key)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // With version 5 this removes key_0 through key_4 and keeps key_5; version 0, which
        // getVersionCode returns on failure, removes nothing, and each removal is applied on its
        // own.
        int indexCount = getVersionCode(context);

        // drop the keys stored for every older version code
        for (int i = 0; i < indexCount; ++i)
        {
            editor.remove(keyWithIndex(key, i)).apply();

        }
    }

    public static boolean removeAndCheck(final Context context, final String prefName, final String key)
    {
        // Cleanup of older-version keys runs on its own thread; it touches only indices below the
        // current version, so the read below does not depend on it.
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                removeIndexed(context, prefName, key);

            }
        }.start();
        // True only when isHaveComment is false and the flag key_<version> in prefName is not
        // true; FiveStarView's cancel button sets that flag in "comment_file".
        if (!isHaveComment(context) && !(Boolean) AppUtil.getPref(context, prefName, AppUtil.keyWithIndex(key, AppUtil.getVersionCode(context)), false))
        {
            return true;
        }
        return false;
    }

    /**
     * Check op allowed boolean.
     *
     * @param context the context
     * @return the boolean
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isOpAllowed(Context context)
    {
        int mode = checkOp(context, 43);
        // -1 means checkOp could not get an answer from the system; that case counts as allowed,
        // and so does MODE_ALLOWED.
        if (mode == -1 || mode == AppOpsManager.MODE_ALLOWED)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int checkOp(Context context, int op)
    {
        int mode = -1;
        try
        {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // checkOp(int, int, String) is found by reflection and called with this app's uid and
            // package name; any failure along the way leaves the result at -1.
            Method checkOp = AppOpsManager.class.getDeclaredMethod("checkOp", new Class[]{int.class, int.class, String.class});
            checkOp.setAccessible(true);
            mode = (int) checkOp.invoke(appOpsManager, op, appInfo.uid, appInfo.packageName);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return mode;
    }

    public static int dpToPx(Context context, float dp)
    {
        // The cast truncates toward zero, e.g. 10.3 dp at density 1.5 gives 15.45 and returns 15
        // px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
