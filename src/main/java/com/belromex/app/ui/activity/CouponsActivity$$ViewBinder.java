/*
 * Connects a CouponsActivity to the views of its inflated layout. bind looks up six views by id in
 * the source, casts each one to its field's type and stores it in the target, and sends clicks on
 * the left icon, the left text and the right text to target.onClick. unbind clears the same six
 * fields, so bind has to run before the activity uses them and unbind only after their last use.
 */
package com.belromex.app.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belromex.app.R;
import com.belromex.app.ui.view.SlidingTabLayout;

public class CouponsActivity$$ViewBinder<T extends CouponsActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws instead of returning null when the id is absent from the source,
        // and the quoted text names the field in that error message.
        view = finder.findRequiredView(source, R.id.tab, "field 'mTab'");
        target.mTab = finder.castView(view, R.id.tab, "field 'mTab'");
        view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
        target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
        view = finder.findRequiredView(source, R.id.title_iv_left, "field 'mTitleIvLeft' and method 'onClick'");
        target.mTitleIvLeft = finder.castView(view, R.id.title_iv_left, "field 'mTitleIvLeft'");
        // DebouncingOnClickListener ignores clicks that come in quick succession, so each of the
        // three listeners passes at most one onClick per burst of taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.title_tv_left, "field 'mTitleTvLeft' and method 'onClick'");
        target.mTitleTvLeft = finder.castView(view, R.id.title_tv_left, "field 'mTitleTvLeft'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.title_tv_center, "field 'mTitleTvCenter'");
        target.mTitleTvCenter = finder.castView(view, R.id.title_tv_center, "field 'mTitleTvCenter'");
        view = finder.findRequiredView(source, R.id.title_tv_right, "field 'mTitleTvRight' and method 'onClick'");
        target.mTitleTvRight = finder.castView(view, R.id.title_tv_right, "field 'mTitleTvRight'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the field references are cleared; the click listeners set in bind stay attached to
        // the views.
        target.mTab = null;
        target.mPager = null;
        target.mTitleIvLeft = null;
        target.mTitleTvLeft = null;
        target.mTitleTvCenter = null;
        target.mTitleTvRight = null;
    }
}
