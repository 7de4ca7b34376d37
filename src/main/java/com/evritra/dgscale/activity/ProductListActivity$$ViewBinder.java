/*
 * Binds ProductListActivity's views for ButterKnife. bind looks up the required list view and
 * stores it in listView. It also attaches a debouncing click listener to the create button that
 * calls onClickCreate. unbind clears only listView, so the create button's listener stays
 * attached.
 */
package com.evritra.dgscale.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evritra.dgscale.R;

public class ProductListActivity$$ViewBinder<T extends com.evritra.dgscale.activity.ProductListActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.listview, "field 'listView'");
        target.listView = finder.castView(view, R.id.listview, "field 'listView'");
        view = finder.findRequiredView(source, R.id.btn_create, "method 'onClickCreate'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The debouncing listener drops rapid repeat taps, so one burst of taps opens the
                // editor only once.
                target.onClickCreate();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.listView = null;
    }
}
