/*
 * Lists installed apps with a lock toggle for each, for either a new lock profile or an existing
 * one identified by id and name. The profile comes from arguments or saved state, and its locked
 * package names load from AppDatabase into lockedPackages. Row taps flip entries in that map in
 * memory until saveProfile writes the key set back by creating or updating the profile. The app
 * list reloads asynchronously on resume and on pull-to-refresh, a search menu item narrows it to
 * filteredApps by label, and the list header switches between a rating prompt and a native ad.
 */
package com.telvevik.manager.page;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.client.AndroidSdk;
import com.telvevik.lib.BaseFragment;
import com.telvevik.lib.SecurityloadImage;
import com.telvevik.manager.Analytics;
import com.telvevik.manager.App;
import com.telvevik.manager.SearchThread;
import com.telvevik.manager.SecurityAppLock;
import com.telvevik.manager.lib.ListUtils;
import com.telvevik.manager.lib.list.ItemListAdapter;
import com.telvevik.manager.lib.list.ListViewHelper;
import com.telvevik.manager.profiles.AppTasks;
import com.telvevik.manager.profiles.ChannelInfo;
import com.telvevik.manager.profiles.ProfileManager;
import com.telvevik.manager.settings.AppDatabase;
import com.privacy.lock.Resources;
import com.privacy.lock.aidl.IWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import security.telvevik.com.commonlib.AppUtil;
import security.telvevik.com.commonlib.CommentHelper;
import security.telvevik.com.commonlib.FiveStarView;

/**
 * 锁应用管理界面：包括主界面和文件夹里面的界面
 */
