/*
 * Lists the items of one category in two tabs, hot (sort 1) and new (sort 2), with
 * pull-to-refresh, paging and a slide-down filter panel. Each tab keeps its own item list, next
 * page number and has-more flag, while a single adapter is pointed at whichever list mState
 * selects. Network callbacks update the counters at once, then post work that replaces or extends
 * the tab's list and runs mHandler's message code to rebind the view. The filter options come from
 * a separate request, and the chosen option is folded into the query of every later page request.
 */
package com.belromex.app.ui.activity;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.bean.ItemBean;
import com.belromex.app.bean.SearchFilterBean;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.adapter.CategoryItemAdapter;
import com.belromex.app.ui.adapter.FilterOptinAdapter;
import com.belromex.app.ui.utils.LogUtils;
import com.belromex.app.ui.view.RefreshListView;
import com.belromex.app.ui.view.SwitcherHotAndNew;
import com.belromex.app.ui.view.TitleBarView;
import com.belromex.app.utils.ClassUtil;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cynonor.CsBase;
import cynonor.CsSearch;

public class CategoryNavActivity extends BaseActivity {

    private static String TAG = "CategoryNavActivity";
    /**
     * Intent extra keys read in initData and the data requests; the extras bundle must be present
     * or those reads fail.
     */
    public static String NAVID = "nav_id";
    public static String QUERY = "QUERY";
    public static String FROM_NAME = "from_name";
    private RefreshListView mBody;
    private View mlLFilterContainer;
    private FrameLayout mRootView;
    /**
     * True while the filter panel is expanded; switchFilter flips it, and onBackPressed uses it to
     * close the panel instead of leaving.
     */
    private boolean mIsOpenFilter;
    private TitleBarView mTitleBarView;
    private SwitcherHotAndNew mSwitcherHotAndNew;
    private TextView mTitle;
    private ListView mFilters;
    /**
     * Parsed filter description. Only the first attribute's options are shown and applied.
     */
    private SearchFilterBean mSerarchFilter;
    private CategoryItemAdapter mBodyAdapter;
    private boolean mIsOperaing;
    public static final int SHOW_FILTER_OPTION = 2;
    /**
     * Option applied to queries; null means no filter. It is set only after mSerarchFilter has
     * been checked to hold at least one attribute, which the query builders rely on.
     */
    private SearchFilterBean.AttrsEntity.OptionsEntity mFilterOption;

