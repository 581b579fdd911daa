/*
 * Lists the customer's addresses page by page through AddressManager, whose answers arrive as bus
 * events 105, 106 and 107 in onEventMainThread. Every onResume starts again from page 1, and every
 * successful list event replaces the adapter's data with AddressManager's mAddressesList. A tap
 * either returns the address in choose mode or opens it in AddNewAddressActivity for editing. A
 * search opens AddressSearchActivity, and in choose mode the address chosen there is passed on.
 * mPageNum, mIsHaseMore and mInFront are the state that ties the load requests to the events.
 */
package com.belromex.app.ui.activity.address_manager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.ui.activity.AddNewAddressActivity;
import com.belromex.app.ui.view.RefreshListView;
import com.belromex.app.utils.BusEvent;

import cn.pedant.SweetAlert.SweetAlertDialog;

import cynonor.CsAddress;

/**
 * 收货地址管理: 地址列表 (默认地址在前), 设为默认、编辑、删除, 搜索, 新增地址.
 * 以 IS_CHOOSE_TYPE 启动时是选择地址: 点一条地址以结果码 4114 返回, 地址放在 "address".
 */
public class AddressManagerActivity extends BaseActivity implements RefreshListView.OnRefreshListener {
    /**
     * intent里面的是否是选择地址标识
     */
    public static final String KEY_IS_CHOOSE_TYPE = "IS_CHOOSE_TYPE";
    /**
     * 选择地址的返回码
     */
    public static final int CHOOSE_RESULT_CODE = 4114;
    /**
     * Request code for AddressSearchActivity, checked in onActivityResult.
     */
    private static final int REQUEST_SEARCH = 1;

    private View mRootView;
    private RefreshListView mListView;
    private TextView mTvEmpty;
    private EditText mEdSearch;
    private AddressManagerAdapter mAdapter;
    private boolean mIsChooseType;
    /**
     * Page numbers start at 1; loadAddresses and onRefresh reset to it, and onLoadMore advances
     * it.
     */
    private int mPageNum = 1;
    /**
     * Set from each list event's second flag; while it is false, onLoadMore sends no request.
     */
    private boolean mIsHaseMore = false;
    /**
     * Only while in front does this page reload on a delete and take the list's answers: behind
     * AddressSearchActivity they are that page's, and this one reloads when it comes back.
     */
    private boolean mInFront;

    @Override
    public View setInitView() {
        mRootView = View.inflate(this, R.layout.activity_address_manager, null);
        return mRootView;
    }

