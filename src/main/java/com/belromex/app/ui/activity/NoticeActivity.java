/*
 * Shows a three-tab notice screen (system notices, comments on items, and comments that mention
 * the user) in one RefreshListView whose adapter is swapped as tabs change. Each tab's list is
 * fetched through NetEngine on its first visit, cached in a field and reused afterwards; the two
 * comment tabs page 20 rows at a time through the pull-to-refresh and load-more callbacks in
 * RefreshListener. Network replies are converted to beans with ClassUtil, and view work is posted
 * through UIUtils.postTaskSafely, which attaches an adapter only if currentIndex still names the
 * tab that asked. Replying to a mention runs showAtUserDialog, then setAtUser, then
 * sendAtmeComment; deleting runs showDeleteDialog, then deleteMyComment. Both paths edit
 * mCommentBeansAtMe in place.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.bean.AtCommentBean;
import com.belromex.app.bean.CommentBean;
import com.belromex.app.bean.CommentDetailBean;
import com.belromex.app.bean.ItemBean;
import com.belromex.app.bean.SysNoticeBean;
import com.belromex.app.model.AccountManager;
import com.belromex.app.model.ItemManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.net.RequestNetListener;
import com.belromex.app.ui.adapter.AtCommentDataAdapter;
import com.belromex.app.ui.adapter.CommentDataAdapter;
import com.belromex.app.ui.adapter.SysNoticeAdapter;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.ui.view.RefreshListView;
import com.belromex.app.utils.ClassUtil;
import com.belromex.app.utils.CommonUtils;
import com.belromex.app.utils.TimeUtils;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsItem.GetItemDetailResponse;
import cynonor.CsNotice.AtCommentListData;
import cynonor.CsNotice.CommentListData;
import cynonor.CsNotice.DeleSysNoticeCommentReviewRequest;
import cynonor.CsNotice.DeleSysNoticeCommentReviewResponse;
import cynonor.CsNotice.GetSysNoticeCommentListRequest;
import cynonor.CsNotice.GetSysNoticeCommentListResponse;
import cynonor.CsNotice.GetSysNoticeCommentListatmeRequest;
import cynonor.CsNotice.GetSysNoticeCommentListatmeResponse;
import cynonor.CsNotice.GetSysNoticeCommentReviewRequest;
import cynonor.CsNotice.GetSysNoticeCommentReviewResponse;
import cynonor.CsNotice.GetSysNoticeMsgRequest;
import cynonor.CsNotice.GetSysNoticeMsgResponse;

/**
 * 通知界面：系统公告、商品评论、@我的评论
 *
 */
public class NoticeActivity extends BaseActivity {
    /**
     * Tab indices stored in currentIndex. Network callbacks compare against them before touching
     * the list view, so a late reply for a tab the user has left only fills that tab's cache.
     */
    public static final int SYS_NOTICE = 0;
    public static final int ITEM_COMMENT = 1;
    public static final int ATME_COMMENT = 2;

    private ImageView leftIv, rightIv;
    private TextView rigthTv;
    private TextView leftTv, sendTv;
    private TextView centerTv;
    /**
     * ll is the reply bar holding mEditText and sendTv; setAtUser shows it and every tab switch
     * hides it. noLayout is the empty-state view, shown when a loaded comment list has no rows.
     */
    private LinearLayout leftLayout, centerLayout, rightLayout,ll,noLayout;
    private View rightLine, centerLine, leftLine;
    private TextView leftTV, rightTV, centerTV;
    private RefreshListView mBody;
    /**
     * Paging state for each comment tab. The has-more flags copy the server's more field from the
     * last successful reply. The index fields hold the page number the next load-more will
     * request: they start at 1 and are set to 2 after a refresh.
     */
    public boolean isItemCommentHasMore = true, isAtmeCommentHasMore = true;
    public int currentItemIndex = 1, currentAtmeIndex = 1;

    private CommentDataAdapter mCommentDataAdapterItem;
    private AtCommentDataAdapter mCommentDataAdapterAtme;
    private SysNoticeAdapter sysNoticeAdapter;

