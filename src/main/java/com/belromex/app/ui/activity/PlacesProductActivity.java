/*
 * Shows a paged list of items for a place or a website, chosen by the FROM_WHERE extra, with
 * pull-to-refresh and load-more. mPageIndex is the shared state: initData and onRefresh set it to
 * 1, onLoadMore increments it, and each response callback compares it with 1 to decide whether to
 * replace or append. Callbacks never touch the list or views directly; they post the list change
 * and then a REFRESH or LOADEMORE message to mHandler, which handles both in order on the UI
 * thread, stops the list indicators, shows the total, and builds the adapter on the first refresh.
 */
package com.belromex.app.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.bean.ItemBean;
import com.belromex.app.net.BaseProtocol;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.ui.adapter.CategoryItemAdapter;
import com.belromex.app.ui.utils.LogUtils;
import com.belromex.app.ui.view.RefreshListView;
import com.belromex.app.ui.view.TitleBarView;
import com.belromex.app.utils.ClassUtil;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsItem;

/**
 * 热门地方商品列表展示
 */
public class PlacesProductActivity extends BaseActivity implements RefreshListView.OnRefreshListener {

    public final static int FROM_LINK = 2;  // 从热门链接来
    public final static int FROM_PLACE = 1;  // 从热门地点来

    public static String ID = "id";     // site_id or place_id 用来请求数据用的
    public static String FROM_WHERE = "from_where";     // 1 : from place, 2: from link
    public static String NAME = "name";     // 用户点击时所传入的文本

    public final static int REFRESH = 3;  // 刷新
    public final static int LOADEMORE = 4;  // Loading more
    public final static int LOADE_FAIL = 5;  // 加载失败时的唯一标识

    private RelativeLayout mTitle;
    private RefreshListView mBody;
    private CategoryItemAdapter mCategoryItemAdapter; // 商品的适配器

    private View mRootView;
    private TextView mTitleName;
    private TextView mForm;
    private TextView mName;
    private TextView mCount;

    private int mId; //  site_id or place_id
    private int mState;  //  1: form place, 2: from link , from 左边distinct的来源
    private int mPageIndex;  //  分页的标识
    /**
     * One list instance for the whole screen, shared with the adapter; it is only changed inside
     * runnables posted to mHandler.
     */
    private List<ItemBean> mItemsList;
    /**
     * Drives setHasLoadMore in mHandler. The website response sets it from getMore and every
     * failure clears it; the place success path does not change it.
     */
    private boolean mMore;
    /**
     * Total item count, taken only from the first page's response and shown in the header as
     * "(N)".
     */
    private int mItemsCount;

    @Override
    public View setInitView() {
        mRootView = View.inflate(this, R.layout.activity_places_product,null);
        mBody = (RefreshListView) mRootView.findViewById(R.id.rlv_body);

        mTitle = new TitleBarView(mRootView).getCommonTitle();
        mTitle.findViewById(R.id.img_title_left).setOnClickListener(this);
        mTitle.findViewById(R.id.img_title_right).setOnClickListener(this);
        mTitleName = (TextView) mTitle.findViewById(R.id.tv_title);

        // Header row showing "at"/"from", the source name and the item count above the list.
        View headView = View.inflate(this, R.layout.item_for_place_item, null);
        mForm = (TextView) headView.findViewById(R.id.tv_from);
        mName = (TextView) headView.findViewById(R.id.tv_from_name);
        mCount = (TextView) headView.findViewById(R.id.tv_item_count);
        mBody.addHeaderView(headView);
        mBody.setOnRefreshListener(this);

        initData();
        return mRootView;
    }

    private void initData() {
        mItemsList = new ArrayList<>();
        // Missing extras default to 0; with FROM_WHERE 0 neither branch below starts a request.
        mId = getIntent().getIntExtra(ID, 0);
        mState = getIntent().getIntExtra(FROM_WHERE, 0);
        mTitleName.setText(getIntent().getStringExtra(NAME));

        // Pages count from 1; the callbacks treat page 1 as a replace and any later page as an
        // append.
        mPageIndex = 1;
        if (mState == FROM_PLACE) {
            mForm.setText("at");
            mName.setText(getIntent().getStringExtra(NAME));
            getItemByPlace(mId);
        } else if (mState == FROM_LINK) {
            mForm.setText("from");
            mName.setText(getIntent().getStringExtra(NAME));
            getItemByLink(mId);
        }
        // mHandler closes this loader when any response message is handled.
        showLoading();
    }


