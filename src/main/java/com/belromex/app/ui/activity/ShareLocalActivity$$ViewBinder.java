/*
 * Connects the views in ShareLocalActivity's layout to its fields and click handling. bind looks
 * up each required view by id in source and casts it into the matching field on target. For each
 * of the seven clickable layouts, it also adds a listener that forwards to target.onClick. unbind
 * nulls the same nine fields, so bind must run before any field is used, and unbind must clear
 * every field that bind sets.
 */
package com.belromex.app.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.belromex.app.R;

/**
 * The type parameter T lets one binder serve ShareLocalActivity and any subclass, because it only
 * touches fields and onClick declared there.
 */
public class ShareLocalActivity$$ViewBinder<T extends ShareLocalActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws instead of returning null when the id is not in source. The
    // description string names the field and method in that failure message.
    view = finder.findRequiredView(source, R.id.cancelTv, "field 'mCancelTv' and method 'onClick'");
    target.mCancelTv = finder.castView(view, R.id.cancelTv, "field 'mCancelTv'");
    // DebouncingOnClickListener ignores a click that arrives right after one it has just handled,
    // so a fast double tap calls onClick once. All seven clickable views share the single onClick,
    // which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The banner and the size label get no listener; the activity only updates them.
    view = finder.findRequiredView(source, R.id.convenientBanner, "field 'mConvenientBanner'");
    target.mConvenientBanner = finder.castView(view, R.id.convenientBanner, "field 'mConvenientBanner'");
    view = finder.findRequiredView(source, R.id.size_tv, "field 'mSizeTv'");
    target.mSizeTv = finder.castView(view, R.id.size_tv, "field 'mSizeTv'");
    view = finder.findRequiredView(source, R.id.shareLayout, "field 'mShareLayout' and method 'onClick'");
    target.mShareLayout = finder.castView(view, R.id.shareLayout, "field 'mShareLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.wxShareFriendLayout, "field 'mWxShareFriendLayout' and method 'onClick'");
    target.mWxShareFriendLayout = finder.castView(view, R.id.wxShareFriendLayout, "field 'mWxShareFriendLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.wxShareTimeLayout, "field 'mWxShareTimeLayout' and method 'onClick'");
    target.mWxShareTimeLayout = finder.castView(view, R.id.wxShareTimeLayout, "field 'mWxShareTimeLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.wxAddFavLayout, "field 'mWxAddFavLayout' and method 'onClick'");
    target.mWxAddFavLayout = finder.castView(view, R.id.wxAddFavLayout, "field 'mWxAddFavLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.qqShareFriendLayout, "field 'mQqShareFriendLayout' and method 'onClick'");
    target.mQqShareFriendLayout = finder.castView(view, R.id.qqShareFriendLayout, "field 'mQqShareFriendLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.qqShareQzoneLayout, "field 'mQqShareQzoneLayout' and method 'onClick'");
    target.mQqShareQzoneLayout = finder.castView(view, R.id.qqShareQzoneLayout, "field 'mQqShareQzoneLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears every field that bind assigned. The listeners set in bind are left on their views.
   */
  @Override public void unbind(T target) {
    target.mCancelTv = null;
    target.mConvenientBanner = null;
    target.mSizeTv = null;
    target.mShareLayout = null;
    target.mWxShareFriendLayout = null;
    target.mWxShareTimeLayout = null;
    target.mWxAddFavLayout = null;
    target.mQqShareFriendLayout = null;
    target.mQqShareQzoneLayout = null;
  }
}
