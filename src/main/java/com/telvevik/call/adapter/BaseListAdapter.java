/*
 * Base for list-style adapters that keep their rows in a list of T and inflate row layouts with a
 * shared LayoutInflater. Subclasses supply only getView, while the row count, item lookup and item
 * ids all come from the list.
 */
package com.telvevik.call.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected LayoutInflater inflater;
    List<T> items;
    protected Context context;

    public BaseListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
    }

    public List<T> getItems() {
        return this.items;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes the caller makes to it
     * show through here.
     */
    public void setItems(List<T> items){
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public T getItem(int position) {
        if (this.items == null){
            return null;
        }
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
