/*
 * Shows one keyword's customer address search results as a paged, refreshable list, with a header
 * giving the keyword and a total. Refresh and load-more ask the AddressManager singleton for a
 * page, and the reply comes back as a type 107 BusEvent. That event fills the adapter from the
 * manager's shared mAddressesList and sets the header total. setInitView must run before initView,
 * since every view lookup goes through mRootView. Tapping a row either hands the address back to
 * the caller as a result, when the intent asked for choose mode, or opens AddNewAddressActivity
 * with it.
 */
package com.belromex.app.ui.activity.address_manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.ui.activity.AddNewAddressActivity;
import com.belromex.app.ui.view.RefreshListView;
import com.belromex.app.ui.view.TitleBarView;
import com.belromex.app.utils.BusEvent;

import cn.pedant.SweetAlert.SweetAlertDialog;

import cynonor.CsAddress;

public class AddressSearchActivity extends BaseActivity implements RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {
    /**
     * 输入关键字
     */
    public static final String KEY_SEARCH_KEY = "SEARCH_KEY";
    /**
     * intent里面的是否是选择地址标识
     */
    public static final String KEY_IS_CHOOSE =  "IS_CHOOSE";
    /**
     * 选择地址的回调码code
     */
    public static final int AddressresultCode = 100;

    /**
     * 布局
     */
    private View mRootView;

    /**
     * Read from the intent in initData; when true, a tapped row is returned to the caller as a
     * result instead of opening the edit screen.
     */
    private boolean mIsChooseType = false;
    /**
     * 默认第一页
     */
    private int mPageNum = 1;
    /**
     * 关键字
     */
    private String mSearchKey = "";
    /**
     * Taken from each type 107 event; while false, onLoadMore sends no request, so paging stops at
     * the last page the server reports.
     */
    private boolean mIsHaseMore = false;

    /**
     * 搜索结果列表
     */
    private RefreshListView mRfl_in_search_result;
    /**
     * head的关键字展示
     */
    private TextView mTv_in_search_result_item_head_query;
    /**
     * head 的条数展示
     */
    private TextView mTv_in_search_result_item_head_total;
    /**
     * 地址管理适配器
     */
    private AddressManagerAdapter mAddressManagerAdapter;

    @Override
    public View setInitView() {
        // Kept in a field because initView and its TitleBarView are built from this same root.
        mRootView = View.inflate(this, R.layout.activity_address_search, null);
        return mRootView;
    }

    @Override
    public void initView() {
        TitleBarView mTitleBarView = new TitleBarView(mRootView);
        mTitleBarView.setTitle(getString(R.string.search_result_new_title));
        mTitleBarView.getImageViewLeft().setOnClickListener(this);

        mRfl_in_search_result = (RefreshListView) mRootView.findViewById(R.id.rfl_in_search_result);
        mRfl_in_search_result.setOnRefreshListener(this);
        mRfl_in_search_result.setOnItemClickListener(this);

        mTv_in_search_result_item_head_query = (TextView) mRootView.findViewById(R.id.tv_in_search_result_item_head_query);
        mTv_in_search_result_item_head_total = (TextView) mRootView.findViewById(R.id.tv_in_search_result_item_head_total);

        // Runs last because it writes into the header and list views looked up above.
        initData();
    }