    /**
     * Cached tab data. Null means the tab has never loaded, so a tab click triggers a fetch. An
     * empty list means it loaded with no rows, so noLayout is shown instead. Adapters are built
     * once over these same list objects, which is why the lists are refilled in place rather than
     * replaced.
     */
    private List<CommentBean> mCommentBeansItem;
    private List<AtCommentBean> mCommentBeansAtMe;
    private List<SysNoticeBean> sysNoticeBeans;

    /**
     * Holds whichever popup was opened last. Both showDeleteDialog and showAtUserDialog assign it,
     * and their buttons dismiss through it.
     */
    private PopupWindow mPopWindow;
    private int currentIndex = SYS_NOTICE;

    private EditText mEditText;

    /**
     * Reply target set by setAtUser and read by sendAtmeComment: the matched item, the customer
     * being mentioned, and the nickname whose @ prefix is stripped from the typed text.
     */
    public long matchId;
    public long customId;
    public String atmeNickname = null;

    @Override
    public View setInitView() {
        // Inflates the layout and wires the title bar, tab headers, list and reply bar. mBody must
        // be found before setSysNotice runs at the end, because that call may set an adapter on it
        // at once.
        View view = View.inflate(this, R.layout.activity_notice, null);
        leftIv = (ImageView) view.findViewById(R.id.iv_left);
        rightIv = (ImageView) view.findViewById(R.id.iv_right);
        leftTv = (TextView) view.findViewById(R.id.tv_left);
        centerTv = (TextView) view.findViewById(R.id.tv_center);
        rigthTv = (TextView) view.findViewById(R.id.tv_right);

        // The right title icon is hidden and the right title text made invisible, though the text
        // keeps its click listener. The left title text and icon both act as back.
        rightIv.setVisibility(View.GONE);
        leftIv.setOnClickListener(onClickListener);
        leftTv.setOnClickListener(onClickListener);
        rigthTv.setOnClickListener(onClickListener);
        rigthTv.setVisibility(View.INVISIBLE);
        leftTv.setText("我");
        centerTv.setText("通知");

        // The three tab headers share onClickListener, which switches currentIndex and the list
        // adapter.
        leftLayout = (LinearLayout) view.findViewById(R.id.ll_left);
        centerLayout = (LinearLayout) view.findViewById(R.id.ll_center);
        rightLayout = (LinearLayout) view.findViewById(R.id.ll_right);
        leftLayout.setOnClickListener(onClickListener);
        rightLayout.setOnClickListener(onClickListener);
        centerLayout.setOnClickListener(onClickListener);

        rightLine = (View) view.findViewById(R.id.rightLine);
        centerLine = (View) view.findViewById(R.id.centerLine);
        leftLine = (View) view.findViewById(R.id.leftLine);

        rightTV = (TextView) view.findViewById(R.id.atmeTv);
        centerTV = (TextView) view.findViewById(R.id.itemTv);
        leftTV = (TextView) view.findViewById(R.id.sysTv);
        mBody = (RefreshListView) view.findViewById(R.id.lv_album_body);

        // Only the system notice tab reacts to row taps. RefreshListener routes pull and load-more
        // to whichever comment tab is active.
        mBody.setOnItemClickListener(onItemClickListener);
        mBody.setOnRefreshListener(new RefreshListener());

        ll = (LinearLayout) view.findViewById(R.id.bottom);
        mEditText = (EditText) view.findViewById(R.id.ed_album_name);
        sendTv = (TextView)view.findViewById(R.id.sendTv);
        sendTv.setOnClickListener(onClickListener);

        noLayout = (LinearLayout)view.findViewById(R.id.noLayout);
        // Starts on the system notice tab with a dark grey label and red underline, then loads
        // notices and turns off pull and load-more, since notices have no paging.
        leftTV.setTextColor(Color.rgb(51, 51, 51));
        leftLine.setBackgroundColor(Color.RED);


        setSysNotice();
        disableRefresh();
        return view;
    }


