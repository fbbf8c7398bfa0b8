/*
 * Base adapter for rows inflated from one layout. getView inflates a row the first time, keeps the
 * holder from createViewHolder as the row's tag, and on every call passes that holder to bindView
 * together with the helper's fling flag. Items and ids are just positions; subclasses supply
 * getCount and their own data.
 */
package com.telvevik.manager.lib.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Inflates rowLayout, keeps the holder from createViewHolder as the row's tag and binds it, with
 * busy set while the list flings.
 */
public abstract class ItemListAdapter extends BaseAdapter {
    final ListViewHelper helper;
    final int rowLayout;

    public ItemListAdapter(ListViewHelper helper, int rowLayout) {
        this.helper = helper;
        this.rowLayout = rowLayout;
    }

    protected abstract void bindView(int position, Object holder, boolean busy);

    protected abstract Object createViewHolder(View root);

    @Override
    public Object getItem(int position) {
        // The position itself serves as the item; subclasses look up their real data by index in
        // bindView.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the row itself. The parent is still
            // passed so the root's layout params apply.
            convertView = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
            convertView.setTag(createViewHolder(convertView));
        }
        // busy lets bindView skip costly work during a fling. ListViewHelper refreshes the rows
        // once the fling ends, so they are bound again in full.
        bindView(position, convertView.getTag(), helper.isBusy());
        return convertView;
    }
}
