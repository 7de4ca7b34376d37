/*
 * Binds EditProductActivity's six input fields and its delete and start buttons, which are kept as
 * fields and also get debounced click handlers. bind throws if a view id is missing from the
 * layout and names the field or method in the message; unbind clears every field but leaves the
 * click listeners on the views.
 */
package com.evritra.dgscale.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evritra.dgscale.R;

public class EditProductActivity$$ViewBinder<T extends com.evritra.dgscale.activity.EditProductActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each castView result goes into the target field of the matching type: EditText for the
    // inputs and TextView for the two buttons.
    view = finder.findRequiredView(source, R.id.input_name, "field 'inputName'");
    target.inputName = finder.castView(view, R.id.input_name, "field 'inputName'");
    view = finder.findRequiredView(source, R.id.input_batch_number, "field 'inputBatchNumber'");
    target.inputBatchNumber = finder.castView(view, R.id.input_batch_number, "field 'inputBatchNumber'");
    view = finder.findRequiredView(source, R.id.input_drench_per_litre, "field 'inputDrenchPerLitre'");
    target.inputDrenchPerLitre = finder.castView(view, R.id.input_drench_per_litre, "field 'inputDrenchPerLitre'");
    view = finder.findRequiredView(source, R.id.input_fixed_dose, "field 'inputFixedDose'");
    target.inputFixedDose = finder.castView(view, R.id.input_fixed_dose, "field 'inputFixedDose'");
    view = finder.findRequiredView(source, R.id.input_calculated_dose, "field 'inputCalculatedDose'");
    target.inputCalculatedDose = finder.castView(view, R.id.input_calculated_dose, "field 'inputCalculatedDose'");
    view = finder.findRequiredView(source, R.id.input_calculated_weight, "field 'inputCalculatedWeight'");
    target.inputCalculatedWeight = finder.castView(view, R.id.input_calculated_weight, "field 'inputCalculatedWeight'");
    // One lookup serves both the btnDelete field and the delete handler; the activity hides this
    // button for a new product, but the handler stays attached.
    view = finder.findRequiredView(source, R.id.btn_delete, "field 'btnDelete' and method 'onClickDelete'");
    target.btnDelete = finder.castView(view, R.id.btn_delete, "field 'btnDelete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClickDelete();
      }
    });
    // The start button's view id is btn_start while its field is btnOk; both names refer to the
    // same view.
    view = finder.findRequiredView(source, R.id.btn_start, "field 'btnOk' and method 'onClickStart'");
    target.btnOk = finder.castView(view, R.id.btn_start, "field 'btnOk'");
    // Debouncing ignores a repeat tap in the same frame; onClickStart ignores one that comes after
    // the save has finished the screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClickStart();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // The two CheckboxListControls are built by the activity itself and are not touched here.
    target.inputName = null;
    target.inputBatchNumber = null;
    target.inputDrenchPerLitre = null;
    target.inputFixedDose = null;
    target.inputCalculatedDose = null;
    target.inputCalculatedWeight = null;
    target.btnDelete = null;
    target.btnOk = null;
  }
}