    /**
     * Goes back only for a view with id img_title_back; the title views found above use
     * onClickListener instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                this.onBackPressed();
                break;
            default:
                break;
        }
    }


    /**
     * Handles the send button, the two back controls and the three tab headers.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sendTv:
                    sendAtmeComment();
                    break;
                case R.id.iv_left:
                    onBackPressed();
                    break;
                case R.id.tv_left:
                    onBackPressed();
                    break;
                case R.id.ll_right:
                    // Each tab switch hides the reply bar, greys all tabs through setLine,
                    // highlights the chosen one and records it in currentIndex before any fetch,
                    // so that fetch's callback sees the new tab as current.
                    ll.setVisibility(View.GONE);
                    setLine();
                    rightLine.setBackgroundColor(Color.RED);
                    rightTV.setTextColor(Color.rgb(51, 51, 51));
                    currentIndex = ATME_COMMENT;
                    KLog.i("currentIndex = " + currentIndex);
                    enableRefresh();
                    // A cached list is shown straight away, with the empty view matching its size.
                    // A null list starts a first-page load with reset true, and that load's
                    // success sets the adapter.
                    if (mCommentBeansAtMe != null) {
                        if (mCommentDataAdapterAtme == null) {
                            mCommentDataAdapterAtme = new AtCommentDataAdapter(NoticeActivity.this, mCommentBeansAtMe);
                        }
                        mBody.setAdapter(mCommentDataAdapterAtme);
                        if(mCommentBeansAtMe.size() == 0){
                            noLayout.setVisibility(View.VISIBLE);
                        }else{
                            noLayout.setVisibility(View.GONE);
                        }
                    } else {
                        setAtMeNotice(true, false);
                    }
                    break;
                case R.id.ll_center:
                    ll.setVisibility(View.GONE);
                    setLine();
                    centerLine.setBackgroundColor(Color.RED);
                    centerTV.setTextColor(Color.rgb(51, 51, 51));
                    currentIndex = ITEM_COMMENT;
                    KLog.i("currentIndex = " + currentIndex);
                    enableRefresh();
                    // Same logic as the mention tab above, applied to the item comment list and
                    // its adapter.
                    if (mCommentBeansItem != null) {
                        if (mCommentDataAdapterItem == null) {
                            mCommentDataAdapterItem = new CommentDataAdapter(NoticeActivity.this, mCommentBeansItem);
                        }
                        mBody.setAdapter(mCommentDataAdapterItem);
                        if(mCommentBeansItem.size() == 0){
                            noLayout.setVisibility(View.VISIBLE);
                        }else{
                            noLayout.setVisibility(View.GONE);
                        }
                    } else {
                        setItemNotice(true, false);
                    }
                    break;
                case R.id.ll_left:
                    // The notice tab never shows the empty view. Its refresh controls are turned
                    // off after setSysNotice shows cached or fetched notices.
                    ll.setVisibility(View.GONE);
                    noLayout.setVisibility(View.GONE);
                    setLine();
                    currentIndex = SYS_NOTICE;
                    KLog.i("currentIndex = " + currentIndex);
                    leftLine.setBackgroundColor(Color.RED);
                    leftTV.setTextColor(Color.rgb(51, 51, 51));
                    setSysNotice();
                    disableRefresh();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 将线的颜色置为白色，字体置为灰色
     */
    public void setLine() {
        // Callers run this first and then recolour the selected tab (red line, rgb 51 text).
        // Calling it afterwards would grey the selection as well.
        rightLine.setBackgroundColor(Color.WHITE);
        centerLine.setBackgroundColor(Color.WHITE);
        leftLine.setBackgroundColor(Color.WHITE);
        rightTV.setTextColor(Color.rgb(102, 102, 102));
        centerTV.setTextColor(Color.rgb(102, 102, 102));
        leftTV.setTextColor(Color.rgb(102, 102, 102));
    }

