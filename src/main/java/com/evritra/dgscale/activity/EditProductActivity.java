/*
 * Creates or edits a Product record. editProduct passes the product as a Gson JSON extra and
 * createProduct passes none, and initView uses that to choose the mode, builds the dosing-type and
 * dose-mode checkbox groups, fills the fields and wires the mode switch. A product is dosed either
 * as a fixed amount or as an amount per weight. The chosen mode decides which input block is
 * shown, which fields validateInput checks, and which values onClickStart parses and saves through
 * AppDatabase's product DAO before finishing.
 */
package com.evritra.dgscale.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dradevex.base.util.ArrayUtil;
import com.evritra.dgscale.Constants;
import com.evritra.dgscale.Model.Product;
import com.evritra.dgscale.R;
import com.evritra.dgscale.data.DataHolder;
import com.evritra.dgscale.database.AppDatabase;
import com.evritra.dgscale.helper.DialogHelper;
import com.evritra.dgscale.helper.UnitHelper;
import com.evritra.dgscale.view.CheckboxListControl;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EditProductActivity extends MyActivity {
    Product product;

    public static void editProduct(Activity activity, Product product) {
        Intent intent = new Intent(activity, EditProductActivity.class);
        // The product travels as JSON, so the screen edits a parsed copy, not the caller's object.
        intent.putExtra("product", new Gson().toJson(product));
        activity.startActivity(intent);
    }

    public static void createProduct(Activity activity) {
        Intent intent = new Intent(activity, EditProductActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_edit_product;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        if (getIntent().hasExtra("product")) {
            String json = getIntent().getStringExtra("product");
            product = new Gson().fromJson(json, Product.class);
            // For an existing product the calendar takes its creation date; for a new one it keeps
            // the time the activity was created, which onClickStart stores as the creation date.
            myCalendar.setTime(product.getCreatedDate());

            setTitle("Edit Product");
        } else {
            setTitle("New Product");
        }

        // Checkbox order matches dosingTypes, so index 0 is oral drench, 1 is pour on and 2 is
        // injection.
        dosingTypeControl = new CheckboxListControl(this,
                R.id.checkbox_type_oral,
                R.id.checkbox_type_pour_on,
                R.id.checkbox_type_injection);

        // Index 0 of this group is fixed dose and index 1 is calculated dose; the rest of the
        // class compares the selected index with 0 to pick the mode.
        calculateTypeControl = new CheckboxListControl(this,
                R.id.checkbox_fixed_dose,
                R.id.checkbox_calculated_dose);

        findViewById(R.id.layout_fixed_input).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_calculated_input).setVisibility(View.GONE);

        // populateData runs before setupView attaches the mode listener, so it sets the two input
        // layouts itself instead of relying on the listener.
        populateData();

        setupView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // UNIT_TYPE_METRIC gives metric hints and any other value gives imperial. The check is repeated
        // on each resume so that a settings change shows on return.
        int unitType = DataHolder.getInstance().getUnitType();
        if (unitType == Constants.UNIT_TYPE_METRIC) {
            inputCalculatedDose.setHint(R.string.dose_hint_metric);
            inputCalculatedWeight.setHint(R.string.weight_hint_metric);
        } else {
            inputCalculatedDose.setHint(R.string.dose_hint_imperial);
            inputCalculatedWeight.setHint(R.string.weight_hint_imperial);
        }
    }

    Calendar myCalendar = Calendar.getInstance();

    void updateDateField() {
        Date date = myCalendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    }

    void populateData() {

        updateDateField();

        if (product == null) {
            // A new product starts in calculated-dose mode, which overrides the fixed layout that
            // initView showed.
            calculateTypeControl.selectIndex(1);
            findViewById(R.id.layout_fixed_input).setVisibility(View.GONE);
            findViewById(R.id.layout_calculated_input).setVisibility(View.VISIBLE);
        } else {
            inputName.setText(product.getName());
            inputBatchNumber.setText(product.getBatchNumber());
            inputDrenchPerLitre.setText(product.getDrenchPerLitre());

            // A stored machine type not found in dosingTypes gives a negative index and leaves no
            // dosing type checked.
            int typeIndex = ArrayUtil.indexByValue(dosingTypes, product.getMachineType());
            if (typeIndex >= 0) dosingTypeControl.selectIndex(typeIndex);

            calculateTypeControl.selectIndex(product.isFixedDose() ? 0 : 1);

            if (product.isFixedDose()) {
                findViewById(R.id.layout_fixed_input).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_calculated_input).setVisibility(View.GONE);
                // Only the active mode's amounts are loaded; for example, a fixed-dose product
                // shows its fixed amount while the calculated fields stay blank.
                inputFixedDose.setText("" + product.getFixedDoseAmount());
            } else {
                findViewById(R.id.layout_fixed_input).setVisibility(View.GONE);
                findViewById(R.id.layout_calculated_input).setVisibility(View.VISIBLE);
                inputCalculatedDose.setText("" + product.getCalculatedDoseAmount());
                inputCalculatedWeight.setText("" + product.getCalculatedDoseWeight());
            }
        }
    }

    /**
     * The stored machine type is the display string itself, looked up by value when loading and by
     * index when saving.
     */
    String[] dosingTypes = new String[]{"Oral Drench", "Pour On", "Injection"};
    CheckboxListControl dosingTypeControl;
    CheckboxListControl calculateTypeControl;

    EditText inputName;

    EditText inputBatchNumber;

    EditText inputDrenchPerLitre;

    EditText inputFixedDose;

    EditText inputCalculatedDose;

    EditText inputCalculatedWeight;

    TextView btnDelete;

    TextView btnOk;

    void setupView() {
        calculateTypeControl.setListener(new CheckboxListControl.Listener() {
            @Override
            public void onSelectCheckbox(int checkboxIndex) {
                if (checkboxIndex == 0) {
                    // Fixed dose mode
                    findViewById(R.id.layout_fixed_input).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_calculated_input).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.layout_fixed_input).setVisibility(View.GONE);
                    findViewById(R.id.layout_calculated_input).setVisibility(View.VISIBLE);
                }
            }
        });

        if (product == null) {
            // A new product has nothing to delete, so the delete button is hidden.
            btnDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Only the name and the active mode's numbers are checked; batch number, drench per litre and
     * dosing type may be left empty.
     */
    boolean validateInput() {
        String name = inputName.getText().toString();
        String fixedDose = inputFixedDose.getText().toString();
        String calculateDose = inputCalculatedDose.getText().toString();
        String calculateWeight = inputCalculatedWeight.getText().toString();

        if (TextUtils.isEmpty(name)) {
            showMessage("Product name is required");
            return false;
        }

        boolean isFixedDoseMode = calculateTypeControl.getSelectedIndex() == 0;

        if (isFixedDoseMode) {
            if (!UnitHelper.isNumber(fixedDose)) {
                showMessage("Dose amount is required");
                return false;
            }
        } else {
            if (!UnitHelper.isNumber(calculateDose)) {
                showMessage("Dose value is required");
                return false;
            }
            if (!UnitHelper.isNumber(calculateWeight)) {
                showMessage("Weight value is required");
                return false;
            }
        }

        return true;
    }

    public void onClickDelete() {
        // Without a product this only closes the screen; with one, the row is deleted only after
        // the user confirms.
        if (product == null) {
            finish();
        } else {
            View.OnClickListener onConfirmDelete = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppDatabase.getAppDatabase().productDao().delete(product);
                    EditProductActivity.this.finish();
                }
            };

            DialogHelper.createYesNoDialog(this, null, getString(R.string.dialog_delete_product_message), "Cancel", "Delete", null, onConfirmDelete).show();
        }
    }

    public void onClickStart() {
        // A second tap that lands after the save has finished the screen saves nothing more.
        if (isFinishing()) return;
        if (!validateInput()) {
            return;
        }

        // Editing reuses the parsed product so its id is kept for update; a new product gets the
        // calendar's time as its creation date.
        Product updating;
        if (product != null) {
            updating = product;
        } else {
            updating = new Product();
            updating.setCreatedDate(myCalendar.getTime());
        }

        updating.setName(inputName.getText().toString());
        // If no dosing type is checked, the product keeps its previous machine type, or none for a
        // new one.
        if (dosingTypeControl.getSelectedIndex() >= 0) {
            updating.setMachineType(dosingTypes[dosingTypeControl.getSelectedIndex()]);
        }
        updating.setName(inputName.getText().toString());
        updating.setBatchNumber(inputBatchNumber.getText().toString());
        updating.setDrenchPerLitre(inputDrenchPerLitre.getText().toString());
        boolean isFixedDoseMode = calculateTypeControl.getSelectedIndex() == 0;
        updating.setFixedDose(isFixedDoseMode);

        // These parses rely on validateInput having accepted the same fields; the inactive mode's
        // stored amounts are left as they were.
        if (calculateTypeControl.getSelectedIndex() == 0) {
            updating.setFixedDoseAmount(Double.parseDouble(inputFixedDose.getText().toString()));
        } else {
            updating.setCalculatedDoseAmount(Double.parseDouble(inputCalculatedDose.getText().toString()));
            updating.setCalculatedDoseWeight(Double.parseDouble(inputCalculatedWeight.getText().toString()));
        }

        if (product == null) {
            // The id returned by insert is copied onto the new object.
            long id = AppDatabase.getAppDatabase().productDao().insert(updating);
            updating.id = id;
        } else {
            AppDatabase.getAppDatabase().productDao().update(updating);
        }
        finish();
    }
}