    /**
     * Row last tapped in the filter list; it starts at 0, so confirming without a tap applies the
     * first option.
     */
    int mCurrentPostion;
    private List<ItemBean> mDateNew;
    private List<ItemBean> mDateHot;
    private int mNavId;
    public static final int LOADE_MORE_SUCESS = 3;
    public static final int LOADE_MORE_FAIL = 4;
    public static final int REFRESH_SUCESS = 5;
    public static final int REFRESH_FAIL = 6;
    /**
     * Selects the tab (STATE_SHOW_HOT or STATE_SHOW_NEW) whose list, page index and has-more flag
     * the handler and refresh listener use.
     */
    private int mState;
    public static final int STATE_SHOW_HOT = 0;
    public static final int STATE_SHOW_NEW = 1;
    /**
     * Next page number to request per tab; reset to 1 on refresh and advanced only when a response
     * says more pages exist.
     */
    int mNewPageIndex;
    int mHotPageIndex;
    private View.OnTouchListener mTouchListener;
    private View mToTop;
    /**
     * Per-tab flags that gate onLoadMore and the list view's load-more footer.
     */
    private boolean mHotHasMore = true;
    private boolean mNewHasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message codes double as the actions that rebind the list after a response; the data
            // callbacks also invoke handleMessage directly from posted runnables.
            switch (msg.what) {
                case SHOW_FILTER_OPTION:
                    if (mSerarchFilter != null && mSerarchFilter.attrs != null && !mSerarchFilter.attrs.isEmpty()) {
                        // Only options of attrs.get(0) are listed, matching the attribute used
                        // when building filtered queries.
                        mFilters.setAdapter(new FilterOptinAdapter(CategoryNavActivity.this, mSerarchFilter.attrs.get(0).options));
                    }
                    break;
                case LOADE_MORE_SUCESS:
                    mBody.stopLoadMore(true);
                    // The appended items are already in the tab's list, so a notify is enough; the
                    // footer is then reset from the current tab's has-more flag.
                    mBodyAdapter.notifyReflash();
                    if (mState == STATE_SHOW_HOT) {
                        mBody.setHasLoadMore(mHotHasMore);
                    } else {
                        mBody.setHasLoadMore(mNewHasMore);
                    }
                    break;
                case LOADE_MORE_FAIL:
                    break;
                case REFRESH_SUCESS:
                    closeLoading();
                    mBody.stopRefresh();

                    if (mState == STATE_SHOW_HOT) {
                        mBody.setHasLoadMore(mHotHasMore);
                    } else {
                        mBody.setHasLoadMore(mNewHasMore);
                    }

                    // The adapter is created on the first refresh result and bound to that tab's
                    // list; later refreshes and tab switches only swap its data.
                    if (mState == STATE_SHOW_HOT) {
                        if (mBodyAdapter == null) {
                            mBodyAdapter = new CategoryItemAdapter(CategoryNavActivity.this, mDateHot);
                            mBody.setAdapter(mBodyAdapter);
                        } else {
                            mBodyAdapter.setDate(mDateHot);
                            mBodyAdapter.notifyReflash();
                            mBody.stopLoadMore(true);
                        }
                    } else {
                        if (mBodyAdapter == null) {
                            mBodyAdapter = new CategoryItemAdapter(CategoryNavActivity.this, mDateNew);
                            mBody.setAdapter(mBodyAdapter);
                        } else {
                            mBodyAdapter.setDate(mDateNew);
                            mBodyAdapter.notifyReflash();
                            mBody.stopLoadMore(true);
                        }

                    }
                    break;
                case REFRESH_FAIL:
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View setInitView() {
        mRootView = (FrameLayout) View.inflate(this, R.layout.activity_category_nav, null);
        mTitleBarView = new TitleBarView(mRootView);
        mToTop = mRootView.findViewById(R.id.iv_to_top_icon);

        RelativeLayout categoryTitle = mTitleBarView.getCommonTitle();
        ((ImageView) categoryTitle.findViewById(R.id.img_title_right)).setImageResource(R.mipmap.filter);
        mTitle = (TextView) categoryTitle.findViewById(R.id.tv_title);

        ImageView mFilter = (ImageView) categoryTitle.findViewById(R.id.img_title_right);
        ImageView mBack = (ImageView) categoryTitle.findViewById(R.id.img_title_left);
        mBack.setOnClickListener(this);
        mFilter.setOnClickListener(this);

        mBody = (RefreshListView) mRootView.findViewById(R.id.content_view);
        mBody.setOnRefreshListener(new RefreshListener());
        mlLFilterContainer = mRootView.findViewById(R.id.ll_filter_container);

        mRootView.findViewById(R.id.tv_title_cancle).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_filter_confirm).setOnClickListener(this);

        mFilters = (ListView) mRootView.findViewById(R.id.lv_filters);
        mFilters.setOnItemClickListener(this);

        mSwitcherHotAndNew = (SwitcherHotAndNew) mRootView.findViewById(R.id.shn_header);
        mSwitcherHotAndNew.setOnSwitchListener(new SwitcherListener());
        initData();
        return mRootView;
    }

    class RefreshListener implements RefreshListView.OnRefreshListener {

