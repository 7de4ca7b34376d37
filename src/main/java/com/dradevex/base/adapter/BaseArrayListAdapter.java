/*
 * Keeps its rows in an ArrayList that the adapter owns. Each add appends and then calls
 * notifyDataSetChanged so any attached list view redraws. A row's id is its position.
 */
package com.dradevex.base.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items; subclasses build the row views.
 */
public abstract class BaseArrayListAdapter<T> extends BaseAdapter {
    protected Context context;
    List<T> items = new ArrayList<>();

    public BaseArrayListAdapter(Context context) {
        this.context = context;
    }

    public void addItem(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addItems(List<T> newItems) {
        // Copies the elements of the given list, so later changes to that list don't reach the
        // adapter; a null list throws.
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
