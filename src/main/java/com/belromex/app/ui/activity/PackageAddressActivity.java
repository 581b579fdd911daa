/*
 * Shows the customer's saved addresses in a list and hands a chosen one back to the caller. Each
 * onResume posts a list request through NetEngine, and the success callback forwards the response
 * through mHandler, which stores it and builds an AddressAdapter. Tapping a row reads that stored
 * response by position, so item clicks depend on a load having completed. The chosen address goes
 * back in the result Intent under "address" with result code 4114.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.adapter.AddressAdapter;
import com.belromex.app.ui.utils.LogUtils;
import com.belromex.app.ui.view.TitleBarView;

import cynonor.CsAddress;

public class PackageAddressActivity extends BaseActivity {
	private View rootView;
	private Button addNewAddressBtn;
	private ListView addressListView;
	private TextView confirmTv;
	
	
	/**
	 * Latest list response, kept so onItemClick can look up the tapped address by the same index
	 * the adapter shows.
	 */
	private CsAddress.GetCustomerAddressListResponse response;
	private Intent intent;
	private AddressAdapter adapter;
	private boolean isShowTick;
	/**
	 * The Handler is built in a field initializer with no Looper argument, so it binds to the
	 * thread constructing the activity, and adapter creation and setAdapter run there rather than
	 * on the network callback's thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			response = (CsAddress.GetCustomerAddressListResponse) msg.obj;
			// addressID defaults to 0 when the caller passed none; isShowTick false selects the
			// four-argument constructor tagged USER_INFO_ACTIVITY_TAG.
			int addressID = intent.getIntExtra("addressID", 0);
			if(isShowTick) {
				adapter = new AddressAdapter(PackageAddressActivity.this, response.getAddressesList(), addressID);
			}else {
				adapter = new AddressAdapter(PackageAddressActivity.this, response.getAddressesList(), addressID,AddressAdapter.USER_INFO_ACTIVITY_TAG);
			}
			addressListView.setAdapter(adapter);
		};
	};

	@Override
	public View setInitView() {
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_package_address, null);
		TitleBarView titleBar = new TitleBarView(rootView);
		titleBar.setTitle("\u6536\u8d27\u5730\u5740");
		confirmTv = titleBar.getConfirmOrderTv();
		intent = getIntent();
		addNewAddressBtn = (Button) rootView.findViewById(R.id.add_new_address_btn);
		addressListView = (ListView) rootView.findViewById(R.id.address_listview);
		// Defaults to true, so a caller that omits the flag gets the three-argument adapter.
		isShowTick = getIntent().getBooleanExtra("isShowTick", true); 
		confirmTv.setOnClickListener(this);
		addNewAddressBtn.setOnClickListener(this);
		addressListView.setOnItemClickListener(this);
		return rootView;
	}

	/**
	 * Fetching in onResume reloads the list each time the screen returns to the front, including
	 * after AddNewAddressActivity, so a newly added address appears.
	 */
	protected void onResume() {
		getCustomerAddress();// 获取地址列表
		
		super.onResume();
	}
	// 获取地址列表实现
	public void getCustomerAddress() {
		// The loading indicator shown here is closed in both the success and the failure callback.
		showLoading(5000);
		CsAddress.GetCustomerAddressListRequest.Builder builder = CsAddress.GetCustomerAddressListRequest.newBuilder();
		NetEngine.postRequest(builder, new INetEngineListener<CsAddress.GetCustomerAddressListResponse>() {
			@Override
			public void onSuccess(CsAddress.GetCustomerAddressListResponse response) {
				closeLoading();
				LogUtils.d("----------------------" + response.toString());
				Message msg = Message.obtain();
				msg.obj = response;
				mHandler.sendMessage(msg);
			}
			@Override
			public void onFailure(int ret, String errMsg) {
				closeLoading();
			}
		});
	}
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
			case R.id.add_new_address_btn://添加地址
				toAddNewAddressActivity();
				break;

			// The title bar's confirm text just closes the screen without setting a result.
			case R.id.confirm_order_tv:
				finish();
				break;
				
			default:
				break;
		}
    	
    }
	//添加地址
	public void toAddNewAddressActivity() {
		Intent intent = new Intent();
		intent.setClass(this, AddNewAddressActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes the stored response's address list directly, the same list the adapter
		// was given.
		CsAddress.CustomerAddress customerAddress = response.getAddresses(position);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("address", customerAddress);
		intent.putExtras(bundle);
		// The caller receives result code 4114 and reads the address from the "address" extra.
		this.setResult(4114, intent);
		finish();
	}

}
