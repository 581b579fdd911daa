/*
 * Shows one user's profile page: a header with name, intro, avatar and five counters, and a
 * pull-up paged grid that shows one of five lists (own albums, uploaded items, liked items,
 * followed shops, followed albums), chosen by mState. Each list, its adapter, its page index and
 * its has-more flag are kept in fields, so switching tabs reuses what was loaded and fetches page
 * 1 only for a list that is still null. Network callbacks append each page and then either build a
 * fresh adapter through mHandler (first load) or notify the existing adapter (later pages). Bus
 * events and activity results edit the cached lists in place and refresh the adapter only when its
 * tab is showing.
 */
package com.belromex.app.ui.activity;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.bean.AlbumBean;
import com.belromex.app.bean.ItemBean;
import com.belromex.app.bean.MerChantBean;
import com.belromex.app.bean.UserInfoBean;
import com.belromex.app.model.AccountManager;
import com.belromex.app.model.AlbumManager;
import com.belromex.app.model.UserManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.adapter.FollowAlbumAdapter;
import com.belromex.app.ui.adapter.FollowingMerchantAdapter;
import com.belromex.app.ui.adapter.LikeItemAdapter;
import com.belromex.app.ui.adapter.MyAlbumListAdapter;
import com.belromex.app.ui.adapter.MyItemAdapter;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.ui.view.TitleBarNormal;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.ClassUtil;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsAlbum;
import cynonor.CsItem;
import cynonor.CsMerchant;

/**
 * “我”界面的UI
 */
public class MeActivity extends BaseActivity {
	private Dialog mDialog;

	private Context context;

	private ImageView showUserInfoImg;

