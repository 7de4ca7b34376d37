/*
 * Connects SettingsActivity's list view to the layout by id, and unbind clears that field.
 */
package com.evritra.dgscale.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.evritra.dgscale.R;

public class SettingsActivity$$ViewBinder<T extends SettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.listview, "field 'listView'");
  }

  @Override
  public void unbind(T target) {
    target.listView = null;
  }
}
