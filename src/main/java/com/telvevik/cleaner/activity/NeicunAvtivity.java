package com.telvevik.cleaner.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvevik.cleaner.AppResources;
import com.telvevik.cleaner.adapter.RamAdapter;
import com.telvevik.cleaner.presenter.RamSelectionListener;
import com.telvevik.mcleaner.db.CleanDBHelper;
import com.telvevik.mcleaner.entity.JunkInfo;
import com.telvevik.mcleaner.manager.JunkManager;
import com.telvevik.mcleaner.util.SizeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Memory boost screen. It lists the running apps with their memory in RamAdapter, keeps the
 * ticked total, offers the white list when a row is unticked, and on boost kills the ticked apps
 * and opens SuccessActivity with the memory freed.
 */
public class NeicunAvtivity extends BaseActivity implements RamSelectionListener {
    FrameLayout backButton;
    TextView titleView;
    TextView sizeView;
    ListView ramList;
    Button cleanButton;
    RamAdapter ramAdapter;
    private List<JunkInfo> ramItems;
    private long selectedSize;

    @Override
    protected void initViews() {
        super.initViews();
        backButton = (FrameLayout) findViewById(AppResources.IdRes.title_left);
        titleView = (TextView) findViewById(AppResources.IdRes.title_name);
        sizeView = (TextView) findViewById(AppResources.IdRes.ram_size);
        ramList = (ListView) findViewById(AppResources.IdRes.ram_list);
        cleanButton = (Button) findViewById(AppResources.IdRes.junk_button_clean);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.layout_ram);
        if (getIntent().getStringExtra("title") != null) {
            titleView.setText(getIntent().getStringExtra("title"));
        } else {
            titleView.setText(AppResources.StringRes.n2);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // isSaomiao false means the caller has just scanned, so the list is shown as it is.
        if (getIntent().getBooleanExtra("isSaomiao", true)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JunkManager.getInstance(NeicunAvtivity.this).scan();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showRunningApps();
                        }
                    });
                }
            }).start();
        } else {
            showRunningApps();
        }
    }

    private void showRunningApps() {
        // Apps on the white list are shown, but RamAdapter keeps them unticked.
        List<String> whiteList = CleanDBHelper.getInstance(this).queryAll(CleanDBHelper.TableType.Ram);
        ramItems = new ArrayList<JunkInfo>(JunkManager.getInstance(this).getJunkList());
        for (JunkInfo info : ramItems) {
            if (info.checked && !whiteList.contains(info.packageName)) {
                selectedSize += info.size;
            }
        }
        ramAdapter = new RamAdapter(this, this);
        ramAdapter.setItems(ramItems);
        ramList.setAdapter(ramAdapter);
        sizeView.setText(SizeFormatter.formatSize(selectedSize, true));
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boost();
            }
        });
        // With no running app to show, the screen goes straight to SuccessActivity.
        if (ramItems.size() == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("from", "ramSpeed");
            openActivity(SuccessActivity.class, bundle, 1);
        }
    }

    /**
     * Kills the background processes of the ticked apps, white-listed apps aside, and drops them
     * from the manager's list.
     */
    private void boost() {
        List<String> whiteList = CleanDBHelper.getInstance(this).queryAll(CleanDBHelper.TableType.Ram);
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        long freed = 0;
        int killed = 0;
        for (JunkInfo info : new ArrayList<JunkInfo>(ramItems)) {
            if (info.checked && !whiteList.contains(info.packageName)) {
                activityManager.killBackgroundProcesses(info.packageName);
                JunkManager.getInstance(this).removeJunk(info);
                ramItems.remove(info);
                freed += info.size;
                killed++;
            }
        }
        // Nothing ticked, nothing to boost.
        if (killed == 0) {
            return;
        }
        ramAdapter.notifyDataSetChanged();
        setResult(RESULT_OK);
        Bundle bundle = new Bundle();
        bundle.putLong("sizeR", freed);
        bundle.putString("from", "ramSpeed");
        openActivity(SuccessActivity.class, bundle, 1);
    }

    @Override
    public void onSelectionChanged(boolean checked, long memorySize) {
        if (checked) {
            selectedSize += memorySize;
        } else {
            selectedSize -= memorySize;
        }
        sizeView.setText(SizeFormatter.formatSize(selectedSize, true));
    }

    @Override
    public void onAddedToWhiteList(String packageName) {
        for (JunkInfo info : ramItems) {
            if (packageName.equals(info.packageName)) {
                info.whitelisted = true;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 comes from SuccessActivity and closes this screen, keeping the result set.
        if (resultCode == 1) {
            finish();
        }
    }
}
