/*
 * Builds the home page's top ad carousel as a list header and fills it from a banner request. The
 * first initPages call finds no banner list and starts the request. On success the list is stored
 * and initPages is posted again, which this time sizes the carousel, gives it the image URLs and
 * sets auto-turning. The same mBannersList backs both the pages and the click handling, where each
 * banner's jump string picks an event to post or a screen to open. resume rebuilds the pages and
 * stop halts the turning.
 */
package com.belromex.app.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.belromex.app.R;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.activity.BindingGiftCardActivity;
import com.belromex.app.ui.activity.LoginActivity;
import com.belromex.app.ui.activity.NoticeActivity;
import com.belromex.app.ui.controller.holderView.BaseHolder;
import com.belromex.app.ui.controller.holderView.NetworkImageHolderView;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.ui.view.RatioLayout;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.CommonUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cynonor.CsMainpage;

public class HomePageBannerHead extends BaseHolder {

	private ConvenientBanner mConvenientBanner;// 顶部广告条
	private RatioLayout mRootView;
	private List<String> mNetworkImages;
	private boolean hasAdapter;
	/**
	 * Static, so one handler is shared by all instances. It is bound to the looper of the thread
	 * that loads this class, and the success callback posts through it to rebuild the pages there.
	 */
	private static Handler mHandler = new Handler();
	private List<CsMainpage.Banner> mBannersList;

	public HomePageBannerHead(Activity context) {
		super(context);
	}

	@Override
	public View initView() {
		mRootView = (RatioLayout) View.inflate(mContext, R.layout.home_banner_dead, null);
		mConvenientBanner = new ConvenientBanner(mContext);
		mConvenientBanner.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		initData();
		// The banner, not the inflated mRootView, is the view returned as the header.
		return mConvenientBanner;
	}

	@Override
	public void initData() {
		initPages();
	}


	public void getBannerList() {
		CsMainpage.IndexAdImageRequest.Builder builder = CsMainpage.IndexAdImageRequest.newBuilder();
		int timestamp = (int) (new Date().getTime() / 1000);
		builder.setVersionNo(CommonUtils.getVersionName(mContext)).setApptype(2).setSource(1);
		INetEngineListener<CsMainpage.IndexAdImageResponse> listener = new INetEngineListener<CsMainpage.IndexAdImageResponse>() {

			@Override
			public void onSuccess(final CsMainpage.IndexAdImageResponse result) {
				mBannersList = result.getBannersList();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						initPages();
					}
				});
			}

			@Override
			public void onFailure(int errNo, String errMsg) {
				// On failure mBannersList stays null, so the next initPages call, for example from
				// resume, sends the request again.
				Log.d("fail", "fail");
			}
		};
		NetEngine.postRequest(builder, listener);
	}

	public void stop() {
		mConvenientBanner.stopTurning();
	}

	public void resume() {
		initPages();
	}

	private void initPages(){
		mConvenientBanner.refreshDrawableState();
		if (mBannersList == null){
			getBannerList();
		}else{
			int screenWidthPixels = UIUtils.getScreenWidthPixels(mContext);
			// Keeps a width to height ratio of 2.44. For example, a 1080 px wide screen gives
			// (int) 442.6 = 442 px.
			int height = (int) (screenWidthPixels / 2.44);
			mConvenientBanner.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, height));

			mNetworkImages = new ArrayList<String>();
			for (CsMainpage.Banner banner : mBannersList) {
				mNetworkImages.add(banner.getUrl());
			}
			//设置翻页的效果，不需要翻页效果可用不设
			if (mNetworkImages.size() <= 1) {
				// With zero or one image, looping is off and no page indicator is set.
				mConvenientBanner.stopTurning();
				mConvenientBanner.setCanLoop(false);
			} else {
				mConvenientBanner.startTurning(5000);
				mConvenientBanner.setCanLoop(true);
				mConvenientBanner.setPageIndicator(new int[]{R.drawable.graypoint, R.drawable.redpoint});
			}
			mConvenientBanner.setPages(
					new CBViewHolderCreator<NetworkImageHolderView>() {
						@Override
						public NetworkImageHolderView createHolder() {
							hasAdapter = true;
							return new NetworkImageHolderView();
						}
					}, mNetworkImages).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);

			mConvenientBanner.startTurning(5000);
			mConvenientBanner.setOnItemClickListener(new ItemListener());
		}
	}

	/**
	 * If login is needed and AccountManager.isLogin is false, LoginActivity opens instead. The
	 * recursive call passes needLogin false, so it goes only one level deep.
	 */
	private void toActivity(Class clazz, boolean needLogin){
		if(needLogin){
			AccountManager.getInstance();
			if(AccountManager.isLogin == false){
				toActivity(LoginActivity.class, false);
				return;
			}
		}

		Intent intent = new Intent(mContext, clazz);
		mContext.startActivity(intent);
	}


	class ItemListener implements OnItemClickListener {

		@Override
		public void onItemClick(int position) {
			// position indexes mBannersList directly. This matches the shown pages because
			// mNetworkImages was built from the same list in the same order.
			CsMainpage.Banner banner = mBannersList.get(position);
			String jump = banner.getJump();
			// The checks run in order and the first match wins. The gift card and notification
			// screens require login, while the first two branches post event 93 or 70 with no
			// login check.
			if(jump.contains("jump") && jump.contains("crowd-ordering")){
				EventBus.getDefault().post(new BusEvent(93, null));
			}else if(jump.contains("jump") && jump.contains("guang")){
				EventBus.getDefault().post(new BusEvent(70, null));
			}else if(jump.contains("jump") && jump.contains("redeem-gift-card")){
				toActivity(BindingGiftCardActivity.class, true);
			}else if(jump.contains("jump") && jump.contains("notification")){
				toActivity(NoticeActivity.class, true);
			}else if(jump.contains("http")){

			}

		}
	}


}
