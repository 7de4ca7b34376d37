/*
 * Screen for starting a new dosing session, or for resuming or deleting a saved one, chosen by
 * whether the launching intent carries a session as JSON. initView decodes that session, builds
 * the two checkbox groups, fills the form through populateData and then wires listeners in
 * setupView. The session field stays null for a new session, and every later branch keys off it. A
 * product picked in ProductListActivity comes back through onActivityResult and overwrites the
 * product and dose inputs. onClickStart validates the form, inserts or updates the session in
 * AppDatabase, makes it DataHolder's current session and moves to MainActivity.
 */
package com.evritra.dgscale.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dradevex.base.util.ArrayUtil;
import com.evritra.dgscale.Constants;
import com.evritra.dgscale.Model.Product;
import com.evritra.dgscale.Model.Session;
import com.evritra.dgscale.R;
import com.evritra.dgscale.data.DataHolder;
import com.evritra.dgscale.database.AppDatabase;
import com.evritra.dgscale.helper.DialogHelper;
import com.evritra.dgscale.helper.UnitHelper;
import com.evritra.dgscale.view.CheckboxListControl;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SessionActivity extends MyActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Null for a new session; otherwise the session decoded from the intent, which is changed in
     * place and saved back.
     */
    Session session;
    /**
     * Holds the session date: it is seeded from a resumed session's created date and changed by
     * the date picker, but it is written into a session only when a new one is created.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * The code maps dosingTypeControl indices through this array, so an index converts between a
     * checkbox and the machine type string stored on sessions and products.
     */
    String[] dosingTypes = new String[]{"Oral Drench", "Pour On", "Injection"};

    /**
     * Passes the session as JSON under the key "session", which initView checks and decodes; both
     * places must use the same key.
     */
    public static void resumeSession(Activity activity, Session session) {
        Intent intent = new Intent(activity, SessionActivity.class);
        String json = new Gson().toJson(session);
        intent.putExtra("session", json);
        activity.startActivity(intent);
    }

    /**
     * Sends no extra, so initView takes the new-session path.
     */
    public static void startNewSession(Activity activity) {
        Intent intent = new Intent(activity, SessionActivity.class);
        activity.startActivity(intent);
    }

    TextView tvDate;
    EditText inputName;
    CheckboxListControl dosingTypeControl;
    CheckboxListControl calculateTypeControl;
    EditText inputBatchNumber;
    EditText inputProductName;
    EditText inputDrenchPerLitre;
    EditText inputFixedDose;
    EditText inputCalculatedDose;
    EditText inputCalculatedWeight;
    TextView tvDoseCount;
    TextView tvUsedTotal;
    TextView btnCancel;
    TextView btnOk;


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_session;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        if (getIntent().hasExtra("session")) {
            String json = getIntent().getStringExtra("session");
            this.session = new Gson().fromJson(json, Session.class);
            myCalendar.setTime(this.session.getCreatedDate());
            setTitle("Resume Session");
        } else {
            setTitle("New Session");
        }

        dosingTypeControl = new CheckboxListControl(this, R.id.checkbox_type_oral, R.id.checkbox_type_pour_on, R.id.checkbox_type_injection);
        // The code treats index 0 of this group as fixed dose and index 1 as calculated dose.
        calculateTypeControl = new CheckboxListControl(this, R.id.checkbox_fixed_dose, R.id.checkbox_calculated_dose);

        findViewById(R.id.layout_fixed_input).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_calculated_input).setVisibility(View.GONE);

        // populateData runs before setupView, so its selectIndex calls happen while no listener is
        // set on calculateTypeControl; this is why it sets the layout visibility itself.
        populateData();
        setupView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the calculated-dose hints follow the unit
        // type that DataHolder holds at that moment.
        if (DataHolder.getInstance().getUnitType() == Constants.UNIT_TYPE_METRIC) {
            inputCalculatedDose.setHint(R.string.dose_hint_metric);
            inputCalculatedWeight.setHint(R.string.weight_hint_metric);
        } else {
            inputCalculatedDose.setHint(R.string.dose_hint_imperial);
            inputCalculatedWeight.setHint(R.string.weight_hint_imperial);
        }
    }

    void updateDateField() {
        Date calDate = myCalendar.getTime();
        // Year, zero-padded month and zero-padded day separated by slashes, formatted in the
        // default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        tvDate = (TextView) findViewById(R.id.input_date);
        tvDate.setText(sdf.format(calDate));
    }

    void populateData() {
        updateDateField();

        // A new session has no doses yet, so the counters are hidden and the calculated mode is
        // preselected.
        if (session == null) {
            findViewById(R.id.layout_dose_count).setVisibility(View.GONE);
            findViewById(R.id.layout_used_total).setVisibility(View.GONE);
            calculateTypeControl.selectIndex(1);
            findViewById(R.id.layout_fixed_input).setVisibility(View.GONE);
            findViewById(R.id.layout_calculated_input).setVisibility(View.VISIBLE);
        } else {
            // populate data from session
            inputName.setText(session.getName());
            inputProductName.setText(session.getProductName());
            inputBatchNumber.setText(session.getBatchNumber());
            inputDrenchPerLitre.setText(session.getDrenchPerLitre());

            // Turns the stored machine type string back into its checkbox index through
            // dosingTypes.
            int dosingTypeIndex = ArrayUtil.indexByValue(dosingTypes, session.getMachineType());
            dosingTypeControl.selectIndex(dosingTypeIndex);
            calculateTypeControl.selectIndex(session.isFixedDose() ? 0 : 1);
            if (session.isFixedDose()) {
                findViewById(R.id.layout_fixed_input).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_calculated_input).setVisibility(View.GONE);
                inputFixedDose.setText(session.getFixedDoseAmount() + "");
            } else {
                findViewById(R.id.layout_fixed_input).setVisibility(View.GONE);
                findViewById(R.id.layout_calculated_input).setVisibility(View.VISIBLE);
                inputCalculatedDose.setText(session.getCalculatedDoseAmount() + "");
                inputCalculatedWeight.setText(session.getCalculatedDoseWeightt() + "");
            }

            // Reads the session's doses from the database on the calling thread, then shows how
            // many there are and the total as the session formats it.
            List dose_list = AppDatabase.getAppDatabase().doseDao().findAllDoseBySessionId(session.id);
            if (dose_list != null) {
                tvDoseCount.setText(dose_list.size() + "");
                tvUsedTotal.setText(session.getSumDoseText(dose_list));
            }
        }
    }

    void setupView() {

        // The picker opens on the date in myCalendar, and the chosen date comes back through
        // onDateSet because this activity is passed as the listener.
        findViewById(R.id.input_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mYear = myCalendar.get(Calendar.YEAR);
                int mMonth = myCalendar.get(Calendar.MONTH);
                int mDay = myCalendar.get(Calendar.DAY_OF_MONTH);

                new DatePickerDialog(SessionActivity.this, SessionActivity.this, mYear, mMonth, mDay).show();
            }
        });

        // Switches which dose inputs are shown when the user changes dose mode: index 0 shows the
        // fixed-dose input, and any other index shows the calculated dose and weight inputs.
        calculateTypeControl.setListener(new CheckboxListControl.Listener() {
            @Override
            public void onSelectCheckbox(int index) {
                if (index == 0) {
                    findViewById(R.id.layout_fixed_input).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_calculated_input).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.layout_fixed_input).setVisibility(View.GONE);
                    findViewById(R.id.layout_calculated_input).setVisibility(View.VISIBLE);
                }
            }
        });

        // For a resumed session the cancel button deletes it and the start button resumes it;
        // onClickCancel and onClickStart branch on the same null check.
        if (session != null) {
            btnCancel.setText("DELETE");
            btnOk.setText("RESUME");
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged.
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, monthOfYear);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        updateDateField();
    }

    /**
     * Checks run in order and stop at the first failure, which shows one message. Only the inputs
     * of the selected dose mode are checked, so a blank weight, for example, passes when fixed
     * dose is chosen.
     */
    boolean validateInput() {
        String strName = inputName.getText().toString();
        String strFixed = inputFixedDose.getText().toString();
        String strCalculated = inputCalculatedDose.getText().toString();
        String strWeight = inputCalculatedWeight.getText().toString();

        if (TextUtils.isEmpty(strName)) {
            showMessage("Session name is required");
            return false;
        }

        boolean isFixedType = calculateTypeControl.getSelectedIndex() == 0;
        if (isFixedType && !UnitHelper.isNumber(strFixed)) {
            showMessage("Dose amount is required");
            return false;
        }

        if (!isFixedType && !UnitHelper.isNumber(strCalculated)) {
            showMessage("Dose value is required");
            return false;
        }

        if (!isFixedType && !UnitHelper.isNumber(strWeight)) {
            showMessage("Weight value is required");
            return false;
        }
        return true;
    }

    public void onClickSelectProduct() {
        Intent intent = new Intent(this, ProductListActivity.class);
        // Uses request code 0, but onActivityResult looks only at the result code, not the request
        // code.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, such as backing out of the list, leaves the form unchanged.
        if (resultCode == RESULT_OK) {
            String json = data.getStringExtra("product");
            Product product = new Gson().fromJson(json, Product.class);
            inputProductName.setText(product.getName());
            inputBatchNumber.setText(product.getBatchNumber());
            inputDrenchPerLitre.setText(product.getDrenchPerLitre());

            int dosingTypeIndex = ArrayUtil.indexByValue(dosingTypes, product.getMachineType());
            // Only a non-negative index is applied, so a product whose machine type is not in
            // dosingTypes keeps the current dosing selection.
            if (dosingTypeIndex >= 0) {
                dosingTypeControl.selectIndex(dosingTypeIndex);
            }
            // The product's dose mode replaces the mode the user had selected, together with the
            // matching amount inputs.
            calculateTypeControl.selectIndex(product.isFixedDose() ? 0 : 1);
            if (product.isFixedDose()) {
                findViewById(R.id.layout_fixed_input).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_calculated_input).setVisibility(View.GONE);
                inputFixedDose.setText(product.getFixedDoseAmount() + "");
            } else {
                findViewById(R.id.layout_fixed_input).setVisibility(View.GONE);
                findViewById(R.id.layout_calculated_input).setVisibility(View.VISIBLE);
                inputCalculatedDose.setText(product.getCalculatedDoseAmount() + "");
                inputCalculatedWeight.setText(product.getCalculatedDoseWeight() + "");
            }
        }
    }

    public void onClickCancel() {
        if (session == null) {
            finish();
        } else {
            // delete existing session
            View.OnClickListener listenerDelete = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the session row and then every dose stored under its id, so no doses
                    // remain for a deleted session.
                    AppDatabase.getAppDatabase().sessionDao().delete(session);
                    AppDatabase.getAppDatabase().doseDao().deleteAllDoseBySessionId(session.id);
                    finish();
                }
            };
            // The Cancel button gets a null listener; only the Delete button runs the deletion.
            DialogHelper.createYesNoDialog(this, null, getString(R.string.dialog_delete_message),
                    "Cancel", "Delete", null, listenerDelete)
                    .show();

        }
    }

    public void onClickStart() {
        // A second tap that lands after the save has finished the screen saves nothing more.
        if (isFinishing() || !validateInput()) return;

        // Reuses the resumed session object so the update keeps its id; a new session takes its
        // created date from myCalendar only here.
        Session target = this.session;
        if (target == null) {
            target = new Session();
            target.setCreatedDate(myCalendar.getTime());
        }
        target.setName(inputName.getText().toString());
        // With no dosing type selected, the session's machine type is left untouched.
        if (dosingTypeControl.getSelectedIndex() >= 0) {
            target.setMachineType(dosingTypes[dosingTypeControl.getSelectedIndex()]);
        }
        target.setProductName(inputProductName.getText().toString());
        target.setBatchNumber(inputBatchNumber.getText().toString());
        target.setDrenchPerLitre(inputDrenchPerLitre.getText().toString());

        target.setFixedDose(calculateTypeControl.getSelectedIndex() == 0);
        // Only the amount for the selected mode is written; validateInput has already checked
        // these same inputs with UnitHelper.isNumber before they are parsed here.
        if (calculateTypeControl.getSelectedIndex() == 0) {
            target.setFixedDoseAmount(Double.parseDouble(inputFixedDose.getText().toString()));
        } else {
            target.setCalculatedDoseAmount(Double.parseDouble(inputCalculatedDose.getText().toString()));
            target.setCalculatedDoseWeightt(Double.parseDouble(inputCalculatedWeight.getText().toString()));
        }

        // The unit type is recorded only when a session is created, so a resumed session keeps the
        // unit it started with. insert returns the new row id, which is stored on target so that
        // its doses can be found by it.
        if (this.session == null) {
            target.setUnitType(DataHolder.getInstance().getUnitType());
            target.id = AppDatabase.getAppDatabase().sessionDao().insert(target);
        } else {
            AppDatabase.getAppDatabase().sessionDao().update(target);
        }

        // Makes the saved session the one DataHolder hands out as current, before this screen
        // closes.
        DataHolder.getInstance().setCurrentSession(target);

        //go to main activity
        finish();
        // finish only marks this screen to close, so MainActivity can still be started after it.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);

    }
}
