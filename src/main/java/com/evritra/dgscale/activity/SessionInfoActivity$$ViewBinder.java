/*
 * Connects SessionInfoActivity's list view to the layout by id and sends clicks on the close
 * button to onclickClose through a debouncing listener.
 */
package com.evritra.dgscale.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evritra.dgscale.R;

public class SessionInfoActivity$$ViewBinder<T extends SessionInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.btn_close, "method 'onclickClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclickClose();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the list field is cleared; the close button's listener remains attached.
    target.listView = null;
  }
}
