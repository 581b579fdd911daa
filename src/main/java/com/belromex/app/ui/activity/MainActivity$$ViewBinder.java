/*
 * Binds ten widgets of the main tab screen into MainActivity's package-visible fields, and clears
 * them again. bind looks up each view by resource id through the ButterKnife finder, which throws
 * when that id is absent from the source, and casts it to the field's declared type. unbind nulls
 * the same ten fields so the activity no longer references its views. Every @Bind field in
 * MainActivity has a find/cast pair in bind and a null assignment in unbind, so adding or removing
 * one means editing all three places together.
 */
package com.belromex.app.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belromex.app.R;
import com.belromex.app.ui.view.NoteRadioGroup;

public class MainActivity$$ViewBinder<T extends com.belromex.app.ui.activity.MainActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string is used only in the finder's error message, so a missing id can
        // be traced to the field that needed it.
        view = finder.findRequiredView(source, R.id.rb_home, "field 'mRbHome'");
        target.mRbHome = finder.castView(view, R.id.rb_home, "field 'mRbHome'");
        view = finder.findRequiredView(source, R.id.rb_store, "field 'mRbStore'");
        target.mRbStore = finder.castView(view, R.id.rb_store, "field 'mRbStore'");
        view = finder.findRequiredView(source, R.id.rb_select, "field 'mRbSelect'");
        target.mRbSelect = finder.castView(view, R.id.rb_select, "field 'mRbSelect'");
        view = finder.findRequiredView(source, R.id.rb_cart, "field 'mRbCart'");
        target.mRbCart = finder.castView(view, R.id.rb_cart, "field 'mRbCart'");
        view = finder.findRequiredView(source, R.id.tv_red_point, "field 'mTvRedPoint'");
        target.mTvRedPoint = finder.castView(view, R.id.tv_red_point, "field 'mTvRedPoint'");
        view = finder.findRequiredView(source, R.id.fl_cart, "field 'mFlCart'");
        target.mFlCart = finder.castView(view, R.id.fl_cart, "field 'mFlCart'");
        view = finder.findRequiredView(source, R.id.rb_me, "field 'mRbMe'");
        target.mRbMe = finder.castView(view, R.id.rb_me, "field 'mRbMe'");
        view = finder.findRequiredView(source, R.id.rbg_home_fragment, "field 'mRbgHomeFragment'");
        target.mRbgHomeFragment = finder.castView(view, R.id.rbg_home_fragment, "field 'mRbgHomeFragment'");
        view = finder.findRequiredView(source, R.id.container, "field 'mContainer'");
        target.mContainer = finder.castView(view, R.id.container, "field 'mContainer'");
        // The field is named mRbSpell but its id is rb_new_spell; this pairing must match the
        // @Bind annotation in MainActivity.
        view = finder.findRequiredView(source, R.id.rb_new_spell, "field 'mRbSpell'");
        target.mRbSpell = finder.castView(view, R.id.rb_new_spell, "field 'mRbSpell'");
    }

    /**
     * Clears the same fields bind filled, one assignment per binding.
     */
    @Override
    public void unbind(T target) {
        target.mRbHome = null;
        target.mRbStore = null;
        target.mRbSelect = null;
        target.mRbCart = null;
        target.mTvRedPoint = null;
        target.mFlCart = null;
        target.mRbMe = null;
        target.mRbgHomeFragment = null;
        target.mContainer = null;
        target.mRbSpell = null;
    }
}
