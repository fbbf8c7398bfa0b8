/*
 * Lists installed apps in three tabs (size, time, frequency), each a ListView over its own
 * JunkAdapter, and lets the user uninstall the selected apps from the visible tab.
 * UninstallPresenter receives this activity as its JunkScanListener and reports back through
 * initSelectedSize, showAppLists and updateSelectedSize. initSelectedSize must run before
 * showAppLists, because it creates the adapters and the page views. A package-removed broadcast
 * passes each removed package name back to the presenter. Without usage access, the third tab
 * shows a permission page instead of the frequency list, and it is swapped back after the settings
 * screen returns with access granted.
 */
package com.telvevik.cleaner.activity;

import android.annotation.TargetApi;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.telvevik.cleaner.AppResources;
import com.telvevik.cleaner.adapter.JunkAdapter;
import com.telvevik.cleaner.presenter.UninstallPresenter;
import com.telvevik.cleaner.helper.AdHelper;
import com.telvevik.cleaner.view.JunkScanListener;
import com.telvevik.mcleaner.util.PrefUtil;
import com.telvevik.mcleaner.util.SizeFormatter;
import com.telvevik.mcleaner.entity.JunkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用管理，按大小、时间、使用频率罗列应用列表。
 */
public class AppActivity extends BaseActivity implements JunkScanListener {
    public Handler handler;
    FrameLayout titleLeft;
    TextView titleName;
    Button cleanButton;
    LinearLayout ll_ad_iconbox;
    LinearLayout ll_ad_banner;
    LinearLayout ll_ad_top;
    /**
     * Slot name passed to AdHelper for all three native ad views built in applyAds.
     */
    private String adSlot = "manager";

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private MyReceiver packageReceiver;
    private IntentFilter packageFilter;
    private UninstallPresenter presenter;
    private JunkAdapter sizeAdapter;
    private JunkAdapter timeAdapter;
    private JunkAdapter frequencyAdapter;
    /**
     * Holds three pages; index 2 is either permissionPage or frequencyPage, and ViewPagerAdapter
     * reads this list directly for its count and views.
     */
    private ArrayList<View> pages;
    private ViewPagerAdapter pagerAdapter;
    private View sizePage;
    private View timePage;
    private View frequencyPage;
    private View permissionPage;
    RelativeLayout cleanLayout;
    ViewPager viewPager;
    TabLayout tabLayout;
    private ArrayList<String> tabTitles;
    private View firstAdView, secondAdView, thirdAdView;

