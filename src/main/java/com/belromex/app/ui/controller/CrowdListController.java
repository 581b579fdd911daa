/*
 * Drives two server-paged crowd lists, hot (type 1) and finished (type 2), through one
 * RefreshListView and one adapter whose data is swapped when the tab changes. Each tab keeps its
 * own cache, page counter and has-more flag, and mState says which tab is shown, so refresh and
 * load-more act on the right one. Responses from NetEngine are posted to a static Handler before
 * the caches and views change. The layout switch replaces the adapter with the list or the grid
 * kind while keeping its data, and the choice is stored in preferences for the next visit.
 */
package com.belromex.app.ui.controller;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.belromex.app.R;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.activity.CrowdListActivity;
import com.belromex.app.ui.adapter.CrowdAdapter;
import com.belromex.app.ui.adapter.CrowdGrideAdapter;
import com.belromex.app.ui.adapter.CrowdListAdapter;
import com.belromex.app.ui.view.RefreshListView;
import com.belromex.app.ui.view.SwitcherHotAndNew;
import com.belromex.app.utils.CommonUtils;
import com.belromex.app.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsCrowd;

/**
 * The crowd list of CrowdListActivity and of MainActivity's crowd tab (CrowdListFragment): the
 * two tabs' lists, their paging and the list/grid layout, over a view inflated from
 * activity_crowd_list; right is the title bar's layout button, whose clicks call switchLayout.
 */
public class CrowdListController implements SwitcherHotAndNew.OnSwitchListener, RefreshListView.OnRefreshListener {
    private final Activity mContext;
    private RefreshListView mBody;
    private SwitcherHotAndNew mSwitcherHotAndNew;
    private ImageView mRight;//右键
    /**
     * Page numbers start at 1. While a counter is 1, the next response replaces that tab's list
     * instead of appending to it.
     */
    private int mHotIndex = 1;//热门分页计数
    private int mFinishingIndex = 1;//已结束分页计数
    /**
     * Either SHOW_HOT_NEW or SHOW_FINISHING. It picks the list that is shown and the request that
     * refresh and load-more send.
     */
    private int mState;//状态
    /**
     * REFRESH or LOADE_MORE, shared by both tabs. It is set per request and decides which spinner
     * the response stops.
     */
    private int mListState;//刷新或加载更多
    private boolean mHotMore = true;//有无更多数据
    private boolean mFinishMore = true;//有无更多数据
    private boolean mShowList;//显示列表?或者Gride

    /**
     * Both caches are created once in initData and only cleared and refilled in place, so an
     * adapter holding the same list object sees every change.
     */
    private List<CsCrowd.Crowd> mNewHot;
    private List<CsCrowd.Crowd> mfinishing;

    private static final int SHOW_HOT_NEW = 1;//热门
    private static final int SHOW_FINISHING = 2;//结束
    private static final int REFRESH = 3;//刷新
    private static final int LOADE_MORE = 4;//加载更多

    /**
     * The no-argument Handler binds to the Looper of the thread that initializes the class. Being
     * static, it is shared by every instance.
     */
    static Handler mhandler = new Handler();
    /**
     * Null until the first successful response of either tab.
     */
    private CrowdAdapter mAdapter;

    public CrowdListController(Activity context, View root, ImageView right) {
        mContext = context;
        mRight = right;
        mBody = (RefreshListView) root.findViewById(R.id.lv_crowd_body);
        mSwitcherHotAndNew = (SwitcherHotAndNew) root.findViewById(R.id.sw_hot_new);
        mSwitcherHotAndNew.setLeftTextAndCount(context.getResources().getString(R.string.String_hot_crowd), null);
        mSwitcherHotAndNew.setRightTextCount(context.getResources().getString(R.string.String_finish_crowd), null);
        mSwitcherHotAndNew.setOnSwitchListener(this);
        mBody.setOnRefreshListener(this);
        // The preference defaults to true, so the first visit shows the list layout.
        mShowList = (Boolean) SPUtils.get(context, CrowdListActivity.SHOWLIST, true);
        showStateButton();
        // Runs after the views and listeners are set up, because the response handler writes to
        // mBody and may create the adapter.
        initData();
    }

    /**
     * 显示状态色按钮
     */
    private void showStateButton() {
        // Every call stores the current mode, including the first one from the constructor.
        SPUtils.put(mContext, CrowdListActivity.SHOWLIST, mShowList);
        // In list mode the grid icon is shown, and the list icon in grid mode.
        if (mShowList) {
            mRight.setImageResource(R.mipmap.crowd_colletcions_gride);
        } else {
            mRight.setImageResource(R.mipmap.crowd_colletcions_list);
        }
    }