        @Override
        public void onRefresh(RefreshListView refreshListView) {
            switch (mState) {
                case STATE_SHOW_HOT:
                    mHotPageIndex = 1;
                    getHotData(mHotPageIndex);
                    break;
                case STATE_SHOW_NEW:
                    mNewPageIndex = 1;
                    getNewData(mNewPageIndex);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoadMore(RefreshListView refreshListView) {
            switch (mState) {
                case STATE_SHOW_HOT:
                    // Load-more requests the stored next page only while the flag allows, so a tab
                    // whose last response ended paging sends nothing.
                    if (mHotHasMore) {
                        getHotData(mHotPageIndex);
                    }
                    break;
                case STATE_SHOW_NEW:
                    if (mNewHasMore) {
                        getNewData(mNewPageIndex);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    class SwitcherListener implements SwitcherHotAndNew.OnSwitchListener {
        @Override
        public void switchLeft(SwitcherHotAndNew view) {
            // Switching reuses the cached list when it has items; an empty list, for example one
            // cleared by applying a filter, triggers a fresh page-1 load.
            mState = STATE_SHOW_HOT;
            if (mBodyAdapter != null && mDateHot.size() != 0) {
                mBodyAdapter.setDate(mDateHot);
                mBodyAdapter.notifyReflash();
                mBody.setHasLoadMore(mHotHasMore);
            } else {
                mHotPageIndex = 1;
                getHotData(mHotPageIndex);
            }
        }

        @Override
        public void switchRight(SwitcherHotAndNew view) {
            mState = STATE_SHOW_NEW;
            if (mBodyAdapter != null && mDateNew.size() != 0) {
                mBodyAdapter.setDate(mDateNew);
                mBodyAdapter.notifyDataSetChanged();
                mBody.setHasLoadMore(mNewHasMore);
            } else {
                mNewPageIndex = 1;
                getNewData(mNewPageIndex);
            }
        }
    }

    private void initData() {
        // The title shown is the caller-supplied name, and mNavId selects which filter conditions
        // getFilterOption fetches.
        String titleName = getIntent().getExtras().getString(FROM_NAME);
        mNavId = getIntent().getExtras().getInt(NAVID);
        mTitle.setText(titleName);

        mDateHot = new ArrayList<ItemBean>();
        mDateNew = new ArrayList<ItemBean>();

        mHotPageIndex = 1;
        mNewPageIndex = 1;

        // Both page indices are 1 here, so this loads page 1 of the new tab, which is also the tab
        // marked selected below.
        getNewData(mHotPageIndex);

        mState = STATE_SHOW_NEW;
        mSwitcherHotAndNew.setRightSlected();

        getFilterOption();

        // Tracks the drag from the touch-down point: dragging the finger down (positive distance)
        // shows the back-to-top icon and dragging up hides it. It returns false so the list still
        // handles the scroll.
        mTouchListener = new View.OnTouchListener() {
            float mDowny;
            float mydis;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mDowny = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mydis = event.getRawY() - mDowny;
                        if (mydis > 0) {
                            mToTop.setVisibility(View.VISIBLE);
                        } else {
                            mToTop.setVisibility(View.INVISIBLE);
                        }
                        break;

                    default:
                        break;
                }
                return false;
            }
        };
        mBody.setOnTouchListener(mTouchListener);
        mToTop.setOnClickListener(this);
    }

    /**
     * Requests one page of the newest items. Page 1 shows the loading indicator and later replaces
     * the list; any other page appends. It sets mState to the new tab itself.
     */
    private void getNewData(final int index) {

        if (index == 1) {
            showLoading();
        }

        mState = STATE_SHOW_NEW;
        String query = getIntent().getExtras().getString(QUERY);
        CsSearch.SearchByCategoryRequest.Builder builder = CsSearch.SearchByCategoryRequest.newBuilder();
        builder.setPageno(index);
        if (mFilterOption != null) {
            // With a filter, the base query and the attribute condition are combined. For example
            // query "q", attr_id 7 and option_id 3 give "(q)and(7:3)".
            query = "(" + query + ")" + "and" + "(" + mSerarchFilter.attrs.get(0).attr_id + ":" + mFilterOption.option_id + ")";
        }
        builder.setQuery(query);
        builder.setSort(2);
        INetEngineListener<CsSearch.SearchByCategoryResponse> listener = new INetEngineListener<CsSearch.SearchByCategoryResponse>() {

            @Override
            public void onSuccess(CsSearch.SearchByCategoryResponse response) {
                List<CsBase.Item> itemsList = response.getItemsList();
                // A page counts as having a successor only if the server says more and it held
                // more than 4 items. For example, more=true with 4 items ends paging, and the
                // index stays put.
                mNewHasMore = response.getMore() && itemsList.size() > 4;
                if (mNewHasMore) {
                    mNewPageIndex++;
                }
                // The list changes 200 ms on, on the main thread, together with its notification.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (index == 1) {
                            mDateNew.removeAll(mDateNew);
                            mDateNew.addAll(ClassUtil.convertItemList2ItemBean(itemsList));
                            mHandler.handleMessage(mHandler.obtainMessage(REFRESH_SUCESS));
                        } else {
                            mDateNew.addAll(ClassUtil.convertItemList2ItemBean(itemsList));
                            mHandler.handleMessage(mHandler.obtainMessage(LOADE_MORE_SUCESS));
                        }
                    }
                }, 200L);

            }

            @Override
            public void onFailure(int ret, String errMsg) {
                Log.d(TAG, errMsg);
                // A failure is still reported as REFRESH_SUCESS after 200 ms, so the loading
                // indicator and refresh header close and the list rebinds to its unchanged data.
                mHandler.sendEmptyMessageDelayed(REFRESH_SUCESS, 200L);
            }
        };
        NetEngine.postRequest(builder, listener);

    }

