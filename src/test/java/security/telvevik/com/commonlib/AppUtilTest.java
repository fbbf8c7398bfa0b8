package security.telvevik.com.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The splash's "desktop" flag: written under its encoded key, read and cleared by the same key. */
    @Test
    public void flagUnderEncodedKeyRoundTrips() {
        String key = AppUtil.encrypt("desktop", AppUtil.getChannel(context));
        assertNotEquals("desktop", key);
        assertEquals(key, AppUtil.encrypt("desktop", AppUtil.getChannel(context)));
        assertFalse(AppUtil.getBoolean(context, "comment_file", key));

        AppUtil.setPref(context, "comment_file", key, true);
        assertTrue(AppUtil.getBoolean(context, "comment_file", key));
        assertFalse(AppUtil.getBoolean(context, "comment_file", "desktop"));

        AppUtil.clearValue(context, "comment_file", key);
        assertFalse(AppUtil.getBoolean(context, "comment_file", key));
    }

    @Test
    public void encodingDependsOnTheChannel() {
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.android.vending");
        assertEquals("com.android.vending", AppUtil.getChannel(context));
        assertNotEquals(AppUtil.encrypt("desktop", ""), AppUtil.encrypt("desktop", AppUtil.getChannel(context)));
    }

    /** The drawer's rate row toasts instead of opening a store when nothing can open a market link. */
    @Test
    public void marketIsUnavailableUntilAnAppHandlesMarketLinks() {
        assertTrue(AppUtil.isMarketUnavailable(context));

        ComponentName store = new ComponentName("org.example.store", "org.example.store.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(store, filter);
        assertFalse(AppUtil.isMarketUnavailable(context));
        assertEquals("org.example.store", AppUtil.resolvePackage(context,
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=x"))));
    }
}
