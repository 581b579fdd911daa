/*
 * Binds a CouponListFragment's view fields. bind looks up the coupon list view and the empty-state
 * layout by id in the source, using findRequiredView, then casts each into the target's field.
 * unbind sets both fields to null so the fragment drops its view references.
 */
package com.belromex.app.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.belromex.app.R;
import com.belromex.app.ui.view.RefreshListView;

public class CouponListFragment$$ViewBinder<T extends CouponListFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.coupon_listview, "field 'mCouponListview'");
        target.mCouponListview = finder.castView(view, R.id.coupon_listview, "field 'mCouponListview'");
        view = finder.findRequiredView(source, R.id.noLayout, "field 'mNoLayout'");
        target.mNoLayout = finder.castView(view, R.id.noLayout, "field 'mNoLayout'");
    }

    @Override public void unbind(T target) {
        target.mCouponListview = null;
        target.mNoLayout = null;
    }
}
