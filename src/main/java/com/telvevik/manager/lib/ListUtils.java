/*
 * Small static helpers: a debug log under one fixed tag, a list refresh run on the main thread,
 * and a store link for this package.
 */
package com.telvevik.manager.lib;

import android.app.Activity;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telvevik.manager.App;
import com.telvevik.manager.MarketHelper;

public class ListUtils {

    public static void log(String msg) {
        Log.d("applock", msg);
    }

    /**
     * Redraws the list's rows on the main thread, also when headers wrap the adapter.
     */
    public static void updateList(final ListView listView) {
        App.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ListAdapter adapter = listView.getAdapter();
                // A ListView wraps its adapter in HeaderViewListAdapter when headers or footers
                // exist. Unwrapping reaches the inner adapter that can actually be notified.
                if (adapter instanceof HeaderViewListAdapter)
                    adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                // Adapters that are not a BaseAdapter are left alone, because the ListAdapter
                // interface has no notifyDataSetChanged.
                if (adapter instanceof BaseAdapter)
                    ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        });
    }

    public static void rateApp(Activity activity) {
        MarketHelper.openStore(activity, activity.getPackageName());
    }
}
