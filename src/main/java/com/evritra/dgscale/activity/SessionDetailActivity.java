/*
 * Shows one stored session: a list of its doses plus totals for dose count, total used, maximum
 * possible usage and amount saved. The caller passes the session through open as JSON, and
 * initView parses it and loads the doses by session id. The loaded doseList is kept in a field, so
 * the list, the summary figures and a later CSV export all use the same snapshot. The delete
 * button removes the session and its doses after a confirmation dialog. The export button writes a
 * CSV file and hands it to a mail app chooser.
 */
package com.evritra.dgscale.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.evritra.dgscale.Model.Dose;
import com.evritra.dgscale.Model.Session;
import com.evritra.dgscale.R;
import com.evritra.dgscale.database.AppDatabase;
import com.evritra.dgscale.helper.DateTimeHelper;
import com.evritra.dgscale.helper.DialogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class SessionDetailActivity extends MyActivity {
    ListView listView;
    TextView tvDoseCount;
    TextView tvUsedTotal;
    TextView tvDoseMaximum;
    TextView tvDoseSaved;

    Session session;
    List<Dose> doseList;

    /**
     * The session travels as a Gson JSON string in the "session" extra, so this screen works on a
     * parsed copy and reads doses again from the database.
     */
    public static void open(Activity activity, Session session) {
        Intent intent = new Intent(activity, SessionDetailActivity.class);

        Gson gson = new Gson();
        String json = gson.toJson(session);
        intent.putExtra("session", json);

        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_session_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        String sessionSting = getIntent().getStringExtra("session");
        Gson gson = new Gson();
        session = gson.fromJson(sessionSting, Session.class);

        // Only the copied session's id links it to its doses; onclickExport reuses this list
        // rather than querying again.
        doseList = AppDatabase.getAppDatabase().doseDao().findAllDoseBySessionId(session.id);

        DoseAdapter adapter = new DoseAdapter(this);
        adapter.addAll(doseList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        setTitle("Session: " + session.getName());
        tvDoseCount.setText(String.format(Locale.ENGLISH, "%d", doseList.size()));
        tvUsedTotal.setText(session.getSumDoseText(doseList));

        // The dose of the heaviest animal, applied to every animal, is the maximum usage
        int maxIndex = -1;
        // Because maxWeight starts at 0, only a weight above zero can be picked, and the strict
        // comparison keeps the first of several equal weights.
        double maxWeight = 0;
        for (int i = 0; i < doseList.size(); i++){
            Dose dose = doseList.get(i);
            if (dose.weight > maxWeight){
                maxWeight = dose.weight;
                maxIndex = i;
            }
        }

        double maxDose = 0;
        // With an empty list, or when no weight is above zero, maxIndex stays -1 and the maximum
        // usage is 0.
        if (maxIndex >= 0){
            maxDose = doseList.get(maxIndex).dose;
        }

        // Example: weights 20, 30 and 25 with doses 2, 3 and 2.5 pick index 1, so the maximum is 3
        // × 3 = 9.
        double dosesValue = maxDose * doseList.size();
        tvDoseMaximum.setText(session.formatDose(dosesValue));
        // The saved amount is the maximum usage minus Dose.getSumDose of the list; in the example,
        // a sum of 7.5 would show 1.5 saved.
        tvDoseSaved.setText(session.formatDose(dosesValue - Dose.getSumDose(doseList)));
    }

    public void onclickDelete() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session row is removed first and then its doses by the same id, before the
                // screen closes.
                AppDatabase.getAppDatabase().sessionDao().delete(session);
                AppDatabase.getAppDatabase().doseDao().deleteAllDoseBySessionId(session.id);
                finish();
            }
        };

        // Nothing is deleted unless the dialog invokes listener.
        DialogHelper.createYesNoDialog(this, null, getString(R.string.dialog_delete_message), "Cancel", "Delete", null, listener).show();
    }

    public void onclickExport() {
        SimpleDateFormat df  = new SimpleDateFormat("HH:mm");

        StringBuffer buffer = new StringBuffer();
        // The header is followed by one line per dose, each starting with "\n" and holding five
        // comma-separated fields in the header's order.
        buffer.append("Tag Number, Weight, Dose, Date, Time");
        for (Dose dose: doseList){
            buffer.append(String.format("\n%s,%s,%s,%s,%s", dose.tagNumber, session.formatWeight(dose.weight), session.formatDose(dose.dose), DateTimeHelper.formatDate(dose.date), df.format(dose.date)));
        }

        // The file name is fixed inside the app's private files directory, so each export replaces
        // the previous one.
        File csvFile = new File(getFilesDir(), "Session.csv");

        if (csvFile.exists()) {
            csvFile.delete();
        }

        try {
            csvFile.createNewFile();
            FileOutputStream os = new FileOutputStream(csvFile);
            try {
                os.write(buffer.toString().getBytes());
                os.flush();
            } finally {
                os.close();
            }

            // The "message/rfc822" type asks for apps that handle mail.
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("message/rfc822");
            email.putExtra(Intent.EXTRA_SUBJECT, "Dose data export");
            // From API 24, which refuses a file URI leaving the app, the file goes out as a
            // FileProvider content URI with read permission granted to the receiver. The authority
            // is the package name plus ".provider". Older versions pass a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                email.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", csvFile));
                email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(csvFile));
            }

            try {
                // If no app accepts the intent, the user gets a toast and the CSV stays on disk.
                startActivity(Intent.createChooser(email, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }

        } catch (IOException e) {
            e.printStackTrace();
            showMessage("Failed to create file with error: " + e.getMessage());
        }

    }

    class DoseAdapter extends ArrayAdapter<Dose> {
        /**
         * The item layout's date and time columns use these fixed patterns, unlike the export's
         * date, which goes through DateTimeHelper.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

        DoseAdapter(Context context) { super(context, 0); }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new row view gets a ViewHolder stored as its tag, and a recycled view reuses the
            // holder, so findViewById runs once per inflated row.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.view_dose_item, parent, false);
                ViewHolder holder = new ViewHolder(view);
                view.setTag(holder);
            }
            Dose item = getItem(position);
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.updateView(position, item);
            return view;
        }

        class ViewHolder {
            View viewContainer;
            TextView tvTagNumber;
            TextView tvWeight;
            TextView tvDose;
            TextView tvDate;
            TextView tvTime;

            ViewHolder(View view){
                viewContainer = view.findViewById(R.id.container);
                tvTagNumber = (TextView) view.findViewById(R.id.tv_tag_number);
                tvWeight = (TextView) view.findViewById(R.id.tv_weight);
                tvDose = (TextView) view.findViewById(R.id.tv_dose);
                tvDate = (TextView) view.findViewById(R.id.tv_date);
                tvTime = (TextView) view.findViewById(R.id.tv_time);
            }

            void updateView(int position, Dose item){
                // Rows alternate colours: even positions are white and odd positions use the fixed
                // colour.
                if (position % 2 == 0){
                    viewContainer.setBackgroundColor(getResources().getColor(R.color.white));
                }
                else {
                    viewContainer.setBackgroundColor(Color.parseColor("#FFCCD4D9"));
                }

                tvTagNumber.setText(item.tagNumber);
                tvWeight.setText(session.formatWeight(item.weight));
                tvDose.setText(session.formatDose(item.dose));
                tvDate.setText(dateFormat.format(item.date));
                tvTime.setText(timeFormat.format(item.date));
            }
        }
    }
}
