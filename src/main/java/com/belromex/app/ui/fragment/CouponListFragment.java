/*
 * Shows the user's shipping coupons for one currency, loaded from the server page by page.
 * onCreateView binds the views, reads the currency code and sign from the arguments and starts
 * getCouponDataList at page 1. Each successful response adds its coupons to mCouponLists and
 * requests the next page until the status is "nomore", so every page arrives before anything is
 * shown. The final step, on success or failure, is posted as a UI task that stops the refresh
 * indicator and shows either the empty layout or a new CouponAdapter. Pull-to-refresh restarts
 * from page 1, and load-more is switched off.
 */
package com.belromex.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belromex.app.R;
import com.belromex.app.base.BaseFragment;
import com.belromex.app.base.SysApplication;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.adapter.CouponAdapter;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.ui.view.RefreshListView;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsUser;

public class CouponListFragment extends BaseFragment{
    /**
     * Argument keys that onCreateView reads from the bundle passed to newInstance.
     */
    public static final String CURRENCY_CODE = "Currency_code";
    public static final String CURRENCY_SIGN = "Currency_sign";
    private String mCurrencyCode;
    private String mCurrencySign;
    /**
     * Collects coupons across every page of one pass. Null means nothing has arrived yet, and
     * addData2List creates the list on the first add.
     */
    private List<CsUser.CouponList> mCouponLists = new ArrayList<>();

    @Bind(R.id.coupon_listview)
    RefreshListView mCouponListview;
    @Bind(R.id.noLayout)
    LinearLayout mNoLayout;

    /**
     * The bundle should carry CURRENCY_CODE and CURRENCY_SIGN, because onCreateView reads both
     * from getArguments().
     */
    public static CouponListFragment newInstance(Bundle bundle){
        CouponListFragment fragment = new CouponListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initTitleBar() {

    }

    @Override
    public View initView() {
        View view = View.inflate(SysApplication.getContext(),R.layout.fragment_coupon,null);
        return  view;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        KLog.i("coupon","resume");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Binding has to happen before mCouponListview is used a few lines below.
        ButterKnife.bind(this,rootView);
        Bundle bundle = getArguments();
        mCurrencyCode = bundle.getString(CURRENCY_CODE);
        mCurrencySign = bundle.getString(CURRENCY_SIGN);
        mCouponLists = null;                                                            //初始化为空
        // The request can finish after the view is gone, so every callback checks mCouponListview
        // for null before touching views.
        getCouponDataList(1,mCurrencyCode);
        mCouponListview.setOnRefreshListener(mOnRefreshListener);
        // Load-more stays off because getCouponDataList fetches every page by itself.
        mCouponListview.setHasLoadMore(false);
        mCouponListview.stopLoadMore(false);
        mCouponListview.setFooterViewHide();
        return rootView;
    }


    /**
     * Requests one page and chains itself for the next. For example, if pages 1 and 2 return a
     * status other than "nomore" and page 3 returns "nomore", three requests run one after
     * another, and the adapter is set once, holding the coupons from all three.
     */
    public void getCouponDataList( final int pageNo, final String code ) {

        // Page 1 begins a new pass, so coupons from an earlier pass are dropped. Later pages
        // append.
        if (pageNo == 1){
            mCouponLists = null;
        }
        CsUser.MyShippingCouponListRequest.Builder builder = CsUser.MyShippingCouponListRequest.newBuilder();
        builder.setPagenum(pageNo);
        builder.setCurrencycode(code);
        NetEngine.postRequest(builder, new INetEngineListener<CsUser.MyShippingCouponListResponse>() {

            @Override
            public void onSuccess(final CsUser.MyShippingCouponListResponse response) {
                KLog.i("coupon",response.toString());
                List<CsUser.CouponList> no = response.getCouponlistList();
                for (CsUser.CouponList list : no){
                    addData2List(list);
                }

                if ("nomore".equals(response.getStatus())){//没有更多就直接显示,否则继续取下一页
                    // onDestroyView's unbind sets mCouponListview to null, and this null check
                    // then skips the view work.
                    UIUtils.postTaskSafely(new Runnable() {
                        @Override
                        public void run() {
                            if (mCouponListview != null){
                                mCouponListview.stopRefresh();
                                if (mCouponLists == null || mCouponLists.size() == 0){
                                    mNoLayout.setVisibility(View.VISIBLE);
                                }else {
                                    mNoLayout.setVisibility(View.GONE);
                                    KLog.i("size = " + mCouponLists.size());
                                    KLog.i("code = " + mCurrencyCode);
                                    // Each completed pass builds a new adapter over the
                                    // accumulated list instead of updating the old one.
                                    CouponAdapter adapter = new CouponAdapter(getContext(),mCouponLists,mCurrencyCode);
                                    mCouponListview.setAdapter(adapter);
                                }
                            }
                        }
                    });
                }else {
                    // The same currency code is passed on, and pageNo grows by one for each page
                    // that is not "nomore".
                    getCouponDataList(pageNo + 1,code);
                }
            }

            @Override
            public void onFailure(int ret, String errMsg) {

                KLog.i("coupon",errMsg);
                UIUtils.postTaskSafely(new Runnable() {
                    @Override
                    public void run() {
                        if (mCouponListview != null){
                            mCouponListview.stopRefresh();
                            if (mCouponLists == null || mCouponLists.size() == 0){
                                mNoLayout.setVisibility(View.VISIBLE);
                            }else {
                                mNoLayout.setVisibility(View.GONE);
                                CouponAdapter adapter = new CouponAdapter(getContext(),mCouponLists,mCurrencyCode);
                                mCouponListview.setAdapter(adapter);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Lazily creates the list after a page-1 reset has set it to null.
     */
    private void addData2List(CsUser.CouponList list){
        if (mCouponLists == null){
            mCouponLists = new ArrayList<>();
        }
        mCouponLists.add(list);
    }

    private RefreshListView.OnRefreshListener mOnRefreshListener = new RefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh(RefreshListView refreshListView) {
            // Refreshing restarts at page 1, which clears the earlier coupons.
            getCouponDataList(1,mCurrencyCode);
        }

        @Override
        public void onLoadMore(RefreshListView refreshListView) {

            // Load-more is simply switched off again, since every page has already been fetched.
            mCouponListview.setHasLoadMore(false);
            mCouponListview.stopLoadMore(false);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        KLog.i("code = destroy");
        // Unbinding sets the view fields to null, which the pending callbacks test before updating
        // the UI.
        ButterKnife.unbind(this);
    }
}
