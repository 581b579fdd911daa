/*
 * Paged parcel list for one tab of the package screen. onCreateView binds a ParcelAdapter to two
 * lists that are kept aligned by index: parcels, and each parcel's comma-separated image urls.
 * onResume, onHiddenChanged and pull-to-refresh reset to page 1, and load-more asks for the next
 * page. Each response is posted to the handler thread, where it fills the shared lists and updates
 * the paging flags, the progress dialog and the empty view. getItem and putData let the host move
 * a parcel from one tab's fragment to another without a reload.
 */
package com.belromex.app.ui.fragment.mypackage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.belromex.app.R;
import com.belromex.app.base.SimpleBaseAdapter;
import com.belromex.app.model.RedPointCountManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.activity.PackageDetail;
import com.belromex.app.ui.view.RefreshListView;
import com.belromex.app.utils.CommonUtils;
import com.belromex.app.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsBase;
import cynonor.CsParcel;

/**
 * 去发货 (tab 1). Paged parcel list for one tab; PackageAll, PackageWaitSending and
 * PackageDelivered change only getTab, which picks the filter sent with each request.
 */
public class PackageToSendNow extends Fragment implements RefreshListView.OnRefreshListener,
    View.OnClickListener {

  /**
   * Set by MyPackageActivity before it shows a tab again after a parcel moved between tabs; the
   * shown list then reloads from page 1.
   */
  public static boolean mNeedRefresh = false;

  private RefreshListView mRefreshListView;
  private ParcelAdapter mAdapter;
  /**
   * Next page to request, starting at 1. It moves forward only after a page arrives and the server
   * reports more.
   */
  private int mPageIndex = 1;
  private boolean mHasMore = true;
  /**
   * Static, so it is created when the class loads and is bound to that thread's looper. Every
   * network callback is posted here, so it runs on that thread.
   */
  private static Handler mHandler = new Handler();
  private List<CsParcel.Parcel> mParcels = new ArrayList<>();
  /**
   * Entry i belongs to parcel i of mParcels. Every add or remove must touch both lists at the same
   * index, or rows show another parcel's images.
   */
  private List<CsBase.PairIntStr> mUrlsList = new ArrayList<>(); // parcel vs urls
  private TextView mTextView;
  private ImageView mImageView;
  private LinearLayout noLayout;
  private SweetAlertDialog mPDialog;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = View.inflate(getContext(), R.layout.fragment_package_items, null);
    mRefreshListView = (RefreshListView) view.findViewById(R.id.refresh_lv_package);
    mTextView = (TextView) view.findViewById(R.id.infoTv);
    mTextView.setText(R.string.package_list_empty);
    mImageView = (ImageView) view.findViewById(R.id.infoIv);
    mImageView.setImageResource(R.mipmap.gift_card_order_list_empty);
    noLayout = (LinearLayout) view.findViewById(R.id.noLayout);
    view.findViewById(R.id.selectBtn).setOnClickListener(this);
    mRefreshListView.setOnRefreshListener(this);
    // The adapter keeps these same list objects, so later loads clear and refill them instead of
    // assigning new lists.
    mAdapter = new ParcelAdapter(getActivity(), mParcels, mUrlsList);
    mRefreshListView.setAdapter(mAdapter);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Every resume reloads from page 1, so a parcel submitted or split on the detail page shows
    // in its new tab on return.
    mPageIndex = 1;
    getParcelList(false);
    RedPointCountManager.getOrderCount();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // The flag is static and shared by all tab subclasses, so the first tab shown after it is set
    // clears it, and only that tab reloads through this path.
    if (!hidden && mNeedRefresh) {
      mNeedRefresh = false;
      mPageIndex = 1;
      getParcelList(false);
    }
  }

  /**
   * 0表示全部，1表示立即发货，2表示待发货，3表示已送达
   */
  protected int getTab() {
    return 1;
  }

  /**
   * Page 1 replaces the list and later pages append to it. A pull-to-refresh uses the list's own
   * indicator instead of the dialog.
   */
  public void getParcelList(final boolean isRefresh) {
    // The blocking dialog appears only on a first-page load that is not a pull-to-refresh. The
    // empty view is hidden while that load runs.
    if (mPageIndex == 1 && !isRefresh) {
      showLoading();
      noLayout.setVisibility(View.INVISIBLE);
    }
    KLog.i("getParcelList tab = " + getTab());
    // Records the page this request asks for, so the callback still knows which page it answers
    // even if mPageIndex has changed in the meantime.
    final int pageIndex = mPageIndex;
    CsParcel.GetParcelListRequest.Builder builder = CsParcel.GetParcelListRequest.newBuilder();
    builder.setPageno(pageIndex);
    builder.setTab(getTab());
    NetEngine.postRequest(builder, new INetEngineListener<CsParcel.GetParcelListResponse>() {
      @Override
      public void onSuccess(final CsParcel.GetParcelListResponse response) {
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            // Closes the dialog before the isAdded check, so a fragment that detached mid-request
            // does not leave it on screen.
            closeLoading();
            if (!isAdded()) {
              return;
            }
            mHasMore = response.getMore();
            // Page 1 replaces the rows, so a refresh never shows duplicates; later pages are
            // appended.
            if (pageIndex == 1) {
              mParcels.clear();
              mUrlsList.clear();
            }
            mParcels.addAll(response.getParcelsList());
            mUrlsList.addAll(response.getParcelVsUrlsList());
            mRefreshListView.stopRefresh();
            mRefreshListView.stopLoadMore(true);
            mRefreshListView.setHasLoadMore(mHasMore);
            mAdapter.notifyDataSetChanged();
            showEmpty();
            // For example, if page 2 arrives with more set, the next load asks for page 3. When
            // more is false, the index stays put and onLoadMore stops fetching.
            if (mHasMore) {
              mPageIndex = pageIndex + 1;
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
            if (!isAdded()) {
              return;
            }
            mRefreshListView.stopRefresh();
            mRefreshListView.stopLoadMore(true);
            // After a failure, load-more is switched off and the page index is left as it was.
            mRefreshListView.setHasLoadMore(false);
            // A failed first page empties the list so the empty view shows; a failed later page
            // keeps the rows already loaded.
            if (pageIndex == 1) {
              mParcels.clear();
              mUrlsList.clear();
            }
            mAdapter.notifyDataSetChanged();
            showEmpty();
          }
        });
      }
    });
  }

  private void showEmpty() {
    // INVISIBLE rather than GONE, so the empty layout keeps its space in the layout.
    noLayout.setVisibility(mParcels.size() == 0 ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * Takes the parcel with this id out of the list, together with its image urls, and returns it
   * as the only key of the map. When the parcel is not listed the map holds one null entry.
   */
  public ArrayMap<CsParcel.Parcel, CsBase.PairIntStr> getItem(long parcelId) {
    ArrayMap<CsParcel.Parcel, CsBase.PairIntStr> map = new ArrayMap<>();
    for (int i = 0; i < mParcels.size(); i++) {
      if (mParcels.get(i).getParcelId() == parcelId) {
        CsParcel.Parcel parcel = mParcels.remove(i);
        // Removing both entries at the same index keeps the lists aligned. The bounds check covers
        // a url list that is shorter than the parcel list.
        CsBase.PairIntStr urls = i < mUrlsList.size() ? mUrlsList.remove(i) : null;
        map.put(parcel, urls);
        if (mAdapter != null) {
          mAdapter.notifyDataSetChanged();
          showEmpty();
        }
        return map;
      }
    }
    // The caller must check for a null key; putData ignores a null parcel, so passing this result
    // straight on adds nothing.
    map.put(null, null);
    return map;
  }

  /**
   * Puts a parcel that moved into this tab at the top of the list, until the next load replaces it.
   */
  public void putData(CsParcel.Parcel parcel, CsBase.PairIntStr pairIntStr) {
    if (parcel == null) {
      return;
    }
    mParcels.add(0, parcel);
    // A missing url entry is replaced with a default one, so the url list still lines up with the
    // parcels.
    mUrlsList.add(0, pairIntStr != null ? pairIntStr : CsBase.PairIntStr.getDefaultInstance());
    if (mAdapter != null) {
      mAdapter.notifyDataSetChanged();
      showEmpty();
    }
  }

  @Override
  public void onClick(View v) {
    // 去逛逛: back to the home tab
    MainActivity.goHome(getActivity());
    getActivity().finish();
  }

  @Override
  public void onRefresh(RefreshListView refreshListView) {
    // Pull-to-refresh reloads from page 1 without the dialog.
    mPageIndex = 1;
    getParcelList(true);
  }

  @Override
  public void onLoadMore(RefreshListView refreshListView) {
    // Fetches only when the last response reported more pages.
    if (mHasMore) {
      // mPageIndex was already moved forward when the last page arrived, so this asks for the next
      // page.
      getParcelList(true);
    } else {
      mRefreshListView.stopLoadMore(true);
    }
  }

  protected void closeLoading() {
    if (mPDialog != null && mPDialog.isShowing()) {
      mPDialog.dismiss();
    }
  }

  protected void showLoading() {
    // Created once and reused for later loads; the settings below are applied again before each
    // show.
    if (mPDialog == null) {
      mPDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
    }
    mPDialog.getProgressHelper().setBarColor(Color.parseColor("#ffffff"));
    mPDialog.setCancelable(false);
    mPDialog.show();
  }

  /**
   * One row per parcel: number, state, in-store time, item count and subtotal, and up to five item
   * images. Tapping a row opens the parcel's detail page with the parcel in a Bundle.
   */
  static class ParcelAdapter extends SimpleBaseAdapter<CsParcel.Parcel> {
    /**
     * The fragment's own url list, read by row position, so it must stay aligned with the
     * adapter's data.
     */
    private final List<CsBase.PairIntStr> mUrls;

    ParcelAdapter(Activity context, List<CsParcel.Parcel> data, List<CsBase.PairIntStr> urls) {
      super(context, data);
      mUrls = urls;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
      final CsParcel.Parcel parcel = getItem(position);
      Holder holder;
      // Inflates a row and finds its views only when there is no row to recycle; recycled rows
      // reuse the Holder stored in the view's tag.
      if (v == null) {
        holder = new Holder();
        v = View.inflate(mContent, R.layout.item_for_parcel, null);
        holder.mNumberTv = (TextView) v.findViewById(R.id.tv_parcel_number);
        holder.mStateTv = (TextView) v.findViewById(R.id.tv_parcel_state);
        holder.mTimeTv = (TextView) v.findViewById(R.id.tv_parcel_time);
        holder.mCountTv = (TextView) v.findViewById(R.id.tv_parcel_count);
        holder.mActionTv = (TextView) v.findViewById(R.id.tv_parcel_action);
        holder.childs[0] = (ImageView) v.findViewById(R.id.icon_01);
        holder.childs[1] = (ImageView) v.findViewById(R.id.icon_02);
        holder.childs[2] = (ImageView) v.findViewById(R.id.icon_03);
        holder.childs[3] = (ImageView) v.findViewById(R.id.icon_04);
        holder.childs[4] = (ImageView) v.findViewById(R.id.icon_05);
        v.setTag(holder);
      } else {
        holder = (Holder) v.getTag();
      }
      holder.mNumberTv.setText(mContent.getString(R.string.package_text_num) + parcel.getParcelNumber());
      int state = parcel.getState();
      // A state outside the STATES table shows as blank text instead of throwing.
      holder.mStateTv.setText(state >= 0 && state < STATES.length ? mContent.getString(STATES[state]) : "");
      holder.mTimeTv.setText(mContent.getString(R.string.package_text_in_time)
          + CommonUtils.getFormatDate(parcel.getInstoreTime() * 1000));
      holder.mCountTv.setText(mContent.getString(R.string.package_item_count, parcel.getProductNum())
          + "  " + mContent.getString(R.string.package_price_realy, parcel.getSubtotal()));
      // The action label shows only for state 1, the to-send state.
      holder.mActionTv.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
      // A missing url entry or an empty string gives no images. Otherwise the urls are split on
      // commas, so "a,b" fills two icons.
      String urls = position < mUrls.size() ? mUrls.get(position).getV() : "";
      addCover(holder.childs, urls.length() == 0 ? new String[0] : urls.split(","));
      v.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(mContent, PackageDetail.class);
          Bundle bundle = new Bundle();
          // The parcel goes into a Bundle as a Serializable, and PackageDetail.PARCLE_BEAN is the
          // key both for the parcel and for the extra that holds the Bundle.
          bundle.putSerializable(PackageDetail.PARCLE_BEAN, parcel);
          intent.putExtra(PackageDetail.PARCLE_BEAN, bundle);
          mContent.startActivity(intent);
        }
      });
      return v;
    }

    /**
     * Hides all five icons first, so a recycled row never keeps the images of its previous parcel.
     */
    private void addCover(ImageView[] childs, String[] strs) {
      for (int i = 0; i < childs.length; i++) {
        childs[i].setVisibility(View.GONE);
        // Only the first five urls are shown, because the loop runs over the icon slots; extra
        // urls are ignored.
        if (i < strs.length) {
          childs[i].setVisibility(View.VISIBLE);
          ImageLoader.getInstance().displayImage(strs[i] + "!small9", childs[i],
              ImageLoaderHelper.getInstance(mContent).getDisplayOptions());
        }
      }
    }

    /**
     * Indexed by parcel state: 1 to send, 2 waiting to leave the warehouse, 3 sent.
     */
    private static final int[] STATES = {R.string.package_state_unknown, R.string.String_goto_send,
        R.string.String_waiting_send, R.string.String_sended};

    static class Holder {
      TextView mNumberTv;
      TextView mStateTv;
      TextView mTimeTv;
      TextView mCountTv;
      TextView mActionTv;
      /**
       * Five slots, one for each icon id in the row layout; addCover's loop uses this length.
       */
      ImageView[] childs = new ImageView[5];
    }
  }
}
