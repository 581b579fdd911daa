/*
 * Runs a home screen list: a pull-to-refresh list with a banner header, whose rows come from the
 * lists and maps that FeedManager shares. Refresh and load-more only ask FeedManager for data. The
 * results come back later as BusEvents, and onEventMainThread handles them by rebuilding or
 * redrawing the adapter, stopping the list's loading state and setting whether more can be loaded.
 * Until data arrives, the list holds the placeholder adapter from setListViewFailType. A cart
 * count badge in the title bar is set from ShopCartManager in initData and then updated by events.
 */
package com.belromex.app.ui.fragment;

import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.belromex.app.R;
import com.belromex.app.base.BaseFragment;
import com.belromex.app.base.SysApplication;
import com.belromex.app.bean.AlbumBean;
import com.belromex.app.bean.ItemBean;
import com.belromex.app.bean.MerChantBean;
import com.belromex.app.model.FeedManager;
import com.belromex.app.model.HomePageBannerHead;
import com.belromex.app.model.ShopCartManager;
import com.belromex.app.model.StoreManager;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.activity.NewShopCartActivity;
import com.belromex.app.ui.activity.SearchActivity;
import com.belromex.app.ui.adapter.HomeListViewAdapter;
import com.belromex.app.ui.view.RefreshListView;
import com.belromex.app.ui.view.RefreshListViewPlus;
import com.belromex.app.utils.BusEvent;

/**
 * Handles its own refresh callbacks and clicks. initData relies on the badge view from
 * initTitleBar and on the list from initView.
 */
public class HomeFragment04 extends BaseFragment<MainActivity> implements RefreshListView.OnRefreshListener { 

	
	
	private RefreshListViewPlus mListView;
	private HomePageBannerHead mBannerHead;
	private HomeListViewAdapter mHomeListViewAdapter;
	/**
	 * Last load-more flag carried by a feed event; it is only used to switch the list's load-more
	 * on or off.
	 */
	private boolean mHasMore;
	private TextView mTv_in_title_bar_cart_red_note;
	/**
	 * Snapshot of the cart count taken in initData; later updates come through the event with type
	 * 36 instead.
	 */
	private int mShopCartCount;
	private ImageView mIv_title_go_to_cart;
	private ImageView mIv_title_bar_serach_icon;
	@Override
	protected void initTitleBar() { 
		mTitleBarView.setTitle(getString(R.string.app_name));
		mIv_title_bar_serach_icon = mTitleBarView.getIv_title_search_in_home();
		// Both title icons send their clicks to this fragment, and onClick tells them apart by
		// view id.
		mIv_title_bar_serach_icon.setOnClickListener(this);
		mIv_title_go_to_cart = mTitleBarView.getIv_title_go_to_cart();
		mIv_title_go_to_cart.setOnClickListener(this);
		mTv_in_title_bar_cart_red_note = mTitleBarView.getTv_in_title_bar_cart_red_note();
	}

	/**
	 * Jump-to-top icon; the list receives it together with the activity, and scrollToListviewTop
	 * hides it once the jump is made.
	 */
	private ImageView mIv_for_home_top_icon;
	
	@Override
	public View initView() {
		View view = View.inflate(mContext, R.layout.fragment_activity_for_home_02, null);
		mIv_for_home_top_icon = (ImageView) view.findViewById(R.id.iv_for_home_top_icon);
		mIv_for_home_top_icon.setOnClickListener(this);
		mListView = (RefreshListViewPlus) view.findViewById(R.id.lv_in_home_ftagment);
		mListView.setIv_for_home_top_icon(mIv_for_home_top_icon,  getActivity());
		mListView.setOnRefreshListener(this);
		// Gives the list a placeholder adapter right away, so it has an adapter before any event
		// arrives; this needs mListView to be assigned first.
		setListViewFailType();
		
		mBannerHead = new HomePageBannerHead(getActivity());
		mListView.addHeaderView(mBannerHead.getRootView());
		return view;
	}

