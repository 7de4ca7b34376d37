/*
 * Wires MainActivity's views for ButterKnife. bind looks up three required views by id and stores
 * them in the activity's fields. It also gives four more views debouncing click listeners, which
 * drop rapid repeat taps and forward to the activity's click handlers. unbind clears only the
 * three field references and leaves the click listeners attached. Until bind runs, tvDoseError,
 * tvWeightWaiting and inputTag are null.
 */
package com.evritra.dgscale.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evritra.dgscale.R;

public class MainActivity$$ViewBinder<T extends com.evritra.dgscale.activity.MainActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is missing from the layout, and the quoted text names
        // the member in that error. castView then casts the view to the field's declared type.
        view = finder.findRequiredView(source, R.id.tv_dose_error, "field 'tvDoseError'");
        target.tvDoseError = finder.castView(view, R.id.tv_dose_error, "field 'tvDoseError'");
        view = finder.findRequiredView(source, R.id.tv_weight_waiting, "field 'tvWeightWaiting'");
        target.tvWeightWaiting = finder.castView(view, R.id.tv_weight_waiting, "field 'tvWeightWaiting'");
        view = finder.findRequiredView(source, R.id.input_tag, "field 'inputTag'");
        target.inputTag = finder.castView(view, R.id.input_tag, "field 'inputTag'");
        view = finder.findRequiredView(source, R.id.layout_refresh, "method 'onClickRefresh'");
        // Each listener captures the final target, so a click always reaches the activity instance
        // that was bound.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickRefresh();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_connect, "method 'onClickConnect'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickConnect();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_finish, "method 'onClickFinish'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFinish();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_pause, "method 'onClickPause'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickPause();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // The refresh, connect, finish and pause listeners are not removed here.
        target.tvDoseError = null;
        target.tvWeightWaiting = null;
        target.inputTag = null;
    }
}
