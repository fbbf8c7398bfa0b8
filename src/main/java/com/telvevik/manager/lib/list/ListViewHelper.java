/*
 * Registers itself as the list's scroll listener and records whether the list is flinging, a flag
 * ItemListAdapter passes on to bindView.
 */
package com.telvevik.manager.lib.list;

import android.widget.AbsListView;
import android.widget.ListView;

import com.telvevik.manager.lib.ListUtils;

/**
 * Tracks whether the list is flinging; when it settles the rows are bound again.
 */
public class ListViewHelper implements AbsListView.OnScrollListener {
    final ListView listView;
    boolean busy;

    public ListViewHelper(ListView listView) {
        this.listView = listView;
        // Replaces any scroll listener set on this list earlier.
        listView.setOnScrollListener(this);
    }

    public boolean isBusy() {
        return busy;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        boolean wasBusy = busy;
        busy = scrollState == SCROLL_STATE_FLING;
        // Only the end of a fling triggers a refresh. Going from FLING to IDLE gives wasBusy true
        // and busy false, so the list is refreshed. Plain touch scrolling never sets busy.
        if (wasBusy && !busy)
            ListUtils.updateList(listView);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
