/*
 * Shows an unpaid or pending-cancel order in two stages. setInitView fills the header from the
 * SalesOrderBean passed by the list. initView then fetches the full detail, which replaces the
 * empty item adapter, fills the footer, recomputes the count and total and re-runs initButtons.
 * Items live in the main ListView, with order info as its header and address, delivery, payment
 * and shipping as its footer. mDetail stays null until that fetch succeeds, and paying depends on
 * it; subclasses reuse this flow and change only initButtons and onClick.
 */
package com.belromex.app.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.bean.SalesOrderBean;
import com.belromex.app.bean.SalesOrderItemBean;
import com.belromex.app.conf.Constants;
import com.belromex.app.model.SalesOrderManager;
import com.belromex.app.net.RequestNetListener;
import com.belromex.app.ui.adapter.SalesOrderDetailPayedAdapter;
import com.belromex.app.ui.adapter.ShippingAdapter;
import com.belromex.app.ui.view.CustomDialog;
import com.belromex.app.utils.ClassUtil;
import com.belromex.app.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsOrder;
import cynonor.CsShipping;

/**
 * 订单详情页：待支付的订单 (状态 1 待支付, 2 等待取消)。
 * 由订单列表进入, Bundle "bean" 中是 SalesOrderBean。可以去付款或取消订单。
 * 头部和底部放在listview的headerView和footer中
 */
public class OrderDetailPandingActivity extends BaseActivity {
    /**
     * 去付款, 未付款离开时返回 4115
     */
    public static final int REQUEST_PAYMENT = 4115;

    /**
     * Read from the intent first thing in setInitView and not reassigned afterwards in this class.
     */
    protected SalesOrderBean mBean;
    /**
     * Null until getSalesDetail succeeds; toConfirmPayment and the pay button's enabled state both
     * check it.
     */
    protected CsOrder.NewSalesOrderDetailResponse mDetail;

    private ImageView leftIv;
    private TextView leftTv;
    protected TextView centerTv;
    private ListView mListView;
    private ListView mShippingListView;

    private TextView idTv;
    private TextView timeTv;
    private TextView stateTv;
    private TextView priceTv;
    private TextView countTv;
    private TextView nameTv;
    private TextView addressTv;
    private TextView deliverTv;
    private TextView payMethodTv;

    protected Button cancelBtn;
    protected Button payBtn;
    /**
     * Hidden by this class; only subclasses show it.
     */
    protected Button againBtn;

    /**
     * 与订单列表相同的状态文字
     */
    private String[] tags = {"", "待支付", "等待取消", "已取消", "已支付", "部分发货", "全部发货", "拼单中"};

    @Override
    public View setInitView() {
        View view = View.inflate(this, R.layout.activity_order_detail_unpaid, null);
        // Precondition: the intent carries a Bundle extra named bean that holds the SalesOrderBean
        // under the same key.
        Bundle data = getIntent().getBundleExtra("bean");
        mBean = (SalesOrderBean) data.getSerializable("bean");

        leftIv = (ImageView) view.findViewById(R.id.iv_left);
        leftTv = (TextView) view.findViewById(R.id.tv_left);
        centerTv = (TextView) view.findViewById(R.id.tv_center);
        leftIv.setOnClickListener(this);
        leftTv.setOnClickListener(this);
        leftTv.setText("订单");
        // The title shows the state text; for example, state 1 gives 待支付.
        centerTv.setText(getStateText(mBean.state));

        mListView = (ListView) view.findViewById(R.id.order_detail_lv);
        View headView = View.inflate(this, R.layout.layout_order_detail_head, null);
        idTv = (TextView) headView.findViewById(R.id.order_detail_id_tv);
        timeTv = (TextView) headView.findViewById(R.id.order_detail_time_tv);
        stateTv = (TextView) headView.findViewById(R.id.order_detail_state_tv);
        priceTv = (TextView) headView.findViewById(R.id.order_detail_price_tv);
        countTv = (TextView) headView.findViewById(R.id.order_detail_count_tv);
        View footView = View.inflate(this, R.layout.layout_order_detail_foot, null);
        nameTv = (TextView) footView.findViewById(R.id.order_detail_name_tv);
        addressTv = (TextView) footView.findViewById(R.id.order_detail_address_tv);
        deliverTv = (TextView) footView.findViewById(R.id.order_detail_deliver_tv);
        payMethodTv = (TextView) footView.findViewById(R.id.order_detail_pay_method_tv);
        mShippingListView = (ListView) footView.findViewById(R.id.order_detail_shipping_lv);
        mListView.addHeaderView(headView);
        mListView.addFooterView(footView);
        // Starts with an empty item adapter so the header and footer render at once;
        // getSalesDetail sets the real one.
        mListView.setAdapter(new SalesOrderDetailPayedAdapter(this, new ArrayList<SalesOrderItemBean>(), false));

        cancelBtn = (Button) view.findViewById(R.id.order_detail_cancel_btn);
        payBtn = (Button) view.findViewById(R.id.order_detail_pay_btn);
        againBtn = (Button) view.findViewById(R.id.order_detail_again_btn);
        cancelBtn.setOnClickListener(this);
        payBtn.setOnClickListener(this);
        againBtn.setOnClickListener(this);

        // Fills the header before the detail arrives; priceTv is later overwritten with the server
        // total.
        showOrder();
        // mDetail is still null here, so the pay button starts disabled.
        initButtons();
        return view;
    }

