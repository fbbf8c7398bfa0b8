/*
 * Junk clean screen built on CleanAllPresenter, which gets this activity as its CleanAllView.
 * Results come back through the view callbacks. Each category list goes through showList into its
 * own adapter and size label, and the total, selected and remaining sizes go through bindSizeText
 * into their labels. Scanning happens first on a worker thread unless the intent's isSaomiao extra
 * is false. Clean hands every adapter's items to the presenter, and onCleanFinished then opens
 * SuccessActivity with request code 1. totalSize is shared state: showTotalSize writes it, and
 * showScanResult reads it to skip an empty result.
 */
package com.telvevik.cleaner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvevik.cleaner.AppResources;
import com.telvevik.cleaner.adapter.JunkCheckAdapter;
import com.telvevik.cleaner.presenter.CleanAllPresenter;
import com.telvevik.cleaner.view.CleanAllView;
import com.telvevik.mcleaner.entity.JunkInfo;
import com.telvevik.mcleaner.manager.JunkManager;
import com.telvevik.mcleaner.util.SizeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Junk clean screen. It lists the six junk categories of the scan with their sizes, lets the user
 * tick items, removes the ticked ones through CleanAllPresenter and opens SuccessActivity with the
 * size cleaned.
 */
public class LajiFileActivity extends BaseActivity implements CleanAllView {
    FrameLayout backButton;
    TextView titleView;
    TextView remainingText;
    TextView totalText;
    TextView selectedText;
    Button cleanButton;
    ListView cacheList, tempList, apkList, logList, adList, residueList;
    TextView cacheSize, tempSize, apkSize, logSize, adSize, residueSize;
    JunkCheckAdapter cacheAdapter, tempAdapter, apkAdapter, logAdapter, adAdapter, residueAdapter;
    CleanAllPresenter presenter;
    /**
     * Holds the last total the presenter reported through showTotalSize, and stays 0 until that
     * callback runs.
     */
    private long totalSize;

