/*
 * Connects a WifiDeviceListActivity to its layout. bind finds the header text, the network list
 * and the not-found text in the source by resource id and casts each into the target's matching
 * field. Each lookup is required. unbind sets all three fields back to null. No click handling is
 * attached here.
 */
package com.evritra.dgscale.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evritra.dgscale.R;

public class WifiDeviceListActivity$$ViewBinder<T extends WifiDeviceListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_header, "field 'tvHeader'");
    target.tvHeader = finder.castView(view, R.id.tv_header, "field 'tvHeader'");
    view = finder.findRequiredView(source, R.id.devices, "field 'deviceListView'");
    target.deviceListView = finder.castView(view, R.id.devices, "field 'deviceListView'");
    view = finder.findRequiredView(source, R.id.tv_not_found, "field 'notFoundTextView'");
    target.notFoundTextView = finder.castView(view, R.id.tv_not_found, "field 'notFoundTextView'");
  }

  @Override
  public void unbind(T target) {
    target.tvHeader = null;
    target.deviceListView = null;
    target.notFoundTextView = null;
  }
}