    private void initData() {
        mNewHot = new ArrayList<>();
        mfinishing = new ArrayList<>();
        mState = SHOW_HOT_NEW;
        // The hot tab is the one shown first, so only its first page is requested at start. The
        // finished tab loads on its first visit.
        getHotNewList();
    }

    /**
     * 获取热门
     */
    private void getHotNewList() {
        // Only page 1 counts as a refresh. Later pages are marked LOADE_MORE when their response
        // arrives.
        if (mHotIndex == 1) {
            mListState = REFRESH;
        }
        CsCrowd.GetCrowdListRequest.Builder builder = CsCrowd.GetCrowdListRequest.newBuilder();
        builder.setType(1);
        builder.setPageno(mHotIndex);
        NetEngine.postRequest(builder, new INetEngineListener<CsCrowd.GetCrowdListResponse>() {
            @Override
            public void onSuccess(final CsCrowd.GetCrowdListResponse getCrowdListResponse) {
                // The hot list's results are applied 200 ms after the response arrives. The
                // finished list's results are posted without a delay.
                mhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The list changes here, on the main thread, together with its
                        // notification. Page 1 replaces the cached items and later pages append.
                        // For example, two pages of 20 items give 40.
                        List<CsCrowd.Crowd> crowdsList = getCrowdListResponse.getCrowdsList();
                        if (mHotIndex == 1) {
                            // removeAll with the list itself empties it while keeping the same
                            // object, so the adapter's reference stays valid.
                            mNewHot.removeAll(mNewHot);
                            mNewHot.addAll(crowdsList);
                        } else {
                            // Only responses for a page past the first are marked as load-more.
                            mListState = LOADE_MORE;
                            mNewHot.addAll(crowdsList);
                        }
                        // The page number advances only when the server reports more pages.
                        // onLoadMore also checks mHotMore, so no request is sent past the last page.
                        mHotMore = getCrowdListResponse.getMore();
                        if (getCrowdListResponse.getMore()) {
                            mHotIndex++;
                        }
                        // The adapter is created on the first successful load of either tab and
                        // reused afterwards, with the list of the tab that shows now.
                        if (mAdapter == null) {
                            newAdapter(shownList());
                            mBody.setAdapter(mAdapter);
                        } else {
                            mAdapter.setData(shownList());
                            mBody.stopLoadMore(true);
                            mAdapter.notiRefresh();
                        }
                        // The list's spinner is stopped to match the kind of request that was
                        // made.
                        if (mListState == REFRESH) {
                            mBody.stopRefresh();
                        } else {
                            mBody.stopLoadMore(true);
                        }
                        // Turns off the list's load-more once the server reports no more pages.
                        mBody.setHasLoadMore(mHotMore);
                    }
                }, 200);
            }

