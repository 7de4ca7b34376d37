/*
 * A custom dropdown: a label shows the hint or the chosen option, and tapping the dropdown view
 * shows or hides the list of options below it. setOptions fills an ArrayAdapter bound to the
 * ListView. Picking a row stores its index, copies its text into the label and calls the listener.
 * updateHeight sizes the list so that every row fits without inner scrolling.
 */
package com.evritra.dgscale.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.dgscale.R;

import java.util.List;

public class CustomDropboxView extends LinearLayout {
    ListView listview;
    TextView textview;
    Listener listener;
    ArrayAdapter<String> spinnerAdapter;
    /**
     * Stays -1 until the user picks a row from the list.
     */
    int selectedIndex = -1;

    public CustomDropboxView(Context context, AttributeSet attrs)
    {
        super(context, attrs);


        View.inflate(context, R.layout.view_dropbox, this);
        textview = (TextView) findViewById(R.id.textview);
        listview = (ListView) findViewById(R.id.listview);

        // Each row is inflated from view_dropdown_item, and the option text goes into its
        // title_textview.
        spinnerAdapter = new ArrayAdapter<String>(context, R.layout.view_dropdown_item, R.id.title_textview);

        // The list starts collapsed, so only the label shows.
        listview.setVisibility(View.GONE);

        listview.setAdapter(spinnerAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemView, int index, long id) {
                selectedIndex = index;
                textview.setText(spinnerAdapter.getItem(index));
                textview.setTextColor(getResources().getColor(R.color.black_light));
                if (listener != null) {
                    // The listener gets the row view, not its index, and isSelected is always
                    // true; callers read the position through getSelectedIndex.
                    listener.onOptionSelected(itemView, true);
                }
            }});
        // The adapter is still empty here, so this call returns without changing anything; the
        // real height is set when setOptions runs.
        updateHeight(listview);
        findViewById(R.id.dropdown).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping toggles the list, and picking a row does not hide it.
                if (listview.getVisibility() == GONE){
                    listview.setVisibility(VISIBLE);

                }
                else {
                    listview.setVisibility(GONE);
                }
            }});
    }

    public void setHintText(String hintText){
        textview.setText(hintText);
    }

    public void setOptions(List<String> options){
        // Clearing first replaces the earlier options rather than appending to them.
        spinnerAdapter.clear();
        spinnerAdapter.addAll(options);
        updateHeight(listview);

    }

    /**
     * Measures only the first row, multiplies its height by the row count, and then adds a divider
     * between each pair of rows. For example, 4 rows of 48px with a 2px divider give 4*48 + 3*2 =
     * 198px.
     */
    public void updateHeight(ListView listView){
        ListAdapter listadp = listView.getAdapter();
        int totalHeight = 0;
        // With no rows the method returns and the list keeps its previous height.
        if (listadp.getCount() == 0)
            return;
        View listItem = listadp.getView(0, null, listView);
        // UNSPECIFIED in both dimensions lets the row report its natural height, free of any limit
        // from the parent.
        listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        totalHeight += listItem.getMeasuredHeight();
        totalHeight*=(listadp.getCount());
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listadp.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public int getSelectedIndex(){
        return selectedIndex;
    }

    public void setListener(Listener listener){
        this.listener = listener;
    }

    public interface Listener {
        void onOptionSelected(View item, boolean isSelected);
    }
}