    /**
     * Shows system notices from the cache, or fetches them once. The reply is converted in the
     * network callback and the adapter is created in the posted task; the adapter is attached only
     * if the notice tab is still current.
     */
    public void setSysNotice() {
        if (sysNoticeBeans != null) {
            if (sysNoticeAdapter == null) {
                sysNoticeAdapter = new SysNoticeAdapter(this, sysNoticeBeans);
            }
            mBody.setAdapter(sysNoticeAdapter);
        } else {

            // No fields are set on this request, and notices have no paging.
            GetSysNoticeMsgRequest.Builder builder = GetSysNoticeMsgRequest.newBuilder();
            NetEngine.postRequest(builder, new INetEngineListener<GetSysNoticeMsgResponse>() {
                @Override
                public void onSuccess(GetSysNoticeMsgResponse response) {
                    KLog.i(response.toString());
                    sysNoticeBeans = ClassUtil.conventSysNotceList2SysNoticeBeanList(response.getMessageitemsList());
                    UIUtils.postTaskSafely(new Runnable() {
                        @Override
                        public void run() {
                            if (sysNoticeBeans != null) {
                                if (sysNoticeAdapter == null) {
                                    sysNoticeAdapter = new SysNoticeAdapter(NoticeActivity.this, sysNoticeBeans);
                                }
                            }
                            if (currentIndex == SYS_NOTICE) {
                                mBody.setAdapter(sysNoticeAdapter);
                            }
                        }
                    });

                }

                // A failure leaves sysNoticeBeans null, so the next visit to this tab requests the
                // notices again.
                @Override
                public void onFailure(int ret, String errMsg) {

                }
            });

        }
        return;
    }

