/*
 * Lists the sessions the session DAO reports as pending and resumes the one the user taps.
 * onResume reloads the list from the database and installs a new adapter, so changes made on other
 * screens show on return. The tap handler set in initView looks up sessionList by position, which
 * works because the adapter is filled from that same list in the same order. Each row shows the
 * session name and its last dose time, or just the label when no time is recorded.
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

public class PendingSessionActivity extends MyActivity {
    ListView listView;
    List<Session> sessionList;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_listview;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The query runs on every resume, not only once in initView, so a session resumed and
        // finished elsewhere drops out of the list.
        sessionList = AppDatabase.getAppDatabase().sessionDao().findPendingSessions();
        SessionAdapter adapter = new SessionAdapter(this);
        adapter.addAll(sessionList);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position matches sessionList because the current adapter was filled from this
                // list in onResume.
                Session session = sessionList.get(position);
                SessionActivity.resumeSession(PendingSessionActivity.this, session);
            }
        });

        setTitle("Resume Session");
    }

    class SessionAdapter extends ArrayAdapter<Session> {
        SessionAdapter(Context context) {
            // The resource id is 0 because getView inflates its own row layout, so ArrayAdapter's
            // own view creation is never used.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and a row is inflated only when none is available.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_session_item, parent, false);
            }

            Session session = getItem(position);

            ((TextView) convertView.findViewById(R.id.tv_name)).setText(session.getName());
            TextView tvDescription = (TextView) convertView.findViewById(R.id.tv_description);

            // Without a recorded time, the label is shown with nothing after it.
            if (session.getLastDoseTime() != null) {
                tvDescription.setText("Last entry: " + DateTimeHelper.formatDateTime(session.getLastDoseTime()));
            } else {
                tvDescription.setText("Last entry: ");
            }

            return convertView;
        }
    }

}
