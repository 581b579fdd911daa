/*
 * Shows one tab of the user's sales orders as a paged list with pull-to-refresh and load-more, and
 * the tab number comes from getTab(). getOrderList sends the current page number and tab to the
 * server. Page 1 replaces the order and URL lists, and later pages are appended to them. The view
 * updates and the page increment are posted through a shared static Handler. The page counter, the
 * has-more flag and both lists are shared by the network callbacks, refresh, load-more and
 * onResume; subclasses change only the tab.
 */
package com.belromex.app.ui.fragment.myorder;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.belromex.app.R;
import com.belromex.app.bean.SalesOrderBean;
import com.belromex.app.model.RedPointCountManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.adapter.OrderItemAdapter;
import com.belromex.app.ui.view.RefreshListView;
import com.belromex.app.utils.ClassUtil;
import com.belromex.app.utils.CommonUtils;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsBase;
import cynonor.CsOrder;

public class OrderAll extends Fragment implements RefreshListView.OnRefreshListener,
    View.OnClickListener {

  private RefreshListView mRefreshListView;
  private OrderItemAdapter mAdapter;
  /**
   * Next page to request: it is reset to 1 by refresh and by reloads, and it is incremented only
   * after a successful page that reports more data.
   */
  private int mPageIndex = 1;
  private boolean mHasMore = true;
  /**
   * Set after the load in onActivityCreated so that the onResume right after it does not send a
   * second request for page 1.
   */
  private boolean mSkipNextResumeLoad;
  private static Handler mHandler = new Handler();
  private List<SalesOrderBean> mOrderBeans;
  private TextView mTextView;
  private ImageView mImageView;
  private View mNoOne;
  public static final String BEAN = "bean";
  private LinearLayout noLayout;
  private SweetAlertDialog mPDialog;
  /**
   * Rebuilt on page 1 and appended on later pages, then handed to the adapter together with the
   * orders.
   */
  private List<CsBase.PairIntStr> mUrlsList; // order vs urls

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = View.inflate(getContext(), R.layout.fragment_package_items, null);
    mRefreshListView = (RefreshListView) view.findViewById(R.id.refresh_lv_package);
    mTextView = (TextView) view.findViewById(R.id.infoTv);
    mTextView.setText("您还没有相关订单");
    mImageView = (ImageView) view.findViewById(R.id.infoIv);
    mImageView.setImageResource(R.mipmap.gift_card_order_list_empty);
    mNoOne = view.findViewById(R.id.noLayout);
    view.findViewById(R.id.selectBtn).setOnClickListener(this);

    mRefreshListView.setOnRefreshListener(this);
    // Uses the same id as mNoOne, so the loading hide and the empty-state toggle act on one view.
    noLayout = (LinearLayout) view.findViewById(R.id.noLayout);
    mUrlsList = new ArrayList<>();
    return view;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    mPageIndex = 1;
    initdata();
    mSkipNextResumeLoad = true;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Each resume after the first one following view creation reloads from page 1, dropping pages
    // added by load-more.
    if (mSkipNextResumeLoad) {
      mSkipNextResumeLoad = false;
    } else {
      mPageIndex = 1;
      initdata();
    }
    // Runs on every resume, whether or not the list reloads.
    RedPointCountManager.getOrderCount();
  }

  private void initdata() {
    getOrderList(false);
  }

  protected int getTab() {
    return 0;
  }

  public void getOrderList(final boolean isRefresh) {
    // The blocking dialog appears only for a first-page load that is not a pull-to-refresh;
    // refresh passes true and shows no dialog.
    if (mPageIndex == 1 && isRefresh == false) {
      showLoading();
      noLayout.setVisibility(View.INVISIBLE);
    }
    KLog.i("getOrderList");
    CsOrder.GetSalesOrderListRequest.Builder builder = CsOrder.GetSalesOrderListRequest.newBuilder();
    builder.setPageno(mPageIndex);
    // Subclasses override getTab to pick another order filter.
    builder.setTab(getTab()); //0:All,1:Paying,2:Paid,3:Cancel
    NetEngine.postRequest(builder, new INetEngineListener<CsOrder.GetSalesOrderListResponse>() {
      @Override
      public void onSuccess(final CsOrder.GetSalesOrderListResponse response) {
        mHasMore = response.getMore();
        // Page 1 replaces both lists with new objects; later pages rely on page 1 having already
        // set mOrderBeans.
        if (mPageIndex == 1) {//第一页
          mOrderBeans = ClassUtil.conventSalesOrderList2OrderBeanList(response.getOrdersList());
          mUrlsList = new ArrayList<>();
          for (int i = 0; i < response.getOrderVsUrlsCount(); i++) {
            mUrlsList.add(response.getOrderVsUrls(i));
          }
        } else {//分页
          for (CsOrder.SalesOrder salesOrder : response.getOrdersList()) {
            mOrderBeans.add(ClassUtil.conventSalesOrder2OrderBean(salesOrder));
          }
          for (int i = 0; i < response.getOrderVsUrlsCount(); i++) {
            mUrlsList.add(response.getOrderVsUrls(i));
          }
        }

        // View changes and the page increment happen in the posted Runnable, not in the callback
        // itself.
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            closeLoading();
            noLayout.setVisibility(View.VISIBLE);
            mRefreshListView.stopRefresh();
            mRefreshListView.stopLoadMore(true);
            mRefreshListView.setHasLoadMore(mHasMore);
            if (mOrderBeans.size() == 0) {
              mNoOne.setVisibility(View.VISIBLE);
            } else {
              mNoOne.setVisibility(View.INVISIBLE);
            }
            // A new adapter is built only for page 1, because later pages change the same list
            // objects the adapter already holds, so notifying is enough.
            if (mPageIndex == 1) {
              mAdapter = new OrderItemAdapter(getActivity(), mOrderBeans, mUrlsList);
              mRefreshListView.setAdapter(mAdapter);
            } else {
              mAdapter.notifyDataSetChanged();
            }
            // Example: page 1 returns more=true, so mPageIndex becomes 2 and the next load-more
            // asks for page 2; with more=false it stays, and onLoadMore ignores further requests.
            if (mHasMore) {
              mPageIndex++;
            }
          }
        });
      }

      @Override
      public void onFailure(final int ret, final String errMsg) {
        KLog.i("failure  ret = " + ret + " errMsg = " + errMsg + " " + CommonUtils.getErrMsg(ret));
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            closeLoading();
            noLayout.setVisibility(View.VISIBLE);
            mRefreshListView.stopRefresh();
            mRefreshListView.stopLoadMore(true);
            // Any failure turns off load-more until the next refresh or reload.
            mRefreshListView.setHasLoadMore(false);
            // A first-page failure empties the orders so the empty view shows; mUrlsList keeps its
            // previous contents.
            if (mPageIndex == 1) {
              mOrderBeans = new ArrayList<>();
              mAdapter = new OrderItemAdapter(getActivity(), mOrderBeans, mUrlsList);
              mRefreshListView.setAdapter(mAdapter);
            } else {
              // A failed later page keeps the orders already loaded, and the page index is not
              // advanced.
              mAdapter.notifyDataSetChanged();
            }
            if (mOrderBeans.size() == 0) {
              mNoOne.setVisibility(View.VISIBLE);
            } else {
              mNoOne.setVisibility(View.INVISIBLE);
            }
          }
        });
      }
    });
  }

  @Override
  public void onClick(View v) {
    // The select button on the empty view sends the user to the home screen.
    MainActivity.goHome(getActivity());
  }

  @Override
  public void onRefresh(RefreshListView refreshListView) {
    // Pull-to-refresh restarts from page 1 without the loading dialog.
    mPageIndex = 1;
    getOrderList(true);
  }

  @Override
  public void onLoadMore(RefreshListView refreshListView) {
    // When the last response reported no more data, nothing is requested.
    if (mHasMore) {
      getOrderList(false);
    }
  }

  protected void closeLoading() {
    // Safe to call when the dialog was never created or is already hidden.
    if (mPDialog != null && mPDialog.isShowing()) {
      mPDialog.dismiss();
    }
  }

  protected void showLoading() {
    // The dialog is created once and reused; it is non-cancelable, so only closeLoading hides it.
    if (mPDialog == null) {
      mPDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
    }
    mPDialog.getProgressHelper().setBarColor(Color.parseColor("#ffffff"));
    mPDialog.setCancelable(false);
    mPDialog.show();
  }
}
