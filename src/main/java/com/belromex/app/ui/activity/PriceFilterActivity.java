/*
 * Shows the search filter options held in SearchManager.mOptions as a list, lets the user pick
 * one, and returns its option_id and a 1-based position with result code 1. A position of 0 means
 * nothing is selected in both directions. If the options are not loaded yet, a request is sent and
 * the list is built when BusEvent 29 arrives. Leaving by back or the left title text closes the
 * screen with a slide animation and sets no result.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.bean.SearchFilterBean;
import com.belromex.app.model.SearchManager;
import com.belromex.app.ui.adapter.FilterOptinAdapter;
import com.belromex.app.ui.view.TitleBarView;
import com.belromex.app.utils.BusEvent;

/**
 * 价格筛选界面 选项的显示
 */
public class PriceFilterActivity extends BaseActivity {

    private TitleBarView mTitleBarView;
    private View mRootView;
    private ListView mLv_in_price_filter;
    private Button mBtn_in_price_filter;
    private FilterOptinAdapter mFilterOptinAdapter;
    /**
     * Incoming 1-based selection from the caller; 0 means none.
     */
    private int mPosition;
    /**
     * option_id of the selected option; stays 0 until an option is chosen.
     */
    private int mOpId;
    /**
     * Zero-based index into mOptions; -1 means none, which becomes position 0 in the result.
     */
    private int mCPosition = -1;

    @Override
    public View setInitView() {
        mRootView = View.inflate(this, R.layout.activity_price_filter, null);
        mTitleBarView = new TitleBarView(mRootView);
        mTitleBarView.setTitle("筛选");
        TextView textViewLeft = mTitleBarView.getTextViewLeft();
        textViewLeft.setOnClickListener(this);
        return mRootView;
    }

    @Override
    public void initView() {
        // Uses mRootView, so it depends on setInitView having inflated the layout first.
        mLv_in_price_filter = (ListView) mRootView.findViewById(R.id.lv_in_price_filter);
        mBtn_in_price_filter = (Button) mRootView.findViewById(R.id.btn_in_price_filter);

        mBtn_in_price_filter.setOnClickListener(this);
        mLv_in_price_filter.setOnItemClickListener(this);
        initData();
    }

    private void initData() {
        mPosition = getIntent().getIntExtra("position",0);
        // With no options cached, the request is sent with 0 and the list is built when event 29
        // arrives.
        if (SearchManager.getInstance().mOptions == null) {
            SearchManager.getInstance().getSearchNavRequest(0);
        } else {
            setAdapterMethond();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_in_price_filter:
                setResultAndFinish();
                break;
            case R.id.textview_title_left:
                finish();
                overridePendingTransition(R.anim.activity_translate_y_in, R.anim.activity_translate_y_out);
                break;
        }
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        super.onEventMainThread(event);
        switch (event.getType()) {
            case 29:
                setAdapterMethond();
                break;
        }
    }

    private void setAdapterMethond() {
        mFilterOptinAdapter = new FilterOptinAdapter(this,SearchManager.getInstance().mOptions);
        mLv_in_price_filter.setAdapter(mFilterOptinAdapter);
        // E.g. an incoming position of 3 highlights index 2 and takes its option_id; mOptions must
        // then hold at least 3 entries.
        if (mPosition != 0) {
            mFilterOptinAdapter.setCurrentSelected(mPosition - 1);
            mCPosition = mPosition - 1;
            mOpId = SearchManager.getInstance().mOptions.get(mCPosition).option_id;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores auto-repeat while the key is held; back closes like the
        // title button, with the same animation and no result.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.activity_translate_y_in, R.anim.activity_translate_y_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //1.拿到标识
        SearchFilterBean.AttrsEntity.OptionsEntity optionsEntity = SearchManager.getInstance().mOptions.get(position);
        // The row position is used directly as the index into mOptions.
        mOpId = optionsEntity.option_id;
        mCPosition = position;
        //2.设置点击效果
        mFilterOptinAdapter.setCurrentSelected(position);
    }

    public void setResultAndFinish() {
        Intent intent = new Intent();
        intent.putExtra("opId",mOpId);
        // The +1 keeps 0 free for "none". Confirming without a tap keeps the prior selection, or
        // returns opId 0 and position 0 when there was none.
        intent.putExtra("position",mCPosition+1);
        setResult(1,intent);
        finish();
        overridePendingTransition(R.anim.activity_translate_y_in, R.anim.activity_translate_y_out);
    }
}