	@Override
	public void initData() {
	
		// Shows a progress dialog, then closes it with a 4000 argument; the event with type 32
		// closes it at once if data arrives.
		mContext.showProgressDiaLog(SweetAlertDialog.PROGRESS_TYPE,null);
		mContext.dissMissProgressDiaLog(4000);
		// Starts the list's refresh; rows appear only when FeedManager's result arrives as a
		// BusEvent.
		mListView.autoRefresh(); 
	
		
		// Sends the merchant and cart requests on a separate thread.
		getAnotherData();
		
		mShopCartCount = ShopCartManager.getInstance(SysApplication.getContext(), new SysApplication().getInstance()).mShopCartCount;
		// The badge shows only a positive count: 3 shows "3", while 0 hides the badge.
		if(mShopCartCount > 0){
			mTv_in_title_bar_cart_red_note.setText(""+mShopCartCount);
			mTv_in_title_bar_cart_red_note.setVisibility(View.VISIBLE);
		}else{
			mTv_in_title_bar_cart_red_note.setVisibility(View.GONE);
		}
		
		
	}

	@Override
	public void onRefresh(RefreshListView refreshView) {
		// Argument 0 is used for refresh and 1 for load-more; FeedManager fills its shared
		// collections and answers through events.
		FeedManager.getInstance().getFeedList(0);
	}

	@Override
	public void onLoadMore(RefreshListView refreshView) {
		FeedManager.getInstance().getFeedList(1);
	}
 
	@Override
	public void onEventMainThread(BusEvent event) {
		switch(event.getType()){
		case 32:
			// Type 32 wraps FeedManager's own list and maps in a new adapter, so later in-place
			// changes to them appear after notifyDataSetChanged.
			mHomeListViewAdapter = new HomeListViewAdapter(FeedManager.getInstance().mFeedsList,
					FeedManager.getInstance().mItemsLSAMap,
					FeedManager.getInstance().mMerchantsLSAMap,
					FeedManager.getInstance().mAlbumsLSAMap,
					FeedManager.getInstance().mCreatorsLSAMap,
					FeedManager.getInstance().mUserInfosLSAMap,
					getActivity());
			mListView.setAdapter(mHomeListViewAdapter);
			mContext.dissMissProgressDiaLog();
			mListView.stopRefresh();
			// The event's boolean decides whether load-more stays enabled.
			mHasMore = event.getBooleanParam();
			if (mHasMore) {
				mListView.setHasLoadMore(true);
			} else {
				mListView.setHasLoadMore(false);
			}
			
			break;
		case 33:
			// Type 33 keeps the existing adapter, because new rows land in the same shared list
			// and a redraw is enough.
			mListView.stopLoadMore(true);
			mHasMore = event.getBooleanParam();
			if (mHasMore) {
				mListView.setHasLoadMore(true);
			} else {
				mListView.setHasLoadMore(false);
			}
			mHomeListViewAdapter.notifyDataSetChanged();
			break;
			
		case 39:  
			// Type 39 turns the dialog into an error, closes it with a 1000 argument and puts the
			// placeholder adapter back.
			mContext.changeDiagLogAlertType(SweetAlertDialog.ERROR_TYPE, getString(R.string.home_page_dialog_request_fail));
			mContext.dissMissProgressDiaLog(1000);
			setListViewFailType();
			
			
			break;
		case 37:
			showSuccessDialog();
			break;
		case 19:
			ItemBean iBean = (ItemBean) event.getParam();
			ItemBean ItemBean1 = FeedManager.getInstance().mItemsLSAMap.get(iBean.getItemid());
			// Compares by reference: the cached entry is replaced only when the map holds a
			// different object for that id. If the same object was edited in place, the case only
			// redraws.
			if(ItemBean1!=iBean){
				FeedManager.getInstance().mItemsLSAMap.put(iBean.getItemid(), iBean);
			}
			mHomeListViewAdapter.notifyDataSetChanged();
			break;
		case 17:
			MerChantBean mBean = (MerChantBean) event.getParam();
			MerChantBean MerChantBean1 = FeedManager.getInstance().mMerchantsLSAMap.get(mBean.getMerchantid());
			if(MerChantBean1!=mBean){
				FeedManager.getInstance().mMerchantsLSAMap.put(mBean.getMerchantid(), mBean);
			}
			mHomeListViewAdapter.notifyDataSetChanged();
			break;
		case 18:
			AlbumBean aBean = (AlbumBean) event.getParam();
			AlbumBean AlbumBean1 = FeedManager.getInstance().mAlbumsLSAMap.get(aBean.getAlbumId());
			if(AlbumBean1!=aBean){
				FeedManager.getInstance().mAlbumsLSAMap.put(aBean.getAlbumId(), aBean);
			}
			mHomeListViewAdapter.notifyDataSetChanged();
			break;
			
			
		case 36:
			// Type 36 carries the new cart count. The badge follows the same positive-only rule,
			// and the count is also stored in SysApplication.
			int i = event.getIntParam();
			if(i>0){
				mTv_in_title_bar_cart_red_note.setText(""+event.getIntParam());  
				mTv_in_title_bar_cart_red_note.setVisibility(View.VISIBLE); 
			}else{
				mTv_in_title_bar_cart_red_note.setVisibility(View.GONE); 
			}

			SysApplication.setQtyCount(i);
			break;	
		}  
		
	} 
	
	

