/*
 * Renders the header-and-row list of BaseGroupListAdapter. Group titles get a simple text header
 * layout, while row layout, view holders and binding are handed to a pluggable ItemViewAdapter.
 * getView picks the header or row path by view type and fills the view. On rows it also installs a
 * click listener that converts the list position into a section and row before calling
 * OnRowClickListener. A row view adapter must be set before any row is drawn, since creating and
 * binding rows both call it.
 */
package com.dradevex.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Groups are String, so a header's text is the group object itself.
 */
public abstract class SimpleGroupListAdapter<T> extends BaseGroupListAdapter<String, T> {
    public interface OnRowClickListener {
        void onRowClickedAt(int section, int row);
    }

    OnRowClickListener onRowClickListener;
    int groupLayoutResourceId = android.R.layout.simple_list_item_1;
    int groupTextViewId = android.R.id.text1;
    public SimpleGroupListAdapter(Context context) {
        super(context);
    }
    /**
     * ItemViewAdapter is a non-static inner class, so an instance belongs to one adapter of this
     * class.
     */
    SimpleGroupListAdapter<T>.ItemViewAdapter<T> rowViewAdapter;
    public void setRowViewAdapter(SimpleGroupListAdapter<T>.ItemViewAdapter<T> rowViewAdapter) {
        this.rowViewAdapter = rowViewAdapter;
    }
    public abstract class ItemViewAdapter<X> {
        protected Object createViewHolder(final View row) {
            return null;
        }
        abstract protected int itemViewLayoutID();
        abstract protected void bindDataForView(final int position, X item, View row);
    }
    public void setGroupViewResource(int layoutResourceId, int textViewId) {
        groupLayoutResourceId = layoutResourceId;
        groupTextViewId = textViewId;
    }
    @Override
    public View getView(final int position, View row, final ViewGroup container) {
        // The base reports two view types, so a recycled row comes from the same type and already
        // has the matching layout.
        if (row == null) {
            if (isGroup(position)) {
                //call to create view and allow default implementation
             row = LayoutInflater.from(context).inflate(groupLayoutResourceId, container, false);
            }
            else {
             row = createItemView(container);
                // A null holder from the default createViewHolder leaves the row's tag unset.
                final Object viewHolder = rowViewAdapter.createViewHolder(row);
                if (viewHolder != null) row.setTag(viewHolder);
            }

        }
        if(isGroup(position)) {
            String sectionTitle = (String) getItem(position);
            TextView tv = row.findViewById(groupTextViewId);
            tv.setText(sectionTitle);
        }
        else {
            // A new listener is set on every bind, so a recycled row reports the position it now
            // shows, not the one it was created for.
            rowViewAdapter.bindDataForView(position, (T) getItem(position), row);
            //wrap in onclick listening
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onRowClickListener != null) {
                        // While searching, position indexes the results, so it is mapped back to the full list.
                        int fullPosition = isSearching() ? allTtems.indexOf(getItem(position)) : position;
                        // Example: with group sizes [2, 3], full position 4 passes group 0's three
                        // positions and resolves to section 1, row 0.
                        onRowClickListener.onRowClickedAt(sectionFromPosition(fullPosition),rowFromPosition(fullPosition));
                    }
                }
            });
        }
        return row;
    }

    protected View createItemView(final ViewGroup container){
        //return default view inflating xml layout
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        return layoutInflater.inflate(rowViewAdapter.itemViewLayoutID(), container, false);
    }

    public void setOnRowClickListener(OnRowClickListener listener) {
        onRowClickListener = listener;
    }
}
