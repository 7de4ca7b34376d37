/*
 * Flat list adapter that binds each MyMenuItem's title, optional icon and optional status view
 * into a layout whose resource ids are set after construction. Selection lives on the items
 * themselves. setItemSelected flags exactly one item and clears the rest, and
 * getItemSelectedPosition returns the first flagged one. Each bind reads the flag to set the
 * title's selected state and to choose the icon.
 */
package com.dradevex.base.menu;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradevex.base.adapter.SimpleArrayListAdapter;

import java.util.List;

public class MenuListAdapter extends SimpleArrayListAdapter<MyMenuItem> {
    /**
     * 0 means "not configured": icon and status views are looked up only when their id is
     * non-zero, but the layout and title ids must be set through setMenuItemResource before the
     * first view is created.
     */
    private int itemLayoutId = 0;
    private int itemIconId = 0;
    private int itemTextviewId = 0;
    private int itemStatusId = 0;
    private Context context;

    public MenuListAdapter(Context context) {
        super(context);
    }

    public MenuListAdapter(Context context, List<MyMenuItem> menuItems) {
        super(context);
        this.context = context;
        super.addItems(menuItems);
    }

    public void setMenuItemResource(int itemLayoutID, int itemIconID, int itemTextViewID) {
        this.itemLayoutId = itemLayoutID;
        this.itemIconId = itemIconID;
        this.itemTextviewId = itemTextViewID;
    }

    public void setStatusResourceId(int itemStatusID){
        this.itemStatusId = itemStatusID;
    }

    @Override
    protected int viewLayoutID(int position) {
        // Every position inflates the same layout.
        return itemLayoutId;
    }

    public void setItemSelected(int position) {
        // A position outside 0 to getCount()-1 clears the flag on every item.
        for(int i = 0; i < getCount(); i++) {
            MyMenuItem item = getItem(i);
            if(i == position) item.setIsSelected(true);
            else item.setIsSelected(false);
            Log.d("setItemSelected", "item: " + position + ", selected: " + item.isSelected());
        }
        notifyDataSetChanged();
    }

    /**
     * Returns -1 when no item is flagged.
     */
    public int getItemSelectedPosition() {
        for(int i = 0; i < getCount(); i++) {
            MyMenuItem item = getItem(i);
            if(item.isSelected()) return i;
        }
        return -1;
    }

    public void clearSelection() {
        for(int i = 0; i < getCount(); i++) {
            MyMenuItem item = getItem(i);
            item.setIsSelected(false);
        }
        notifyDataSetChanged();
    }

    @Override
    protected void bindDataForView(int position, View row) {
        final MyMenuItem menuItem = getItem(position);
        TextView titleTV = row.findViewById(itemTextviewId);
        // The view's selected state lets state-list colors or drawables in the layout show the
        // menu selection.
        titleTV.setSelected(menuItem.isSelected());
        titleTV.setText(menuItem.getTitle());
        titleTV.requestLayout();

        if(itemIconId != 0) {
            ImageView icon = row.findViewById(itemIconId);
            // -1 marks an item without an icon, which hides the view; otherwise getCurIcon
            // supplies the selected variant when one is set.
            if(menuItem.icon() != -1) {
                icon.setImageResource(menuItem.getCurIcon());
                icon.setVisibility(View.VISIBLE);
            }
            else {
                icon.setVisibility(View.GONE);
            }
        }

        if(itemStatusId != 0) {
            View status = row.findViewById(itemStatusId);
            if(menuItem.hasStatusIcon()){
                status.setVisibility(View.VISIBLE);
            }else{
                status.setVisibility(View.GONE);
            }
        }
    }
}
