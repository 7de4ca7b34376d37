package com.dradevex.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates one layout per new row and leaves filling it to bindDataForView.
 */
public abstract class SimpleArrayListAdapter<T> extends BaseArrayListAdapter<T> {
    public SimpleArrayListAdapter(final Context context) {
        super(context);
    }

    //-- Main methods
    private View createView(final int position, final ViewGroup container) {
        //return default view inflating xml layout
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot is false because the list view adds the row itself.
        return layoutInflater.inflate(viewLayoutID(position), container, false);
    }

    @Override
    public View getView(final int position, View row, final ViewGroup container) {
        // Only new rows are inflated and tagged; recycled rows keep their holder, so
        // bindDataForView must reset every field it sets.
        if (row == null) {
            //call to create view and allow default implementation
            row = createView(position, container);
            final Object viewHolder = createViewHolder(row);
            if (viewHolder != null) row.setTag(viewHolder);
        }
        bindDataForView(position, row);
        return row;
    }

    //-- Overridable methods

    /**
     * Just apply if you have any
     */
    protected Object createViewHolder(final View row) {
        // Returning null means no tag is set on the row.
        return null;
    }

    /**
     * **Required to override
     */
    abstract protected int viewLayoutID(final int position);

    abstract protected void bindDataForView(final int position, final View row);
}
