/*
 * Robolectric tests for the app manager screen. setUp installs three packages whose install times
 * and APK file sizes each sort differently, then runs the junk scan so AppActivity has data when
 * it starts. The first test checks the three pager pages: Gamma/Alpha/Beta by ascending APK size
 * (100, 200, 300 bytes), Beta/Gamma/Alpha by newest install first, and Alpha/Beta/Gamma on the
 * third. It then ticks rows and follows the uninstall requests and a removal broadcast. The second
 * test checks that an empty selection starts nothing, and that the usage-access prompt on the
 * third page gives way once access is granted.
 */
package com.telvevik.cleaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvevik.cleaner.R;
import com.telvevik.mcleaner.entity.JunkInfo;
import com.telvevik.mcleaner.manager.JunkManager;
import com.telvevik.mcleaner.util.SizeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** J11: the app manager lists the installed apps in three tabs and uninstalls the ticked ones. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The install order matches none of the three expected orders, so each page's order must
        // come from the screen's own sorting.
        install("com.example.beta", "Beta", 3000L, 300);
        install("com.example.alpha", "Alpha", 1000L, 200);
        install("com.example.gamma", "Gamma", 2000L, 100);
        // the scan MainApplication starts through CleanerManager
        JunkManager.getInstance(app).scan();
    }

    /**
     * Registers a package with the shadow package manager. sourceDir points at a real zero-filled
     * file of apkBytes bytes, and the sizes the button shows are sums of these byte counts.
     */
    private void install(String pkg, String label, long installTime, int apkBytes) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.firstInstallTime = installTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = FileActivityTest.write(app.getCacheDir(), pkg + ".apk", apkBytes).getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private AppActivity start() {
        // setup() drives create, start and resume. Idling the main looper afterwards runs the
        // messages the activity posted during those callbacks, before the test reads its views.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, new Intent(app, AppActivity.class))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ListView page(AppActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.doc_view_pager);
        // Asks the pager's adapter for the view at a given position rather than using the current
        // item, so pages that are off screen can be read too.
        View page = (View) pager.getAdapter().instantiateItem(pager, position);
        return page.findViewById(R.id.file_list);
    }

    private static String labels(ListAdapter adapter) {
        StringBuilder sb = new StringBuilder();
        // Joins the row labels with spaces. An empty adapter gives an empty string after trim.
        for (int i = 0; i < adapter.getCount(); i++) {
            sb.append(((JunkInfo) adapter.getItem(i)).label).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void tickedAppsGetOneUninstallRequestEach() {
        AppActivity activity = start();
        assertEquals(3, ((android.support.design.widget.TabLayout) activity.findViewById(R.id.view_pager_tab)).getTabCount());
        ListView sizeList = page(activity, 0);
        assertEquals("Gamma Alpha Beta", labels(sizeList.getAdapter()));
        assertEquals("Beta Gamma Alpha", labels(page(activity, 1).getAdapter()));
        assertEquals("Alpha Beta Gamma", labels(page(activity, 2).getAdapter()));

        // Clicking the row views ticks row 0 (Gamma, 100 bytes) and row 2 (Beta, 300 bytes) of the
        // size page, so the button total is 100 + 300 = 400.
        sizeList.getAdapter().getView(0, null, sizeList).performClick();
        sizeList.getAdapter().getView(2, null, sizeList).performClick();
        TextView button = activity.findViewById(R.id.junk_button_clean);
        assertEquals(activity.getString(R.string.manager_button) + "(" + SizeFormatter.formatSize(400, true) + ")",
                button.getText().toString());

        button.performClick();
        Set<String> requested = new HashSet<>();
        Intent request;
        // Drains every started intent. Each one must be a delete request, and they go into a set
        // so their order does not matter.
        while ((request = shadowOf(activity).getNextStartedActivity()) != null) {
            assertEquals(Intent.ACTION_DELETE, request.getAction());
            requested.add(request.getDataString());
        }
        // Exactly the two ticked packages are requested; Alpha, which is not ticked, gets no
        // request.
        assertEquals(new HashSet<>(Arrays.asList("package:com.example.gamma", "package:com.example.beta")), requested);

        // Only Beta's removal is broadcast, as if just that uninstall went through; Gamma stays
        // installed and ticked.
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.beta"));
        app.sendBroadcast(removed);
        shadowOf(Looper.getMainLooper()).idle();
        // Beta leaves the pages, and the total drops to Gamma's 100 bytes because Gamma is still
        // ticked.
        assertEquals("Gamma Alpha", labels(page(activity, 0).getAdapter()));
        assertEquals("Alpha Gamma", labels(page(activity, 2).getAdapter()));
        assertEquals(activity.getString(R.string.manager_button) + "(" + SizeFormatter.formatSize(100, true) + ")",
                button.getText().toString());
    }

    @Test
    public void nothingTickedUninstallsNothingAndMissingUsageAccessShowsItsPage() {
        // Gives the usage-access settings intent an activity to resolve to, so the screen can
        // start it.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "UsageAccess";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settings);

        AppActivity activity = start();
        activity.findViewById(R.id.junk_button_clean).performClick();
        // With no row ticked, the clean button starts no uninstall request.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // swiped to the third page
        ViewPager pager = activity.findViewById(R.id.doc_view_pager);
        pager.setCurrentItem(2);
        // Without usage access, page 2 holds the manager_shouquan view instead of a list. Clicking
        // it opens the usage-access settings for a result.
        pager.findViewById(R.id.manager_shouquan).performClick();
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, ask.getAction());

        // access granted there: back here, the frequency list replaces the permission page
        long now = System.currentTimeMillis();
        // Adds usage stats for Alpha within the last second, so a usage query now returns data.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.alpha")
                        .setFirstTimeStamp(now - 1000).setLastTimeStamp(now).build());
        // Delivering RESULT_OK and idling lets the activity rebuild page 2, so the
        // manager_shouquan view no longer appears in the pager.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(pager.findViewById(R.id.manager_shouquan));
    }
}
