/*
 * Shows paged keyword search results for the "query" extra passed in by the search screen.
 * Requests go through SearchManager, which answers by EventBus. Type 30 brings a fresh first page
 * and rebuilds the adapter, while type 31 follows an appended page and only refreshes it. Both
 * carry a boolean telling whether more pages exist. Pull-to-refresh restarts at page 1 and
 * load-more asks for the next page only while hasMore is true. A price filter chosen in
 * PriceFilterActivity is kept as a key/value pair and sent with every later request.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.bean.ItemBean;
import com.belromex.app.model.SearchManager;
import com.belromex.app.ui.adapter.CategoryItemAdapter;
import com.belromex.app.ui.view.RefreshListView;
import com.belromex.app.ui.view.TitleBarView;
import com.belromex.app.utils.BusEvent;

import java.util.List;

import cynonor.CsBase;

public class SearchResultActivity extends BaseActivity implements RefreshListView.OnRefreshListener {

    private View mRootView;
    private RefreshListView mRlv_for_serach_result;
    private CategoryItemAdapter mCategoryItemAdapter;
    private View mHeadView;
    private TextView mTv_in_search_result_item_head_total;
    private List<ItemBean> mItemBeans;
    private String mQuery;
    /**
     * The filter pair sent with each search is null until a filter result arrives in
     * onActivityResult.
     */
    private CsBase.PairIntInt.Builder mPairIntInt;
    private boolean hasMore = false;
    /**
     * The page number starts at 1, goes back to 1 on refresh, and goes up by one before each
     * load-more request.
     */
    private int mPageNum = 1;
    /**
     * This flag stops the header from being added again when event 30 arrives after a refresh or a
     * filter change.
     */
    private boolean mIsAddHeadView = false;
    private TitleBarView mTitleBarView;
    private ImageView mImageViewLeft;
    private ImageView mIv_title_filter;

    @Override
    public View setInitView() {
        mRootView = View.inflate(this, R.layout.activity_for_serach_result, null);
        mTitleBarView = new TitleBarView(mRootView);
        mTitleBarView.setTitle(getString(R.string.search_result_title));
        mImageViewLeft = mTitleBarView.getImageViewLeft();
        mImageViewLeft.setOnClickListener(this);
        mIv_title_filter = mTitleBarView.getIv_title_filter();
        mIv_title_filter.setOnClickListener(this);
        return mRootView;
    }

    @Override
    public void initView() {
        mRlv_for_serach_result = (RefreshListView) mRootView.findViewById(R.id.rlv_for_serach_result);
        mRlv_for_serach_result.setOnRefreshListener(this);
        initData(0);
    }

    /**
     * A refreshStatus of 0 restarts at page 1 and 1 moves to the next page; any other value keeps
     * mPageNum. The query is read from the intent on every call. Example: after the first load,
     * two load-mores request pages 2 and then 3.
     */
    private void initData(int refreshStatus) {
        Intent intent = getIntent();
        mQuery = intent.getStringExtra("query");
        if (refreshStatus == 1) {
            mPageNum++;
        } else if (refreshStatus == 0) {
            mPageNum = 1;
        }
        SearchManager.getInstance().SearchByKeywordRequest(mQuery, mPageNum, mPairIntInt, refreshStatus);
        //刷新导航
        SearchManager.getInstance().getSearchNavRequest(0);
    }

    @Override
    public void onRefresh(RefreshListView refreshListView) {
        initData(0);
    }

    @Override
    public void onLoadMore(RefreshListView refreshListView) {
        // A request goes out only when the last result said more pages exist, so mPageNum never
        // moves past the end.
        if (hasMore) {
            initData(1);
        }
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        super.onEventMainThread(event);
        switch (event.getType()) {
            case 30:
                mRlv_for_serach_result.stopRefresh();
                // Event 30 takes SearchManager's current list and replaces the adapter outright.
                mItemBeans = SearchManager.getInstance().mItemBeans;
                mCategoryItemAdapter = new CategoryItemAdapter(this, mItemBeans);
                mRlv_for_serach_result.setAdapter(mCategoryItemAdapter);
                if (!mIsAddHeadView) {
                    // On the first event 30 this creates mTv_in_search_result_item_head_total,
                    // which the total line below writes to.
                    setHeadView();
                }
                hasMore = event.getBooleanParam();
                mRlv_for_serach_result.setHasLoadMore(hasMore);
                mTv_in_search_result_item_head_total.setText(getString(R.string.search_result_num_befor) + SearchManager.getInstance().mTotal + getString(R.string.search_result_num_end));
                break;
            case 31:
                // Event 31 only refreshes the existing adapter, so it relies on an earlier event
                // 30 having created mCategoryItemAdapter.
                mRlv_for_serach_result.stopLoadMore(true);
                hasMore = event.getBooleanParam();
                if (hasMore) {
                    mRlv_for_serach_result.setHasLoadMore(true);
                } else {
                    mRlv_for_serach_result.setHasLoadMore(false);
                }
                mCategoryItemAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Builds the header with the query text and the total from SearchManager. It runs once,
     * guarded by mIsAddHeadView.
     */
    private void setHeadView() {
        mHeadView = View.inflate(this, R.layout.head_view_for_searchresult, null);
        TextView tv_in_search_result_item_head_query = (TextView) mHeadView.findViewById(R.id.tv_in_search_result_item_head_query);
        mTv_in_search_result_item_head_total = (TextView) mHeadView.findViewById(R.id.tv_in_search_result_item_head_total);
        tv_in_search_result_item_head_query.setText(getString(R.string.search_result_count_befor) + mQuery + getString(R.string.search_result_count_end));
        mTv_in_search_result_item_head_total.setText(getString(R.string.search_result_num_befor) + SearchManager.getInstance().mTotal + getString(R.string.search_result_num_end));
        mRlv_for_serach_result.addHeaderView(mHeadView);
        mIsAddHeadView = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
            case R.id.iv_title_filter:
                Intent intent = new Intent(this, PriceFilterActivity.class);
                // Position 0 counts as no earlier choice and is not passed on, so the filter
                // screen opens with its own default.
                if (mPosition != 0) {
                    intent.putExtra("position", mPosition);
                }
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.activity_translate_y_in, R.anim.activity_translate_y_out);
                break;
        }
    }

    /**
     * The last filter position returned by PriceFilterActivity is passed back when the filter
     * screen is opened again.
     */
    private int mPosition = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A filter is applied only for result code 1 with data. The opId becomes the value of a
        // pair with key 1, and the search restarts from page 1; for example, opId 3 gives the pair
        // (1, 3).
        if (resultCode == 1 && data != null) {
            int opId = data.getIntExtra("opId", 0);
            mPosition = data.getIntExtra("position", 0);
            mPairIntInt = CsBase.PairIntInt.newBuilder();
            mPairIntInt.setK(1);
            mPairIntInt.setV(opId);
            initData(0);
        }
    }
}