    @Override
    protected void initViews() {
        super.initViews();
        // onCreate sets titleView's text right after setContentView, so these lookups must already
        // have run against the inflated layout by then.
        backButton = (FrameLayout) findViewById(AppResources.IdRes.title_left);
        titleView = (TextView) findViewById(AppResources.IdRes.title_name);
        remainingText = (TextView) findViewById(AppResources.IdRes.junk_size);
        totalText = (TextView) findViewById(AppResources.IdRes.junk_total);
        selectedText = (TextView) findViewById(AppResources.IdRes.junk_selected);
        cleanButton = (Button) findViewById(AppResources.IdRes.junk_button_clean);
        cacheList = (ListView) findViewById(AppResources.IdRes.junk_cache_list);
        tempList = (ListView) findViewById(AppResources.IdRes.junk_temp_list);
        apkList = (ListView) findViewById(AppResources.IdRes.junk_apk_list);
        logList = (ListView) findViewById(AppResources.IdRes.junk_log_list);
        adList = (ListView) findViewById(AppResources.IdRes.junk_ad_list);
        residueList = (ListView) findViewById(AppResources.IdRes.junk_residue_list);
        cacheSize = (TextView) findViewById(AppResources.IdRes.junk_cache_size);
        tempSize = (TextView) findViewById(AppResources.IdRes.junk_temp_size);
        apkSize = (TextView) findViewById(AppResources.IdRes.junk_apk_size);
        logSize = (TextView) findViewById(AppResources.IdRes.junk_log_size);
        adSize = (TextView) findViewById(AppResources.IdRes.junk_ad_size);
        residueSize = (TextView) findViewById(AppResources.IdRes.junk_residue_size);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.layout_junk_clean);
        // A caller-supplied title extra wins over the default string resource.
        if (getIntent().getStringExtra("title") != null) {
            titleView.setText(getIntent().getStringExtra("title"));
        } else {
            titleView.setText(AppResources.StringRes.kq);
        }
        presenter = new CleanAllPresenter(this, this);
        // isSaomiao false means the caller has just scanned, so the lists are shown as they are.
        if (getIntent().getBooleanExtra("isSaomiao", true)) {
            // JunkManager.scan runs off the main thread, and the result is shown through
            // runOnUiThread because showScanResult drives adapters and TextViews.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JunkManager.getInstance(LajiFileActivity.this).scan();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showScanResult();
                        }
                    });
                }
            }).start();
        } else {
            showScanResult();
        }
    }

    private void showScanResult() {
        // Order matters: the presenter is started, then asked to push all lists, and only after
        // both is totalSize tested, as the value a showTotalSize callback left there.
        presenter.start();
        presenter.showAllLists();
        // With nothing found, the screen goes straight to SuccessActivity.
        if (totalSize == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("from", "junkClean");
            // Request code 1. When SuccessActivity answers with result code 1, onActivityResult
            // finishes this screen too.
            openActivity(SuccessActivity.class, bundle, 1);
        }
    }

    @Override
    public void initView() {
        // Each of the six categories gets its own adapter, and all of them share the one presenter
        // instance.
        cacheAdapter = new JunkCheckAdapter(this, presenter);
        tempAdapter = new JunkCheckAdapter(this, presenter);
        apkAdapter = new JunkCheckAdapter(this, presenter);
        logAdapter = new JunkCheckAdapter(this, presenter);
        adAdapter = new JunkCheckAdapter(this, presenter);
        residueAdapter = new JunkCheckAdapter(this, presenter);
        cacheList.setAdapter(cacheAdapter);
        tempList.setAdapter(tempAdapter);
        apkList.setAdapter(apkAdapter);
        logList.setAdapter(logAdapter);
        adList.setAdapter(adAdapter);
        residueList.setAdapter(residueAdapter);
    }

    @Override
    public void showTotalSize(long size) {
        // Stored so showScanResult can tell an empty scan from a non-empty one.
        totalSize = size;
        bindSizeText(size, totalText);
    }

    @Override
    public void showSelectedSize(boolean init, long size) {
        // The init flag is not used here; only the size is displayed.
        bindSizeText(size, selectedText);
    }

    @Override
    public void showRemainingSize(long size) {
        bindSizeText(size, remainingText);
    }

    @Override
    public void onClick() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing ticked, nothing to clean.
                if (!hasTicked()) {
                    return;
                }
                // The listener is removed before the presenter is called, so a second tap cannot
                // start a second clean. The button then stays inert for the rest of this activity.
                cleanButton.setOnClickListener(null);
                // Every item of every adapter is passed, ticked or not, in the fixed order cache,
                // temp, apk, log, ad, residue.
                presenter.cleanSelected(true, cacheAdapter.getItems(), tempAdapter.getItems(), apkAdapter.getItems(),
                        logAdapter.getItems(), adAdapter.getItems(), residueAdapter.getItems());
            }
        });
    }

    private boolean hasTicked() {
        // Walks the adapters in that fixed order and stops at the first ticked item. If only one
        // apk item is ticked, every cache and temp item is read before the method returns true.
        for (JunkCheckAdapter adapter : new JunkCheckAdapter[]{cacheAdapter, tempAdapter, apkAdapter, logAdapter, adAdapter, residueAdapter}) {
            for (JunkInfo info : adapter.getItems()) {
                if (info.checked) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showList(JunkCheckAdapter adapter, TextView sizeView, long size, List<JunkInfo> list) {
        // The list is swapped in first and notifyDataSetChanged makes the ListView redraw. Without
        // it the old rows would stay on screen.
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
        // Category labels are formatted by the presenter's bindSizeText, while the total, selected
        // and remaining labels use this activity's own.
        presenter.bindSizeText(size, sizeView);
    }

    @Override
    public void showCacheList(long size, List<JunkInfo> list) {
        showList(cacheAdapter, cacheSize, size, list);
    }

    @Override
    public void showTempList(long size, List<JunkInfo> list) {
        showList(tempAdapter, tempSize, size, list);
    }

    @Override
    public void showApkList(long size, List<JunkInfo> list) {
        showList(apkAdapter, apkSize, size, list);
    }

    @Override
    public void showLogList(long size, List<JunkInfo> list) {
        showList(logAdapter, logSize, size, list);
    }

    @Override
    public void showAdList(long size, List<JunkInfo> list) {
        showList(adAdapter, adSize, size, list);
    }

    @Override
    public void showResidueList(long size, List<JunkInfo> list) {
        showList(residueAdapter, residueSize, size, list);
    }

    @Override
    public void bindSizeText(long size, TextView textView) {
        textView.setText(SizeFormatter.formatSize(size, true));
    }

    @Override
    public void onCleanFinished(boolean collect, ArrayList<JunkInfo> junkList, long selectedSize) {
        // RESULT_OK is set before leaving, so the screen that opened this one sees a successful
        // clean once this activity finishes.
        setResult(RESULT_OK);
        // The lists are pushed again after the clean, so the adapters show what remains.
        presenter.showAllLists();
        Bundle bundle = new Bundle();
        // The size cleaned is the selectedSize the presenter reports, sent as "sizeJ".
        bundle.putLong("sizeJ", selectedSize);
        bundle.putString("from", "junkClean");
        openActivity(SuccessActivity.class, bundle, 1);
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
