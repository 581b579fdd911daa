/*
 * Connects UrlsActivity's annotated fields to its layout. Each required view is looked up by id
 * and cast into its field. The test, pre and official radio buttons also route clicks through
 * DebouncingOnClickListener to target.onClick. unbind nulls the same four fields.
 */
package com.belromex.app.ui.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belromex.app.R;

public class UrlsActivity$$ViewBinder<T extends UrlsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent. The description names the field and method, so
    // the failure message points to them.
    view = finder.findRequiredView(source, R.id.test, "field 'mTest' and method 'onClick'");
    target.mTest = finder.castView(view, R.id.test, "field 'mTest'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pre, "field 'mPre' and method 'onClick'");
    target.mPre = finder.castView(view, R.id.pre, "field 'mPre'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.official, "field 'mOfficial' and method 'onClick'");
    target.mOfficial = finder.castView(view, R.id.official, "field 'mOfficial'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // tv_errors is only bound to its field and gets no click listener.
    view = finder.findRequiredView(source, R.id.tv_errors, "field 'mTvErrors'");
    target.mTvErrors = finder.castView(view, R.id.tv_errors, "field 'mTvErrors'");
  }

  /**
   * After this the fields are null, so using them later in the activity would fail.
   */
  @Override public void unbind(T target) {
    target.mTest = null;
    target.mPre = null;
    target.mOfficial = null;
    target.mTvErrors = null;
  }
}