            @Override
            public void onFailure(int i, String s) {
                // A failed request leaves the page counter unchanged, so a retry asks for the same
                // page. A counter of 1 stops the refresh spinner, and any other value stops the
                // load-more one.
                onListFailure(mHotIndex == 1, CommonUtils.getErrMsg(i));
            }
        });
    }

    /**
     * 获取已结束
     */
    private void getFinishingList() {
        // Same paging rules as the hot list, using the finished-tab counters.
        if (mFinishingIndex == 1) {
            mListState = REFRESH;
        }
        CsCrowd.GetCrowdListRequest.Builder builder = CsCrowd.GetCrowdListRequest.newBuilder();
        // Type 2 asks for finished crowds, while the hot list uses type 1.
        builder.setType(2);
        builder.setPageno(mFinishingIndex);
        NetEngine.postRequest(builder, new INetEngineListener<CsCrowd.GetCrowdListResponse>() {
            @Override
            public void onSuccess(final CsCrowd.GetCrowdListResponse getCrowdListResponse) {
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<CsCrowd.Crowd> crowdsList = getCrowdListResponse.getCrowdsList();
                        if (mFinishingIndex == 1) {
                            mfinishing.removeAll(mfinishing);
                            mfinishing.addAll(crowdsList);
                        } else {
                            mListState = LOADE_MORE;
                            mfinishing.addAll(crowdsList);
                        }
                        mFinishMore = getCrowdListResponse.getMore();
                        if (getCrowdListResponse.getMore()) {
                            mFinishingIndex++;
                        }
                        if (mAdapter == null) {
                            newAdapter(shownList());
                            mBody.setAdapter(mAdapter);
                        } else {
                            mAdapter.setData(shownList());
                            mAdapter.notiRefresh();
                        }
                        if (mListState == REFRESH) {
                            mBody.stopRefresh();
                        } else {
                            mBody.stopLoadMore(true);
                        }
                        // Same rule as the hot list: load-more stays on only while the server
                        // reports more pages.
                        mBody.setHasLoadMore(mFinishMore);
                    }
                });

            }

            @Override
            public void onFailure(int i, String s) {
                onListFailure(mFinishingIndex == 1, CommonUtils.getErrMsg(i));
            }
        });
    }

    /** Stops the list's spinner after a failed request and shows the message. */
    private void onListFailure(final boolean refresh, final String msg) {
        mhandler.post(new Runnable() {
            @Override
            public void run() {
                if (refresh) {
                    mBody.stopRefresh();
                } else {
                    mBody.stopLoadMore(true);
                }
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The list of the tab that shows now. */
    private List<CsCrowd.Crowd> shownList() {
        // Both the response handlers and the first adapter creation use this, so a response for
        // the tab that is not shown still installs the shown tab's list.
        return mState == SHOW_FINISHING ? mfinishing : mNewHot;
    }

    /**
     * 根据状态实例化Adapter
     *
     * @param datas
     */
    private void newAdapter(List<CsCrowd.Crowd> datas) {
        // Only the first adapter comes from mShowList. Later layout changes go through
        // switchAdapter.
        if (mShowList) {
            mAdapter = new CrowdListAdapter(mContext, datas);
        } else {
            mAdapter = new CrowdGrideAdapter(mContext, datas);
        }
    }

    @Override
    public void switchLeft(SwitcherHotAndNew view) {
        mState = SHOW_HOT_NEW;
        // A request is sent only while this tab's cache is empty. Otherwise the cached items are
        // shown again without a new request.
        if (mNewHot.size() == 0) {
            getHotNewList();
        } else {
            // Reached only with a non-empty cache, which exists only after a successful response,
            // so mAdapter has been created by then.
            mAdapter.setData(mNewHot);
            mAdapter.notiRefresh();
            mBody.setHasLoadMore(mHotMore);
        }
    }

    @Override
    public void switchRight(SwitcherHotAndNew view) {
        mState = SHOW_FINISHING;
        // On the first visit the cache is empty and the counter is still 1, so this request counts
        // as a refresh and replaces the list.
        if (mfinishing.size() == 0) {
            getFinishingList();
        } else {
            mAdapter.setData(mfinishing);
            mAdapter.notiRefresh();
            mBody.setHasLoadMore(mFinishMore);
        }
    }

    @Override
    public void onRefresh(RefreshListView refreshListView) {
        switch (mState) {
            case SHOW_HOT_NEW:
                // Resetting to page 1 makes the next response replace the list rather than append
                // to it.
                mHotIndex = 1;
                getHotNewList();
                break;
            case SHOW_FINISHING:
                // Resetting to page 1 makes the next finished-list response replace the list
                // instead of appending to it.
                mFinishingIndex = 1;
                getFinishingList();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore(RefreshListView refreshListView) {
        switch (mState) {
            case SHOW_HOT_NEW:
                // No request is sent once the server has reported no more pages.
                if (mHotMore) {
                    getHotNewList();
                }
                break;
            case SHOW_FINISHING:
                if (mFinishMore) {
                    getFinishingList();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 更改Adapter状态
     */
    public void switchAdapter() {
        // 数据尚未加载时没有Adapter，之后由newAdapter按mShowList创建
        if (mAdapter == null) {
            return;
        }
        // The current adapter's type decides which layout comes next, and the new adapter keeps
        // the same data. mShowList is not read here.
        if (!(mAdapter instanceof CrowdListAdapter)) {
            // Example: a CrowdGrideAdapter is replaced by a CrowdListAdapter, and a
            // CrowdListAdapter by a CrowdGrideAdapter, both over the same list object.
            mAdapter = new CrowdListAdapter(mContext, mAdapter.getData());
            mBody.setAdapter(mAdapter);
        } else if (!(mAdapter instanceof CrowdGrideAdapter)) {
            mAdapter = new CrowdGrideAdapter(mContext, mAdapter.getData());
            mBody.setAdapter(mAdapter);
        }
    }

    /**
     * 右键: 切换列表或网格
     */
    public void switchLayout() {
        // Before the first response, switchAdapter returns without an adapter, but mShowList still
        // flips. The first adapter created later then uses the new value.
        switchAdapter();
        // Flipped after the adapter switch and before showStateButton, so the icon and the
        // stored preference reflect the new layout.
        mShowList = !mShowList;
        showStateButton();
    }
}
