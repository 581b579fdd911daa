/*
 * Shows the customer's saved addresses from UserAddressManager's shared list in a ListView, with a
 * button that opens AddNewAddressActivity and a title-bar text that closes the screen. setInitView
 * must run before initView, because it inflates rootView, grabs the title bar's confirm view and
 * stores the launching intent, and initView and initData use all three. The adapter is rebuilt in
 * initView and again on every resume, so each return to this screen shows the shared list's
 * current contents.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.model.UserAddressManager;
import com.belromex.app.ui.adapter.AddressAdapter;
import com.belromex.app.ui.view.TitleBarView;

import java.util.List;

import cynonor.CsAddress;

public class UserAddressActivity extends BaseActivity {
    /**
     * 添加地址
     */
    private Button addNewAddressBtn;

    /**
     * 地址列表
     */
    private ListView addressListView;
    /**
     * 确认按钮
     */
    private TextView confirmTv;

    private List<CsAddress.CustomerAddress> mMAddressesList;
    private AddressAdapter adapter;
    private View rootView;
    private Intent intent;

    @Override
    public View setInitView() {
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_package_address, null);
        TitleBarView titleBar = new TitleBarView(rootView);
        titleBar.setTitle("收货地址");
        // The title bar's confirm view is relabelled here and is handled in onClick as a control
        // that closes this screen.
        confirmTv = titleBar.getConfirmOrderTv();
        confirmTv.setText("账号设置");
        // Kept in a field so that initData, which runs again on each resume, can read the
        // addressID extra.
        intent = getIntent();
        return rootView;
    }

    @Override
    public void initView() {
        addNewAddressBtn = (Button) rootView.findViewById(R.id.add_new_address_btn);
        addressListView = (ListView) rootView.findViewById(R.id.address_listview);
        confirmTv.setOnClickListener(this);
        addNewAddressBtn.setOnClickListener(this);
        addressListView.setOnItemClickListener(this);
        initData();
    }

    private void initData() {
        // This is the manager's own list reference, so the adapter shows whatever that shared list
        // holds when it is rebuilt.
        mMAddressesList = UserAddressManager.getInstance().mAddressesList;
        // If the extra is absent, 0 is passed to the adapter.
        int addressID = intent.getIntExtra("addressID", 0);
        adapter = new AddressAdapter(this, mMAddressesList, addressID, AddressAdapter.USER_INFO_ACTIVITY_TAG);
        addressListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        // Rebuilding the adapter here makes addresses added in AddNewAddressActivity appear when
        // the user comes back.
        initData();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_new_address_btn:
                toAddNewAddressActivity();
                break;
            case R.id.confirm_order_tv:
                finish();
                break;
        }
    }

    //跳转到添加地址界面
    public void toAddNewAddressActivity() {
        Intent intent = new Intent();
        intent.setClass(this, AddNewAddressActivity.class);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a row only shows a toast and does not open any other screen.
        Toast.makeText(this, "跳转去编辑地址页面", Toast.LENGTH_SHORT).show();


    }
}
