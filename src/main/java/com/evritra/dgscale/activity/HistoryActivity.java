/*
 * Lists finished sessions from the app database and opens the tapped one in SessionDetailActivity.
 * Each row shows the session name and its formatted creation date. The list is queried again and a
 * new adapter is set on every onResume, so it is current each time the screen comes back. The
 * click listener is set only once, in initView.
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

import com.evritra.dgscale.Model.Session;
import com.evritra.dgscale.R;
import com.evritra.dgscale.database.AppDatabase;
import com.evritra.dgscale.helper.DateTimeHelper;

import java.util.List;

public class HistoryActivity extends MyActivity {

    ListView listView;

    /**
     * Kept in the same order as the adapter rows, so a click position indexes it directly; it is
     * replaced on every resume.
     */
    List<Session> sessionList;

    @Override
    protected void onResume() {
        super.onResume();
        // Queries on the thread running onResume and builds a fresh adapter rather than updating
        // the previous one.
        sessionList = AppDatabase.getAppDatabase().sessionDao().findFinishedSessions();
        SessionAdapter adapter = new SessionAdapter(this);
        adapter.addAll(sessionList);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works only because sessionList and the adapter were filled from the same query
                // result in the same order.
                SessionDetailActivity.open(HistoryActivity.this, sessionList.get(position));
            }
        });
        setTitle("History");
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_listview;
    }

    class SessionAdapter extends ArrayAdapter<Session> {

        SessionAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_session_item, parent, false);
            }
            Session item = getItem(position);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
            tvName.setText(item.getName());
            // Only the creation date is shown as the description, formatted by DateTimeHelper.
            tvDescription.setText(DateTimeHelper.formatDate(item.getCreatedDate()));
            return convertView;
        }
    }

}
