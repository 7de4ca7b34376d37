/*
 * Connects SessionDetailActivity's list view and four text fields to their layout views by id, and
 * routes the delete and export buttons to onclickDelete and onclickExport. bind looks up each view
 * with findRequiredView and then casts it to the field's type. unbind reverses only the field
 * assignments.
 */
package com.evritra.dgscale.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evritra.dgscale.R;

public class SessionDetailActivity$$ViewBinder<T extends SessionDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout; the quoted text names the
    // member in that error.
    view = finder.findRequiredView(source, R.id.listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.tv_dose_count, "field 'tvDoseCount'");
    target.tvDoseCount = finder.castView(view, R.id.tv_dose_count, "field 'tvDoseCount'");
    view = finder.findRequiredView(source, R.id.tv_used_total, "field 'tvUsedTotal'");
    target.tvUsedTotal = finder.castView(view, R.id.tv_used_total, "field 'tvUsedTotal'");
    view = finder.findRequiredView(source, R.id.tv_dose_maximum, "field 'tvDoseMaximum'");
    target.tvDoseMaximum = finder.castView(view, R.id.tv_dose_maximum, "field 'tvDoseMaximum'");
    view = finder.findRequiredView(source, R.id.tv_dose_saved, "field 'tvDoseSaved'");
    target.tvDoseSaved = finder.castView(view, R.id.tv_dose_saved, "field 'tvDoseSaved'");
    view = finder.findRequiredView(source, R.id.btn_delete, "method 'onclickDelete'");
    // The debouncing listener ignores a click that arrives right after one it has just handled, so
    // a double tap does not start two deletions or two exports.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclickDelete();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_export, "method 'onclickExport'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclickExport();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the view fields are cleared; the click listeners set in bind stay on the buttons.
    target.listView = null;
    target.tvDoseCount = null;
    target.tvUsedTotal = null;
    target.tvDoseMaximum = null;
    target.tvDoseSaved = null;
  }
}