	/**
	 * Builds the whole view tree and starts the first tab; the intent must carry a Bundle under
	 * USER_INFO_BEAN that holds the UserInfoBean under the same key, because the bundle is
	 * dereferenced without a null check.
	 */
	@Override
	public View setInitView() {
		View v = View.inflate(this, R.layout.activity_me, null);

		// 取得传过来的参数state，如果是空的则以state = 0的方式启动该activity
		Intent intent = getIntent();
		// A missing STATE extra falls back to SHOW_MY_PHOTOS, so the albums tab is shown by
		// default.
		mState = intent.getIntExtra(STATE, SHOW_MY_PHOTOS);
		userInfoBean = (UserInfoBean) intent.getBundleExtra(USER_INFO_BEAN).getSerializable(
				USER_INFO_BEAN);
		KLog.i("uin = " + userInfoBean.uin);
		// The profile counts as the user's own only when its uin equals the logged-in account's
		// uin; for anyone else UserManager is asked for counts, which setUserCount later reads
		// from UserManager's fields.
		if (userInfoBean.uin == AccountManager.getInstance().mUin) {
			isMyself = true;
		} else {
			UserManager.getInstance().getUserCount(userInfoBean.uin);
			isMyself = false;
		}

		// 首先找到用户名、统计数字ui，并设置布局点击监听事件
		myPhotosLayout = (RelativeLayout) v.findViewById(R.id.myPhotosLayout);
		// All five counter layouts share mOnClickListener, which picks the tab from the clicked
		// view's id.
		myPhotosLayout.setOnClickListener(mOnClickListener);
		myPhotosText = (TextView) v.findViewById(R.id.myPhotosText);
		myPhotosNumberText = (TextView) v.findViewById(R.id.myPhotosNumberText);

		myItemsLayout = (RelativeLayout) v.findViewById(R.id.myItemsLayout);
		myItemsLayout.setOnClickListener(mOnClickListener);
		myItemsText = (TextView) v.findViewById(R.id.myItemsText);
		myItemsNumberText = (TextView) v.findViewById(R.id.myItemsNumberText);

		likeLayout = (RelativeLayout) v.findViewById(R.id.likesLayout);
		likeLayout.setOnClickListener(mOnClickListener);
		likeText = (TextView) v.findViewById(R.id.likesText);
		likeNumberText = (TextView) v.findViewById(R.id.likesNumberText);

		myFollowingPhotosLayout = (RelativeLayout) v.findViewById(R.id.myFollowingPhotosLayout);
		myFollowingPhotosLayout.setOnClickListener(mOnClickListener);
		myFollowingPhotosText = (TextView) v.findViewById(R.id.myFollowingPhotosText);
		myFollowingPhotosNumberText = (TextView) v.findViewById(R.id.myFollowingPhotosNumberText);

		myFollowingShopsLayout = (RelativeLayout) v.findViewById(R.id.myFollowingShopsLayout);
		myFollowingShopsLayout.setOnClickListener(mOnClickListener);
		myFollowingShopsText = (TextView) v.findViewById(R.id.myFollowingShopsText);
		myFollowingShopsNumberText = (TextView) v.findViewById(R.id.myFollowingShopsNumberText);

		// 设置用户头像
		userIcon = (ImageView) v.findViewById(R.id.userIcon);
		// Placeholder avatar that stays until setUserInfo loads a non-empty avatar URL.
		userIcon.setImageResource(R.mipmap.icon_default);
		userIcon.setOnClickListener(mOnClickListener);

		upDrawable = getResources().getDrawable(R.mipmap.arrow_up);
		downDrawable = getResources().getDrawable(R.mipmap.arrow_down);

		showUserInfoImg = (ImageView) v.findViewById(R.id.showUserInfoImg);
		showUserInfoImg.setOnClickListener(mOnClickListener);
		isShow = false;

		// 然后对用户所有作品/喜欢等部分进行上拉加载处理
		showAllLayout = (LinearLayout) v.findViewById(R.id.ShowAllLayout);
		pullToRefreshGridView = (PullToRefreshGridView) v.findViewById(R.id.pull_refresh_grid);
		// Only pull-up does anything: it loads the next page of whichever tab mState names, with
		// reset false, so the page is appended and the current adapter is notified instead of
		// being replaced.
		pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				switch (mState) {
				case SHOW_MY_PHOTOS:
					getMyPhotosList(false);
					break;
				case SHOW_MY_ITEMS:
					getMyItemList(false);
					break;
				case SHOW_LIKES:
					getLikeItemList(false);
					break;
				case SHOW_FOLLOWING_SHOPS:
					getFollowingMarchantList(false);
					break;
				case SHOW_FOLLOWING_PHOTOS:
					getFollowingAlbumList(false);
					break;
				}
				pullToRefreshGridView.onRefreshComplete();
			}
		});
		// Grid taps are routed by mState, so the same listener serves every tab.
		pullToRefreshGridView.setOnItemClickListener(onItemClickListener);

		// 得到用户自我介绍ui
		introText = (TextView) v.findViewById(R.id.userInfoText);

		// 用户信息整个布局UI，默认不显示
		userInfoLayout = (LinearLayout) v.findViewById(R.id.userInfoLayout);
		// Stays hidden until setUserInfo makes it visible; cleanUserInfo hides it again.
		userInfoLayout.setVisibility(View.GONE);

		// 得到用户名ui
		userNameText = (TextView) v.findViewById(R.id.userNameText);

		// 获取TitleBar
		mBarView = new TitleBarNormal(v);
		mTitleView = mBarView.getCategoryTitle();
		mTitleView.findViewById(R.id.sw_category_hot_album);
		TextView mTextView = (TextView) mTitleView.findViewById(R.id.tv_category_title);
		mTextView.setText("我");
		// Only the back arrow is wired to the activity's own onClick; the counter layouts use
		// mOnClickListener instead.
		mTitleView.findViewById(R.id.img_title_back).setOnClickListener(this);
		mTitleView.findViewById(R.id.img_title_search).setVisibility(View.GONE);
		mTitleView.findViewById(R.id.img_title_filter).setVisibility(View.GONE);

		switchState();
		initIndicator();
		// 设置统计数字显示内容和用户头像ui等内容
		if (isMyself) { // 如果是自己的话，设置所有信息，否则只设置部分信息就OK
			setALLUserInfo();
		} else {
			setUserInfo();
			mTextView.setText(userInfoBean.nickname);
			myItemsText.setText("单品");
			myPhotosText.setText("图集");
		}
		initIndicator();
		// 初始化FragmentManager
		fm = getFragmentManager();

		context = this;

		return v;
	}

	/**
	 * Greys all tabs, then for the current mState either rebinds the cached list (creating its
	 * adapter once) or, when the list is still null, resets that tab's paging and fetches page 1
	 * with reset true; the chosen tab is then painted black. Example: first tap on likes finds
	 * likeItemList null, so resetLikeItem sets page 1 and has-more true, and getLikeItemList(true)
	 * requests page 1. An empty first page leaves the list null, so the tab is fetched again the
	 * next time it is selected.
	 */
	private void switchState() {

		Log.i(TAG, "click " + mState);
		setTextNormal();
		// 每次进行切换时，都尝试着去取出空的List,然后进行更新，如果为空的话，说明没有请求过
		switch (mState) {
		case SHOW_MY_PHOTOS:
			if (myAlbumList != null) {
				Log.i(TAG, "myAlbumList.size " + myAlbumList.size());
				// The adapter is built only once per list; later visits rebind the same instance,
				// so appended pages and in-place edits stay visible.
				if (myAlbumListAdapter == null) {
					myAlbumListAdapter = new MyAlbumListAdapter(MeActivity.this, fm, myAlbumList);
				}
				pullToRefreshGridView.setAdapter(myAlbumListAdapter);
			} else {
				Log.i(TAG, "myAlbumList.size = null");
				resetMyAlbum();
				getMyPhotosList(true);
			}

			myPhotosText.setTextColor(Color.BLACK);
			myPhotosNumberText.setTextColor(Color.BLACK);
			break;
		case SHOW_MY_ITEMS:

			if (myItemList != null) {
				if (myItemListAdapter == null) {
					myItemListAdapter = new MyItemAdapter(MeActivity.this, fm, myItemList);
				}

				pullToRefreshGridView.setAdapter(myItemListAdapter);
			} else {
				resetMyItem();
				getMyItemList(true);
			}

			myItemsText.setTextColor(Color.BLACK);
			myItemsNumberText.setTextColor(Color.BLACK);
			break;
		case SHOW_LIKES:
			if (likeItemList != null) {
				if (likeItemAdapter == null) {
					likeItemAdapter = new LikeItemAdapter(this, likeItemList);
				}

				pullToRefreshGridView.setAdapter(likeItemAdapter);
			} else {
				resetLikeItem();
				getLikeItemList(true);
			}

			likeText.setTextColor(Color.BLACK);
			likeNumberText.setTextColor(Color.BLACK);
			break;
		case SHOW_FOLLOWING_SHOPS:
			if (followingMarchantList != null) {
				if (followMerchantAdapter == null) {
					followMerchantAdapter = new FollowingMerchantAdapter(this, followingMarchantList);
				}
				pullToRefreshGridView.setAdapter(followMerchantAdapter);
			} else {
				resetFollowMerchant();
				getFollowingMarchantList(true);
			}
			myFollowingShopsText.setTextColor(Color.BLACK);
			myFollowingShopsNumberText.setTextColor(Color.BLACK);
			break;
		case SHOW_FOLLOWING_PHOTOS:
			if (followingAlbumList != null) {
				if (followAlbumAdapter == null) {
					followAlbumAdapter = new FollowAlbumAdapter(MeActivity.this, followingAlbumList);
				}
				pullToRefreshGridView.setAdapter(followAlbumAdapter);
			} else {
				resetFollowAlbum();
				getFollowingAlbumList(true);
			}
			myFollowingPhotosText.setTextColor(Color.BLACK);
			myFollowingPhotosNumberText.setTextColor(Color.BLACK);
			break;
		}
	}

	/**
	 * 主要设置textview和数字的颜色为不被选择时候的灰色 由于这些不论怎么选择，这些都是最先被设置的，故单独拿出来写了一个方法
	 */
	private void setTextNormal() {
		myPhotosText.setTextColor(Color.rgb(0x66, 0x66, 0x66));
		myPhotosNumberText.setTextColor(Color.rgb(0x66, 0x66, 0x66));

		myItemsText.setTextColor(Color.rgb(0x66, 0x66, 0x66));
		myItemsNumberText.setTextColor(Color.rgb(0x66, 0x66, 0x66));

		likeText.setTextColor(Color.rgb(0x66, 0x66, 0x66));
		likeNumberText.setTextColor(Color.rgb(0x66, 0x66, 0x66));

		myFollowingPhotosText.setTextColor(Color.rgb(0x66, 0x66, 0x66));
		myFollowingPhotosNumberText.setTextColor(Color.rgb(0x66, 0x66, 0x66));

		myFollowingShopsText.setTextColor(Color.rgb(0x66, 0x66, 0x66));
		myFollowingShopsNumberText.setTextColor(Color.rgb(0x66, 0x66, 0x66));
	}

	/**
	 * Handles only the title bar's back arrow; other views registered elsewhere do not reach this
	 * method.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_title_back:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// isMyself is static and so shared by every instance; another MeActivity opened for a
		// different user overwrites it in setInitView, so it is recomputed from this instance's
		// bean whenever this screen comes back to the front.
		isMyself = userInfoBean.uin == AccountManager.getInstance().mUin;
	}

	/**
	 * Own-profile header: counters from AccountManager first, then name, intro and avatar.
	 */
	private void setALLUserInfo() {
		setUserCount();
		setUserInfo();
	}

	private static final String TAG = "MeActivity";
	/**
	 * Passed to MyAlbumListAdapter and MyItemAdapter when they are built.
	 */
	FragmentManager fm;
	/**
	 * Holds only the most recent page after conversion; the full list is accumulated in
	 * myAlbumList.
	 */
	private List<AlbumBean> tempMyAlbumList;

	/**
	 * 请求“我”的图集
	 */
	private void getMyPhotosList(final boolean reset) {

		if (!isMyAlbumHasMore) {
			pullToRefreshGridView.setAdapter(myAlbumListAdapter);
		} else {
			CsAlbum.GetAlbumListRequest.Builder builder = CsAlbum.GetAlbumListRequest.newBuilder();
			builder.setPageno(myAlbumCurentIndex);
			builder.setAuthor(userInfoBean.uin);
			NetEngine.postRequest(builder, new INetEngineListener<CsAlbum.GetAlbumListResponse>() {

				@Override
				public void onSuccess(CsAlbum.GetAlbumListResponse response) {
					Log.i(TAG + "myAlbumList", response.toString());
					// The server's more flag is stored before the list is touched, so the later
					// setPullMode and the placeholder check both see this page's value.
					isMyAlbumHasMore = response.getMore();
					tempMyAlbumList = ClassUtil.convertAlbumList2AlbumBeanList(response
							.getAlbumsList());
					// The list is created only when an album arrives, so an empty page leaves a
					// null list unchanged.
					for (AlbumBean albumBean : tempMyAlbumList) {
						if (myAlbumList == null) {
							myAlbumList = new ArrayList<AlbumBean>();
						}
						myAlbumList.add(albumBean);
					}
					// The placeholder is added once, on the page where more turns false, and only
					// for the user's own albums.
					if (!isMyAlbumHasMore && isMyself) {
						if (myAlbumList == null) {
							myAlbumList = new ArrayList<AlbumBean>();
						}
						myAlbumList.add(new AlbumBean());
					}

					// First page: mHandler, built on the activity's thread, creates a fresh
					// adapter; the handler reads mState when it runs.
					if (reset) {
						mHandler.sendEmptyMessage(0);
					} else {
						// Later pages: the notify and the pull-mode update are posted to run on
						// the UI thread, and they use the adapter that is already bound.
						if (pullToRefreshGridView != null) {
							UIUtils.postTaskSafely(new Runnable() {
								@Override
								public void run() {
									myAlbumListAdapter.notifyDataSetChanged();
									setPullMode(isMyAlbumHasMore);
								}
							});
						}
					}

					// The page index advances only on success; after a failure it is unchanged, so
					// the next pull asks for the same page again.
					myAlbumCurentIndex++;

				}

				@Override
				public void onFailure(int ret, String errMsg) {
					Log.d(TAG, errMsg);
				}
			});
		}
	}

	/**
	 * 请求“我”上传的商品
	 */
	private void getMyItemList(final boolean reset) {
		if (!isMyItemHasMore) {
			pullToRefreshGridView.setAdapter(myItemListAdapter);
		} else {
			CsItem.GetMyItemListRequest.Builder builder = CsItem.GetMyItemListRequest.newBuilder();
			builder.setPageno(myItemCurrentIndex);
			builder.setAuthor(userInfoBean.uin);
			NetEngine.postRequest(builder, new INetEngineListener<CsItem.GetMyItemListResponse>() {

				@Override
				public void onSuccess(CsItem.GetMyItemListResponse response) {
					// Read before appending so the posted setPullMode disables pulling after the
					// final page.
					isMyItemHasMore = response.getMore();
					KLog.a("size = " + response.getItemsCount());
					tempMyItemList = ClassUtil.convertItemList2ItemBean(response.getItemsList());
					for (ItemBean temp : tempMyItemList) {
						if (myItemList == null) {
							myItemList = new ArrayList<ItemBean>();
						}
						myItemList.add(temp);
					}

					if (reset) {
						mHandler.sendEmptyMessage(0);
					} else {
						if (pullToRefreshGridView != null) {
							UIUtils.postTaskSafely(new Runnable() {
								@Override
								public void run() {
									myItemListAdapter.notifyDataSetChanged();
									setPullMode(isMyItemHasMore);
								}
							});
						}

					}

					// Moves to the next page only after a successful response.
					myItemCurrentIndex++;
				}

				@Override
				public void onFailure(int ret, String errMsg) {
					Log.d(TAG, errMsg);
				}
			});
		}

	}

	/**
	 * 请求“我”喜欢的商品
	 */
	private void getLikeItemList(final boolean reset) {
		if (!isLikeHasMore) {
			pullToRefreshGridView.setAdapter(likeItemAdapter);
		} else {
			CsItem.GetMyLikeListRequest.Builder builder = CsItem.GetMyLikeListRequest.newBuilder();
			builder.setPageno(myLikeCurrentIndex);
			builder.setAuthor(userInfoBean.uin);
			NetEngine.postRequest(builder, new INetEngineListener<CsItem.GetMyLikeListResponse>() {

				@Override
				public void onSuccess(CsItem.GetMyLikeListResponse response) {

					isLikeHasMore = response.getMore();

					tempLikeItemList = ClassUtil.convertItemList2ItemBean(response.getItemsList());
					for (ItemBean temp : tempLikeItemList) {
						if (likeItemList == null) {
							likeItemList = new ArrayList<ItemBean>();
						}
						likeItemList.add(temp);
					}

					if (reset) {
						mHandler.sendEmptyMessage(0);
					} else {
						if (pullToRefreshGridView != null) {
							UIUtils.postTaskSafely(new Runnable() {
								@Override
								public void run() {
									likeItemAdapter.notifyDataSetChanged();
									setPullMode(isLikeHasMore);
								}
							});
						}

					}

					// Advanced after the UI work has been queued; the posted task does not read
					// this index.
					myLikeCurrentIndex++;

					Log.d(TAG, response.toString());
				}

				@Override
				public void onFailure(int ret, String errMsg) {
					Log.d(TAG, errMsg);
				}
			});

		}
	}

	/**
	 * 获取“我”关注的商家
	 */
	private void getFollowingMarchantList(final boolean reset) {
		Log.d(TAG + "商店", "获取关注商店数");

		if (!isFollowingMerchantHasMore) {
			pullToRefreshGridView.setAdapter(followMerchantAdapter);
		} else {
			CsMerchant.GetFollowMerchantListRequest.Builder builder = CsMerchant.GetFollowMerchantListRequest
					.newBuilder();
			builder.setAuthor(userInfoBean.uin);
			builder.setPageno(followingShopCurrentIndex);
			NetEngine.postRequest(builder,
					new INetEngineListener<CsMerchant.GetFollowMerchantListResponse>() {

						@Override
						public void onSuccess(CsMerchant.GetFollowMerchantListResponse response) {
							Log.i(TAG, "followMerchantSize" + response.getMerchantsList().size());
							tempFollowingMerchantList = ClassUtil
									.conventMerChantList2MerChantBeanList(response
											.getMerchantsList());
							// Here the has-more flag and the page index are updated before
							// appending, which gives the same result as the other loaders because
							// the UI work is queued afterwards.
							isFollowingMerchantHasMore = response.getMore();
							followingShopCurrentIndex++;
							for (MerChantBean temp : tempFollowingMerchantList) {
								if (followingMarchantList == null) {
									followingMarchantList = new ArrayList<MerChantBean>();
								}
								followingMarchantList.add(temp);
							}

							if (reset) {
								mHandler.sendEmptyMessage(0);
							} else {
								if (pullToRefreshGridView != null) {
									UIUtils.postTaskSafely(new Runnable() {
										@Override
										public void run() {
											followMerchantAdapter.notifyDataSetChanged();
											setPullMode(isFollowingMerchantHasMore);
										}
									});
								}

							}

							Log.d(TAG + "merchant", response.toString());
						}

						@Override
						public void onFailure(int ret, String errMsg) {
							Log.d(TAG, errMsg);
						}
					});
		}

	}

	/**
	 * 获取“我”关注的图集
	 */
	private void getFollowingAlbumList(final boolean reset) {
		if (!isFollowingAlbumHasMore) {
			pullToRefreshGridView.setAdapter(followAlbumAdapter);
		} else {

			CsAlbum.GetFollowAlbumListRequest.Builder builder = CsAlbum.GetFollowAlbumListRequest
					.newBuilder();
			builder.setPageno(followingAlbumCurrentIndex);
			builder.setAuthor(userInfoBean.uin);
			NetEngine.postRequest(builder,
					new INetEngineListener<CsAlbum.GetFollowAlbumListResponse>() {

						@Override
						public void onSuccess(CsAlbum.GetFollowAlbumListResponse response) {

							isFollowingAlbumHasMore = response.getMore();
							Log.i(TAG, "followalbumsize" + response.toString());
							// Incremented before the page is converted; a failure never reaches
							// this line, so the page is retried.
							followingAlbumCurrentIndex++;
							tempFollowingAlbumList = ClassUtil.convertAlbumList2AlbumBeanList(response
									.getAlbumsList());
							for (AlbumBean albumBean : tempFollowingAlbumList) {
								if (followingAlbumList == null) {
									followingAlbumList = new ArrayList<AlbumBean>();
								}
								followingAlbumList.add(albumBean);
							}

							if (reset) {
								mHandler.sendEmptyMessage(0);
							} else {
								if (pullToRefreshGridView != null) {
									UIUtils.postTaskSafely(new Runnable() {
										@Override
										public void run() {
											followAlbumAdapter.notifyDataSetChanged();
											setPullMode(isFollowingAlbumHasMore);
										}
									});
								}

							}

						}

						@Override
						public void onFailure(int ret, String errMsg) {
							Log.d(TAG, errMsg);
						}
					});

		}
	}

	/**
	 * The base class handles the event first; here each event type refreshes header fields or
	 * edits the cached album and item lists. Types 10 and 12 act only on the user's own profile,
	 * while 15 and 16 act for any profile, with setUserCount choosing its source from isMyself.
	 */
	@Override
	public void onEventMainThread(BusEvent event) {
		super.onEventMainThread(event);
		switch (event.getType()) {
		case 10:
			if (isMyself) {
				setUserInfo();
			}
			break;
		case 11:
			cleanUserInfo();
			break;
		case 12:
			if (isMyself) {
				setUserCount();
			}
			break;
		case 15:
			setUserCount();
			break;
		case 14:
			Log.i(TAG, "get simple album name success");
			break;
		case 16:
			setUserInfo();
			break;
		// The long parameter is the album id and the parameter is an image URL string, which is
		// appended to that album's cover list.
		case 24:

			if (isMyself && myAlbumList != null) {
				addItem2Album(event.getmLongParam(), (String) event.getParam());
			}
			break;
		// Same as type 24 but the parameter is an ItemBean, whose image_url is appended.
		case 67:
			if (isMyself && myAlbumList != null) {
				addItem2Album(event.getmLongParam(), (ItemBean) event.getParam());
			}
			break;
		// Removes the item with this id from the uploaded-items list; ids of 0 are ignored.
		case 49:
			deleteItemSuccess(event.getmLongParam());
			break;
		case 66:
			if (isMyself && myAlbumList != null) {
				delelteItemFromAlbum(event.getmLongParam(), (ItemBean) event.getParam());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化用户的统计数据，主要是第一行的数据
	 */
	public void setUserCount() {
		if (isMyself) {
			myPhotosNumberText.setText("" + AccountManager.getInstance().albumCount + "");
			myItemsNumberText.setText("" + AccountManager.getInstance().itemCount + "");
			likeNumberText.setText("" + AccountManager.getInstance().likeCount + "");

			myFollowingPhotosNumberText
					.setText("" + AccountManager.getInstance().followingAlbumCount + "");
			myFollowingShopsNumberText
					.setText("" + AccountManager.getInstance().followingShopCount + "");
		} else {
			myPhotosNumberText.setText("" + UserManager.getInstance().albumCount + "");
			myItemsNumberText.setText("" + UserManager.getInstance().itemCount + "");
			likeNumberText.setText("" + UserManager.getInstance().likeCount + "");

			myFollowingPhotosNumberText.setText("" + UserManager.getInstance().followingAlbumCount
					+ "");
			myFollowingShopsNumberText.setText("" + UserManager.getInstance().followingShopCount
					+ "");
		}
	}

	/**
	 * Read by setInitView, onResume, the loaders (as the request author) and setUserInfo; it must
	 * be set before any of them run.
	 */
	public UserInfoBean userInfoBean;

	/**
	 * Shows nickname and intro, makes the info block visible and loads the avatar. The options
	 * clear the view before loading, fade the image in over 100 ms and cache it in memory and on
	 * disk. An empty avatar URL skips loading, so the icon keeps its current image.
	 */
	public void setUserInfo() {
		// 设置用户头像，并从网络中获取用户头像图片
		ImageLoader loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(100)).cacheInMemory(true).cacheOnDisk(true)
				.build();
		userNameText.setText(userInfoBean.nickname);
		introText.setText(userInfoBean.intro);
		userInfoLayout.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(userInfoBean.avatar)) {
			loader.displayImage(userInfoBean.avatar, userIcon, options);
		}
	}

	/**
	 * Puts the header back in its logged-out state: label text, all five counters 0 and the info
	 * block hidden; the avatar and the cached lists stay as they are.
	 */
	public void cleanUserInfo() {
		userNameText.setText("未登录");
		myPhotosNumberText.setText("0");
		myItemsNumberText.setText("0");
		likeNumberText.setText("0");
		myFollowingPhotosNumberText.setText("0");
		myFollowingShopsNumberText.setText("0");
		userInfoLayout.setVisibility(View.GONE);
	}

	/**
	 * Only the end (pull-up) side is ever enabled; after the last page the grid can no longer be
	 * pulled.
	 */
	private void setPullMode(boolean able) {
		if (able) {
			pullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} else {
			pullToRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	/**
	 * The start labels belong to the header loader and the end labels to the footer; since
	 * setPullMode only ever switches on PULL_FROM_END, the footer labels are the ones shown.
	 */
	private void initIndicator() {
		if (pullToRefreshGridView != null) {
			ILoadingLayout startLabels = pullToRefreshGridView.getLoadingLayoutProxy(true, false);
			startLabels.setPullLabel("下拉加载更多");
			startLabels.setRefreshingLabel("正在刷新...");
			startLabels.setReleaseLabel("松手加载更多...");

			ILoadingLayout endLabels = pullToRefreshGridView.getLoadingLayoutProxy(false, true);
			endLabels.setPullLabel("上拉加载更多");
			endLabels.setRefreshingLabel("正在刷新");
			endLabels.setReleaseLabel("松手加载更多...");
		}
	}

	/**
	 * 传递相册信息到编辑界面
	 */
	public void editMyAlbumNames(AlbumBean albumBean) {
		Intent intent = new Intent();
		intent.setClass(this, EditAlbumActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("editAlbumName", albumBean);
		intent.putExtra("editAlbumName", bundle);

		startActivityForResult(intent, 2);
	}

	/**
	 * 创建相册
	 */
	public void createAlbum() {

		Intent intent = new Intent();
		intent.setClass(this, CreatAlbumListActivity.class);
		startActivityForResult(intent, 1);

	}

	private Drawable downDrawable;
	private Drawable upDrawable;

	// 统计数字
	private TextView myPhotosText;
	private TextView myPhotosNumberText;

	private TextView myItemsText;
	private TextView myItemsNumberText;

	private TextView likeText;
	private TextView likeNumberText;

	private TextView myFollowingPhotosText;
	private TextView myFollowingPhotosNumberText;

	private TextView myFollowingShopsText;
	private TextView myFollowingShopsNumberText;

	// 五个功能选择布局，包括我的图集、我上传的、我喜欢的、我关注的图集以及我关注的商家
	private RelativeLayout myPhotosLayout;
	// 用户我上传商品的布局
	private RelativeLayout myItemsLayout;
	// 我喜欢的布局
	private RelativeLayout likeLayout;
	// 我关注的图集布局
	private RelativeLayout myFollowingPhotosLayout;
	// 我关注的商家布局
	private RelativeLayout myFollowingShopsLayout;

	// 用户头像
	private ImageView userIcon;
	/** 状态码，标记GridView的显示内容 */
	public static final int SHOW_MY_PHOTOS = 0;
	public static final int SHOW_MY_ITEMS = 1;
	public static final int SHOW_LIKES = 2;
	public static final int SHOW_FOLLOWING_SHOPS = 3;
	public static final int SHOW_FOLLOWING_PHOTOS = 4;
	/** 各个状态对应的currentIndex */
	private int myAlbumCurentIndex = 1;
	private int myItemCurrentIndex = 1;
	private int myLikeCurrentIndex = 1;
	private int followingShopCurrentIndex = 1;
	private int followingAlbumCurrentIndex = 1;

	private DisplayImageOptions options;

	public static final String STATE = "state";
	public static final String USER_INFO_BEAN = "userInfoBean";

	/** 标记是不是自己 */
	public static boolean isMyself = false;

	// 通过mState来控制界面显示
	private int mState;

	/**
	 * Set false in setInitView; no other shown code changes it.
	 */
	public boolean isShow = false; // 标记简介是显示着的
	/**
	 * Each tap sets the pull mode from the tab's current has-more flag and then switches. On a
	 * first visit the flag still holds its starting value true, so pulling is enabled until the
	 * first response updates it.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.myPhotosLayout:
				mState = SHOW_MY_PHOTOS;
				setPullMode(isMyAlbumHasMore);
				switchState();
				break;
			case R.id.myItemsLayout:
				// Opening the items tab loads AlbumManager's short album list if it has not been
				// loaded yet.
				if (AlbumManager.getInstance().simpleAlbumBeans == null) {
					AlbumManager.getInstance().getSimpleAlbumList();
				}
				setPullMode(isMyItemHasMore);
				mState = SHOW_MY_ITEMS;
				switchState();
				break;
			case R.id.likesLayout:
				setPullMode(isLikeHasMore);
				mState = SHOW_LIKES;
				switchState();
				break;
			case R.id.myFollowingShopsLayout:
				setPullMode(isFollowingMerchantHasMore);
				mState = SHOW_FOLLOWING_SHOPS;
				switchState();
				break;
			case R.id.myFollowingPhotosLayout:
				setPullMode(isFollowingAlbumHasMore);
				mState = SHOW_FOLLOWING_PHOTOS;
				switchState();
				break;
			}

		}
	};

	private RelativeLayout mTitleView;

	private TitleBarNormal mBarView;

	private LinearLayout showAllLayout;

	private PullToRefreshGridView pullToRefreshGridView;

	private List<ItemBean> myItemList;
	private List<ItemBean> tempMyItemList;
	private MyItemAdapter myItemListAdapter;
	/**
	 * Each MeActivity has its own paging flags. switchState resets them before the first fetch of
	 * a tab.
	 */
	public boolean isMyAlbumHasMore = true;
	public boolean isMyItemHasMore = true;
	public boolean isLikeHasMore = true;
	public boolean isFollowingMerchantHasMore = true;
	public boolean isFollowingAlbumHasMore = true;

	private List<AlbumBean> myAlbumList;
	private MyAlbumListAdapter myAlbumListAdapter;

	private List<ItemBean> likeItemList;
	private List<ItemBean> tempLikeItemList;
	private LikeItemAdapter likeItemAdapter;

	private List<MerChantBean> followingMarchantList;
	private List<MerChantBean> tempFollowingMerchantList;
	private FollowingMerchantAdapter followMerchantAdapter;

	private List<AlbumBean> followingAlbumList;
	private List<AlbumBean> tempFollowingAlbumList;
	private FollowAlbumAdapter followAlbumAdapter;

	/**
	 * Runs after a first-page (reset) response: it builds a new adapter over the list for the
	 * current mState, binds it and sets the pull mode from that tab's flag. A null list is passed
	 * to the adapter as is.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 更新UI
			switch (mState) {
			case SHOW_MY_PHOTOS:
				myAlbumListAdapter = new MyAlbumListAdapter(MeActivity.this, fm, myAlbumList);
				pullToRefreshGridView.setAdapter(myAlbumListAdapter);
				setPullMode(isMyAlbumHasMore);
				break;
			case SHOW_MY_ITEMS:
				myItemListAdapter = new MyItemAdapter(MeActivity.this, fm, myItemList);
				pullToRefreshGridView.setAdapter(myItemListAdapter);
				setPullMode(isMyItemHasMore);
				break;
			case SHOW_LIKES:
				likeItemAdapter = new LikeItemAdapter(MeActivity.this, likeItemList);
				pullToRefreshGridView.setAdapter(likeItemAdapter);
				setPullMode(isLikeHasMore);
				break;
			case SHOW_FOLLOWING_SHOPS:
				followMerchantAdapter = new FollowingMerchantAdapter(MeActivity.this,
						followingMarchantList);
				pullToRefreshGridView.setAdapter(followMerchantAdapter);
				setPullMode(isFollowingMerchantHasMore);
				break;
			case SHOW_FOLLOWING_PHOTOS:
				followAlbumAdapter = new FollowAlbumAdapter(MeActivity.this, followingAlbumList);
				pullToRefreshGridView.setAdapter(followAlbumAdapter);
				setPullMode(isFollowingAlbumHasMore);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/** 进入相册详情 */
	private void goAlbumDetail(AlbumBean albumBean) {
		Intent intent = new Intent(this, AlbumDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(AlbumDetailActivity.ALBUM, albumBean);
		intent.putExtra(AlbumDetailActivity.ALBUM, bundle);
		startActivity(intent);

	}

	/**
	 * Only the merchant id is passed; the detail screen receives a long under "merchantId".
	 */
	private void goMerchantDetail(MerChantBean item) {
		long merchantId = item.getMerchantid();
		Intent intent = new Intent(this, MerChantDetailActivity02.class);
		intent.putExtra("merchantId", merchantId);
		startActivity(intent);
	}

	// 跳转到作品详情界面
	public void goItemDetail(ItemBean itemBean, boolean isAddCart) {
		if (itemBean == null) {
			Log.i(TAG, "item = null");
		} else {
			Intent intent = new Intent(this, ProductDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(ProductDetailActivity.ITEM_BEAN, itemBean);
			intent.putExtra(ProductDetailActivity.IS_ADD_CART, isAddCart); // 显示添加购物车的按钮
			intent.putExtra(ProductDetailActivity.ITEM_BEAN, bundle);
			startActivity(intent);
		}
	}

	/**
	 * Turns a grid position into the bean of the current tab's adapter and opens the matching
	 * detail screen; taps on a tab whose adapter is still null do nothing.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (mState) {
			case SHOW_MY_PHOTOS:
				if (myAlbumListAdapter != null) {
					// On the own profile, once the last page is loaded, the final position is the
					// empty placeholder album added in getMyPhotosList. Example: 14 albums plus
					// the placeholder give size 15, so position 14 opens createAlbum.
					if (isMyself && !isMyAlbumHasMore && position == myAlbumList.size() - 1) {
						createAlbum();
					} else {
						AlbumBean curAlbumBean = (AlbumBean) myAlbumListAdapter.getItem(position);
						Log.i(TAG, "jump to album details");
						goAlbumDetail(curAlbumBean);
					}
				}
				break;
			case SHOW_MY_ITEMS:
				Log.i(TAG, "jump to item details");
				if (myItemListAdapter != null) {
					ItemBean itemBean = (ItemBean) myItemListAdapter.getItem(position);
					goItemDetail(itemBean, false);
				}

				break;
			case SHOW_LIKES:
				if (likeItemAdapter != null) {
					ItemBean itemBean = (ItemBean) likeItemAdapter.getItem(position);
					Log.i(TAG, "jump to item details");
					goItemDetail(itemBean, false);
				}

				break;
			case SHOW_FOLLOWING_SHOPS:
				if (followMerchantAdapter != null) {
					MerChantBean merchantItemBean = (MerChantBean) followMerchantAdapter
							.getItem(position);
					Log.i(TAG, "jump to merchant details");
					goMerchantDetail(merchantItemBean);
				}

				break;
			case SHOW_FOLLOWING_PHOTOS:
				Log.i(TAG, "position = " + position + " size = " + (myAlbumList == null ? 0 : myAlbumList.size())
						+ " isMyAlbumHasMore = " + isMyAlbumHasMore);
				if (followAlbumAdapter != null) {
					AlbumBean albumBean = (AlbumBean) followAlbumAdapter.getItem(position);
					Log.i(TAG, "jump to album details");
					goAlbumDetail(albumBean);
				}
				break;
			}
		}
	};
	/**
	 * Result codes compared against resultCode in onActivityResult; none of the FAIL codes is
	 * handled there.
	 */
	public static final int DELETE_ALBUM_SUCCESS = 1;
	public static final int DELETE_ALBUM_FAIL = 2;
	public static final int EDIT_ALBUM_SUCCESS = 3;
	public static final int EDIT_ALBUM_FAIL = 4;
	public static final int DELETE_ITEM_SUCCESS = 5;
	public static final int DELETE_ITEM_FAIL = 6;
	public static final int CREATE_ALBUM_SUCCESS = 8;
	public static final int CREATE_ALBUM_FAIL = 9;
	public static final int EDIT_CANCEL = 10;
	private TextView userNameText;
	private TextView introText;
	private LinearLayout userInfoLayout;
	public static final String DELETE_ALBUM = "delete_album";
	public static final String CREATE_ALUBM = "create_album";

	/**
	 * 根据resultCode 执行不同的处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		KLog.a("requestcode = " + requestCode + " resultcode = " + resultCode);
		switch (resultCode) {
		case EDIT_CANCEL:
			// 用户取消了编辑请求，什么都不用干
			break;
		case EDIT_ALBUM_SUCCESS:
			editALbumNameSuccess(data);
			break;
		case DELETE_ALBUM_SUCCESS:
			deleteAlbumSuccess(data);
			break;
		case CREATE_ALBUM_SUCCESS:
			createAlbumSuccess(data);
			break;
		case DELETE_ITEM_SUCCESS:
			deleteItemSuccess(data);
			break;
		default:
			break;
		}
	}

	/**
	 * 删除单品 成功
	 */
	public void deleteItemSuccess(long itemId) {
		KLog.a("删除的单品id = " + itemId);
		if (itemId == 0 || myItemList == null) {
			return;
		}
		for (ItemBean t : myItemList) {
			if (t.itemid == itemId) {
				myItemList.remove(t);
				break;
			}
		}
		if (mState == SHOW_MY_ITEMS && myItemListAdapter != null) {
			myItemListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 删除单品 成功
	 */
	public void deleteItemSuccess(Intent data) {
		if (data == null) {
			return;
		}
		long itemId = data.getLongExtra("itemId", 0);
		KLog.a("删除的单品id = " + itemId);
		if (itemId == 0) {
			return;
		}
		for (ItemBean t : myItemList) {
			if (t.itemid == itemId) {
				myItemList.remove(t);
				break;
			}
		}
		if (mState == SHOW_MY_ITEMS && myItemListAdapter != null) {
			myItemListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 删除相册 成功
	 */
	public void deleteAlbumSuccess(Intent data) {
		if (data == null) {
			return;
		}
		long albumId = data.getLongExtra("albumId", 0);
		KLog.a("删除的图集id = " + albumId);
		if (albumId == 0) {
			return;
		}
		AlbumManager.getInstance().deleteSimpleAlbumBean(albumId);
		for (AlbumBean t : myAlbumList) {
			if (t.getAlbumId() == albumId) {
				myAlbumList.remove(t);
				break;
			}
		}
		AccountManager.getInstance().getUserCount();
		if (mState == SHOW_MY_PHOTOS && myAlbumListAdapter != null) {
			myAlbumListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 修改相册名称 成功
	 */
	public void editALbumNameSuccess(Intent data) {
		if (data == null) {
			return;
		}
		boolean create = data.getBooleanExtra("isCreat", false);

		if (create) {
			long albumId = data.getLongExtra("albumId", 0);
			String albumName = data.getStringExtra("albumName");

			AlbumManager.getInstance().editSimpleAlbumBean(albumId, albumName);
			for (AlbumBean t : myAlbumList) {
				if (t.getAlbumId() == albumId) {
					t.setTitle(albumName);
					break;
				}
			}
			if (mState == SHOW_MY_PHOTOS && myAlbumListAdapter != null) {
				myAlbumListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 创建新相册 成功
	 */
	public void createAlbumSuccess(Intent data) {
		if (data == null) {
			return;
		}
		boolean create = data.getBooleanExtra("isCreat", false);
		if (create) {
			long albumId = data.getLongExtra("albumId", 0);
			String albumName = data.getStringExtra("albumName");
			AlbumManager.getInstance().addSimpleAlbumBean(albumId, albumName);
			AccountManager.getInstance().getUserCount();

			AlbumBean tempAlbumBean = new AlbumBean();
			tempAlbumBean.setAlbumId(albumId);
			tempAlbumBean.setTitle(albumName);
			myAlbumList.add(0, tempAlbumBean);
			if (mState == SHOW_MY_PHOTOS && myAlbumListAdapter != null) {
				myAlbumListAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * 重置我的图集的分页状态
	 */
	public void resetMyAlbum() {
		isMyAlbumHasMore = true;
		myAlbumCurentIndex = 1;

	}

	/**
	 * 重置我上传的单品的分页状态
	 */
	public void resetMyItem() {
		isMyItemHasMore = true;
		myItemCurrentIndex = 1;

	}

	/**
	 * 重置我喜欢的单品的分页状态
	 */
	public void resetLikeItem() {
		isLikeHasMore = true;
		myLikeCurrentIndex = 1;

	}

	public void resetFollowAlbum() {
		isFollowingAlbumHasMore = true;
		followingAlbumCurrentIndex = 1;
	}

	public void resetFollowMerchant() {
		isFollowingMerchantHasMore = true;
		followingShopCurrentIndex = 1;
	}

	/**
	 * UNLIKE is the value written by setIsFollow to mark an album as no longer followed.
	 */
	private static final int LIKE = 1;
	private static final int UNLIKE = 2;

	/**
	 * On the own profile the album is dropped from the followed-albums list; on another user's
	 * profile it stays in both lists and is marked UNLIKE, so the cells can show it as unfollowed.
	 * Only the adapter of the visible tab is notified.
	 */
	public void unLikeAlbumSuccess(long albumId) {
		// 从我的关注的作品列表中 清除刚刚取消被关注的图集
		if (isMyself) {
			if (followingAlbumList != null)
			for (AlbumBean t : followingAlbumList) {
				if (t.getAlbumId() == albumId) {
					followingAlbumList.remove(t);
					break;
				}
			}
		} else {


			if (followingAlbumList != null)
			for (AlbumBean t : followingAlbumList) {
				if (t.getAlbumId() == albumId) {
					t.setIsFollow(UNLIKE);
					break;
				}
			}


			for (AlbumBean t : myAlbumList) {
				if (t.getAlbumId() == albumId) {
					t.setIsFollow(UNLIKE);
					break;
				}
			}
		}

		if (mState == SHOW_FOLLOWING_PHOTOS && followAlbumAdapter != null) {
			followAlbumAdapter.notifyDataSetChanged();
		}

		if (mState == SHOW_MY_PHOTOS && myAlbumListAdapter != null) {
			myAlbumListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Does nothing until the liked list has loaded. On the own profile the item leaves the liked
	 * list; otherwise every copy with that id in both the uploaded and liked lists gets is_like
	 * false.
	 */
	public void unLikeItemSuccess(long itemId) {

		if(likeItemList != null) {
			KLog.a("成功取消喜欢单品");
			if (isMyself) {
				for (ItemBean t : likeItemList) {
					if (t.getItemid() == itemId) {
						likeItemList.remove(t);
						break;
					}
				}
			} else {
				if (myItemList != null)
				for (ItemBean t : myItemList) {
					if (t.getItemid() == itemId) {
						t.setIs_like(false);
					}
				}
				for (ItemBean t : likeItemList) {
					if (t.getItemid() == itemId) {
						t.setIs_like(false);
					}
				}
			}

			if (mState == SHOW_LIKES && likeItemAdapter != null) {
				likeItemAdapter.notifyDataSetChanged();
			}

			if (mState == SHOW_MY_ITEMS) {
				KLog.i("run here");
				if (myItemListAdapter != null) {
					myItemListAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * On the own profile the first matching shop is removed; otherwise every matching shop is
	 * marked as not followed. The grid refreshes only while the shops tab is showing.
	 */
	public void unLikeMerchantSuccess(long merchantId) {
		// 从我的关注的商家列表中 清除刚刚取消被关注的商家
		if (isMyself) {
			for (MerChantBean t : followingMarchantList) {
				if (t.getMerchantid() == merchantId) {
					followingMarchantList.remove(t);
					break;
				}
			}
		} else {
			for (MerChantBean t : followingMarchantList) {
				if (t.getMerchantid() == merchantId) {
					t.setIs_follow(false);
				}
			}
		}
		if (mState == SHOW_FOLLOWING_SHOPS && followMerchantAdapter != null) {
			followMerchantAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * An album's cover is a comma-separated list of image URLs. Removing the item's URL leaves
	 * stray commas, which are trimmed at the ends and collapsed in the middle. Example: "a,b,c"
	 * without "b" gives "a,,c" and then "a,c"; without "a" it gives ",b,c" and then "b,c". The
	 * total drops by one only for an album whose cover is non-empty.
	 */
	public void delelteItemFromAlbum(long albumId, ItemBean itemBean) {
		if (!isMyself || myAlbumList == null)
			return;
		for (AlbumBean t : myAlbumList) {
			if (t.getAlbumId() == albumId) {
				if (!TextUtils.isEmpty(t.getCover())) {
					t.setTotal(t.getTotal() - 1);
					String cover = t.getCover();
					cover = cover.replace(itemBean.image_url, "");
					if (cover.startsWith(",")) {
						cover = cover.substring(1);
					}
					if (cover.endsWith(",")) {
						cover = cover.substring(0, cover.length() - 1);
					}
					cover = cover.replace(",,", ",");
					t.setCover(cover);
					break;
				}
			}
		}

		if (mState == SHOW_MY_PHOTOS && myAlbumListAdapter != null) {
			myAlbumListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Adds one to the album's total and appends the item's image URL to the comma-separated cover.
	 * Example: "" becomes "u1", and "u1" becomes "u1,u2". Only the first album with a matching id
	 * changes.
	 */
	public void addItem2Album(long albumId, ItemBean itemBean) {
		if (!isMyself || myAlbumList == null)
			return;
		for (AlbumBean t : myAlbumList) {
			if (t.getAlbumId() == albumId) {
				t.setTotal(t.getTotal() + 1);
				String cover = t.getCover();
				if (cover.equals("")) {
					t.setCover(itemBean.image_url);
				} else {
					t.setCover(cover + "," + itemBean.image_url);
				}
				break;
			}
		}

		if (mState == SHOW_MY_PHOTOS && myAlbumListAdapter != null) {
			myAlbumListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Same as the ItemBean variant, but it appends an image URL that is given directly.
	 */
	public void addItem2Album(long albumId, String image) {
		if (!isMyself || myAlbumList == null)
			return;
		for (AlbumBean t : myAlbumList) {
			if (t.getAlbumId() == albumId) {
				t.setTotal(t.getTotal() + 1);
				String cover = t.getCover();
				if (cover.equals("")) {
					t.setCover(image);
				} else {
					t.setCover(cover + "," + image);
				}
				break;
			}
		}

		if (mState == SHOW_MY_PHOTOS && myAlbumListAdapter != null) {
			myAlbumListAdapter.notifyDataSetChanged();
		}
	}
}