    private void initData() {
        // This progress dialog is closed by the dismiss call at the end of the type 107 branch, on
        // success or failure.
        showProgressDiaLog(SweetAlertDialog.PROGRESS_TYPE, null);
        // Intent.getStringExtra gives null when the extra is absent, which replaces the
        // empty-string default and is then sent as the search key.
        mSearchKey = getIntent().getStringExtra(KEY_SEARCH_KEY);
        mIsChooseType = getIntent().getBooleanExtra(KEY_IS_CHOOSE, false);
        mTv_in_search_result_item_head_query.setText(getString(R.string.search_result_head_title, mSearchKey));
        // The list content arrives later, through the type 107 event handled in onEventMainThread.
        mRfl_in_search_result.autoRefresh();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh(RefreshListView refreshListView) {
        // Back to the first page, so a pull-down reloads from the top rather than continuing from
        // the last loaded page.
        mPageNum = 1;
        AddressManager.getInstance().getCustomerAddressListRequest(mPageNum, mSearchKey);
    }

    @Override
    public void onLoadMore(RefreshListView refreshListView) {
        // The guard means the page number only advances when a request is actually sent; for
        // example, 1 becomes 2 for the second page.
        if (mIsHaseMore) {
            AddressManager.getInstance().getCustomerAddressListRequest(++mPageNum, mSearchKey);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 列表带有头部，位置需减一
        CsAddress.CustomerAddress customerAddress = AddressManager.getInstance().mAddressesList.get(position - 1);
        Intent intent;
        if (mIsChooseType) {
            // An empty intent is enough here, since it only carries the address back through
            // setResult.
            intent = new Intent();
        } else {
            intent = new Intent(this, AddNewAddressActivity.class);
        }
        Bundle bundle = new Bundle();
        // The address travels as a Serializable under the key "address", in both the result and
        // the edit-screen intent.
        bundle.putSerializable("address", customerAddress);
        intent.putExtras(bundle);
        if (mIsChooseType) {
            // The caller receives result code 100 with the address, and finishing returns control
            // to it.
            setResult(AddressresultCode, intent);
            finish();
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        super.onEventMainThread(event);
        switch (event.getType()) {
            // A success reloads the search through initData, which reshows the progress dialog and
            // rereads the intent.
            case 105:
                if (event.getBooleanParam()) {
                    //成功，刷新地址数据
                    initData();
                } else {
                    //提示用户请求失败
                    showProgressDiaLog(SweetAlertDialog.ERROR_TYPE, getString(R.string.String_for_store_dialog_request_fail));
                    dissMissProgressDiaLog(500);
                }
                break;
            case 106:
                // Only acted on when the event names this class, so type 106 events meant for
                // other screens are ignored.
                if (getClass().getName().equals(event.getStrParam())) {
                    if (event.getBooleanParam()) {
                        //成功，刷新地址数据
                        initData();
                    } else {
                        //提示用户请求失败
                        changeDiagLogAlertType(SweetAlertDialog.ERROR_TYPE, getString(R.string.home_page_dialog_request_fail_02));
                        dissMissProgressDiaLog(500);
                    }
                }
                break;
            case 107:
                // Both indicators stop whether or not the request succeeded.
                mRfl_in_search_result.stopRefresh();
                mRfl_in_search_result.stopLoadMore(true);
                mIsHaseMore = event.getBooleanParam02();
                //是否有更多数据
                mRfl_in_search_result.setHasLoadMore(mIsHaseMore);
                if (event.getBooleanParam()) {//请求地址信息列表成功
                    //填充列表数据
                    if (mAddressManagerAdapter == null) {
                        //首次创建adapter
                        mAddressManagerAdapter = new AddressManagerAdapter(this, AddressManager.getInstance().mAddressesList);
                        mRfl_in_search_result.setAdapter(mAddressManagerAdapter);
                    } else {
                        mAddressManagerAdapter.setData(AddressManager.getInstance().mAddressesList);
                        mAddressManagerAdapter.notifyDataSetChanged();
                    }

                    // The total comes from the event's int value, not from the number of loaded
                    // rows.
                    mTv_in_search_result_item_head_total.setText(getString(R.string.search_result_brackets, event.getIntValue()));
                } else {//失败
                    //提示用户
                    changeDiagLogAlertType(SweetAlertDialog.ERROR_TYPE, getString(R.string.String_for_store_dialog_request_fail));
                }
                //显示UI并消失
                dissMissProgressDiaLog(600);
                break;
        }
    }
}
