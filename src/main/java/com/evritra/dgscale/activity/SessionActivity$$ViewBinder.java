/*
 * Connects SessionActivity to its layout: bind looks up each view by id in the given source, casts
 * it to the type of the matching field on the target and assigns it. It also attaches click
 * handlers that call the target's cancel, start and select-product methods. unbind clears the same
 * fields so the activity no longer holds its views. bind must run before the activity touches any
 * of these fields.
 */
package com.evritra.dgscale.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evritra.dgscale.R;

/**
 * The generic bound lets one binder serve SessionActivity and any subclass of it.
 */
public class SessionActivity$$ViewBinder<T extends SessionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when an id is absent from the layout, and
    // the quoted description names the field in that error.
    view = finder.findRequiredView(source, R.id.input_date, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.input_date, "field 'tvDate'");
    view = finder.findRequiredView(source, R.id.input_name, "field 'inputName'");
    target.inputName = finder.castView(view, R.id.input_name, "field 'inputName'");
    view = finder.findRequiredView(source, R.id.input_batch_number, "field 'inputBatchNumber'");
    target.inputBatchNumber = finder.castView(view, R.id.input_batch_number, "field 'inputBatchNumber'");
    view = finder.findRequiredView(source, R.id.input_product_name, "field 'inputProductName'");
    target.inputProductName = finder.castView(view, R.id.input_product_name, "field 'inputProductName'");
    view = finder.findRequiredView(source, R.id.input_drench_per_litre, "field 'inputDrenchPerLitre'");
    target.inputDrenchPerLitre = finder.castView(view, R.id.input_drench_per_litre, "field 'inputDrenchPerLitre'");
    view = finder.findRequiredView(source, R.id.input_fixed_dose, "field 'inputFixedDose'");
    target.inputFixedDose = finder.castView(view, R.id.input_fixed_dose, "field 'inputFixedDose'");
    view = finder.findRequiredView(source, R.id.input_calculated_dose, "field 'inputCalculatedDose'");
    target.inputCalculatedDose = finder.castView(view, R.id.input_calculated_dose, "field 'inputCalculatedDose'");
    view = finder.findRequiredView(source, R.id.input_calculated_weight, "field 'inputCalculatedWeight'");
    target.inputCalculatedWeight = finder.castView(view, R.id.input_calculated_weight, "field 'inputCalculatedWeight'");
    view = finder.findRequiredView(source, R.id.tv_dose_count, "field 'tvDoseCount'");
    target.tvDoseCount = finder.castView(view, R.id.tv_dose_count, "field 'tvDoseCount'");
    view = finder.findRequiredView(source, R.id.tv_used_total, "field 'tvUsedTotal'");
    target.tvUsedTotal = finder.castView(view, R.id.tv_used_total, "field 'tvUsedTotal'");
    // This button both fills a field and gets a click handler, so its description names both.
    view = finder.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onClickCancel'");
    target.btnCancel = finder.castView(view, R.id.btn_cancel, "field 'btnCancel'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancel();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_start, "field 'btnOk' and method 'onClickStart'");
    target.btnOk = finder.castView(view, R.id.btn_start, "field 'btnOk'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStart();
      }
    });
    // The select-product button gets only a handler and no field, so unbind has nothing of it to
    // clear.
    view = finder.findRequiredView(source, R.id.btn_select_product, "method 'onClickSelectProduct'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSelectProduct();
      }
    });
  }

  /**
   * Sets each of the twelve fields assigned in bind back to null; the click listeners stay
   * attached to the views.
   */
  @Override public void unbind(T target) {
    target.tvDate = null;
    target.inputName = null;
    target.inputBatchNumber = null;
    target.inputProductName = null;
    target.inputDrenchPerLitre = null;
    target.inputFixedDose = null;
    target.inputCalculatedDose = null;
    target.inputCalculatedWeight = null;
    target.tvDoseCount = null;
    target.tvUsedTotal = null;
    target.btnCancel = null;
    target.btnOk = null;
  }
}
