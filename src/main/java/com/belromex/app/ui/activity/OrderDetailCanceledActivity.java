/*
 * Reuses the pending-order detail screen's layout, loading and back handling for a cancelled
 * order, with a single buy-again button in place of the others. The button sends the order id to
 * the server; on success it refreshes the cart count, opens the cart and closes this screen.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.view.View;

import com.belromex.app.R;
import com.belromex.app.base.SysApplication;
import com.belromex.app.model.SalesOrderManager;
import com.belromex.app.model.ShopCartManager;
import com.belromex.app.net.RequestNetListener;

import cynonor.CsCart;

/**
 * 订单详情页：已取消的订单 (状态 3)。
 * 与待支付订单同样显示, 底部只有"再次购买": 把订单的商品重新加入购物车并打开购物车。
 */
public class OrderDetailCanceledActivity extends OrderDetailPandingActivity {

    /**
     * The parent calls this while building the view and again after the detail arrives, so both
     * calls leave only the again button visible.
     */
    @Override
    protected void initButtons() {
        cancelBtn.setVisibility(View.GONE);
        payBtn.setVisibility(View.GONE);
        againBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.order_detail_again_btn) {
            placeOrderAgain();
        } else {
            // Back controls still reach the parent handler; its cancel and pay cases cannot fire
            // because those buttons are hidden.
            super.onClick(v);
        }
    }

    /**
     * 再次购买
     */
    private void placeOrderAgain() {
        showLoading(5000);
        SalesOrderManager.placeOrderAgain(mBean.order_id, new RequestNetListener<CsCart.PlaceOrderAgainResponse>() {
            @Override
            public void onSuccess(CsCart.PlaceOrderAgainResponse response) {
                closeLoading();
                // Asks the cart manager for the current cart count before the cart screen opens.
                ShopCartManager.getInstance(OrderDetailCanceledActivity.this,
                        (SysApplication) getApplication()).getSaleCartCount();
                startActivity(new Intent(OrderDetailCanceledActivity.this, NewShopCartActivity.class));
                finish();
            }

            @Override
            public void onFailure() {
                // On failure the screen stays open, so the user can tap again.
                closeLoading();
                mViewUtils.toast("加入购物车失败，请稍后重试");
            }
        });
    }
}
