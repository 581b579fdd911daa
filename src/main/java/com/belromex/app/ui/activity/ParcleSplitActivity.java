/*
 * Loads the items of one parcel for splitting, lets the user tick items and edit declared values
 * through the adapter, and submits the full item list back to the server. The parcel arrives in a
 * Bundle extra; without it nothing is fetched and submit stays disabled. mItems is the list the
 * adapter shows, while typed prices stay in the adapter until getDeclarePrice merges them with the
 * server values. showSelectItems recomputes the selection summary and the submit button's state
 * from that merged data.
 */
package com.belromex.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.adapter.ParcelSplitItemsApadter;
import com.belromex.app.utils.BusEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsParcel;

/**
 * 拆分包裹: 勾选的商品拆成一个新包裹, 每件商品可以改申报价值 (CsParcel.InitReparcel / SaveReparcel).
 * 包裹在 PARCEL_IREM 的 Bundle 里. 拆分成功后发事件 110 (包裹 id), 该包裹的详情页随之关闭,
 * 包裹列表回到前台时重新加载.
 */
public class ParcleSplitActivity extends BaseActivity {
    /**
     * Used both as the extra name and as the key of the parcel inside that Bundle.
     */
    public static String PARCEL_IREM = "parcel_item";

    private View mRootView;
    private ListView mListView;
    private TextView mTvSelected;
    private TextView mTvSubmit;
    private CsParcel.Parcel mParcel;
    /**
     * Shared with ParcelSplitItemsApadter and refilled in place with clear and addAll, so the
     * adapter keeps the same list.
     */
    private List<CsParcel.SalesOrderItemList> mItems = new ArrayList<>();
    private ParcelSplitItemsApadter mAdapter;

    @Override
    public View setInitView() {
        mRootView = View.inflate(this, R.layout.activity_parcle_split, null);
        mRootView.findViewById(R.id.iv_left).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_left).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_right).setVisibility(View.GONE);
        mRootView.findViewById(R.id.iv_right).setVisibility(View.GONE);
        ((TextView) mRootView.findViewById(R.id.tv_center)).setText(R.string.package_split_title);
        mListView = (ListView) mRootView.findViewById(R.id.lv_split_items);
        mTvSelected = (TextView) mRootView.findViewById(R.id.tv_split_selected);
        mTvSubmit = (TextView) mRootView.findViewById(R.id.tv_split_submit);
        mTvSubmit.setOnClickListener(this);
        mAdapter = new ParcelSplitItemsApadter(this, mItems);
        mListView.setAdapter(mAdapter);

        Bundle bundle = getIntent().getBundleExtra(PARCEL_IREM);
        if (bundle != null) {
            mParcel = (CsParcel.Parcel) bundle.getSerializable(PARCEL_IREM);
        }
        // Runs before any items exist, so the summary reads zero and submit starts disabled.
        showSelectItems();
        if (mParcel != null) {
            ((TextView) mRootView.findViewById(R.id.tv_split_parcel)).setText(
                    getString(R.string.package_text_num) + mParcel.getParcelNumber());
            // Only a parcel passed in triggers the item fetch; its number is shown first.
            getItems();
        }
        return mRootView;
    }

    /**
     * 获取包裹里的商品
     */
    private void getItems() {
        showLoading();
        CsParcel.InitReparcelRequest.Builder builder = CsParcel.InitReparcelRequest.newBuilder();
        builder.setParcelId(mParcel.getParcelId());
        NetEngine.postRequest(builder, new INetEngineListener<CsParcel.InitReparcelResponse>() {
            @Override
            public void onSuccess(final CsParcel.InitReparcelResponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        // A new response replaces the list rather than adding to it.
                        mItems.clear();
                        mItems.addAll(response.getItemsList());
                        mAdapter.notifyDataSetChanged();
                        // Recomputed after loading because items can already arrive with ischecked
                        // set to 1.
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
                        // On failure the server's error text is shown and the list stays as it
                        // was.
                        Toast.makeText(ParcleSplitActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * The adapter's typed price wins over the item's own declared value.
     */
    private float getDeclarePrice(int position) {
        // Looked up by list position, so the adapter's typed prices must stay in step with the
        // mItems order.
        Object price = mAdapter.getDeclarePrices().get(position);
        // Example: an item declared at 30 with 25 typed gives 25; with nothing typed it gives 30.
        return price != null ? (Float) price : mItems.get(position).getDeclaredvalue();
    }

    /**
     * 显示勾选的件数和它们的申报价值; 没有勾选时不能提交
     */
    public void showSelectItems() {
        int count = 0;
        float declare = 0;
        for (int i = 0; i < mItems.size(); i++) {
            CsParcel.SalesOrderItemList item = mItems.get(i);
            // Only items flagged 1 count toward the summary.
            if (item.getIschecked() == 1) {
                count += item.getQtypack();
                // Pieces add each item's qtypack, while value adds one declared price per item,
                // not multiplied by qtypack: checked items with qtypack 2 and 1 and prices 25 and
                // 10 show 3 pieces and 35.
                declare += getDeclarePrice(i);
            }
        }
        mTvSelected.setText(getString(R.string.package_split_selected, count, declare));
        mTvSubmit.setEnabled(count > 0);
    }

    /**
     * 提交拆分
     */
    private void submit() {
        boolean hasChecked = false;
        CsParcel.SaveReparcelRequest.Builder builder = CsParcel.SaveReparcelRequest.newBuilder();
        builder.setParcelId(mParcel.getParcelId());
        for (int i = 0; i < mItems.size(); i++) {
            CsParcel.SalesOrderItemList item = mItems.get(i);
            hasChecked |= item.getIschecked() == 1;
            // Every item is sent, checked or not; each copy keeps its own ischecked flag and takes
            // the resolved declared value, so the request carries both the split and any edited
            // prices.
            builder.addItems(item.toBuilder().setDeclaredvalue(getDeclarePrice(i)));
        }
        // This check runs after the request is built but before the loading view appears or
        // anything is sent.
        if (!hasChecked) {
            Toast.makeText(this, R.string.package_split_choose_items, Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading();
        NetEngine.postRequest(builder, new INetEngineListener<CsParcel.SaveReparcelResponse>() {
            @Override
            public void onSuccess(CsParcel.SaveReparcelResponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        Toast.makeText(ParcleSplitActivity.this, R.string.package_split_success, Toast.LENGTH_SHORT).show();
                        // The parcel's detail page closes on an event carrying its id.
                        EventBus.getDefault().post(new BusEvent(110, mParcel.getParcelId()));
                        // The screen closes only on success; a failure keeps it open so the user
                        // can retry.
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
                        Toast.makeText(ParcleSplitActivity.this, errMsg, Toast.LENGTH_SHORT).show();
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
            case R.id.tv_split_submit:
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