    @Override
    protected void initViews() {
        super.initViews();
        titleLeft = findViewById(AppResources.IdRes.title_left);
        titleName = findViewById(AppResources.IdRes.title_name);
        cleanButton = findViewById(AppResources.IdRes.junk_button_clean);
        cleanLayout = findViewById(AppResources.IdRes.manager_clean);
        tabLayout = findViewById(AppResources.IdRes.view_pager_tab);
        viewPager = findViewById(AppResources.IdRes.doc_view_pager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.layout_manager);

        handler = new Handler();
        // The activity is passed twice, once as Context and once as JunkScanListener, so the
        // presenter's callbacks arrive in the listener methods below.
        presenter = new UninstallPresenter(this, this);//初始化presenter类
        presenter.start();

        packageReceiver = new MyReceiver();
        packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        // ACTION_PACKAGE_REMOVED intents carry a package: URI, and an IntentFilter with no data
        // scheme only matches intents without data, so this scheme is needed for the receiver to
        // fire.
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);
    }


    @Override
    public void applyAds() {
        // A stored value of 1 shows a full-screen ad instead; any other value, including the
        // default 0, builds the native ad views.
        int suc = PrefUtil.getInt(this, "FULL_MANAGER", 0);
        if (suc == 1) {
            AndroidSdk.showFullAd("pause");
        } else {
            // Three separate views are requested because one View can be attached to only one
            // parent container.
            firstAdView = AdHelper.getNativeAdView(adSlot, AppResources.LayoutRes.native_ad_3);
            secondAdView = AdHelper.getNativeAdView(adSlot, AppResources.LayoutRes.native_ad_3);
            thirdAdView = AdHelper.getNativeAdView(adSlot, AppResources.LayoutRes.native_ad_3);
            // 随机决定是否显示第一页的广告
            int random = (int) (1 + Math.random() * (2 - 1 + 1));
            // random is 1 plus a value in [0,2), cast to int, so it is 1 or 2 with about equal
            // odds: 0.4 gives 1.8 → 1 (ad shown), 0.6 gives 2.2 → 2 (skipped). The containers stay
            // null until bindPageViews runs, so a resume before initSelectedSize places no ads.
            if (random == 1 && ll_ad_iconbox != null && firstAdView != null) {
                ViewGroup.LayoutParams layoutParams = ll_ad_iconbox.getLayoutParams();
                ll_ad_iconbox.setLayoutParams(layoutParams);
                // Clearing first means repeated onResume calls replace the ad rather than stacking
                // a new one each time.
                ll_ad_iconbox.removeAllViews();
                ll_ad_iconbox.addView(firstAdView);
            }
            if (ll_ad_banner != null && secondAdView != null) {
                ViewGroup.LayoutParams layoutParams = ll_ad_banner.getLayoutParams();
                ll_ad_banner.setLayoutParams(layoutParams);
                ll_ad_banner.removeAllViews();
                ll_ad_banner.addView(secondAdView);
            }
            if (ll_ad_top != null && thirdAdView != null) {
                ll_ad_top.removeAllViews();
                ll_ad_top.addView(thirdAdView);
            }
        }

    }

    @Override
    public void onClick() {
        // Only wires listeners; the same clickListener also serves the permission text that
        // bindPageViews sets up.
        titleLeft.setOnClickListener(clickListener);
        cleanButton.setOnClickListener(clickListener);
    }

    @Override
    public void initView() {
        // The pages and tabs are built in initSelectedSize, once the adapters exist.
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For data "package:com.example.app", getSchemeSpecificPart returns "com.example.app",
            // the name the presenter removes from its lists.
            String pkgName = intent.getData().getSchemeSpecificPart();
            presenter.removePackage(pkgName);
        }
    }


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // Dispatches on the clicked view's id, since one listener is shared by the title, the
            // clean button and the permission page.
            if (viewId == AppResources.IdRes.title_left) {
                AppActivity.this.onBackPressed();
            } else if (viewId == AppResources.IdRes.manager_shouquan) {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                // Request code 100 is the one onActivityResult checks to re-test usage access.
                startActivityForResult(intent, 100);
            } else if (viewId == AppResources.IdRes.junk_button_clean) {
                // Tab 0 uses the size list and tab 1 the time list; any other index, including a
                // permission page at index 2, uses the frequency adapter's items.
                if (viewPager.getCurrentItem() == 0) {
                    presenter.uninstallSelected(sizeAdapter.getItems());
                } else if (viewPager.getCurrentItem() == 1) {
                    presenter.uninstallSelected(timeAdapter.getItems());
                } else {
                    presenter.uninstallSelected(frequencyAdapter.getItems());
                }
            }
        }
    };

    /**
     * The three list pages come from the same layout, so each lookup of file_list and ll_ad is
     * scoped to its own page; this needs the pages inflated and the adapters created first.
     */
    private void bindPageViews() {
        ListView sizePageList = sizePage.findViewById(AppResources.IdRes.file_list);
        ListView timePageList = timePage.findViewById(AppResources.IdRes.file_list);
        ListView frequencyPageList = frequencyPage.findViewById(AppResources.IdRes.file_list);
        TextView manager_shouquan = permissionPage.findViewById(AppResources.IdRes.manager_shouquan);
        ll_ad_iconbox = sizePage.findViewById(AppResources.IdRes.ll_ad);
        ll_ad_banner = timePage.findViewById(AppResources.IdRes.ll_ad);
        ll_ad_top = frequencyPage.findViewById(AppResources.IdRes.ll_ad);
        sizePageList.setAdapter(sizeAdapter);
        timePageList.setAdapter(timeAdapter);
        frequencyPageList.setAdapter(frequencyAdapter);
        manager_shouquan.setOnClickListener(clickListener);
    }

    @Override
    public void initSelectedSize(long junksize) {
        titleName.setText(AppResources.StringRes.main_manager_name);
        // showAppLists dereferences these adapters, so they must exist before any list
        // arrives.
        sizeAdapter = new JunkAdapter(this, presenter);
        timeAdapter = new JunkAdapter(this, presenter);
        frequencyAdapter = new JunkAdapter(this, presenter);
        // Called only after the adapters exist; the lists come back through showAppLists.
        presenter.showList();

        // These titles are index-aligned with pages, because getPageTitle reads them by pager
        // position.
        tabTitles = new ArrayList<>();
        tabTitles.add(getString(AppResources.StringRes.manager_sort_size));
        tabTitles.add(getString(AppResources.StringRes.manager_sort_time));
        tabTitles.add(getString(AppResources.StringRes.manager_sort_pinlv));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(2)));

        // Inflated without a parent so that ViewPagerAdapter.instantiateItem can attach each page
        // to the pager itself.
        sizePage = LayoutInflater.from(this).inflate(AppResources.LayoutRes.layout_manager_listview, null);
        timePage = LayoutInflater.from(this).inflate(AppResources.LayoutRes.layout_manager_listview, null);
        frequencyPage = LayoutInflater.from(this).inflate(AppResources.LayoutRes.layout_manager_listview, null);
        permissionPage = LayoutInflater.from(this).inflate(AppResources.LayoutRes.layout_manager_permiss, null);

        bindPageViews();
        pages = new ArrayList<>();
        pages.add(sizePage);
        pages.add(timePage);
        // 未获得使用情况访问权限时，第三页显示授权页
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                !hasUsageStats() && isUsageAccessSupported()) {
            // Shown only on Lollipop or later when no usage stats come back and a settings screen
            // exists to grant access; otherwise the frequency list is used.
            pages.add(permissionPage);
        } else {
            pages.add(frequencyPage);
        }

        pagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // If the formatted size is empty, the label has no suffix; a size formatted as "12 MB"
        // gives the label followed by "(12 MB)".
        String sizestr = SizeFormatter.formatSize(junksize, true);
        if (TextUtils.isEmpty(sizestr)) {
            cleanButton.setText(getResources().getText(AppResources.StringRes.manager_button));
        } else {
            cleanButton.setText(getResources().getText(AppResources.StringRes.manager_button) + "(" + sizestr + ")");
        }
    }

    @Override
    public void showAppLists(final List<JunkInfo> freqlist, final List<JunkInfo> timelist,
                                 final List<JunkInfo> sizelist) {
        // The handler was created in onCreate on the main thread, so the adapters are updated
        // there even if the presenter calls from a worker thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                sizeAdapter.setItems(sizelist);
                sizeAdapter.notifyDataSetChanged();
                timeAdapter.setItems(timelist);
                timeAdapter.notifyDataSetChanged();
                frequencyAdapter.setItems(freqlist);
                frequencyAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void updateSelectedSize(long junksize) {
        String sizestr = SizeFormatter.formatSize(junksize, true);
        // Zero hides the whole clean bar instead of showing a size; either way all three lists are
        // redrawn so their selection marks match.
        if (junksize == 0L) {
            cleanButton.setText(getResources().getText(AppResources.StringRes.manager_button));
            cleanLayout.setVisibility(View.GONE);
        } else {
            cleanButton.setText(getResources().getText(AppResources.StringRes.manager_button) +
                    "(" + sizestr + ")");
            cleanLayout.setVisibility(View.VISIBLE);
        }
        sizeAdapter.notifyDataSetChanged();
        timeAdapter.notifyDataSetChanged();
        frequencyAdapter.notifyDataSetChanged();

    }

    //检查是否已获得使用情况访问权限
    @TargetApi(21)
    private boolean hasUsageStats() {
        // Used as the end of the query range, which runs from epoch 0 to now.
        long beginTime = System.currentTimeMillis();
        final UsageStatsManager usageStatsManager = (UsageStatsManager)
                getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> usage = usageStatsManager
                .queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, beginTime);
        // An empty or null result is treated as usage access not granted.
        if (null == usage || usage.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * True when at least one activity resolves the usage-access settings intent; with none, the
     * permission page is never shown because there is nowhere to grant access.
     */
    private boolean isUsageAccessSupported() {
        PackageManager pm = getApplicationContext().getPackageManager();

        Intent usageAccess = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        List<ResolveInfo> activities = pm.queryIntentActivities(usageAccess, PackageManager.MATCH_DEFAULT_ONLY);

        return activities.size() > 0;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidSdk.onResumeWithoutTransition(this);
        // Runs on every resume, so ads are re-requested each time the activity returns to the
        // front.
        applyAds();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call made in onCreate.
        unregisterReceiver(packageReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If access is still missing, the permission page stays; otherwise index 2 is replaced by
        // frequencyPage, which relies on pages holding three entries.
        if (requestCode == 100) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                    !hasUsageStats() && isUsageAccessSupported()) {
                return;
            }
            pages.remove(2);
            pages.add(frequencyPage);
            // Goes through the overridden notifyDataSetChanged, which forces every page to be
            // rebuilt so the swapped view appears.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    class ViewPagerAdapter extends PagerAdapter {
        /**
         * Counts how many upcoming getItemPosition calls must report POSITION_NONE; with three
         * pages, the next three calls return NONE and later calls fall back to the default.
         */
        private int pendingRefresh = 0;

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void notifyDataSetChanged() {
            // Set to the current page count so that every live page is destroyed and instantiated
            // again.
            pendingRefresh = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            if (pendingRefresh > 0) {
                pendingRefresh--;
                return POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                // A page can still be attached to a parent, so it is detached before being added;
                // any exception is printed and the page is still returned.
                if (pages.get(position).getParent() == null)
                    ((ViewPager) container).addView(pages.get(position), 0);
                else {
                    ((ViewGroup) pages.get(position).getParent()).removeView(pages.get(position));
                    ((ViewPager) container).addView(pages.get(position), 0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return pages.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Reads tabTitles by position, so pages and tabTitles must keep the same length and
            // order.
            return tabTitles.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the page that was shown there, which a swap may have replaced in pages.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is its own key object, as returned by instantiateItem.
            return view == object;
        }
    }
}
