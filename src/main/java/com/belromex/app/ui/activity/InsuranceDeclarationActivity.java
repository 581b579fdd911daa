/*
 * Loads the items of one parcel into a list whose adapter collects the values the user types,
 * keeps a running total, and sends every item back with its chosen value. mItems is the same list
 * instance the adapter was built with, so getItems refills it in place and only notifies the
 * adapter. getDeclarePrice is the single rule for an item's value and is used by both the total
 * and submit, so the two always agree.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.adapter.ParcelInsuranceItemsApadter;
import com.belromex.app.utils.BusEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsOrder;

/**
 * 保价申报: 逐件填写包裹内商品的申报价值 (CsOrder.InitInsuranceDeclaration / SaveInsuranceDeclaration).
 * 包裹 id 在 PARCLE_ID. 保存后发事件 110 关闭旧的包裹详情, 再按 id 重新打开详情, 使新的申报价值生效.
 */
public class InsuranceDeclarationActivity extends BaseActivity {
    public static String PARCLE_ID = "parcle_id";

    private View mRootView;
    private ListView mListView;
    private TextView mTvTotal;
    private long mParcelId;
    private List<CsOrder.SalesOrderItemListID> mItems = new ArrayList<>();
    private ParcelInsuranceItemsApadter mAdapter;

    @Override
    public View setInitView() {
        mRootView = View.inflate(this, R.layout.activity_insurance_declaration, null);
        mRootView.findViewById(R.id.iv_left).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_left).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_right).setVisibility(View.GONE);
        mRootView.findViewById(R.id.iv_right).setVisibility(View.GONE);
        ((TextView) mRootView.findViewById(R.id.tv_center)).setText(R.string.package_insurance_title);
        mListView = (ListView) mRootView.findViewById(R.id.lv_insurance_items);
        mTvTotal = (TextView) mRootView.findViewById(R.id.tv_insurance_total);
        mRootView.findViewById(R.id.tv_insurance_submit).setOnClickListener(this);
        mAdapter = new ParcelInsuranceItemsApadter(this, mItems);
        mListView.setAdapter(mAdapter);
        // A missing extra gives parcel id 0, which is sent as it is.
        mParcelId = getIntent().getLongExtra(PARCLE_ID, 0);
        // Called before the load while the list is empty, so the total starts at 0.
        showSelectItems();
        getItems();
        return mRootView;
    }

    /**
     * 获取包裹内商品和当前的申报价值
     */
    private void getItems() {
        showLoading();
        CsOrder.InitInsuranceDeclarationRequest.Builder builder = CsOrder.InitInsuranceDeclarationRequest.newBuilder();
        builder.setParcelId(mParcelId);
        NetEngine.postRequest(builder, new INetEngineListener<CsOrder.InitInsuranceDeclarationResponse>() {
            @Override
            public void onSuccess(final CsOrder.InitInsuranceDeclarationResponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        // The list is cleared and refilled rather than reassigned, because the
                        // adapter holds this same list.
                        mItems.clear();
                        mItems.addAll(response.getItemsList());
                        mAdapter.notifyDataSetChanged();
                        showSelectItems();
                    }
                });
            }

            @Override
            public void onFailure(int ret, final String errMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        Toast.makeText(InsuranceDeclarationActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * The adapter's typed price wins over the item's own declared value.
     */
    private float getDeclarePrice(int position) {
        Object price = mAdapter.getDeclarePrices().get(position);
        // The stored entry is cast to Float, so the adapter must put Float values there; a null
        // entry means the user has not changed that item.
        return price != null ? (Float) price : mItems.get(position).getDeclaredvalue();
    }

    /**
     * 显示申报总价值
     */
    public void showSelectItems() {
        // With declared values 10 and 20, and 15 typed for the first item, the total is 15 + 20 =
        // 35.
        float total = 0;
        for (int i = 0; i < mItems.size(); i++) {
            total += getDeclarePrice(i);
        }
        // The total is passed as the format argument of the package_insurance_total string.
        mTvTotal.setText(getString(R.string.package_insurance_total, total));
    }

    /**
     * 保存申报价值
     */
    private void submit() {
        CsOrder.SaveInsuranceDeclarationRequest.Builder builder = CsOrder.SaveInsuranceDeclarationRequest.newBuilder();
        builder.setParcelId(mParcelId);
        for (int i = 0; i < mItems.size(); i++) {
            // toBuilder keeps every other field of the item and replaces only the declared value.
            builder.addItems(mItems.get(i).toBuilder().setDeclaredvalue(getDeclarePrice(i)));
        }
        // The loading indicator appears only after the request is built, since building it needs
        // no network.
        showLoading();
        NetEngine.postRequest(builder, new INetEngineListener<CsOrder.SaveInsuranceDeclarationResponse>() {
            @Override
            public void onSuccess(CsOrder.SaveInsuranceDeclarationResponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        Toast.makeText(InsuranceDeclarationActivity.this, R.string.package_insurance_success, Toast.LENGTH_SHORT).show();
                        // Close the detail page that still shows the old declaration and open it
                        // again by id, so it reloads.
                        EventBus.getDefault().post(new BusEvent(110, mParcelId));
                        Intent intent = new Intent(InsuranceDeclarationActivity.this, PackageDetail.class);
                        // The new detail page gets the same parcel id under PackageDetail's own
                        // key.
                        intent.putExtra(PackageDetail.PARCLE_ID, mParcelId);
                        startActivity(intent);
                        // Finishing here keeps this form out of the back stack behind the reopened
                        // detail.
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(int ret, final String errMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        Toast.makeText(InsuranceDeclarationActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_insurance_submit:
                // A price field that still has focus commits its value when it loses it.
                View focus = getCurrentFocus();
                if (focus != null) {
                    focus.clearFocus();
                }
                submit();
                break;
        }
    }
}