    @Override
    public void initView() {
        mIsChooseType = getIntent().getBooleanExtra(KEY_IS_CHOOSE_TYPE, false);
        mRootView.findViewById(R.id.iv_left).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_left).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_right).setVisibility(View.GONE);
        mRootView.findViewById(R.id.iv_right).setVisibility(View.GONE);
        ((TextView) mRootView.findViewById(R.id.tv_center)).setText(mIsChooseType
                ? R.string.address_choose_title : R.string.address_manager_title);
        mListView = (RefreshListView) mRootView.findViewById(R.id.rfl_address_manager);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        mTvEmpty = (TextView) mRootView.findViewById(R.id.tv_address_empty);
        mEdSearch = (EditText) mRootView.findViewById(R.id.ed_address_search);
        mRootView.findViewById(R.id.tv_address_search).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_add_new_address).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mInFront = true;
        // Reloads on every return, so an added or edited address shows at once.
        loadAddresses();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mInFront = false;
    }

    private void loadAddresses() {
        // Unlike onRefresh, this path opens a progress dialog, which the list event later
        // dismisses or turns into an error.
        showProgressDiaLog(SweetAlertDialog.PROGRESS_TYPE, null);
        mPageNum = 1;
        AddressManager.getInstance().getCustomerAddressListRequest(mPageNum, null);
    }

    @Override
    public void onRefresh(RefreshListView refreshListView) {
        mPageNum = 1;
        AddressManager.getInstance().getCustomerAddressListRequest(mPageNum, null);
    }

    @Override
    public void onLoadMore(RefreshListView refreshListView) {
        if (mIsHaseMore) {
            // Pre-increment: after page 1 the first load-more asks for page 2, and mPageNum keeps
            // that value for the next one.
            AddressManager.getInstance().getCustomerAddressListRequest(++mPageNum, null);
        } else {
            mListView.stopLoadMore(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_address_search:
                String key = mEdSearch.getText().toString().trim();
                // A blank or whitespace-only key shows the hint and opens nothing.
                if (TextUtils.isEmpty(key)) {
                    Toast.makeText(this, R.string.address_search_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent search = new Intent(this, AddressSearchActivity.class);
                search.putExtra(AddressSearchActivity.KEY_SEARCH_KEY, key);
                search.putExtra(AddressSearchActivity.KEY_IS_CHOOSE, mIsChooseType);
                startActivityForResult(search, REQUEST_SEARCH);
                break;
            case R.id.btn_add_new_address:
                Intent intent = new Intent(this, AddNewAddressActivity.class);
                // Before the first successful list event there is no adapter, so the count passed
                // on is 0.
                intent.putExtra("addressListSize", mAdapter == null ? 0 : mAdapter.getCount());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 列表带有头部，位置需减一
        int index = position - mListView.getHeaderViewsCount();
        if (mAdapter == null || index < 0 || index >= mAdapter.getCount()) {
            return;
        }
        CsAddress.CustomerAddress customerAddress = mAdapter.mData.get(index);
        Bundle bundle = new Bundle();
        bundle.putSerializable("address", customerAddress);
        // In choose mode the result code is CHOOSE_RESULT_CODE rather than RESULT_OK, so callers
        // must test for 4114.
        if (mIsChooseType) {
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(CHOOSE_RESULT_CODE, intent);
            finish();
        } else {
            // Outside choose mode the same extras open the address for editing; onResume reloads
            // the list when that page closes.
            Intent intent = new Intent(this, AddNewAddressActivity.class);
            intent.putExtra("addressListSize", mAdapter.getCount());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An address chosen on the search page is handed on to whoever asked this page to choose.
        if (requestCode == REQUEST_SEARCH && resultCode == AddressSearchActivity.AddressresultCode
                && data != null && mIsChooseType) {
            Intent intent = new Intent();
            // putExtras copies all of the search result's extras, so the address arrives under
            // whatever key the search page used.
            intent.putExtras(data);
            setResult(CHOOSE_RESULT_CODE, intent);
            finish();
        }
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        super.onEventMainThread(event);
        // Delete and list events are dropped while this page is not in front; set-default events
        // are not filtered here but by class name below.
        if (!mInFront && (event.getType() == 105 || event.getType() == 107)) {
            return;
        }
        switch (event.getType()) {
            case 105://删除地址
                if (event.getBooleanParam()) {
                    loadAddresses();
                } else {
                    showProgressDiaLog(SweetAlertDialog.ERROR_TYPE, getString(R.string.String_for_store_dialog_request_fail));
                    dissMissProgressDiaLog(500);
                }
                break;
            case 106://设为默认
                // Only a set-default event whose string parameter equals this class's name
                // triggers a reload here.
                if (getClass().getName().equals(event.getStrParam())) {
                    if (event.getBooleanParam()) {
                        loadAddresses();
                    } else {
                        showProgressDiaLog(SweetAlertDialog.ERROR_TYPE, getString(R.string.String_for_store_dialog_request_fail));
                        dissMissProgressDiaLog(500);
                    }
                }
                break;
            case 107://地址列表
                // Both the refresh and load-more indicators are stopped on every list event,
                // whichever request it answers.
                mListView.stopRefresh();
                mListView.stopLoadMore(true);
                // The second flag says whether more pages exist; it is read even when the request
                // failed.
                mIsHaseMore = event.getBooleanParam02();
                mListView.setHasLoadMore(mIsHaseMore);
                if (event.getBooleanParam()) {
                    // The adapter is created on the first successful list, then reused with new
                    // data on later ones.
                    if (mAdapter == null) {
                        mAdapter = new AddressManagerAdapter(this, AddressManager.getInstance().mAddressesList);
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.setData(AddressManager.getInstance().mAddressesList);
                        mAdapter.notifyDataSetChanged();
                    }
                    mTvEmpty.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    dissMissProgressDiaLog();
                } else {
                    // A failure turns the open progress dialog into an error and closes it after
                    // the delay.
                    changeDiagLogAlertType(SweetAlertDialog.ERROR_TYPE, getString(R.string.String_for_store_dialog_request_fail));
                    dissMissProgressDiaLog(600);
                }
                break;
        }
    }
}
