/*
 * Binds PendingSessionActivity's list view for ButterKnife. bind looks up the required listview id
 * and assigns it to listView, and unbind clears that reference. The field stays null until bind
 * runs.
 */
package com.evritra.dgscale.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.evritra.dgscale.R;

public class PendingSessionActivity$$ViewBinder<T extends com.evritra.dgscale.activity.PendingSessionActivity> implements ButterKnife.ViewBinder<T> {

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
