/*
 * Hosts the shopping cart as a ShopCartFragment in fl_in_new_frame_lay_out. setInitView inflates
 * the layout, and initView calls setDefaultFragment, which keeps a reference to the fragment in
 * mShopCartFragment.
 */
package com.belromex.app.ui.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.ui.fragment.ShopCartFragment;

/**
 * 新的购物车
 */
public class NewShopCartActivity extends BaseActivity {

    private FrameLayout mFl_in_new_frame_lay_out;

    private View mRootView;
    /**
     * Either the fragment found in the container or the one just added; set only by
     * setDefaultFragment.
     */
    private ShopCartFragment mShopCartFragment;

    @Override
    public View setInitView() {
        mRootView = View.inflate(this, R.layout.activity_new_shop_cart, null);
        mFl_in_new_frame_lay_out = (FrameLayout) mRootView.findViewById(R.id.fl_in_new_frame_lay_out);
        return mRootView;
    }

    @Override
    public void initView() {
        setDefaultFragment();
    }

    /**
     * 设置默认Fragment
     */
    private void setDefaultFragment() {
        // Adds a new untagged ShopCartFragment to fl_in_new_frame_lay_out unless one is already there. commit()
        // throws IllegalStateException if it runs after the activity state has been saved.
        FragmentManager fm = getSupportFragmentManager();
        // After the activity is recreated, the FragmentManager restores the earlier fragment into
        // this container, so it is reused instead of stacking a second cart.
        if (fm.findFragmentById(R.id.fl_in_new_frame_lay_out) instanceof ShopCartFragment) {
            mShopCartFragment = (ShopCartFragment) fm.findFragmentById(R.id.fl_in_new_frame_lay_out);
            return;
        }
        FragmentTransaction transaction = fm.beginTransaction();
        mShopCartFragment = new ShopCartFragment();
        transaction.add(R.id.fl_in_new_frame_lay_out, mShopCartFragment);
        transaction.commit();
    }
}
