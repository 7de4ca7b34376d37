/*
 * Binds DeviceConnectActivity's three status labels and attaches its settings and close button
 * handlers. bind looks up each view by id and throws if one is missing, then stores it or wires
 * it; unbind only reverses the field assignments.
 */
package com.evritra.dgscale.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evritra.dgscale.R;

public class DeviceConnectActivity$$ViewBinder<T extends com.evritra.dgscale.activity.DeviceConnectActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_drench_status, "field 'tvDrenchStatus'");
    target.tvDrenchStatus = finder.castView(view, R.id.tv_drench_status, "field 'tvDrenchStatus'");
    view = finder.findRequiredView(source, R.id.tv_scale_status, "field 'tvScaleStatus'");
    target.tvScaleStatus = finder.castView(view, R.id.tv_scale_status, "field 'tvScaleStatus'");
    view = finder.findRequiredView(source, R.id.tv_eid_status, "field 'tvEidStatus'");
    target.tvEidStatus = finder.castView(view, R.id.tv_eid_status, "field 'tvEidStatus'");
    // The settings and close buttons are not kept as fields, so only their listeners are set, and
    // unbind leaves those listeners on the views.
    view = finder.findRequiredView(source, R.id.btn_settings, "method 'onClickSettings'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClickSettings();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_close, "method 'onClickClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClickClose();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // After this the activity's update methods return early, since each one checks its label for
    // null.
    target.tvDrenchStatus = null;
    target.tvScaleStatus = null;
    target.tvEidStatus = null;
  }
}
