/*
 * Base for adapters that build a new view per position: getView fetches the item, inflates the
 * layout the subclass picks for it, and lets the subclass bind it.
 */
package com.telvevik.cleaner.myview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemAdapter <T>  {
    protected List<T> items;
    protected ItemListener listener;
    protected LayoutInflater inflater;

    public ItemAdapter(Context context, ArrayList<T> items) {
        inflater = LayoutInflater.from(context);
        // The caller's list is kept, not copied, so later changes to it show in getCount and
        // getView.
        this.items = items;
    }

    public View getView(int position) {
        T item = items.get(position);
        // With a null root no parent layout params apply, and each call inflates a fresh view.
        View view = inflater.inflate(getItemLayoutId(position, item), null);
        bindView(view, item);
        return view;
    }

    public int getCount() {
        return items.size();
    }

    public abstract int getItemLayoutId(int position, T     item);

    public abstract void bindView(View view, T               item);

    public interface ItemListener {};

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public T getItem(int i) {
        return items.get(i);
    }

    public int getPosition(Object item) {
        // Matches by equals; returns -1 if the item is absent and the first index when it appears
        // more than once.
        return items.indexOf(item);
    }
}
