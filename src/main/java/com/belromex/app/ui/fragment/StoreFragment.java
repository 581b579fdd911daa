/*
 * Shows a paged list of stores with three filter dropdowns in a header and a two-way type switcher
 * in the title bar. Loading goes through StoreManager: initView asks for the filter conditions,
 * and onRefresh or onLoadMore call loadData, which sends the list request with the chosen filter
 * ids, mBiztype and mPageNo. Replies come back as bus events handled in onEventMainThread: 40
 * fills the filter labels, 41 builds a new adapter, 52 refreshes the adapter after more rows, and
 * 45 reports failure. Picking a dropdown row stores its attribute and option ids and reloads page
 * 1; mTouchCount records which dropdown is open.
 */
package com.belromex.app.ui.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.belromex.app.R;
import com.belromex.app.base.BaseFragment;
import com.belromex.app.bean.HotMerchantBean;
import com.belromex.app.bean.MerChantBean;
import com.belromex.app.model.StoreManager;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.activity.SearchActivity;
import com.belromex.app.ui.adapter.HotMerchantTabAdapter;
import com.belromex.app.ui.adapter.HotStoreAdapter02;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.ui.view.RefreshListView;
import com.belromex.app.ui.view.RefreshListViewPlus;
import com.belromex.app.ui.view.SwitcherText;
import com.belromex.app.utils.BusEvent;

import java.util.List;

/**
 * 类说明：门店
 */
