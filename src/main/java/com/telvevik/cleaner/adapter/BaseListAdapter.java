/*
 * Holds the item list and a bitmap cache for the list adapters below, and subclasses supply
 * getView. Items live in one list that add, remove and set calls change in place or replace.
 * getCount, getItem and getItemId read that list by position, and the position itself serves as
 * the id.
 */
package com.telvevik.cleaner.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    /**
     * Stays null here. putBitmap needs a subclass to have created it, while getBitmap answers null
     * without one.
     */
    protected LruCache cache;
    List<T> items;
    protected LayoutInflater inflater;

    public List<T> getItems() {
        return this.items;
    }

    public T getItemAt(int index) {
        return this.items.get(index);
    }

    public void addItem(T item) {
        this.items.add(item);
    }

    public void addItems(List<T> items) {
        this.items.addAll(items);
    }

    public void removeItem(T item) {
        this.items.remove(item);
    }

    public BaseListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList();
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself, so later addItem and removeItem calls change that same list.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public T getItem(int position) {
        return this.items == null ? null : this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (this.getBitmap(key) == null && bitmap != null) {
            this.cache.put(key, bitmap);
        }

    }

    public Bitmap getBitmap(String key) {
        return this.cache != null ? (Bitmap) this.cache.get(key) : null;
    }
}
