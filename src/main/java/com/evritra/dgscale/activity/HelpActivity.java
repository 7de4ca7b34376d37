/*
 * Shows a help list with one entry, Tutorial, and opens WelcomeActivity when it is tapped.
 * initView needs listView already filled in, as the matching view binder does, because it sets the
 * click listener and adapter on it straight away. Rows reuse the session-item layout with the
 * description line hidden.
 */
package com.evritra.dgscale.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.dgscale.R;

public class HelpActivity extends MyActivity {

    ListView listView;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTitle("Help");
        // Portrait is requested only below Android O; on O and later no orientation is requested
        // here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handItemClick(position);
            }
        });


        // The adapter holds only the strings added here, so its row positions match the indexes
        // that handItemClick checks.
        ItemAdapter adapter = new ItemAdapter(this);
        adapter.add("Tutorial");
        listView.setAdapter(adapter);
    }

    /**
     * Index 0 is the only row, Tutorial; any other index does nothing.
     */
    void handItemClick(int index) {
        if (index == 0) {
            startActivity(new Intent(this, WelcomeActivity.class));
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_listview;
    }

    class ItemAdapter extends ArrayAdapter<String> {

        ItemAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_session_item, parent, false);
                // The description is hidden only when a row is first inflated. Recycled rows come
                // from this same adapter, so they stay hidden.
                convertView.findViewById(R.id.tv_description).setVisibility(View.GONE);
            }
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvName.setText(getItem(position));
            return convertView;
        }
    }

}