	/**
	 * Set to 1 while a success dialog is showing and reset to 0 by the delayed runnable.
	 */
	private int mCount = 0;

	/**
	 * The synchronized guard on mCount makes repeat events within the 1000 ms window show nothing,
	 * so only one success dialog is open at a time.
	 */
	private synchronized void showSuccessDialog() {
		if (mCount != 1) {
			mCount = 1;
			mContext.showProgressDiaLog(SweetAlertDialog.SUCCESS_TYPE,getString(R.string.home_page_dialog_add_to_album_success));
			SysApplication.getHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mContext.dissMissProgressDiaLog();
					mCount = 0;
				}
			}, 1000);
		}
	}
	
	

	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_title_search_in_home:
			mContext.startDDMActivity(SearchActivity.class, true);
			break;
		case R.id.iv_title_go_to_cart:
			mContext.startDDMActivity(NewShopCartActivity.class, true);
			break;
		case R.id.iv_for_home_top_icon:
			scrollToListviewTop(mListView);
			break;
		}
		
	}
	 
	
	/**
	 * Scrolls smoothly toward the top first. After 200 ms, if the first visible row is still past
	 * 0, it jumps with setSelection and hides the top icon.
	 */
	public void scrollToListviewTop(final AbsListView  listView) {
	      listView.smoothScrollToPosition(0);
	                 Handler handler = new Handler();
	                 handler.postDelayed(new Runnable() {
	                          @Override
	                          public void run() {
	                                 if (listView.getFirstVisiblePosition() > 0) {
	                                         listView.setSelection(0);
	                                         mIv_for_home_top_icon.setVisibility(View.GONE);
	                                 }
	                         }
	                }, 200);
	          }
     



	public void setListViewFailType(){
		// Placeholder adapter built from the single argument 4. Refresh is stopped and load-more
		// is disabled, so the list stays idle until new data comes.
		mHomeListViewAdapter = new HomeListViewAdapter(4);
		mListView.setAdapter(mHomeListViewAdapter);
		mListView.stopRefresh();
		mListView.setHasLoadMore(false);
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
		mBannerHead.resume();  
    	// Requests the cart count again on every resume.
    	ShopCartManager shopCartManager = ShopCartManager.getInstance(SysApplication.getContext(), new SysApplication().getInstance());
		shopCartManager.getSaleCartCount();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the banner while the fragment is paused; onResume starts it again.
		mBannerHead.stop();
	}

	

	
	public void resumeHead (){
	    
		// The null check lets this be called before initView has created the banner.
		if(mBannerHead != null){
			mBannerHead.resume();
		}
	}
	
	public void getAnotherData(){
		new Thread(){
			public void run() {
				// Both requests run off the calling thread; nothing here reads their results
				// directly.
				StoreManager.getInstance().getHotMerchantCondRequest();
				ShopCartManager shopCartManager = ShopCartManager.getInstance(mContext,(SysApplication)mContext.getApplication());
				shopCartManager.getSaleCartCount();
			};
		}.start();
	}
}
