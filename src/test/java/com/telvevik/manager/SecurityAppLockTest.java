/*
 * Robolectric tests for the app-lock list and its background search. The first test registers two
 * launcher apps, opens SecurityAppLock, waits for the list to fill, locks one row, and after pause
 * reads the locked packages of profile 1 from AppDatabase; it then narrows the list by search and
 * opens a second list with "hide" to see only the locked app. The second test drives SearchThread
 * directly with a list whose get submits a newer query mid-scan, to check that the newer query's
 * result is the one delivered.
 */
package com.telvevik.manager;

import static com.telvevik.manager.LockTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.privacy.lock.R;
import com.telvevik.manager.settings.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** J27: the lock list shows the installed apps; a tapped app is locked and stored in the active profile on pause. */
@RunWith(RobolectricTestRunner.class)
public class SecurityAppLockTest {

    /**
     * Registers the app both as an installed package and as a resolve result for the MAIN/LAUNCHER
     * intent, so queries for launcher activities return it; the label is a nonLocalizedLabel and
     * needs no resources, and a plain drawable serves as its icon.
     */
    static void installApp(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.nonLocalizedLabel = label;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(pi);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(0xFF00AA00));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    @Test
    public void tappedAppIsLockedInProfile() throws Exception {
        installApp("com.example.maps", "Maps");
        installApp("com.example.bank", "Bank");
        Application app = RuntimeEnvironment.getApplication();
        // As the lock screen opens it after unlocking.
        ActivityController<SecurityAppLock> controller =
                Robolectric.buildActivity(SecurityAppLock.class, new Intent(app, SecurityAppLock.class)).setup();
        SecurityAppLock lockList = controller.get();
        ListView list = (ListView) lockList.findViewById(R.id.abs_list);
        // Rows arrive from work off the main thread, so each round sleeps in real time and then
        // idles the looper, until two rows exist beyond the headers or 100 rounds pass; the
        // assertion below fails if they never came.
        for (int i = 0; i < 100 && list.getCount() - list.getHeaderViewsCount() < 2; i++) {
            Thread.sleep(20);
            idle(10);
        }
        // The extra idle lets the list lay out its child views before getChildAt reads them.
        idle(100);
        // Header views take the first adapter positions, so app rows start at the header count.
        int first = list.getHeaderViewsCount();
        assertEquals(2, list.getCount() - first);

        // Rows are sorted by label: Bank, Maps.
        assertTrue(list.performItemClick(list.getChildAt(first + 1), first + 1, first + 1));
        assertTrue(list.getChildAt(first + 1).findViewById(R.id.lock).isEnabled());
        // The lock is stored on pause, so the database is read only after it.
        controller.pause();

        Map<String, Boolean> locked = AppDatabase.Profile.getLockedPackages(
                AppDatabase.getInstance(app).getWritableDatabase(), 1);
        assertEquals(1, locked.size());
        assertTrue(locked.containsKey("com.example.maps"));

        // Search narrows the list to matching labels (the first change after opening only redraws).
        lockList.findViewById(R.id.action_search).performClick();
        idle(10);
        SearchView search = find(lockList.getWindow().getDecorView());
        search.setQuery("", false);
        search.setQuery("BA", false);
        idle(10);
        // "BA" matches Bank regardless of case and does not occur in Maps, so one row remains.
        assertEquals(1, list.getCount() - list.getHeaderViewsCount());

        // opened to show the locked apps only: the one row is the locked app
        SecurityAppLock lockedOnly = Robolectric.buildActivity(SecurityAppLock.class,
                new Intent(app, SecurityAppLock.class).putExtra("hide", true)).setup().get();
        ListView rows = (ListView) lockedOnly.findViewById(R.id.abs_list);
        // Same wait as above, here for the single locked row.
        for (int i = 0; i < 100 && rows.getCount() - rows.getHeaderViewsCount() < 1; i++) {
            Thread.sleep(20);
            idle(10);
        }
        idle(100);
        assertEquals(1, rows.getCount() - rows.getHeaderViewsCount());
        View row = rows.getChildAt(rows.getHeaderViewsCount());
        assertEquals("Maps", ((TextView) row.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void aQueryTypedWhileAPassScansIsTheOneAnswered() throws Exception {
        // SearchThread is used without any activity; the listener puts each delivered list into a
        // blocking queue that the test thread polls.
        final SearchThread search = new SearchThread();
        final List<SearchThread.SearchItem> apps = Arrays.asList(app("Bank"), app("Maps"));
        final BlockingQueue<ArrayList<SearchThread.SearchItem>> results = new LinkedBlockingQueue<ArrayList<SearchThread.SearchItem>>();
        SearchThread.SearchListener listener = new SearchThread.SearchListener() {
            @Override
            public void onResults(ArrayList<SearchThread.SearchItem> list) {
                results.add(list);
            }
        };
        // the user types "m" while the pass for "b" looks at its first item
        List<SearchThread.SearchItem> scanned = new AbstractList<SearchThread.SearchItem>() {
            @Override
            public SearchThread.SearchItem get(int i) {
                // Reading index 1 of the "b" pass submits "m" over the plain list from inside that
                // pass, so the newer query arrives before the older one has finished scanning.
                if (i == 1) {
                    search.search("m", apps, listener);
                }
                return apps.get(i);
            }

            @Override
            public int size() {
                return apps.size();
            }
        };
        // The thread must be running before the first query is submitted.
        search.start();
        search.search("b", scanned, listener);
        // Only the first delivered list is checked, and it must be the answer for "m"; a delivered
        // "b" result would hold Bank instead. A timeout returns null and the next line throws
        // NullPointerException.
        ArrayList<SearchThread.SearchItem> answer = results.poll(5, TimeUnit.SECONDS);
        // Clearing running lets the search thread leave its loop once the test is done.
        search.running = false;
        assertEquals("Maps", answer.get(0).label);
        assertEquals(1, answer.size());
    }

    /**
     * Only the label is set; other fields keep their defaults.
     */
    private static SearchThread.SearchItem app(String label) {
        SearchThread.SearchItem item = new SearchThread.SearchItem();
        item.label = label;
        return item;
    }

    /**
     * Depth-first walk that returns the first SearchView in the tree, or null if there is none.
     */
    static SearchView find(View v) {
        if (v instanceof SearchView)
            return (SearchView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            SearchView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }
}