    /**
     * Loads one page of 20 item comments. reset is true for a tab's first load, which attaches the
     * adapter. refresh is true for pull-to-refresh, which asks for page 1. Both false means
     * load-more, which asks for currentItemIndex and appends. Trace: a first load asks for page 1
     * and leaves the index at 2, a load-more then asks for page 2 and leaves 3, and a refresh asks
     * for page 1 and resets the index to 2.
     */
    public void setItemNotice(final boolean reset, final boolean refresh) {
        GetSysNoticeCommentListRequest.Builder builder = GetSysNoticeCommentListRequest.newBuilder();
        if (refresh) {
            builder.setPageNo(1);
        } else {
            builder.setPageNo(currentItemIndex);
        }

        // The loading indicator appears only for a non-refresh request while the counter is still
        // 1, which is the first load. closeLoading runs in both the success and the failure task.
        if (currentItemIndex == 1 && refresh == false) {
            showLoading();
        }

        builder.setPageSize(20);
        NetEngine.postRequest(builder, new INetEngineListener<GetSysNoticeCommentListResponse>() {
            @Override
            public void onSuccess(final GetSysNoticeCommentListResponse response) {
                KLog.i(response.toString());
                // The more flag and the page counter are updated in the network callback itself,
                // before the posted list update runs.
                isItemCommentHasMore = response.getMore();
                currentItemIndex++;
                KLog.i("isItem more = " + isItemCommentHasMore + " current item index = " + currentItemIndex);

                // A refresh sets the counter to 2, the next page to request; the list itself is
                // refilled in the posted task below.
                if (refresh) {
                    currentItemIndex = 2;
                    KLog.i("refresh success，结束");
                }


                // View updates and the list changes are posted through UIUtils.postTaskSafely and
                // not done in the network callback itself.
                UIUtils.postTaskSafely(new Runnable() {
                    @Override
                    public void run() {
                        // The list is changed here on the main thread, where the adapter reads it.
                        // It exists only after the first success, so later pages are appended to it
                        // instead of replacing it.
                        if (mCommentBeansItem == null) {
                            mCommentBeansItem = ClassUtil.conventCommentListData2CommentBeanList(response.getCommentlistsList());
                        } else {
                            for (CommentListData commentListData : response.getCommentlistsList()) {
                                mCommentBeansItem.add(ClassUtil.conventCommentListData2CommentBean(commentListData));
                            }
                        }
                        // A refresh discards the appended pages and refills the same list in place
                        // from page 1 alone, since the adapter holds this list.
                        if (refresh) {
                            mCommentBeansItem.clear();
                            mCommentBeansItem.addAll(ClassUtil.conventCommentListData2CommentBeanList(response.getCommentlistsList()));
                        }
                        // Both the refresh and load-more spinners are stopped whatever the request
                        // type, and setHasLoadMore copies the server's more flag.
                        closeLoading();
                        mBody.stopRefresh();
                        mBody.stopLoadMore(true);
                        mBody.setHasLoadMore(isItemCommentHasMore);
                        if (mCommentDataAdapterItem == null) {
                            mCommentDataAdapterItem = new CommentDataAdapter(NoticeActivity.this, mCommentBeansItem);
                        }
                        // The empty view follows the list size here, whether or not this tab is
                        // current.
                        if(mCommentBeansItem.size() == 0){
                            noLayout.setVisibility(View.VISIBLE);
                        }else{
                            noLayout.setVisibility(View.GONE);
                        }
                        // Only the current tab's view is touched. Refresh and load-more only
                        // notify the adapter that is already set, while a first load (reset) sets
                        // the adapter.
                        if (currentIndex == ITEM_COMMENT) {
                            if (refresh) {
                                mBody.stopRefresh();
                                mCommentDataAdapterItem.notifyDataSetChanged();
                            } else if (reset) {
                                mBody.setAdapter(mCommentDataAdapterItem);
                            } else {
                                mBody.stopLoadMore(true);
                                mCommentDataAdapterItem.notifyDataSetChanged();
                            }

                            // With no more pages, both header and footer are hidden; otherwise
                            // only the header is shown again.
                            if (isItemCommentHasMore == false) {
                                mBody.setHeaderViewHide();
                                mBody.setFooterViewHide();
                            } else {
                                mBody.setHeaderViewShow();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                // On failure, a refresh stops the refresh spinner and a load-more stops with
                // false. A first load (reset) only closes the loading indicator.
                UIUtils.postTaskSafely(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        if (refresh == true) {
                            KLog.i("刷新失败，结束");
                            mBody.stopRefresh();
                        } else {
                            if (!reset) {
                                mBody.stopLoadMore(false);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Uses the same paging scheme as setItemNotice, for comments that mention the user, with page
     * size 20 and currentAtmeIndex as the counter. Unlike setItemNotice, the empty view and
     * adapter are touched only while this tab is current, and header and footer visibility is left
     * alone.
     */
    public void setAtMeNotice(final boolean reset, final boolean refresh) {
        GetSysNoticeCommentListatmeRequest.Builder builder = GetSysNoticeCommentListatmeRequest.newBuilder();

        if (refresh) {
            builder.setPageNo(1);
        } else {
            builder.setPageNo(currentAtmeIndex);
        }

        if (currentAtmeIndex == 1 && refresh == false) {
            showLoading();
        }

        builder.setPageSize(20);
        NetEngine.postRequest(builder, new INetEngineListener<GetSysNoticeCommentListatmeResponse>() {
            @Override
            public void onSuccess(final GetSysNoticeCommentListatmeResponse response) {
                KLog.i(response.toString());
                currentAtmeIndex++;
                isAtmeCommentHasMore = response.getMore();
                KLog.i("isItem more = " + isAtmeCommentHasMore + " current item index = " + currentAtmeIndex);


                // After a refresh the next load-more asks for page 2, since page 1 was just
                // fetched.
                if (refresh) {
                    currentAtmeIndex = 2;
                }

                UIUtils.postTaskSafely(new Runnable() {
                    @Override
                    public void run() {
                        // The list is changed here on the main thread, where the adapter reads it;
                        // a refresh refills it in place, since the adapter holds this list.
                        if (mCommentBeansAtMe == null) {
                            mCommentBeansAtMe = ClassUtil.conventAtCommentListData2AtCommentBeanList(response.getCommentlistsList());
                        } else {
                            if (refresh) {
                                mCommentBeansAtMe.clear();
                            }
                            for (AtCommentListData atCommentListData : response.getCommentlistsList()) {
                                mCommentBeansAtMe.add(ClassUtil.conventAtCommentData2AtCommentBean(atCommentListData));
                            }
                        }
                        closeLoading();
                        mBody.stopRefresh();
                        mBody.stopLoadMore(true);
                        mBody.setHasLoadMore(isAtmeCommentHasMore);

                        if (currentIndex == ATME_COMMENT) {
                            // The adapter is created lazily over the cached list. When a first
                            // load finishes after the user has left the tab, the tab click builds
                            // and attaches it instead.
                            if (mCommentDataAdapterAtme == null) {
                                mCommentDataAdapterAtme = new AtCommentDataAdapter(NoticeActivity.this, mCommentBeansAtMe);
                            }

                            if(mCommentBeansAtMe.size() == 0){
                                noLayout.setVisibility(View.VISIBLE);
                            }else{
                                noLayout.setVisibility(View.GONE);
                            }
                            if (refresh == true) {
                                mCommentDataAdapterAtme.notifyDataSetChanged();
                                mBody.stopRefresh();
                            } else if (reset) {
                                mBody.setAdapter(mCommentDataAdapterAtme);
                            } else {
                                mBody.stopLoadMore(true);
                                mCommentDataAdapterAtme.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                // The failure is logged with the text CommonUtils gives for the return code, along
                // with the server message.
                KLog.e(CommonUtils.getErrMsg(ret) + " err = " + errMsg + " ret = " + ret);
                UIUtils.postTaskSafely(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        if (refresh == true) {
                            mBody.stopRefresh();
                        } else {
                            if (!reset) {
                                mBody.stopLoadMore(false);
                            }
                        }


                    }
                });
            }
        });
    }

    /**
     * 关闭刷新功能
     */
    public void disableRefresh() {
        mBody.setHeaderViewHide();
        mBody.setFooterViewHide();
    }

    /**
     * 开启刷新功能
     */
    public void enableRefresh() {
        mBody.setHeaderViewShow();
        mBody.setFooterViewShow();
    }

    /**
     * 公告的点击事件
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (currentIndex) {
                case SYS_NOTICE:

                    if (sysNoticeBeans != null && sysNoticeAdapter != null) {
                        SysNoticeBean sysNoticeBean = sysNoticeAdapter.getItem(position - 1);
                        sysNoticeBeans.get(position - 1).isRead = 1;
                        sysNoticeAdapter.notifyDataSetChanged();

                        Intent intent = new Intent(NoticeActivity.this, MyOrderH5Activity.class);
                        intent.putExtra(MyOrderH5Activity.CSID, sysNoticeBean.coreMsgId);
                        startActivity(intent);
                    }
                    break;
                case ITEM_COMMENT:
                    break;
                case ATME_COMMENT:
                    break;
            }

        }
    };


    /**
     * 公告,点评，我的 页面的刷新
     */
    class RefreshListener implements RefreshListView.OnRefreshListener {
        @Override
        public void onRefresh(RefreshListView refreshListView) {
            if(mBody.mHeaderView.getVisibility() == View.GONE){
                mBody.stopRefresh();
            }else{
                if (currentIndex == ITEM_COMMENT) {
                    KLog.i("start item refresh");
                    setItemNotice(false, true);
                } else if (currentIndex == ATME_COMMENT) {
                    KLog.i("start atme refresh");
                    setAtMeNotice(false, true);
                } else {
                    mBody.stopRefresh();
                }
            }

        }


        @Override
        public void onLoadMore(RefreshListView refreshListView) {
            // For load-more the has-more flag is checked first, so no request goes out once the
            // server has reported no more pages. The notice tab turns load-more off.
            if(mBody.mFooterView.getVisibility() == View.GONE){
                mBody.stopLoadMore(true);
            }else{
                if (currentIndex == ITEM_COMMENT) {
                    if (!isItemCommentHasMore) {
                        mBody.setHasLoadMore(false);
                        mBody.stopLoadMore(false);
                    } else {
                        KLog.i("start item load more");
                        setItemNotice(false, false);
                        mBody.setHasLoadMore(true);
                    }
                } else if (currentIndex == ATME_COMMENT) {
                    if (!isAtmeCommentHasMore) {
                        mBody.setHasLoadMore(false);
                        mBody.stopLoadMore(false);
                    } else {
                        KLog.i("start atme load more");
                        setAtMeNotice(false, false);
                        mBody.setHasLoadMore(true);
                    }
                } else {
                    mBody.setHasLoadMore(false);
                }
            }

        }
    }

    /**
     * Fetches an item by id and opens ProductDetailActivity with it. The ItemBean goes into a
     * Bundle stored under ITEM_BEAN, IS_ADD_CART is set to false, and a failed fetch opens
     * nothing.
     */
    public void goItemDetail(long id){
        ItemManager.getItemDetail(id, new RequestNetListener<GetItemDetailResponse>() {
            @Override
            public void onSuccess(GetItemDetailResponse response) {
                ItemBean itemBean = ClassUtil.convertItem2ItemBean(response.getItem());

//         初始化商品信息
                Intent intent = new Intent(NoticeActivity.this, ProductDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(ProductDetailActivity.ITEM_BEAN, itemBean);
                intent.putExtra(ProductDetailActivity.IS_ADD_CART, false);
                intent.putExtra(ProductDetailActivity.ITEM_BEAN, bundle);
                startActivity(intent);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    public void sendAtmeComment() {
        GetSysNoticeCommentReviewRequest.Builder builder = GetSysNoticeCommentReviewRequest.newBuilder();
        builder.setMatchItemId(matchId);
        String content = mEditText.getText().toString();
        builder.setAtCustomerId(customId + "");
        if(atmeNickname!=null){
            content = content.replace("@" + atmeNickname, "");
        }
        final String content1 = content;
        builder.setContent("@" + customId + " " + content);

        KLog.i("match = " + matchId  + " nickname " + atmeNickname  + " content1 = " + content1);
        NetEngine.postRequest(builder, new INetEngineListener<GetSysNoticeCommentReviewResponse>() {
            @Override
            public void onSuccess(final GetSysNoticeCommentReviewResponse response) {
                KLog.i(response.toString());
                KLog.i("评论成功");

                // Builds the new reply locally from the account's nickname, id and avatar, the
                // current time in seconds and the server's matchReviewId. deleteCommentFlag set to
                // true marks the reply as the user's own.
                final CommentDetailBean commentDetailBean = new CommentDetailBean();
                commentDetailBean.reviewer = AccountManager.getInstance().nikename;
                commentDetailBean.reviewTime = TimeUtils.getDateStyle(System.currentTimeMillis() / 1000);
                commentDetailBean.matchReviewId = response.getMatchReviewId();
                commentDetailBean.reviewerId = AccountManager.getInstance().mUin;
                commentDetailBean.reverContent = content1;
                commentDetailBean.deleteCommentFlag = true;
                commentDetailBean.reviewerIconUrl = AccountManager.getInstance().avater;
                if (!TextUtils.isEmpty(atmeNickname)) {
                    List<String> l = new ArrayList<>();
                    l.add(atmeNickname);
                    commentDetailBean.atNickNames = l;
                }

                // The reply goes to the front of the first mention group whose matchItemId equals
                // matchId; if no group matches, the list is left unchanged.
                for (AtCommentBean atCommentBean : mCommentBeansAtMe) {
                    if (atCommentBean.matchItemId == matchId) {
                        atCommentBean.contents.add(0, commentDetailBean);
                        break;
                    }
                }

                UIUtils.postTaskSafely(new Runnable() {
                    @Override
                    public void run() {
                        mCommentDataAdapterAtme.notifyDataSetChanged();
                        // Only the server knows the new reply's id, which a delete must name.
                        setAtMeNotice(false, true);
                    }
                });
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                KLog.e(CommonUtils.getErrMsg(ret) + " err = " + errMsg + " ret = " + ret);
            }
        });
    }


    /**
     * Asks for confirmation before deleting the comment whose matchReviewId is id. The popup is
     * full width at the bottom of the window, and the window stays dimmed to alpha 0.5 until the
     * popup is dismissed.
     */
    public void showDeleteDialog(final long id) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.deleteBtn:
                        if (mPopWindow != null) {
                            mPopWindow.dismiss();
                        }
                        // Dismissing first lets the dismiss listener restore full alpha before the
                        // delete request starts.
                        deleteMyComment(id);
                        break;
                    case R.id.cancelBtn:
                        if (mPopWindow != null) {
                            mPopWindow.dismiss();
                        }
                        break;
                }
            }
        };

        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_delete_confim, null);
        Button deleteBtn = (Button) contentView.findViewById(R.id.deleteBtn);
        Button cancelBtn = (Button) contentView.findViewById(R.id.cancelBtn);
        deleteBtn.setOnClickListener(clickListener);
        cancelBtn.setOnClickListener(clickListener);

        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        View rootview = getWindow().getDecorView();

        mPopWindow.setFocusable(true); // 设置PopupWindow可获得焦点
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());// 设置PopupWindow的背景
        mPopWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);// 设置PopupWindow显示在窗口位置
        backgroundAlpha(0.5f);
        // Every dismissal, whether by a button or by a touch outside the popup, goes through this
        // listener and undoes the dimming.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        return;
    }

    public void setAtUser(final long matchid,final long id,final String reviewer) {
        mEditText.setText("@" + reviewer);

        KLog.i("回复评论", "match id = " + matchId + " customId = " + id  + " nickname  = " + reviewer);

        ll.setVisibility(View.VISIBLE);
        matchId = matchid;
        customId = id;
        atmeNickname = reviewer;
        mEditText.setText("@" + reviewer + " ");
        mEditText.requestFocus();
    }

    /**
     * Deletes a comment on the server, then removes the matching CommentDetailBean from
     * mCommentBeansAtMe and refreshes the mention adapter on a posted task.
     */
    public void deleteMyComment(final long id){
        KLog.i("发送删除请求");
        DeleSysNoticeCommentReviewRequest.Builder builder = DeleSysNoticeCommentReviewRequest.newBuilder();
        builder.setMatchReviewId(id);
        NetEngine.postRequest(builder, new INetEngineListener<DeleSysNoticeCommentReviewResponse>() {
            @Override
            public void onSuccess(DeleSysNoticeCommentReviewResponse response) {
                KLog.i(response.toString());
                KLog.i("删除成功");
                boolean isFind = false;
                // The search stops at the first match. The inner break right after remove keeps
                // the for-each loop from advancing its iterator over a list that was just changed,
                // and isFind breaks the outer loop.
                for (final AtCommentBean atCommentBean : mCommentBeansAtMe){
                    for(final CommentDetailBean commentDetailBean : atCommentBean.contents){
                        if(commentDetailBean.matchReviewId == id){
                            isFind = true;
                            KLog.i("find");
                            atCommentBean.contents.remove(commentDetailBean);
                            break;
                        }
                    }
                    if(isFind == true){
                        break;
                    }
                }
                UIUtils.postTaskSafely(new Runnable() {
                    @Override
                    public void run() {
                        mCommentDataAdapterAtme.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                KLog.e(CommonUtils.getErrMsg(ret) + " err = " + errMsg + " ret = " + ret);
            }
        });
    }


    /**
     * 设置屏幕背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window; the popups pass 0.5 while open and 1
        // when dismissed.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }



    /**
     * 显示@用户的popupWindow对话框
     */
    public void showAtUserDialog(final long matchid,final long id, final String reviewer) {

        // Offers to reply to reviewer. It reuses the delete dialog layout and relabels the confirm
        // button as @reviewer; confirming calls setAtUser with the same ids.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.deleteBtn:
                        if (mPopWindow != null) {
                            mPopWindow.dismiss();
                        }
                        setAtUser(matchid,id,reviewer);
                        break;
                    case R.id.cancelBtn:
                        if (mPopWindow != null) {
                            mPopWindow.dismiss();
                        }
                        break;
                }
            }
        };

        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_delete_confim, null);
        Button deleteBtn = (Button) contentView.findViewById(R.id.deleteBtn);
        Button cancelBtn = (Button) contentView.findViewById(R.id.cancelBtn);
        deleteBtn.setOnClickListener(clickListener);
        deleteBtn.setText("@" + reviewer);
        cancelBtn.setOnClickListener(clickListener);

        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        View rootview = getWindow().getDecorView();

        mPopWindow.setFocusable(true); // 设置PopupWindow可获得焦点
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());// 设置PopupWindow的背景
        mPopWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);// 设置PopupWindow显示在窗口位置
        backgroundAlpha(0.5f);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        return;
    }



}
