/*
 * Confirms a cart order: it lists the selected items and collects the delivery address, shipping,
 * out-of-stock and payment choices, then submits the order. setInitView first shows the total and
 * count passed by the caller. initView then reloads the cart and the address list, and their
 * results replace those values. Choosing an address or switching shipping calls getShippingList,
 * which for direct shipping loads one fee per warehouse and adds it to the shown total.
 * submitOrder sends the address and scheme codes, then starts ConfirmPaymentActivity; a 4115
 * result from there opens the unpaid orders list and closes this page.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.base.SysApplication;
import com.belromex.app.model.ShopCartManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.activity.address_manager.AddressManagerActivity;
import com.belromex.app.ui.adapter.OrderCommodityAdapter;
import com.belromex.app.ui.utils.LogUtils;
import com.belromex.app.ui.view.CartListView;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsAddress;
import cynonor.CsCart;
import cynonor.CsOrder;
import cynonor.CsShipping;

/**
 * 确认订单: 购物车中选中的商品、收货地址、发货方式(直邮时按仓库计运费)、缺货处理、支付方式。
 * 提交订单后进入确认付款界面; 从那里离开(未付款)时转到待付款订单。
 * 由购物车结算进入, 带 "grandTotal"(选中商品总价) 和 "qtyCount"(选中件数)。
 */
public class CartOrderActivity extends BaseActivity {
    private static final String TAG = "CartOrderActivity";
    /**
     * 选择地址
     */
    public static final int REQUEST_ADDRESS = 4114;
    /**
     * 确认付款, 未付款离开时返回 4115
     */
    public static final int REQUEST_PAYMENT = 4115;

    private View mRootView;
    private ImageView mIvLeft;
    private TextView mTvLeft;
    private TextView mTvCenter;

    private LinearLayout mAddressLayout;
    private TextView mAddressNameTv;
    private TextView mAddressTv;
    private TextView mQtyTv;
    private CartListView mCommodityLv;
    private RadioGroup mShippingRg;
    private LinearLayout mFeeLayout;
    private RadioGroup mPurchaseRg;
    private RadioGroup mPayRg;
    private TextView mGrandTotalTv;
    private Button mSubmitBtn;

    /**
     * Goods total without shipping. It starts from the "grandTotal" extra and is replaced by the
     * server's cart total, or by 0 when nothing is selected.
     */
    private float mGrandTotal;
    /**
     * Counts pieces, not lines: selected items with qty 2 and 3 give 5.
     */
    private int mQtyCount;
    /**
     * 1:直邮 2:合并发货
     */
    private int mShippingScheme = 1;
    /**
     * 缺货时 1:取消 2:预订
     */
    private int mPurchaseScheme = 1;
    /**
     * 1:支付宝 2:微信
     */
    private int mPayType = 1;

    /**
     * Null until an address is loaded or chosen; submitOrder will not send an order without it.
     */
    private CsAddress.CustomerAddress mAddress;
    /**
     * Starts empty so showTotal keeps submit disabled until the cart has loaded.
     */
    private List<CsCart.SalesCartItem> mItems = new ArrayList<>();
    /**
     * Fees per warehouse for direct shipping. It is null while loading, for merged shipping and
     * when there is no address, and then no fee is added to the total.
     */
    private ArrayList<CsShipping.Shipping> mShippings;
    /**
     * True while a submission is in flight, so repeated taps send only one order.
     */
    private boolean mIsSubmitting;