    /**
     * Mirrors getNewData for the hot tab with sort 1. Unlike getNewData, it does not change
     * mState.
     */
    private void getHotData(final int index) {

        if (index == 1) {
            showLoading();
        }
        String query = getIntent().getExtras().getString(QUERY);
        CsSearch.SearchByCategoryRequest.Builder builder = CsSearch.SearchByCategoryRequest.newBuilder();
        builder.setPageno(index);
        if (mFilterOption != null) {
            query = "(" + query + ")" + "and" + "(" + mSerarchFilter.attrs.get(0).attr_id + ":" + mFilterOption.option_id + ")";
        }
        builder.setQuery(query);
        builder.setSort(1);
        INetEngineListener<CsSearch.SearchByCategoryResponse> listener = new INetEngineListener<CsSearch.SearchByCategoryResponse>() {

            @Override
            public void onSuccess(CsSearch.SearchByCategoryResponse response) {
                List<CsBase.Item> itemsList = response.getItemsList();
                mHotHasMore = response.getMore() && itemsList.size() > 4;
                if (mHotHasMore) {
                    mHotPageIndex++;
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (index == 1) {
                            mDateHot.removeAll(mDateHot);
                            mDateHot.addAll(ClassUtil.convertItemList2ItemBean(itemsList));
                            mHandler.handleMessage(mHandler.obtainMessage(REFRESH_SUCESS));
                        } else {
                            mDateHot.addAll(ClassUtil.convertItemList2ItemBean(itemsList));
                            mHandler.handleMessage(mHandler.obtainMessage(LOADE_MORE_SUCESS));
                        }
                    }
                }, 200L);
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                Log.d(TAG, errMsg);
                mHandler.sendEmptyMessageDelayed(REFRESH_SUCESS, 200L);
            }
        };
        NetEngine.postRequest(builder, listener);
    }

    public void getFilterOption() {
        CsSearch.GetSearchNavCondRequest.Builder builder = CsSearch.GetSearchNavCondRequest.newBuilder();
        builder.setNavId(mNavId);
        NetEngine.postRequest(builder, new INetEngineListener<CsSearch.GetSearchNavCondResponse>() {
            @Override
            public void onSuccess(CsSearch.GetSearchNavCondResponse response) {
                String json = response.getJson();
                Gson gson = new Gson();
                // The JSON body is parsed into SearchFilterBean; the options are bound through the
                // handler message rather than inside this callback.
                mSerarchFilter = gson.fromJson(json, SearchFilterBean.class);
                mHandler.sendEmptyMessage(SHOW_FILTER_OPTION);
            }

            @Override
            public void onFailure(int ret, String errMsg) {
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_to_top_icon:
                // Scrolls back to the first row; the touch listener decides when this icon is
                // visible.
                mBody.smoothScrollToPosition(0);
                break;
            case R.id.img_title_right:
                switchFilter();
                break;
            case R.id.img_title_left:
                LogUtils.d(TAG, "back");
                onBackPressed();
                break;
            case R.id.tv_title_cancle:

                switchFilter();
                break;
            case R.id.btn_filter_confirm:
                // Confirm always collapses the panel first, and leaves the current filter
                // unchanged when no filter data has loaded.
                switchFilter();
                if (mSerarchFilter == null || mSerarchFilter.attrs == null || mSerarchFilter.attrs.isEmpty()) {
                    break;
                }

                // The applied option is the last row tapped in the panel, or row 0 if none was
                // tapped. Only the current tab reloads from page 1. The other tab's list is
                // cleared, so it reloads from page 1 when shown.
                mFilterOption = mSerarchFilter.attrs.get(0).options.get(mCurrentPostion);

                if (mState == STATE_SHOW_HOT) {
                    mDateNew.clear();
                    mHotPageIndex = 1;
                    getHotData(mHotPageIndex);
                } else {
                    mDateHot.clear();
                    mNewPageIndex = 1;
                    getNewData(mNewPageIndex);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Remembers the row for the confirm button and marks it selected in the adapter so the
        // panel shows the choice.
        mCurrentPostion = position;
        FilterOptinAdapter adapter = (FilterOptinAdapter) parent.getAdapter();
        adapter.setCurrentSelected(position);
    }

    /**
     * Opens by animating the panel height from 0 to the root view's current height, and closes by
     * animating back. The open flag flips when the animation starts, not when it ends.
     */
    public void switchFilter() {
        int height = mRootView.getHeight();
        if (!mIsOpenFilter && !mIsOperaing) {
            startAnima(0, height);
            mIsOpenFilter = true;
        } else if (mIsOpenFilter && !mIsOperaing) {
            startAnima(height, 0);
            mIsOpenFilter = false;
        }
    }

    public void startAnima(int fromWhere, int toPlace) {
        ValueAnimator animator = ValueAnimator.ofInt(fromWhere, toPlace);

        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated value as the container's layout height, so the
                // panel grows or shrinks over 200 ms.
                int height = (int) animation.getAnimatedValue();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mlLFilterContainer.getLayoutParams();
                params.height = height;
                mRootView.updateViewLayout(mlLFilterContainer, params);
            }
        });
        animator.start();

    }

    @Override
    public void onBackPressed() {
        // The loading indicator is closed on every back press. An open filter panel is collapsed
        // instead of leaving the screen.
        closeLoading();
        if (mIsOpenFilter) {
            switchFilter();
        } else {
            super.onBackPressed();
        }
    }

    private String getTime() {
        // Formats the current time as month-day hour:minute using the China locale.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }
}