    @Override
    public void initView() {
        getSalesDetail();
    }

    /**
     * 待支付: 去付款和取消订单; 等待取消的订单不能再操作
     */
    protected void initButtons() {
        againBtn.setVisibility(View.GONE);
        // Only state 1 can be paid or cancelled; state 2 and any other state hide both buttons.
        boolean canOperate = mBean.state == 1;
        cancelBtn.setVisibility(canOperate ? View.VISIBLE : View.GONE);
        payBtn.setVisibility(canOperate ? View.VISIBLE : View.GONE);
        // 详情到达后才能付款
        payBtn.setEnabled(mDetail != null);
    }

    /**
     * Maps a state code to the tags array; for example, 3 gives 已取消. Codes outside 0..7 fall back
     * to a "state = N" string instead of failing on the array index.
     */
    protected String getStateText(int state) {
        if (state >= 0 && state < tags.length) {
            return tags[state];
        }
        return "state = " + state;
    }

    /**
     * 列表传来的订单信息
     */
    private void showOrder() {
        idTv.setText("订单编号: " + mBean.order_number);
        timeTv.setText("订单日期: " + TimeUtils.getDateStyle(mBean.create_time));
        stateTv.setText(getStateText(mBean.state));
        priceTv.setText("订单总额: " + getString(R.string.String_price, mBean.grand_total));
        // The pay-method text is set only for an index inside Constants.PAY_METHOD; other values
        // leave the footer label as the layout has it.
        if (mBean.pay_method >= 0 && mBean.pay_method < Constants.PAY_METHOD.length) {
            payMethodTv.setText(Constants.PAY_METHOD[mBean.pay_method]);
        }
    }

