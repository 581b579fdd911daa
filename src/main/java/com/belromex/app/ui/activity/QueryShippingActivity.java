/*
 * Shows courier tracking details for each shipping number of a parcel. setInitView inflates the
 * layout, sets up the title bar and calls initData, which reads the parcel detail response from
 * the intent and builds the adapter over the shipping and the childs map. initData then calls
 * getdetail once per shipping number. getdetail downloads tracking JSON on its own thread, parses
 * it with Gson and posts the result to the main thread. There the result is stored in childs under
 * the number's index, the adapter is refreshed and that group is expanded.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.bean.KuaiDiBaen;
import com.belromex.app.conf.Constants;
import com.belromex.app.ui.adapter.ExpressageAdapter;
import com.google.gson.Gson;
import com.google.protobuf.ProtocolStringList;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import cynonor.CsParcel;

public class QueryShippingActivity extends BaseActivity {


    private ExpressageAdapter expressageAdapter;
    public static String SHIPPINGS = "shippings";
    private CsParcel.ParcelShipping shipping;
    private String companyCode;
    private ProtocolStringList shippingNumbersList;
    /**
     * Tracking results keyed by the index of their shipping number; passed to the adapter while
     * empty and filled later by getdetail callbacks.
     */
    ArrayMap<Integer, KuaiDiBaen> childs;
    private ExpandableListView listView;
    private View mRootView;

    @Override
    public View setInitView() {
        // mRootView must be set before initTitel and initData run, since both find their views
        // through it.
        mRootView = View.inflate(this, R.layout.activity_query_shipping, null);
        listView = (ExpandableListView) mRootView.findViewById(R.id.ex_lv_body);
        initTitel(getString(R.string.package_query_parcel));
        initData();
        return mRootView;
    }

    private void initData() {

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra(SHIPPINGS);
        if (bundle != null) {
            // The response is stored in the bundle under the same SHIPPINGS key that holds the
            // bundle itself.
            CsParcel.GetParcelDetailResponse response = (CsParcel.GetParcelDetailResponse) bundle.getSerializable(SHIPPINGS);
            shipping = response.getShipping();
            companyCode = shipping.getShippingCompanyCode();
            shippingNumbersList = shipping.getShippingNumbersList();

        }
        // Created before the adapter so every group starts with no children until its query
        // returns.
        childs = new ArrayMap<>();
        expressageAdapter = new ExpressageAdapter(shipping, childs, this);
        listView.setAdapter(expressageAdapter);


        // One tracking query per shipping number
        for (int i = 0; i < shipping.getShippingNumbersCount(); i++) {
            getdetail(i);

        }


    }

    private void initTitel(String titleText) {
        mRootView.findViewById(R.id.iv_left).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_right).setVisibility(View.GONE);
        mRootView.findViewById(R.id.iv_right).setVisibility(View.GONE);
        TextView title = (TextView) mRootView.findViewById(R.id.tv_center);
        View lefttv = mRootView.findViewById(R.id.tv_left);
        lefttv.setOnClickListener(this);
        ((TextView)lefttv).setText("  ");
        title.setText(titleText);
    }

    /**
     * postion is used three ways: to pick the shipping number, as the key in childs, and as the
     * group index to expand, so all three must follow the same order.
     */
    public void getdetail(final int postion) {
        final String shippingNumber = shippingNumbersList.get(postion);
        // %1@ is the company code, %2@ the shipping number
        final String url = Constants.kudi100.replace("%1@", shipping.getShippingCompanyCode()).replace("%2@", shippingNumber);
        // A new thread is started per call, so several queries can finish in any order; each
        // writes only its own key.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    Request requests = new Request.Builder()
                            .url(url)
                            .build();
                    // execute blocks until the reply arrives, which is why this runs off the main
                    // thread; a failed status or an IOException leaves the group empty.
                    Response response = okHttpClient.newCall(requests).execute();
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        String json = responseBody.string();
                        Gson gson = new Gson();
                        final KuaiDiBaen kuaiDiBaen = gson.fromJson(json, KuaiDiBaen.class);
                        Log.d("kuadi", json);
                        // Posting through mHandler moves the map update and list refresh out of
                        // the worker thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A reply with null or empty data is dropped, so that group keeps
                                // no children and is not expanded.
                                if (kuaiDiBaen.data != null && kuaiDiBaen.data.size() > 0) {
                                    childs.put(postion, kuaiDiBaen);
                                    expressageAdapter.notifyDataSetChanged();
                                    listView.expandGroup(postion);
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();


    }

    private static Handler mHandler = new Handler();

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both the left icon and the left text close the screen; other ids get only the base class
        // handling.
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.tv_left:
                finish();
                break;
        }
    }
}
