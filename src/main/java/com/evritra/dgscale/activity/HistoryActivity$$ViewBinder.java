/*
 * Copies the view with id listview into HistoryActivity's listView field on bind and clears that
 * field on unbind.
 */
package com.evritra.dgscale.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.evritra.dgscale.R;

public class HistoryActivity$$ViewBinder<T extends HistoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the layout lacks this id, and the quoted field name goes into
    // that error.
    view = finder.findRequiredView(source, R.id.listview, "field 'listView'");
    target.listView = finder.<ListView>castView(view, R.id.listview, "field 'listView'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
  }
}