public class AppLockListFragment extends BaseFragment implements SearchView.OnQueryTextListener, FiveStarView.FiveStarListener {
    /**
     * Static, so the adapter, praise header and loaded app list are shared by every instance of
     * this fragment rather than held per instance.
     */
    static ItemListAdapter appAdapter;
    static View praiseHeaderView;
    private static List<SearchThread.SearchItem> appList;
    /**
     * Set only when showNativeAd received an ad view; onDestroy releases it.
     */
    View adHeaderView;
    SwipeRefreshLayout refreshLayout;
    ListView listView;
    ListViewHelper listHelper;
    AppDatabase.Profile profile;
    SQLiteDatabase database;
    AppLoader loader;
    MenuItem searchMenuItem;
    boolean hideLocked;
    Toast toast;
    /**
     * null means no search filter is active and rows come from appList.
     */
    private List<SearchThread.SearchItem> filteredApps;
    /**
     * True while the search box is collapsed; a text change in that state reloads the full list
     * instead of filtering.
     */
    private boolean unfiltered = true;
    boolean adLoaded = false;
    /**
     * Row count for the unfiltered list, cached by loadAppsRunnable and returned by getCount.
     */
    int count = 0;
    /**
     * Keys are package names and every value is true, so presence alone marks an app as locked.
     */
    Map<String, Boolean> lockedPackages = new HashMap<>();
    /**
     * Set on each lock toggle and cleared only by a saveProfile that does not throw.
     */
    boolean changed = false;

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Writes the same three keys that onArgumentsReceived reads, so onRestoreState can feed
        // the saved bundle straight back through it.
        super.onSaveInstanceState(state);
        state.putString("profile_name", profile.name);
        state.putLong("profile_id", profile.id);
        state.putBoolean("hide", hideLocked);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        onArgumentsReceived(savedInstanceState);
    }

    @Override
    protected void onArgumentsReceived(Bundle args) {
        // Builds a fresh Profile from the bundle; a missing profile_name leaves name null, which
        // the rest of the class treats as a profile not yet created.
        profile = new AppDatabase.Profile();
        profile.id = args.getLong("profile_id");
        profile.name = args.getString("profile_name");
        hideLocked = args.getBoolean("hide");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Retaining the instance keeps lockedPackages and unsaved toggles across configuration
        // changes; profile must already be set here because loadLockedApps reads profile.name.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
        loadLockedApps();//初始化锁定列表
    }

    /**
     * Only an existing profile (non-null name) is read from the database; for a new one, or if the
     * query throws, lockedPackages keeps its current contents.
     */
    private void loadLockedApps() {
        database = AppDatabase.getInstance(getActivity()).getWritableDatabase();
        if (profile.name != null) {
            try {
                lockedPackages = AppDatabase.Profile.getLockedPackages(database, profile.id);//加载文件夹中已锁定的应用
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(Resources.layout.security_myapp_list, container, false);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(Resources.id.refresh);
        listView = (ListView) root.findViewById(Resources.id.abs_list);
        loader = new AppLoader(getActivity());
        // Inflated without a parent because it is used as a list header, which showPraiseHeader,
        // the search listener and the rating handlers add and remove.
        praiseHeaderView = inflater.inflate(Resources.layout.good_praise, null);
        FiveStarView praiseView = (FiveStarView) praiseHeaderView.findViewById(Resources.id.ivy_battery_permanent_layout);
        // This is the same area key that showPraiseHeader checks with CommentHelper.checkComment.
        praiseView.setAdArea("comment_applock");
        praiseView.setOnViewClickListener(this);
        refreshLayout.setColorSchemeResources(Resources.color.security_theme_accent_2, Resources.color.security_theme_accent_1);

        //异步重新加载应用列表
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AppTasks.runAsync(loadAppsRunnable);
            }
        });

        listHelper = new ListViewHelper(listView);
        showPraiseHeader();

        setupAdapter();


        //锁定应用：
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                // Click positions count header rows, so with one header a tap at position 1 maps
                // to index 0 in the data list.
                int headerViewsCount = listView.getHeaderViewsCount();
                Log.e("rqy", "count=" + headerViewsCount);
                if (headerViewsCount > 0) {
                    which = which - headerViewsCount;
                }
                // Rows come from the filtered list while a search is active, matching what
                // getCount reports.
                List<SearchThread.SearchItem> list;
                if (filteredApps == null) {
                    list = appList;
                } else {
                    list = filteredApps;
                }
                Log.e("rqy", "list.size()=" + list.size());
                Log.e("rqy", "which=" + which);
                if (which < list.size()) {
                    final SearchThread.SearchItem item = list.get(which);

                    // Only the in-memory map changes here; nothing reaches the database until
                    // saveProfile runs.
                    changed = true;
                    // Cancelling the previous toast keeps rapid taps from queueing messages.
                    if (toast != null) {
                        toast.cancel();
                    }
                    String pkgName = item.packageName;
                    if (lockedPackages.containsKey(pkgName)) {//如果能从lockedPackages中获取到值（说明已经锁定），则取消锁定
                        lockedPackages.remove(pkgName);
                        toast = Toast.makeText(getActivity().getApplicationContext(), getResources().getString(Resources.string.security_unlock_success, item.label), android.widget.Toast.LENGTH_SHORT);
                        Analytics.trackEvent("锁应用列表界面", "解锁", "" + item.label, 1L);
                    } else {//否则，锁定该应用
                        toast = Toast.makeText(getActivity().getApplicationContext(), getString(Resources.string.security_lock_success, item.label), android.widget.Toast.LENGTH_SHORT);
                        lockedPackages.put(pkgName, true);
                        Analytics.trackEvent("锁应用列表界面", "加锁", "" + item.label, 1L);
                    }

                    // The tapped row's lock icon is updated directly so the change shows at once
                    // without rebinding the list.
                    final AppViewHolder holder = (AppViewHolder) view.getTag();
                    holder.lockIcon.setEnabled(lockedPackages.containsKey(pkgName));//按锁定状态更新锁图标
                    toast.show();

                }
            }
        });
        return root;
    }

    /**
     * Posted through runOnAppThread when the search text changes, so the list redraws from the
     * current data.
     */
    Runnable refreshListRunnable = new Runnable() {
        @Override
        public void run() {
            ListUtils.updateList(listView);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reloads both the app list and the locked set each time the fragment resumes; the async
        // load reads whatever lockedPackages holds when it runs.
        AppTasks.runAsync(loadAppsRunnable);
        loadLockedApps();
    }

    void showPraiseHeader() {
        // One header is chosen: the rating prompt when checkComment allows it, added as
        // non-selectable, otherwise a native ad if one is available.
        if (CommentHelper.checkComment(getActivity(), "comment_applock")) {
            listView.addHeaderView(praiseHeaderView, null, false);
        } else {
            showNativeAd();
        }

    }

    /**
     * 保存文件夹中锁定的应用：没有文件夹时新建，否则更新
     *
     * @param name   新建文件夹的名称
     * @param worker 更新完成后的回调，可为null
     */
    public void saveProfile(String name, IWorker worker) {
        // The key set is copied into a list so the database call gets a snapshot of the current
        // locks.
        ArrayList<String> list = new ArrayList<String>();
        list.addAll(lockedPackages.keySet());

        try {
            // A null name marks a profile not yet in the database; creating it stores the new id
            // and name here and registers it with ProfileManager, and worker is called only on the
            // update path.
            if (this.profile.name == null) {

                //创建文件夹
                profile.id = AppDatabase.Profile.createProfile(database, name, list);

                profile.name = name;
                ProfileManager.addProfile(profile);

            } else {
                //更新文件夹
                AppDatabase.Profile.updateProfile(database, profile.id, list);
                if (worker != null) {
                    worker.onComplete();
                }
            }
            // Reached only when the save did not throw, so a failed save leaves changed true.
            changed = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        database = null;
        adLoaded = false;
        // Releases the ad under the same "applock_main" key that showNativeAd uses; failures are
        // logged and ignored so super.onDestroy still runs.
        try {
            AndroidSdk.destroyNativeAdView("applock_main", adHeaderView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    Runnable loadAppsRunnable = new Runnable() {
        @Override
        public void run() {
            // hideLocked picks the locked-only list over all apps; the size is cached in count
            // because getCount reads count rather than appList.
            appList = hideLocked ? AppTasks.getLockedApps(lockedPackages) : AppTasks.getAllApps(lockedPackages);
            count = appList.size();
            listView.setVisibility(View.VISIBLE);
            // Stops the pull-to-refresh spinner started by the swipe gesture.
            refreshLayout.setRefreshing(false);
            ListUtils.updateList(listView);

        }
    };

    private void setupAdapter() {
        appAdapter = new ItemListAdapter(listHelper, Resources.layout.security_apps_item) {

            @Override
            protected void bindView(int position, Object v, boolean busy) {
                // The adapter's busy flag is negated into the icon's loadBackground argument.
                updateViewHolder(position, (AppViewHolder) v, !busy);
            }

            private void updateViewHolder(final int position, AppViewHolder holder, boolean loadBackground) {

                // Each bind reloads appList from AppTasks; an empty result leaves the row
                // untouched.
                appList = hideLocked ? AppTasks.getLockedApps(lockedPackages) : AppTasks.getAllApps(lockedPackages);
                if (appList.size() == 0) {
                    return;
                }
                List<SearchThread.SearchItem> list;
                if (filteredApps == null) {
                    list = appList;
                } else {
                    list = filteredApps;
                }
                if (position < list.size()) {
                    final SearchThread.SearchItem item = list.get(position);
                    String pkgName = item.packageName;
                    holder.icon.loadImage(pkgName, loadBackground);
                    holder.nameView.setText(item.label);
                    if (ChannelInfo.isLightTheme()) {
                        holder.lockIcon.setImageResource(Resources.drawable.security_lock_bg);
                    } else {
                        holder.lockIcon.setImageResource(Resources.drawable.security_lock_bg_two);
                    }
                    holder.lockIcon.setImageResource(Resources.drawable.security_lock_bg);
                    // The lock icon's enabled state mirrors membership in lockedPackages, the same
                    // test the click handler uses.
                    holder.lockIcon.setEnabled(lockedPackages.containsKey(pkgName));
                }
            }

            @Override
            protected Object createViewHolder(View root) {
                return new AppViewHolder(root);
            }

            @Override
            public int getCount() {
                // With no filter this returns count from the last load, otherwise the filtered
                // list's size.
                if (filteredApps == null) {//没有筛选结果时，显示全部应用的数量
                    if (hideLocked)
                        return count;
                    else
                        return count;
                }
                return filteredApps.size();
            }
        };
        listView.setAdapter(appAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(Resources.menu.security_applock_menu, menu);
        searchMenuItem = menu.findItem(Resources.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnQueryTextListener(this);
        // Expanding search hides the menu item, leaves the unfiltered state and removes whichever
        // header is present; collapsing clears the filter and lets showPraiseHeader pick a header
        // again.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                searchMenuItem.setVisible(false);
                unfiltered = false;
                if (!AppUtil.hasIndexedKey(getActivity(), "comment_file", "comment_applock"))
                    listView.removeHeaderView(praiseHeaderView);
                else if (adHeaderView != null)
                    listView.removeHeaderView(adHeaderView);

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                unfiltered = true;
                filteredApps = null;
                searchMenuItem.setVisible(true);
                showPraiseHeader();
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false lets SearchView perform its default submit action; filtering happens on
        // each text change instead.
        return false;
    }


    @Override
    public boolean onQueryTextChange(String newText) {


        // While unfiltered, a text change reloads appList with all apps and posts a redraw instead
        // of filtering; later changes build filteredApps from the query.
        if (unfiltered) {
            runOnAppThread(refreshListRunnable);
            appList = AppTasks.getAllApps(lockedPackages);
            unfiltered = false;
        } else {
            unfiltered = false;
            ArrayList<SearchThread.SearchItem> filterLists = filterApps((ArrayList) AppTasks.getAllApps(lockedPackages), newText);
            filteredApps = filterLists;
            runOnAppThread(refreshListRunnable);
        }
        return true;
    }

    /**
     * Matching is a case-insensitive substring test on each label from AppTasks' full app list:
     * query "MA" becomes "ma" and matches "Maps" and "Gmail". An empty appTmp makes this return
     * null, which onQueryTextChange stores in filteredApps, so the full list shows.
     */
    public ArrayList<SearchThread.SearchItem> filterApps(ArrayList<SearchThread.SearchItem> appTmp, String query) {
        String lowerQuery = query.toLowerCase();
        ArrayList<SearchThread.SearchItem> tmp = null;
        for (int i = 0; i < appTmp.size(); i++) {
            tmp = new ArrayList<SearchThread.SearchItem>();
            for (SearchThread.SearchItem item : AppTasks.getAllApps(lockedPackages)) {
                if (item.label.toLowerCase().contains(lowerQuery)) {
                    tmp.add(item);
                }
            }
            filteredApps = tmp;
        }
        return tmp;
    }

    @Override
    public void onTucaoClick(FiveStarView starView) {
        // Removes the prompt, then finishes the hosting activity and opens SecurityAppLock in its
        // place.
        listView.removeHeaderView(praiseHeaderView);

        getActivity().finish();
        startActivity(new Intent(getActivity(), SecurityAppLock.class));
        Analytics.trackEvent("好评", "GOOD", "取消", 1L);
    }


    @Override
    public void onPraiseClick(FiveStarView starView) {
        ListUtils.rateApp(getActivity());
        listView.removeHeaderView(praiseHeaderView);
        Analytics.trackEvent("好评", "GOOD", "GOOD", 1L);
    }

    @Override
    public void onCancelClick(FiveStarView starView) {
        listView.removeHeaderView(praiseHeaderView);
        Analytics.trackEvent("好评", "GOOD", "关闭", 1L);
    }

    public static void runOnAppThread(Runnable r) {
        // Hands the runnable to App.post; search refreshes reach the list through here.
        App.post(r);
    }

    public void showNativeAd() {
        // The ad header uses the "applock_main" key that onDestroy releases, and is added only
        // when the SDK reports an ad and returns a view.
        if (AndroidSdk.hasNativeAd("applock_main", 2)) {
            adHeaderView = AndroidSdk.peekNativeAdScrollViewWithLayout("applock_main", 2, 1, Resources.layout.app_top_native_layout, null, null);
            if (adHeaderView != null)
                listView.addHeaderView(adHeaderView);
        }
    }

    /**
     * The item click handler casts each row's tag to this type, so every row must carry its
     * AppViewHolder as its view tag.
     */
    class AppViewHolder {
        public SecurityloadImage icon;
        public TextView nameView;
        public ImageView lockIcon;

        public AppViewHolder(View root) {
            icon = (SecurityloadImage) root.findViewById(Resources.id.icon);
            nameView = (TextView) root.findViewById(Resources.id.name);
            lockIcon = (ImageView) root.findViewById(Resources.id.lock);
        }
    }

}
