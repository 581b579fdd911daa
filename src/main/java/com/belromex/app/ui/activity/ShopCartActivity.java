/*
 * Hosts the shopping cart screen: setInitView inflates the cart layout and commits the fragment
 * already in fl_cart_container, or a new ShopCartFragment, into that container.
 */
package com.belromex.app.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.ui.fragment.ShopCartFragment;

public class ShopCartActivity extends BaseActivity {
    @Override
    public View setInitView() {
        View inflate = View.inflate(this, R.layout.activity_shop_cart, null);
        //创建一个fragment
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Reusing a fragment the manager already holds, for example after the activity is
        // recreated, avoids stacking a second instance.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_cart_container);
        if (fragment == null) {
            fragment = new ShopCartFragment();
        }
        fragmentTransaction.replace(R.id.fl_cart_container, fragment);
        fragmentTransaction.commit();
        return inflate;
    }
}