    /**
     * Loads one page of items for a place. Callbacks post the list change and then REFRESH or
     * LOADEMORE to mHandler, which runs them on the UI thread in that order and updates the views.
     */
    private void getItemByPlace(int placeID) {
        CsItem.GetItemListByPlaceRequest.Builder builder = CsItem.GetItemListByPlaceRequest.newBuilder();
        builder.setPlaceId(placeID);
        builder.setPageno(mPageIndex);
        LogUtils.d("builderString", builder.toString());
        BaseProtocol.getInstance().loadData(builder, new INetEngineListener<CsItem.GetItemListByPlaceResponse>() {
            @Override
            public void onSuccess(CsItem.GetItemListByPlaceResponse response) {
                // The total is taken only from the first page. The list is cleared in place so an
                // adapter built on this instance sees the new items; the adapter holds it, so it is
                // changed in a task posted to mHandler ahead of the message.
                final List<ItemBean> items = ClassUtil.convertItemList2ItemBean(response.getItemsList());
                if (mPageIndex == 1) {
                    mItemsCount = response.getTotal();
                    /**
                     * 1.先移除所有，
                     * 2.再加载
                     * 3.再刷新
                     */
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mItemsList.removeAll(mItemsList);
                            mItemsList.addAll(items);
                        }
                    });
                    mHandler.sendEmptyMessage(REFRESH);
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mItemsList.addAll(items);
                        }
                    });
                    mHandler.sendEmptyMessage(LOADEMORE);
                }
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                mMore = false;
                if (mPageIndex == 1) {
                    // On a first-page failure the list is emptied in place, on the UI thread. mMore
                    // is false, so load-more is turned off.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mItemsList.clear();
                        }
                    });
                    mHandler.sendEmptyMessage(REFRESH);
                } else {
                    mHandler.sendEmptyMessage(LOADEMORE);
                }
            }
        });
    }

    /**
     * Same flow as getItemByPlace but for a website id, and a successful response also sets mMore
     * from the server's flag.
     */
    private void getItemByLink(int id) {
        CsItem.GetItemListByWebsiteRequest.Builder builder = CsItem.GetItemListByWebsiteRequest.newBuilder();
        builder.setWebsiteId(id);
        builder.setPageno(mPageIndex);
        LogUtils.d("builderString", builder.toString());
        INetEngineListener<CsItem.GetItemListByWebsiteResponse> mListener = new INetEngineListener<CsItem.GetItemListByWebsiteResponse>() {
            @Override
            public void onSuccess(CsItem.GetItemListByWebsiteResponse response) {
                // Set before the message is queued, so mHandler's setHasLoadMore sees the value
                // for this page.
                mMore = response.getMore();
                final List<ItemBean> items = ClassUtil.convertItemList2ItemBean(response.getItemsList());
                if (mPageIndex == 1) {
                    mItemsCount = response.getTotal();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mItemsList.removeAll(mItemsList);
                            mItemsList.addAll(items);
                        }
                    });
                    // The runnable was posted first on the same handler, so the list already holds
                    // the new items when REFRESH is handled and the adapter is notified.
                    mHandler.sendEmptyMessage(REFRESH);
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mItemsList.addAll(items);
                        }
                    });
                    mHandler.sendEmptyMessage(LOADEMORE);
                }
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                mMore = false;
                if (mPageIndex == 1) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mItemsList.clear();
                        }
                    });
                    mHandler.sendEmptyMessage(REFRESH);
                } else {
                    mHandler.sendEmptyMessage(LOADEMORE);
                }
            }
        };
        BaseProtocol.getInstance().loadData(builder, mListener);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the switch then covers the two title-bar icons.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_title_right:
                switchMenu();
                break;
            case R.id.img_title_left:
                finish();
                break;
        }
    }

    @Override
    protected View getAnchorView() {
        // Returns the title bar to the base class as its anchor view.
        return mTitle;
    }

    @Override
    public void onRefresh(RefreshListView refreshListView) {
        // Resetting to 1 makes the callback replace the list. Any state other than FROM_PLACE,
        // including 0, takes the website request here.
        mPageIndex = 1;
        if (mState == FROM_PLACE) {
            getItemByPlace(mId);
        } else {
            getItemByLink(mId);
        }
    }

    @Override
    public void onLoadMore(RefreshListView refreshListView) {
        // Incremented before the request, e.g. after page 1 this asks for page 2 and the result is
        // appended. A failure leaves the index at the new value.
        mPageIndex ++;
        if (mState == FROM_PLACE) {
            getItemByPlace(mId);
        } else {
            getItemByLink(mId);
        }
    }


    /**
     * Every message first stops both list indicators, applies mMore, writes the count (a total of
     * 37 shows "(37)") and closes the loader. The first REFRESH creates the adapter on mItemsList;
     * LOADEMORE calls the adapter directly, so it relies on a REFRESH having built it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            mBody.stopRefresh();
            mBody.stopLoadMore(true);
            mBody.setHasLoadMore(mMore);
            mCount.setText("("+mItemsCount+")");
            closeLoading();
            switch (msg.what) {
                case REFRESH:
                    if (mCategoryItemAdapter == null) {
                        mCategoryItemAdapter = new CategoryItemAdapter(PlacesProductActivity.this, mItemsList);
                        mBody.setAdapter(mCategoryItemAdapter);
                    } else {
                        mCategoryItemAdapter.notifyReflash();
                    }
                    break;
                case LOADEMORE:
                    mCategoryItemAdapter.notifyReflash();
                    break;
                case LOADE_FAIL:
                    closeLoading();
                    break;

            }
            super.handleMessage(msg);
        }
    };
}