    @Override
    public void onClick(View v) {
        // Subclasses reach this through super for the cases they don't handle themselves.
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.tv_left:
                onBackPressed();
                break;
            case R.id.order_detail_cancel_btn:
                showCancelDialog();
                break;
            case R.id.order_detail_pay_btn:
                toConfirmPayment();
                break;
            default:
                break;
        }
    }

    /**
     * 订单商品、运费和收货地址
     */
    public void getSalesDetail() {
        showLoading(5000);
        // On success the response is kept in mDetail, and every field below is derived from it.
        SalesOrderManager.getSalesOrderDetail(mBean.order_id, new RequestNetListener<CsOrder.NewSalesOrderDetailResponse>() {
            @Override
            public void onSuccess(CsOrder.NewSalesOrderDetailResponse response) {
                closeLoading();
                mDetail = response;
                CsOrder.SalesOrder order = response.getOrder();
                List<SalesOrderItemBean> items = new ArrayList<>();
                // The count is the sum of qty over order lines, not the number of lines:
                // quantities 2 and 3 show 5.
                long count = 0;
                for (CsOrder.SalesOrderItem it : response.getOrderItemsList()) {
                    items.add(ClassUtil.conventSalsOrderItem2Bean(it));
                    count += it.getQty();
                }
                countTv.setText("商品数量: " + count);
                // The server total replaces the one taken from the list bean.
                priceTv.setText("订单总额: " + getString(R.string.String_price, order.getGrandTotal()));
                // A new adapter replaces the placeholder; its flag is true only for shipping
                // scheme 1 (direct).
                mListView.setAdapter(new SalesOrderDetailPayedAdapter(OrderDetailPandingActivity.this, items,
                        order.getShippingScheme() == 1));
                if (order.getShippingScheme() == 1) {//直发
                    deliverTv.setText(getString(R.string.send_direct_));
                } else if (order.getShippingScheme() == 2) {//合并发货
                    deliverTv.setText(getString(R.string.String_merge_order));
                }
                // Name and phone are joined with a comma, while region and street are joined with
                // no separator.
                nameTv.setText(response.getAddress().getName() + "," + response.getAddress().getPhone());
                addressTv.setText(response.getAddress().getFullRegionName() + response.getAddress().getStreet());
                mShippingListView.setAdapter(new ShippingAdapter(OrderDetailPandingActivity.this, response.getShippingsList()));
                // Re-run now that mDetail exists, so a state-1 order's pay button becomes enabled;
                // in a subclass its own override runs instead.
                initButtons();
            }

            @Override
            public void onFailure() {
                // On failure mDetail stays null, so the pay button stays disabled and nothing
                // retries on its own.
                closeLoading();
                mViewUtils.toast("获取订单详情失败");
            }
        });
    }

    /**
     * Cancelling asks first: only the positive button calls cancelOrder, and the negative one just
     * dismisses the dialog.
     */
    private void showCancelDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("确定要取消这个订单吗？");
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelOrder();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 取消订单, 成功后返回订单列表 (列表在显示时重新加载)
     */
    private void cancelOrder() {
        showLoading(5000);
        SalesOrderManager.cancelSalesOrder(mBean.order_id, new RequestNetListener<CsOrder.CancelSalesOrderResponse>() {
            @Override
            public void onSuccess(CsOrder.CancelSalesOrderResponse response) {
                closeLoading();
                mViewUtils.toast("订单已取消");
                // The screen closes only on success; on failure it stays open with its buttons
                // unchanged.
                finish();
            }

            @Override
            public void onFailure() {
                closeLoading();
                mViewUtils.toast("取消失败，请稍后重试");
            }
        });
    }

    /**
     * 去付款: 确认付款界面会把运费加到商品总价上
     */
    private void toConfirmPayment() {
        // The same condition as the disabled pay button, checked again before anything reads the
        // detail.
        if (mDetail == null) {
            return;
        }
        CsOrder.SalesOrder order = mDetail.getOrder();
        ArrayList<CsShipping.Shipping> shippings = new ArrayList<>();
        float fee = 0;
        // Shipping rows are rebuilt as CsShipping.Shipping with only the fee and warehouse name,
        // and their fees are summed.
        for (CsOrder.SalesOrderShipping s : mDetail.getShippingsList()) {
            shippings.add(CsShipping.Shipping.newBuilder().setFee(s.getShippingFee())
                    .setWarehouseName(s.getWarehouseName()).build());
            fee += s.getShippingFee();
        }
        int count = 0;
        for (CsOrder.SalesOrderItem it : mDetail.getOrderItemsList()) {
            count += it.getQty();
        }
        // The order total already includes shipping, so the fees are taken out: a total of 120
        // with fees 15 and 5 gives a subTotal of 100, which is passed as both subTotal and
        // grandTotal.
        float subTotal = order.getGrandTotal() - fee;
        Intent intent = new Intent(this, ConfirmPaymentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("orderNumber", order.getOrderNumber());
        bundle.putLong("orderId", mBean.order_id);
        // Pay method 2 is passed through as 2, and every other method becomes 1.
        bundle.putInt("payType", order.getPayMethod() == 2 ? 2 : 1);
        bundle.putInt("purchaseScheme", order.getPurchaseScheme());
        bundle.putInt("shippingScheme", order.getShippingScheme());
        // The balance is always passed as 0 and marked unused for an order paid from here.
        bundle.putFloat("balance", 0);
        bundle.putBoolean("isUseBalance", false);
        bundle.putInt("commodityCount", count);
        bundle.putFloat("subTotal", subTotal);
        bundle.putFloat("grandTotal", subTotal);
        // The shipping list is passed only for scheme 1 (direct); for other schemes the confirm
        // screen gets no shipping rows.
        if (order.getShippingScheme() == 1) {
            bundle.putSerializable("shippingList", shippings);
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_PAYMENT);
    }
}
