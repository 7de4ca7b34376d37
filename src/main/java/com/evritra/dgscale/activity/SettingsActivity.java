/*
 * Lists four settings (date format, units, scale brand and sound) as name/value rows read from
 * DataHolder. Tapping a row opens a single-choice dialog built from the matching Constants list,
 * with the current choice preselected. The chosen index is written back to DataHolder, and the row
 * text is updated to match. Row positions 0 to 3 are shared by initView, onClickItem and the
 * dialog callback, so their order must stay the same in all three.
 */
package com.evritra.dgscale.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.dgscale.Constants;
import com.evritra.dgscale.Model.KeyValueItem;
import com.evritra.dgscale.R;
import com.evritra.dgscale.data.DataHolder;
import com.evritra.dgscale.helper.DateTimeHelper;
import com.evritra.dgscale.helper.DialogHelper;

import java.util.List;

public class SettingsActivity extends MyActivity {
    ListView listView;

    ItemListAdapter adapter;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_listview;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The stored values are indices into the Constants lists, which turn them into display
        // text.
        int dateFormatType = DataHolder.getInstance().getDateFormatType();
        int unitType = DataHolder.getInstance().getUnitType();
        int brandType = DataHolder.getInstance().getBrand();
        adapter = new ItemListAdapter(this);
        adapter.add(new KeyValueItem("Date Format", Constants.dateFormats.get(dateFormatType)));
        adapter.add(new KeyValueItem("Units", Constants.units.get(unitType)));
        adapter.add(new KeyValueItem("Scale Brand", Constants.brands.get(brandType)));
        // The sound row is "Yes" when enabled and "NO" otherwise until it is first changed; after
        // a change it shows the soundOptions entry.
        adapter.add(new KeyValueItem("Enable Sound", DataHolder.getInstance().isSoundEnable() ? "Yes": "NO"));

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onClickItem(position);
            }
        });

        setTitle("Settings");
    }

    /**
     * Any index other than 0, 1 or 2 falls through to the sound setting.
     */
    void onClickItem(int index){
        List<String> lstOption;
        int selectedIndex;
        String title;
        if (index == 0){
            lstOption = Constants.dateFormats;
            selectedIndex = DataHolder.getInstance().getDateFormatType();
            title = "Date Format";
        }
        else if (index == 1){
            lstOption = Constants.units;
            selectedIndex = DataHolder.getInstance().getUnitType();
            title = "Units";
        }
        else if (index == 2){
            lstOption = Constants.brands;
            selectedIndex = DataHolder.getInstance().getBrand();
            title = "Scale Brand";
        }
        else {
            lstOption = Constants.soundOptions;
            // Option 0 means enabled and 1 disabled, matching setSoundEnable(which == 0) in the
            // callback.
            selectedIndex = DataHolder.getInstance().isSoundEnable() ? 0 : 1;
            title = "Enable Sound";
        }

        DialogHelper.createListDialog(this, title, lstOption, selectedIndex, new DialogHelper.ListDialogListener() {
            @Override
            public void onFinish(int which) {
                // The callback uses the row index captured from onClickItem to pick which setting
                // to store.
                if (index == 0){
                    adapter.getItem(0).setValue(Constants.dateFormats.get(which));
                    DataHolder.getInstance().setDateFormatType(which);
                    // The date-format change also reloads DateTimeHelper's formatter, so dates
                    // formatted afterwards use the new pattern.
                    DateTimeHelper.reloadFormatter();
                }
                else if (index == 1){
                    adapter.getItem(1).setValue(Constants.units.get(which));
                    DataHolder.getInstance().setUnitType(which);
                }
                else if (index == 2){
                    adapter.getItem(2).setValue(Constants.brands.get(which));
                    DataHolder.getInstance().setBrand(which);
                }
                else {
                    adapter.getItem(3).setValue(Constants.soundOptions.get(which));
                    DataHolder.getInstance().setSoundEnable(which == 0);
                }

                // Changing a KeyValueItem does not redraw the list by itself, so the adapter is
                // told to refresh.
                adapter.notifyDataSetChanged();
            }
        }).show();
    }

    class ItemListAdapter extends ArrayAdapter<KeyValueItem> {

        ItemListAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // The row layout is inflated only when no recycled view is supplied.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.view_setting_item, parent, false);
            }
            KeyValueItem item = getItem(position);

            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            TextView tvDescription = (TextView) view.findViewById(R.id.tv_description);
            tvName.setText(item.getKey());
            tvDescription.setText(item.getValue());
            return view;
        }
    }
}
