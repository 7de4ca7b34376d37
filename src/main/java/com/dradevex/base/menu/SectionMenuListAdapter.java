/*
 * Grouped menu adapter that shows MyMenuItem rows under String headers. Rows are drawn by an inner
 * MenuItemViewAdapter, which reads the layout, title and icon ids set through setMenuItemResource.
 * Both constructors install that row adapter before anything is drawn, as SimpleGroupListAdapter
 * requires. The list constructor then adds the items without a group, so each is appended at the
 * end of the list.
 */
package com.dradevex.base.menu;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradevex.base.adapter.SimpleGroupListAdapter;

import java.util.List;

public class SectionMenuListAdapter extends SimpleGroupListAdapter<MyMenuItem> {
    private int itemLayoutId = 0;
    private int itemIconId = 0;
    private int itemTextviewId = 0;
    private Context context;
    public SectionMenuListAdapter(Context context) {
        super(context);
        setRowViewAdapter(new MenuItemViewAdapter());
    }

    public SectionMenuListAdapter(Context context, List<MyMenuItem> menuItems) {
        super(context);
        this.context = context;
        setRowViewAdapter(new MenuItemViewAdapter());
        super.addItems(menuItems);
    }


    public void setMenuItemResource(int itemLayoutID, int itemIconID, int itemTextViewID) {
        this.itemLayoutId = itemLayoutID;
        this.itemIconId = itemIconID;
        this.itemTextviewId = itemTextViewID;
    }

    /**
     * Selection is scoped to one section: the given row is flagged and that section's other rows
     * are cleared, while rows of other sections keep their flags. The items returned by
     * getGroupItems are the same objects the list displays, so the change shows on the next draw.
     */
    public void setItemSelected(int section, int row) {
        //mark only the given row of the section as selected
        List<MyMenuItem> items = getGroupItems(section);
        for(int i = 0; i < items.size(); i++) {
            MyMenuItem item = items.get(i);
            if(i == row) item.setIsSelected(true);
            else item.setIsSelected(false);
        }
        notifyDataSetInvalidated();
    }

    /**
     * MenuItemViewAdapter is a non-static inner class, so each bind reads the outer adapter's
     * current resource ids.
     */
    class MenuItemViewAdapter extends SimpleGroupListAdapter<MyMenuItem>.ItemViewAdapter<MyMenuItem> {

        @Override
        protected int itemViewLayoutID() {
            return itemLayoutId;
        }

        @Override
        protected void bindDataForView(int position, MyMenuItem item, View row) {
            TextView titleTV = row.findViewById(itemTextviewId);
            titleTV.setText(item.getTitle());
            if(itemIconId != 0) {
                ImageView icon = row.findViewById(itemIconId);
                if(item.icon() != -1) {
                    // getCurIcon returns the selected icon for a flagged item, so setItemSelected
                    // can change which icon is drawn.
                    icon.setImageResource(item.getCurIcon());
                    icon.setVisibility(View.VISIBLE);
                }
                else {
                    icon.setVisibility(View.GONE);
                }
            }
        }
    }
}
