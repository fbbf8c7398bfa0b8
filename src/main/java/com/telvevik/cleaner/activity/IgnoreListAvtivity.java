/*
 * Shows the junk entries whose package is in the Ram white list, each marked whitelisted, with an
 * empty-state text when there are none. The add button opens IgnoreListAddActivity for a result,
 * and the list reloads when that screen returns 1. Back returns 24 to the caller.
 */
package com.telvevik.cleaner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvevik.cleaner.AppResources;
import com.telvevik.cleaner.adapter.RamWhiteListAdapter;
import com.telvevik.mcleaner.db.CleanDBHelper;
import com.telvevik.mcleaner.entity.JunkInfo;
import com.telvevik.mcleaner.manager.JunkManager;

import java.util.ArrayList;
import java.util.List;

public class IgnoreListAvtivity extends BaseActivity {
    // Text displayed when the list is empty.
    TextView emptyView;
    TextView titleName;
    ImageView titleRight;
    FrameLayout titleLeft;
    ListView listView;
    RamWhiteListAdapter adapter;
    // The list show in the adapter
    List<JunkInfo> shownJunk;
    // All current in the whitelist; will mark which applications should be shown on the list.
    private List<String> whiteList;

    @Override
    protected void initViews() {
        super.initViews();
        titleLeft = (FrameLayout) findViewById(AppResources.IdRes.title_left);
        titleName = (TextView) findViewById(AppResources.IdRes.title_name);
        titleRight = (ImageView) findViewById(AppResources.IdRes.title_right);
        listView = (ListView) findViewById(AppResources.IdRes.list_si);
        emptyView = (TextView) findViewById(AppResources.IdRes.white_wu);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.layout_ignore);
        titleName.setText(AppResources.StringRes.white_list_name);
        titleRight.setVisibility(View.VISIBLE);
        titleLeft.setOnClickListener(clickListener);
        titleRight.setOnClickListener(clickListener);
        shownJunk = new ArrayList<JunkInfo>();
        adapter = new RamWhiteListAdapter(this);
        listView.setAdapter(adapter);
        reloadList();
    }

    /**
     * Sets whitelisted to true on each matching entry returned by getJunkList before adding it;
     * entries outside the white list are skipped and left unchanged.
     */
    private void reloadList() {
        shownJunk.clear();
        whiteList = CleanDBHelper.getInstance(this).queryAll(CleanDBHelper.TableType.Ram);
        List<JunkInfo> list = JunkManager.getInstance(this).getJunkList();
        for (JunkInfo info : list) {
            String packageName = info.packageName;
            if (whiteList.contains(packageName)) {
                info.whitelisted = true;
                shownJunk.add(info);
            }
        }
        adapter.setItems(shownJunk);
        adapter.notifyDataSetChanged();
        if (shownJunk.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the empty text's space in the layout.
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            int id = view.getId();
            if (id == AppResources.IdRes.title_left) {
                onBackPressed();
            } else if (id == AppResources.IdRes.title_right) {
                Intent add_intent = new Intent(IgnoreListAvtivity.this, IgnoreListAddActivity.class);
                startActivityForResult(add_intent, 1);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Both the title back button and the hardware back key return result 24.
        setResult(24);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked. IgnoreListAddActivity sets 1 on every back path, so
        // returning from it reloads the list with any packages added there.
        if (resultCode == 1) {
            reloadList();
        }
    }


}