public class StoreFragment extends BaseFragment<MainActivity>
        implements RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener, SwitcherText.OnSwitchListener {
    private RefreshListViewPlus mMLvForStroeFragment;//行业数据
    private RelativeLayout mRl_store_select01, mRl_store_select02, mRl_store_select03;//筛选条件
    private TextView mTv_store_select01, mTv_store_select02, mTv_store_select03;//分类筛选信息
    private ListView mLv_for_store_tab;//tab中条目
    private ImageView mIv_background_for_store_fragment; //tab弹出框的背景
    private ImageView mIv_title_bar_serach_icon; //搜索
    private ImageView mIv_for_store_top_icon; //回到头部监听
    private SwitcherText mSwitchTextView; //品牌 市场切换
    private List<HotMerchantBean.AttrsBean> mAttrs; //分类筛选信息
    /**
     * 0 when no dropdown is open, otherwise 1 to 3 for the filter cell whose dropdown is showing;
     * clicking that same cell again closes it and sets this back to 0.
     */
    private int mTouchCount;
    /**
     * Last clicked row in each dropdown, passed to the adapter when the dropdown is reopened;
     * these start at 0 and are never reset.
     */
    private int mTouchItemPosition_01 = 0;
    private int mTouchItemPosition_02 = 0;
    private int mTouchItemPosition_03 = 0;
    private HotStoreAdapter02 mHotStoreAdapter;
    private boolean mIsHasmore;//是否有更多
    private int mPageNo = 1; //页数
    private boolean mMorePending; //已为加载更多前移页数, 还没有结果
    /**
     * Attribute id and option id of the chosen option for each of the three filters, all 0 until a
     * row is picked; every list request sends all six as they stand.
     */
    int mTab01arId = 0;
    int mTab01OpId = 0;
    int mTab02arId = 0;
    int mTab02OpId = 0;
    int mTab03arId = 0;
    int mTab03OpId = 0;
    boolean mIsHasMoreLast = true;
    /**
     * 1 after switchLeft and 2 after switchRight; sent with each list request and given to the
     * adapter built on event 41.
     */
    int mBiztype = 1;
    HotMerchantTabAdapter mHotMerchantTabAdapter01 =null;
    HotMerchantTabAdapter mHotMerchantTabAdapter02 =null;
    HotMerchantTabAdapter mHotMerchantTabAdapter03 =null;

    ArrayMap<String,List<String>> mMapForPairsProcessed;
    ArrayMap<String,MerChantBean> mMerChantBeanMap;

    @Override
    protected void initTitleBar() {
        // The search icon uses this fragment as its click listener and is handled in onClick under
        // R.id.iv_title_search.
        mIv_title_bar_serach_icon = mTitleBarView.getImageViewRright();
        mIv_title_bar_serach_icon.setOnClickListener(this);

        // The stock title text and side images are hidden so that only the switcher shows in the
        // common title.
        RelativeLayout mCommonTitle = mTitleBarView.getCommonTitle();
        mCommonTitle.findViewById(R.id.tv_title).setVisibility(View.GONE);
        mCommonTitle.findViewById(R.id.img_title_right).setVisibility(View.GONE);
        mCommonTitle.findViewById(R.id.img_title_left).setVisibility(View.GONE);

        mSwitchTextView = (SwitcherText) mCommonTitle.findViewById(R.id.sw_category_hot_album);
        mSwitchTextView.setVisibility(View.VISIBLE);
        mSwitchTextView.setText(getString(R.string.title_the_market), getString(R.string.title_brand));
        mSwitchTextView.setOnSwitchListener(this);
        // Starting on the left side matches the initial mBiztype of 1.
        mSwitchTextView.setLeftSelected();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public View initView() {
        // The page layout holds the list, dropdown and dim background, while the second layout
        // holds the three filter cells and is added to the list as its header.
        View view = View.inflate(mContext, R.layout.fragment_activity_for_store, null);
        View headView = View.inflate(mContext, R.layout.activity_for_store, null);
        mMLvForStroeFragment = (RefreshListViewPlus) view.findViewById(R.id.lv_for_stroe_fragment);
        mMLvForStroeFragment.setOnRefreshListener(this);

        mRl_store_select01 = (RelativeLayout) headView.findViewById(R.id.rl_store_select01);
        mRl_store_select01.setOnClickListener(this);
        mRl_store_select02 = (RelativeLayout) headView.findViewById(R.id.rl_store_select02);
        mRl_store_select02.setOnClickListener(this);
        mRl_store_select03 = (RelativeLayout) headView.findViewById(R.id.rl_store_select03);
        mRl_store_select03.setOnClickListener(this);

        mTv_store_select01 = (TextView) mRl_store_select01.findViewById(R.id.tv_store_select01);
        mTv_store_select02 = (TextView) mRl_store_select02.findViewById(R.id.tv_store_select02);
        mTv_store_select03 = (TextView) mRl_store_select03.findViewById(R.id.tv_store_select03);

        mLv_for_store_tab = (ListView) view.findViewById(R.id.lv_for_store_tab);
        mLv_for_store_tab.setOnItemClickListener(this);

        mIv_background_for_store_fragment = (ImageView) view.findViewById(R.id.iv_background_for_store_fragment);
        mIv_for_store_top_icon = (ImageView) view.findViewById(R.id.iv_for_store_top_icon);
        mIv_for_store_top_icon.setOnClickListener(this);
        mMLvForStroeFragment.setIv_for_home_top_icon(mIv_for_store_top_icon, getActivity());
        // The reply arrives as event 40, which fills mAttrs and only then registers the dim
        // background's click listener.
        StoreManager.getInstance().getHotMerchantCondRequest();
        // A starting adapter so the list has one before the header is added; event 41 replaces it
        // with one built from loaded data.
        mMLvForStroeFragment.setAdapter(new HotStoreAdapter02(4));
        mMLvForStroeFragment.addHeaderView(headView);
        mMapForPairsProcessed = new ArrayMap<>();
        mMerChantBeanMap = new ArrayMap<>();
        return view;
    }

    public void initAllData() {
        // Hides only the dropdown list; the dim background and mTouchCount are left as they are.
        int visibility = mLv_for_store_tab.getVisibility();
        if (visibility == View.VISIBLE) {
            mLv_for_store_tab.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        // Load-more is kept off until event 41 or 52 reports whether more pages exist.
        mMLvForStroeFragment.autoRefresh();
        mMLvForStroeFragment.setHasLoadMore(false);
    }

    //加载热门商家的数据
    //type:0 普通刷新，1是加载更多
    public synchronized void loadData(int type) {
        // A plain refresh shows the progress dialog and blocks the filter cells; the cells become
        // clickable again at the end of onEventMainThread, whatever event arrives.
        if (type == 0){
            mContext.showProgressDiaLog(SweetAlertDialog.PROGRESS_TYPE, null);
            mRl_store_select01.setClickable(false);
            mRl_store_select02.setClickable(false);
            mRl_store_select03.setClickable(false);
        }
        // Set only when this call moves the page forward, so event 45 can give the page back; for
        // example, with page 2 shown, load-more requests 3, and a failure returns mPageNo to 2.
        mMorePending = mIsHasmore && type == 1;
        if(mIsHasmore && type == 1){
            mPageNo++;
        } else if(type == 0){
            mPageNo = 1;
        }
        // The result comes back as event 41, 52 or 45, handled in onEventMainThread.
        StoreManager.getInstance().getHotMerchantList2Request(mBiztype, mTab01arId, mTab01OpId, mTab02arId, mTab02OpId, mTab03arId, mTab03OpId, type,mPageNo);
    }

    @Override
    public void onClick(View view) {
        // Runs before the switch, so every click, including search and the top icon, resets all
        // three labels to the default color; only a filter cell turns one label black.
        setSlectTextColor(view.getId());
        switch (view.getId()) {
            case R.id.rl_store_select01://门店选择01
                // False when that attribute has no options, and then the dropdown is neither
                // rebuilt nor toggled.
                boolean isSucc01 = setListViewHight(1);
                if(isSucc01){
                    // A fresh adapter is built on every open from mAttrs, with the attribute index
                    // 0 and the remembered selection for this cell.
                    mHotMerchantTabAdapter01 = new HotMerchantTabAdapter(mAttrs, 0,mTouchItemPosition_01);
                    mLv_for_store_tab.setAdapter(mHotMerchantTabAdapter01);
                    // Clicking the open cell closes it; clicking another cell while a dropdown is
                    // open swaps the rows and keeps it open under the new mTouchCount.
                    if (mTouchCount == 1) {
                        setTheViewIsVisible(false);
                        mTouchCount = 0;
                    } else {
                        setTheViewIsVisible(true);
                        mTouchCount = 1;
                    }
                }
                break;
            case R.id.rl_store_select02://门店选择02
                boolean isSucc02 = setListViewHight(2);
                if(isSucc02){
                    mHotMerchantTabAdapter02 = new HotMerchantTabAdapter(mAttrs, 1,mTouchItemPosition_02);
                    mLv_for_store_tab.setAdapter(mHotMerchantTabAdapter02);
                    if (mTouchCount == 2) {
                        setTheViewIsVisible(false);
                        mTouchCount = 0;
                    } else {
                        setTheViewIsVisible(true);
                        mTouchCount = 2;
                    }
                }
                break;
            case R.id.rl_store_select03://门店选择03
                boolean isSucc03 = setListViewHight(3);
                if(isSucc03){
                    mHotMerchantTabAdapter03 = new HotMerchantTabAdapter(mAttrs, 2,mTouchItemPosition_03);
                    mLv_for_store_tab.setAdapter(mHotMerchantTabAdapter03);
                    if (mTouchCount == 3) {
                        setTheViewIsVisible(false);
                        mTouchCount = 0;
                    } else {
                        setTheViewIsVisible(true);
                        mTouchCount = 3;
                    }
                }
                break;
            case R.id.iv_title_search://搜索标题右边的img
                Intent intent = new Intent(mContext, SearchActivity.class);
                mContext.startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_translate_x_in,R.anim.activity_translate_x_out);
                break;
            case R.id.iv_background_for_store_fragment:
                // Tapping the dim area closes the dropdown without changing any filter.
                mLv_for_store_tab.setVisibility(View.GONE);
                mIv_background_for_store_fragment.setVisibility(View.GONE);
                mTouchCount = 0;
                break;
            case R.id.iv_for_store_top_icon:
                // Position 0 is the header with the filter cells.
                mMLvForStroeFragment.smoothScrollToPosition(0);
                break;
            default:
                break;
        }
    }

    //选中的筛选条件文字变黑，其余恢复默认颜色
    protected void setSlectTextColor(int id) {
        mTv_store_select01.setTextColor(getActivity().getResources().getColor(R.color.text_color_for_store));
        mTv_store_select02.setTextColor(getActivity().getResources().getColor(R.color.text_color_for_store));
        mTv_store_select03.setTextColor(getActivity().getResources().getColor(R.color.text_color_for_store));
        switch (id) {
            case R.id.rl_store_select01:
                mTv_store_select01.setTextColor(Color.BLACK);
                break;
            case R.id.rl_store_select02:
                mTv_store_select02.setTextColor(Color.BLACK);
                break;
            case R.id.rl_store_select03:
                mTv_store_select03.setTextColor(Color.BLACK);
                break;
            default:
                break;
        }
    }

    //根据选项数量设置tab列表的高度，最多250dp
    private boolean setListViewHight(int tabNum) {
        // Sizes the dropdown from the option count: the count plus one row at 35 dp each, plus 1
        // dp per option. For example, 4 options give 5 * 35 + 4 = 179 dp, and 6 or more options
        // reach the 250 dp cap.
        boolean isSucc = false;
        ViewGroup.LayoutParams layoutParams = mLv_for_store_tab.getLayoutParams();
        HotMerchantBean.AttrsBean attrsBean = null;
        if (1 == tabNum) {
            attrsBean = mAttrs.get(0);
        } else if (2 == tabNum) {
            attrsBean = mAttrs.get(1);
        } else if (3 == tabNum) {
            attrsBean = mAttrs.get(2);
        }
        List<HotMerchantBean.AttrsBean.OptionsBean> options = attrsBean.getOptions();
        if (options != null) {
            int size = options.size();
            int maxSize = size + 1;
            if (7 <= maxSize) {
                layoutParams.height = UIUtils.dip2px(mContext, 250.0F);
            } else {
                int maxDp = maxSize * 35 + size * 1;
                layoutParams.height = UIUtils.dip2px(mContext, maxDp);
            }
            // The width is always the screen width kept in MainActivity.mWidthPixels.
            layoutParams.width = MainActivity.mWidthPixels;
            mLv_for_store_tab.setLayoutParams(layoutParams);
            isSucc = true;
        }
        return isSucc;
    }

    public void setTheViewIsVisible(boolean isShow) {
        if (isShow) {
            mLv_for_store_tab.setVisibility(View.VISIBLE);
            mIv_background_for_store_fragment.setVisibility(View.VISIBLE);
        } else {
            mLv_for_store_tab.setVisibility(View.GONE);
            mIv_background_for_store_fragment.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListener() {
        // The attached listener consumes no touches, so the list keeps its own scrolling and
        // refresh handling.
        mMLvForStroeFragment.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
    }

    @Override
    public void onRefresh(RefreshListView refreshListView) {
        loadData(0);
    }

    @Override
    public void onLoadMore(RefreshListView refreshListView) {
        // Ignored when the last result said there are no more pages, so mPageNo is not moved.
        if (mIsHasmore) {
            loadData(1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is stored under whichever dropdown mTouchCount says is open, so that row
        // shows as selected next time.
        if (mTouchCount == 1) {
            mTouchItemPosition_01 = position;
        } else if (mTouchCount == 2) {
            mTouchItemPosition_02 = position;
        } else if (mTouchCount == 3) {
            mTouchItemPosition_03 = position;
        }
        //tag的格式为 "属性id+选项id"
        TextView tv_in_item_for_store_fragment_tab = (TextView) view.findViewById(R.id.tv_in_item_for_store_fragment_tab);
        // The item tag holds "attributeId+optionId", split on a literal plus sign, which must be
        // escaped because split takes a regex. For example, "2+15" gives attribute 2 and option
        // 15, which fills the second filter's ids and label.
        String[] split = ((String) tv_in_item_for_store_fragment_tab.getTag()).split("\\+");
        String onClickArrtId = split[0];
        String onClickOptionId = split[1];
        int arrtID = Integer.parseInt(onClickArrtId);
        int opid = Integer.parseInt(onClickOptionId);
        // The attribute id from the tag, not mTouchCount, decides which filter slot and label
        // change.
        if (arrtID == 1) {
            // The reload below runs even when the same option is picked again.
            if (arrtID != mTab01arId || opid != mTab01OpId) {
                mTab01arId = arrtID;
                mTab01OpId = opid;
            }
            TextView tv_in_item_for_store_fragment_tab_02 = (TextView) view.findViewById(R.id.tv_in_item_for_store_fragment_tab);
            String trim = tv_in_item_for_store_fragment_tab_02.getText().toString().trim();
            mTv_store_select01.setText(trim);
        } else if (2 == arrtID) {
            if (arrtID != mTab02arId || opid != mTab02OpId) {
                mTab02arId = arrtID;
                mTab02OpId = opid;
            }
            TextView tv_in_item_for_store_fragment_tab_02 = (TextView) view.findViewById(R.id.tv_in_item_for_store_fragment_tab);
            String trim = tv_in_item_for_store_fragment_tab_02.getText().toString().trim();
            mTv_store_select02.setText(trim);
        } else if (3 == arrtID) {
            if (arrtID != mTab03arId || opid != mTab03OpId) {
                mTab03arId = arrtID;
                mTab03OpId = opid;
            }
            TextView tv_in_item_for_store_fragment_tab_02 = (TextView) view.findViewById(R.id.tv_in_item_for_store_fragment_tab);
            String trim = tv_in_item_for_store_fragment_tab_02.getText().toString().trim();
            mTv_store_select03.setText(trim);
        }
        // Closes the dropdown, reloads from page 1 with the new ids, and marks no dropdown as
        // open.
        setTheViewIsVisible(false);
        loadData(0);
        mTouchCount = 0;
    }

    @Override
    public void switchLeft(SwitcherText view) {
        // The chosen filter ids are kept across the switch; only the type changes before the
        // refresh.
        mBiztype = 1;
        initAllData();
        mMLvForStroeFragment.autoRefresh();
    }

    @Override
    public void switchRight(SwitcherText view) {
        mBiztype = 2;
        initAllData();
        mMLvForStroeFragment.autoRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Bound here and unbound in onDestroyView, so the bindings last only as long as the view.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        super.onEventMainThread(event);
        switch (event.getType()) {
            // Event 17 carries one merchant; it replaces the entry at the adapter's mPosition in
            // StoreManager's shared list when it is a different object. This relies on
            // mHotStoreAdapter having been set by event 41.
            case 17: {
                MerChantBean merChantBean = (MerChantBean) event.getParam();
                int position = mHotStoreAdapter.mPosition;
                MerChantBean merChantBean1 = StoreManager.getInstance().mMerChantBeanList.get(position);
                if (merChantBean != merChantBean1) {
                    StoreManager.getInstance().mMerChantBeanList.set(position, merChantBean);
                }
                mHotStoreAdapter.notifyDataSetChanged();
                break;
            }
            case 40:
                // mAttrs refers to StoreManager's list, and the first three entries name the three
                // filter cells.
                mAttrs = StoreManager.getInstance().mAttrs;
                mIv_background_for_store_fragment.setOnClickListener(this);
                mTv_store_select01.setText(mAttrs.get(0).getAttr_alias_name());
                mTv_store_select02.setText(mAttrs.get(1).getAttr_alias_name());
                mTv_store_select03.setText(mAttrs.get(2).getAttr_alias_name());
                break;
            case 41:
                // Any pending load-more has finished, so no page needs to be given back.
                mMorePending = false;
                mIsHasmore = event.getBooleanParam();
                // A new adapter is built from StoreManager's lists on every event 41, and the
                // current screen width and type are taken at that moment.
                mHotStoreAdapter = new HotStoreAdapter02(StoreManager.getInstance().mMerChantBeanList,
                        StoreManager.getInstance().mLocalMapForItems, StoreManager.getInstance().mMapForPairsProcessed,
                        UIUtils.getScreenWidthPixels(getActivity()), mBiztype);
                mMLvForStroeFragment.setAdapter(mHotStoreAdapter);
                mMLvForStroeFragment.stopRefresh();
                mContext.dissMissProgressDiaLog();
                mMLvForStroeFragment.stopLoadMore(true);
                mMLvForStroeFragment.setHasLoadMore(mIsHasmore);
                break;
            case 45:
                mContext.changeDiagLogAlertType(SweetAlertDialog.ERROR_TYPE, event.getStrParam());
                // Event 45 also comes from a merchant page's failure; only this list's failed
                // load-more gives its page back.
                if (mMorePending) {
                    mPageNo--;
                    mMorePending = false;
                }
                mMLvForStroeFragment.stopRefresh();
                mMLvForStroeFragment.stopLoadMore(false);
                // The error text is shown in the progress dialog, which closes after 1400 ms.
                mContext.dissMissProgressDiaLog(1400L);
                break;
            case 52:
                // Event 52 reuses the adapter from event 41 and only tells it that its data
                // changed.
                mMorePending = false;
                mIsHasmore = event.getBooleanParam();
                mHotStoreAdapter.notifyDataSetChanged();
                mMLvForStroeFragment.stopRefresh();
                mMLvForStroeFragment.stopLoadMore(true);
                mMLvForStroeFragment.setHasLoadMore(mIsHasmore);
                break;
            default:
                break;
        }
        // Runs after every event type, including unhandled ones, so any event unblocks the filter
        // cells that a plain refresh disabled.
        mRl_store_select01.setClickable(true);
        mRl_store_select02.setClickable(true);
        mRl_store_select03.setClickable(true);
    }

    /**
     * 类说明：listView的头部的监听
     */
    class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {
        /**
         * Returning false leaves every touch to the list itself.
         */
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return false;
        }
    }
}