    @Override
    public View setInitView() {
        mRootView = View.inflate(this, R.layout.activity_cart_order, null);
        Intent intent = getIntent();
        // Both values default to 0 when the caller leaves out the extras.
        mGrandTotal = intent.getFloatExtra("grandTotal", 0);
        mQtyCount = intent.getIntExtra("qtyCount", 0);

        mIvLeft = (ImageView) mRootView.findViewById(R.id.iv_left);
        mTvLeft = (TextView) mRootView.findViewById(R.id.tv_left);
        mTvCenter = (TextView) mRootView.findViewById(R.id.tv_center);
        mTvLeft.setText("购物车");
        mTvCenter.setText("确认订单");
        mIvLeft.setOnClickListener(this);
        mTvLeft.setOnClickListener(this);

        mAddressLayout = (LinearLayout) mRootView.findViewById(R.id.order_address_layout);
        mAddressNameTv = (TextView) mRootView.findViewById(R.id.order_address_name_tv);
        mAddressTv = (TextView) mRootView.findViewById(R.id.order_address_tv);
        mQtyTv = (TextView) mRootView.findViewById(R.id.order_qty_tv);
        mCommodityLv = (CartListView) mRootView.findViewById(R.id.order_commodity_lv);
        mShippingRg = (RadioGroup) mRootView.findViewById(R.id.order_shipping_rg);
        mFeeLayout = (LinearLayout) mRootView.findViewById(R.id.order_fee_layout);
        mPurchaseRg = (RadioGroup) mRootView.findViewById(R.id.order_purchase_rg);
        mPayRg = (RadioGroup) mRootView.findViewById(R.id.order_pay_rg);
        mGrandTotalTv = (TextView) mRootView.findViewById(R.id.order_grandtotal_tv);
        mSubmitBtn = (Button) mRootView.findViewById(R.id.order_submit_btn);

        // The initial checks are made before the listeners are attached, so they do not fire
        // getShippingList before an address exists.
        mShippingRg.check(R.id.order_direct_rb);
        mPurchaseRg.check(R.id.order_purchase_cancel_rb);
        mPayRg.check(R.id.order_alipay_rb);
        mShippingRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the merge button counts as direct shipping. Every switch
                // reloads fees, which just clears them for merged shipping.
                mShippingScheme = checkedId == R.id.order_merge_rb ? 2 : 1;
                getShippingList();
            }
        });
        mPurchaseRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mPurchaseScheme = checkedId == R.id.order_purchase_reserve_rb ? 2 : 1;
            }
        });
        mPayRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mPayType = checkedId == R.id.order_wechat_rb ? 2 : 1;
            }
        });
        mAddressLayout.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);

        showQty();
        showTotal();
        return mRootView;
    }

    @Override
    public void initView() {
        // The two requests run side by side. The address result triggers the first fee request
        // through setAddress.
        getCartItems();
        getAddress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.tv_left:
                finish();
                break;
            case R.id.order_address_layout:
                chooseAddress();
                break;
            case R.id.order_submit_btn:
                submitOrder();
                break;
            default:
                break;
        }
    }

    private void chooseAddress() {
        Intent intent = new Intent(this, AddressManagerActivity.class);
        intent.putExtra("IS_CHOOSE_TYPE", true);
        startActivityForResult(intent, REQUEST_ADDRESS);
    }

    /**
     * 购物车中选中且可购买的商品
     */
    private void getCartItems() {
        showLoading(5000);
        CsCart.GetSalesCartListRequest.Builder builder = CsCart.GetSalesCartListRequest.newBuilder();
        NetEngine.postRequest(builder, new INetEngineListener<CsCart.GetSalesCartListResponse>() {
            @Override
            public void onSuccess(final CsCart.GetSalesCartListResponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        mItems = new ArrayList<>();
                        int qty = 0;
                        for (CsCart.SalesCartItem item : response.getItemsList()) {
                            // Only items that are both selected and purchasable are ordered. For
                            // example, selected items with qty 1 and 2 plus one that cannot be
                            // bought give mQtyCount 3.
                            if (item.getIsSelected() && !item.getCannotBuyit()) {
                                mItems.add(item);
                                qty += item.getQty();
                            }
                        }
                        mQtyCount = qty;
                        if (mItems.size() > 0) {
                            // The server's cart grand total is used as given, not summed from the
                            // filtered items.
                            mGrandTotal = response.getGrandtotal();
                        } else {
                            mGrandTotal = 0;
                            Toast.makeText(CartOrderActivity.this, "没有选中的商品", Toast.LENGTH_SHORT).show();
                        }
                        mCommodityLv.setAdapter(new OrderCommodityAdapter(CartOrderActivity.this, mItems));
                        showQty();
                        showTotal();
                    }
                });
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                LogUtils.d(TAG, "GetSalesCartList failure: " + ret + " " + errMsg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure mItems keeps its previous contents, which are empty on first
                        // load, so submit stays disabled.
                        closeLoading();
                    }
                });
            }
        });
    }

    /**
     * 默认收货地址, 没有默认地址时用第一个
     */
    private void getAddress() {
        CsAddress.GetCustomerAddressListRequest.Builder builder = CsAddress.GetCustomerAddressListRequest.newBuilder();
        NetEngine.postRequest(builder, new INetEngineListener<CsAddress.GetCustomerAddressListResponse>() {
            @Override
            public void onSuccess(final CsAddress.GetCustomerAddressListResponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CsAddress.CustomerAddress address = null;
                        // The default address wins, otherwise the first in the list. An empty list
                        // leaves null, and setAddress then shows the no-address text.
                        for (CsAddress.CustomerAddress a : response.getAddressesList()) {
                            if (a.getIsDefault()) {
                                address = a;
                                break;
                            }
                        }
                        if (address == null && response.getAddressesCount() > 0) {
                            address = response.getAddresses(0);
                        }
                        setAddress(address);
                    }
                });
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                // A failed load leaves mAddress null, so submitOrder will open the address picker.
                LogUtils.d(TAG, "GetCustomerAddressList failure: " + ret + " " + errMsg);
            }
        });
    }

    private void setAddress(CsAddress.CustomerAddress address) {
        mAddress = address;
        if (address == null) {
            mAddressNameTv.setText("");
            mAddressTv.setText(getString(R.string.cart_order_no_address));
        } else {
            mAddressNameTv.setText(address.getName() + "  " + address.getPhone());
            mAddressTv.setText(address.getFullRegionName() + address.getStreet());
        }
        // Fees depend on the address, so every address change reloads them.
        getShippingList();
    }

    /**
     * 直邮时按收货地址取每个仓库的运费; 合并发货的运费在包裹寄出时支付
     */
    private void getShippingList() {
        // Clearing first makes the total fall back to goods only while fees load, or when none
        // apply.
        mShippings = null;
        mFeeLayout.removeAllViews();
        showTotal();
        if (mShippingScheme != 1 || mAddress == null) {
            return;
        }
        CsShipping.GetShippingListRequest.Builder builder = CsShipping.GetShippingListRequest.newBuilder();
        builder.setAddressId(mAddress.getAddressId());
        builder.setShippingScheme(mShippingScheme);
        // The scheme at request time is kept so that a late response can be checked against the
        // current choice.
        final int scheme = mShippingScheme;
        NetEngine.postRequest(builder, new INetEngineListener<CsShipping.GetShippingListResponse>() {
            @Override
            public void onSuccess(final CsShipping.GetShippingListResponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 等待期间已切换成合并发货
                        if (scheme != mShippingScheme) {
                            return;
                        }
                        // Copied into an ArrayList so toConfirmPayment can put it in the bundle as
                        // a Serializable.
                        mShippings = new ArrayList<>(response.getShippingsList());
                        showFees();
                        showTotal();
                    }
                });
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                LogUtils.d(TAG, "GetShippingList failure: " + ret + " " + errMsg);
            }
        });
    }

    private void showFees() {
        mFeeLayout.removeAllViews();
        if (mShippings == null) {
            return;
        }
        String price = getResources().getString(R.string.String_order_price);
        for (CsShipping.Shipping shipping : mShippings) {
            // Each row is inflated without a parent and then added to mFeeLayout, one per
            // warehouse.
            LinearLayout feeLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.confirm_payment_fee_layout, null);
            TextView feeTitleTv = (TextView) feeLayout.findViewById(R.id.payment_fee_title_tv);
            TextView feeTv = (TextView) feeLayout.findViewById(R.id.payment_fee_tv);
            feeTitleTv.setText(shipping.getWarehouseName() + " " + getString(R.string.String_parcel_shipping_fee));
            feeTv.setText(String.format(price, shipping.getFee()));
            mFeeLayout.addView(feeLayout);
        }
    }

    private void showQty() {
        mQtyTv.setText(String.format(getString(R.string.cart_order_qty), mQtyCount));
    }

    /**
     * 商品总价加上直邮运费
     */
    private void showTotal() {
        // Adds each warehouse fee to the goods total: goods 100 with fees 12 and 8 shows 120.
        float total = mGrandTotal;
        if (mShippings != null) {
            for (CsShipping.Shipping shipping : mShippings) {
                total += shipping.getFee();
            }
        }
        mGrandTotalTv.setText(getString(R.string.String_price, total));
        // Enabled whenever there are items, whether or not an address is set; a missing address is
        // handled in submitOrder.
        mSubmitBtn.setEnabled(mItems.size() > 0);
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        if (mItems.size() == 0) {
            Toast.makeText(this, "没有选中的商品", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mAddress == null) {
            Toast.makeText(this, getString(R.string.cart_order_no_address), Toast.LENGTH_SHORT).show();
            // Opens the picker straight away; the chosen address comes back through
            // onActivityResult.
            chooseAddress();
            return;
        }
        if (mIsSubmitting) {
            return;
        }
        // Set before the request and reset on the UI thread in both callbacks, so a failed submit
        // can be retried.
        mIsSubmitting = true;
        showLoading();
        CsOrder.SubmitSalesOrderRequest.Builder builder = CsOrder.SubmitSalesOrderRequest.newBuilder();
        builder.setAddressId(mAddress.getAddressId());
        builder.setShippingScheme(mShippingScheme);
        builder.setPurchaseScheme(mPurchaseScheme);
        // The order sends only codes and the address id: shipping 1 or 2, out-of-stock 1 or 2, pay
        // 1 or 2; the items come from the server cart.
        builder.setPayMethod(mPayType);
        NetEngine.postRequest(builder, new INetEngineListener<CsOrder.SubmitSalesOrderResponse>() {
            @Override
            public void onSuccess(final CsOrder.SubmitSalesOrderResponse response) {
                LogUtils.d(TAG, response.toString());
                // 下单的商品已离开购物车
                ShopCartManager.getInstance(CartOrderActivity.this, (SysApplication) getApplication()).getSaleCartCount();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIsSubmitting = false;
                        closeLoading();
                        toConfirmPayment(response);
                    }
                });
            }

            @Override
            public void onFailure(int ret, final String errMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIsSubmitting = false;
                        closeLoading();
                        Toast.makeText(CartOrderActivity.this, errMsg == null || errMsg.length() == 0
                                ? "提交订单失败" : errMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void toConfirmPayment(CsOrder.SubmitSalesOrderResponse response) {
        Intent intent = new Intent(this, ConfirmPaymentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("orderNumber", response.getOrderNumber());
        bundle.putLong("orderId", response.getOrderId());
        bundle.putInt("payType", mPayType);
        bundle.putInt("purchaseScheme", mPurchaseScheme);
        bundle.putInt("shippingScheme", mShippingScheme);
        // No account balance is applied from this page: 0 and false are passed.
        bundle.putFloat("balance", 0);
        bundle.putBoolean("isUseBalance", false);
        bundle.putInt("commodityCount", mQtyCount);
        bundle.putFloat("subTotal", mGrandTotal);
        // 确认付款界面再加上运费
        bundle.putFloat("grandTotal", mGrandTotal);
        // The fee list is attached only for direct shipping once fees have loaded; otherwise
        // ConfirmPaymentActivity gets no "shippingList".
        if (mShippingScheme == 1 && mShippings != null) {
            bundle.putSerializable("shippingList", mShippings);
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_PAYMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The address is read whatever the result code, as long as the result carries an "address"
        // extra.
        if (requestCode == REQUEST_ADDRESS && data != null && data.getExtras() != null) {
            CsAddress.CustomerAddress address = (CsAddress.CustomerAddress) data.getExtras().getSerializable("address");
            if (address != null) {
                setAddress(address);
            }
        }
        // 订单已提交但没有付款: 到待付款订单中查看
        if (requestCode == REQUEST_PAYMENT && resultCode == 4115) {
            Intent intent = new Intent(this, MyOrderActivity.class);
            intent.putExtra(MyOrderActivity.STATE, 1);
            startActivity(intent);
            // Closing this page means going back does not return to an order that was already
            // submitted.
            finish();
        }
    }
}
