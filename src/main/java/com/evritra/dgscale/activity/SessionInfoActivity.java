/*
 * Shows a read-only summary of one session as a list of label/value rows. open passes the session
 * as JSON, and initView parses it, loads its doses by id, and adds rows in display order. The rows
 * cover session details, dose settings and statistics drawn from the doses. SummaryAdapter draws
 * alternating row colours and a separator under the last row only. The close button finishes the
 * screen.
 */
package com.evritra.dgscale.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dradevex.base.BaseActivity;
import com.evritra.dgscale.Constants;
import com.evritra.dgscale.Model.Dose;
import com.evritra.dgscale.Model.KeyValueItem;
import com.evritra.dgscale.Model.Session;
import com.evritra.dgscale.R;
import com.evritra.dgscale.database.AppDatabase;
import com.evritra.dgscale.helper.DateTimeHelper;

import java.util.List;

public class SessionInfoActivity extends BaseActivity {
    ListView listView;

    /**
     * The session is serialized with Gson into the "session" extra that initView reads back.
     */
    public static void open(Activity activity, Session session) {
        Intent intent = new Intent(activity, SessionInfoActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(session);
        intent.putExtra("session", json);

        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_session_info;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        String sessionSting = getIntent().getStringExtra("session");
        Gson gson = new Gson();
        Session session = gson.fromJson(sessionSting, Session.class);
        // The doses are fetched fresh by the parsed session's id, and they feed the count and the
        // weight and dose rows below.
        List<Dose> doseList = AppDatabase.getAppDatabase().doseDao().findAllDoseBySessionId(session.id);

        SummaryAdapter adapter = new SummaryAdapter(this);
        // Rows appear in the order they are added, so their order here is their order on screen.
        adapter.add(new KeyValueItem("Session Date", DateTimeHelper.formatDate(session.getCreatedDate())));
        adapter.add(new KeyValueItem("Session Name", session.getName()));
        adapter.add(new KeyValueItem("Drench Type", session.getMachineType()));
        adapter.add(new KeyValueItem("Product Name", session.getProductName()));
        adapter.add(new KeyValueItem("Product Batch Number", session.getBatchNumber()));
        adapter.add(new KeyValueItem("Value of Drench per Litre", session.getDrenchPerLitreText()));

        // Index 0 is used for a fixed dose and 1 otherwise, so Constants.doseTypes must list the
        // fixed type first.
        String doseType = Constants.doseTypes[session.isFixedDose() ?  0 : 1];
        adapter.add(new KeyValueItem("Dose Type", doseType));

        // A fixed dose adds one row and a calculated dose adds two, giving 13 or 14 rows in all.
        if (session.isFixedDose()){
            adapter.add(new KeyValueItem("Dose Amount", session.getFixedDoseAmountText()));
        }
        else {
            adapter.add(new KeyValueItem("Dose", session.getCalculatedDoseText()));
            adapter.add(new KeyValueItem("Weight", session.getCalculatedWeightText()));
        }

        adapter.add(new KeyValueItem("Number of animals", "" + doseList.size()));
        adapter.add(new KeyValueItem("Maximum weight", session.getMaxWeightText(doseList)));
        adapter.add(new KeyValueItem("Minimum weight", session.getMinWeightText(doseList)));
        adapter.add(new KeyValueItem("Average weight", session.getAverageWeightText(doseList)));
        adapter.add(new KeyValueItem("Total amount of drench applied", session.getSumDoseText(doseList)));

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    public void onclickClose() {
       finish();
    }

    class SummaryAdapter extends ArrayAdapter<KeyValueItem> {
        SummaryAdapter(Context context) { super(context, 0); }
        /**
         * There is no view holder, so each call looks up the three views again on the new or
         * recycled row.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.view_sesstion_info_item, parent, false);
            }

            View viewContainer = view.findViewById(R.id.container);
            TextView tvKey = (TextView) view.findViewById(R.id.tv_key);
            TextView tvValue = (TextView) view.findViewById(R.id.tv_value);

            // Even positions are white and odd positions use the fixed colour.
            if (position % 2 == 0){
                viewContainer.setBackgroundColor(getResources().getColor(R.color.white));
            }
            else {
                viewContainer.setBackgroundColor(Color.parseColor("#FFCCD4D9"));
            }

            KeyValueItem item = getItem(position);
            tvKey.setText(item.getKey());
            tvValue.setText(item.getValue());

            View separator = view.findViewById(R.id.separator);
            // Only the last row shows the separator: with 13 rows, only position 12. A recycled
            // row has the separator hidden again.
            if (position == getCount() - 1){
                separator.setVisibility(View.VISIBLE);
            }
            else {
                separator.setVisibility(View.GONE);
            }

            return view;
        }
    }
}
