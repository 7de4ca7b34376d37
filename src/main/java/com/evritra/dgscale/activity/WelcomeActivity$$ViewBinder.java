/*
 * Connects a WelcomeActivity to its layout. bind finds the pager, its tab strip and the start
 * button in the source by resource id and casts each into the target's fields. It routes clicks on
 * the button to onClickStart. unbind clears the same three fields.
 */
package com.evritra.dgscale.activity;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.evritra.dgscale.R;

public class WelcomeActivity$$ViewBinder<T extends WelcomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent, so the layout must
    // hold all three views.
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.viewpagertab, "field 'viewPagerTab'");
    target.viewPagerTab = finder.castView(view, R.id.viewpagertab, "field 'viewPagerTab'");
    view = finder.findRequiredView(source, R.id.btn_start, "field 'btnStart' and method 'onClickStart'");
    target.btnStart = finder.castView(view, R.id.btn_start, "field 'btnStart'");
    // The listener goes on the view just found, which is the same object stored in btnStart. The
    // debouncing base filters rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStart();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.viewPager = null;
    target.viewPagerTab = null;
    target.btnStart = null;
  }
}
