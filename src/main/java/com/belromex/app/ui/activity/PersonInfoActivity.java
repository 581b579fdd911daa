/*
 * Shows a user's profile: a header with name, intro, region and avatar loaded by uin, five tab
 * rows with counts, and a list whose adapter changes with the chosen tab. A tab click sets mState
 * and calls switchState, which either shows the cached list for that tab or starts a paged
 * request. Each request callback stores page 1, then posts a UI task that appends later pages,
 * updates the list's load-more state, and creates or notifies that tab's adapter. Bus events and
 * results from the album edit, create and delete screens patch the cached lists in place. reset()
 * clears all lists, adapters and page counters, and it runs before going back.
 */
package com.belromex.app.ui.activity;

import android.animation.ValueAnimator;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.belromex.app.net.RequestNetListener;
import com.belromex.app.ui.adapter.AlbumListAdapter;
import com.belromex.app.ui.adapter.CategoryItemAdapter;
import com.belromex.app.ui.adapter.FollowingMerchantAdapter;
import com.belromex.app.ui.adapter.MyAlbumAdapter;
import com.belromex.app.ui.adapter.MyItemsAdapter;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.ui.view.RefreshListView;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.ClassUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsAlbum;
import cynonor.CsItem;
import cynonor.CsMerchant;
import cynonor.CsUser;

/**
 * The list calls onRefresh and onLoadMore through this interface. A pull refresh only stops the
 * spinner, while load more fetches the next page of whichever tab mState selects.
 */
public class PersonInfoActivity extends BaseActivity implements RefreshListView.OnRefreshListener {


	/**
	 * 我的照片
	 */
	public static final int SHOW_MY_PHOTOS = 0;

	/**
	 * 我的单品
	 */
	public static final int SHOW_MY_ITEMS = 1;

	/**
	 * 我的喜欢
	 */
	public static final int SHOW_LIKES = 2;

	/**
	 * 我关注的商家
	 */
	public static final int SHOW_FOLLOWING_SHOPS = 3;

	/**
	 * 我关注的图集
	 */
	public static final int SHOW_FOLLOWING_PHOTOS = 4;

	/**
	 * Intent extra key for the starting tab. initData reads it with a default of 0, which is
	 * SHOW_MY_PHOTOS.
	 */
	public static final String STATE = "STATE";

	/**
	 * Static, so every instance of this screen shares it. initData and onResume both recompute it
	 * by comparing mUin with the signed-in uin, which keeps it right when another profile screen
	 * changed it in between. Many handlers below branch on it.
	 */
	public static boolean isMyself = false; // 是否是本人的信息

	private RefreshListView mRefreshListView;

	private DisplayImageOptions options;
	private ImageView showUserInfoImg;
	private ImageView userIcon;
	private TextView userNameText;
	private TextView introText;
	private TextView locationTv;
	private RelativeLayout myPhotosLayout;
	private RelativeLayout myItemsLayout;
	private RelativeLayout likeLayout;
	private RelativeLayout myFollowingPhotosLayout;
	private RelativeLayout myFollowingShopsLayout;
	private LinearLayout userInfoLayout;

	private TextView myPhotosText;
	private TextView myItemsText;
	private TextView likeText;
	private TextView myFollowingPhotosText;
	private TextView myFollowingShopsText;

	private TextView myPhotosNumberText;
	private TextView myItemsNumberText;
	private TextView likeNumberText;
	private TextView myFollowingPhotosNumberText;
	private TextView myFollowingShopsNumberText;

	private LinearLayout headView;
	private ImageView leftIv;
	private ImageView rightIv;
	private TextView leftTv;
	private TextView centerTv;
	private TextView rigthTv;
	/**
	 * Passed only into MyItemsAdapter when the items tab builds its adapter.
	 */
	FragmentManager fm;

	/**
	 * Uin of the shown profile, read from the intent extra "userInfoBean" with the signed-in uin
	 * as default. When it is 0, initData loads nothing; otherwise every list request sends it as
	 * the author.
	 */
	public int mUin = 0;
	/**
	 * Set only by the user info request's success callback, so it stays null until that response
	 * arrives.
	 */
	public UserInfoBean mUserInfoBean;

	/**
	 * Height fields for the step animation. expandedHeight is the expand target in pixels,
	 * collapsedHeight the collapsed floor, and STEP_LENGTH the pixels changed on each 5 ms tick.
	 */
	final int size = 120;
	/**
	 * Target height for expandView. onResume overwrites it with the screen width scaled by
	 * 120/1080: 120 px on a 1080 px wide screen, 80 px on a 720 px one.
	 */
	public int expandedHeight = 120;
	public int collapsedHeight = 1;
	public int STEP_LENGTH = 3;
	/**
	 * Flipped by the arrow click and written by startAnima. mHandler reads it to choose expandView
	 * or shrinkView for each step.
	 */
	public boolean isExpand = true;

	/**
	 * Null means the albums were never loaded, so switchState fetches page 1. The album adapter is
	 * built on this same list, so changes made here show after a notify.
	 */
	private List<AlbumBean> mMyAlbums;

	/**
	 * Each screen has its own. reset() sets them back to true, and once one is false its list
	 * makes no more requests until then.
	 */
	public boolean isMyAlbumHasMore = true;
	public boolean isMyItemHasMore = true;
	public boolean isLikeHasMore = true;
	public boolean isFollowingMerchantHasMore = true;
	public boolean isFollowingAlbumHasMore = true;

	/**
	 * Next page to request for each tab, starting at 1. A successful response with more=true moves
	 * it on by one, and reset() sets it back. Event 108 restarts only the album counter.
	 */
	private int myAlbumCurentIndex = 1;
	private int myItemCurrentIndex = 1;
	private int myLikeCurrentIndex = 1;
	private int followingShopCurrentIndex = 1;
	private int followingAlbumCurrentIndex = 1;

	private List<ItemBean> mMyItems;
	private List<ItemBean> mFollowingItems;
	private List<AlbumBean> mFollowingAlbums;
	private List<MerChantBean> mFollowingMerchants;
	/**
	 * Holds one of the SHOW_ constants and picks the tab in switchState, onResume and onLoadMore.
	 * Any other value falls to default there and does nothing.
	 */
	public int mState = 0;
	private MyAlbumAdapter myAlbumListAdapter;
	private MyItemsAdapter mCategoryItemAdapter;
	private CategoryItemAdapter mFollowingItemAdapter;
	private AlbumListAdapter mFollowingAlbumAdapter;
	private FollowingMerchantAdapter mFollowingMerchantAdapter;

	@Override
	public View setInitView() {
		// initView reads mRefreshListView, which is set here, along with the title bar views.
		View view = View.inflate(this, R.layout.activity_person_info, null);
		mRefreshListView = (RefreshListView) view
				.findViewById(R.id.refresh_lv_package);
		mRefreshListView.setOnRefreshListener(this);

		leftIv = (ImageView) view.findViewById(R.id.iv_left);
		rightIv = (ImageView) view.findViewById(R.id.iv_right);
		leftTv = (TextView) view.findViewById(R.id.tv_left);
		centerTv = (TextView) view.findViewById(R.id.tv_center);
		rigthTv = (TextView) view.findViewById(R.id.tv_right);

		// 可以隐藏掉内容
		rightIv.setVisibility(View.GONE);
		leftIv.setOnClickListener(onClickListener);
		leftTv.setOnClickListener(onClickListener);
		rigthTv.setOnClickListener(onClickListener);
		rigthTv.setVisibility(View.INVISIBLE);

		leftTv.setVisibility(View.GONE);
		// The title stays "我" on one's own profile. The user info callback replaces it with the
		// nickname for anyone else.
		centerTv.setText("我");
		fm = getFragmentManager();
		return view;
	}

	/**
	 * Shared by the tab rows, the arrow, the avatar and the title bar views. A tab row sets mState
	 * and then lets switchState swap the list.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.showUserInfoImg:
				// The flag is toggled before startAnima so the arrow icon and the new state agree;
				// startAnima also writes isExpand itself.
				isExpand = !isExpand;
				startAnima(isExpand, 200);
				break;
			case R.id.myPhotosLayout:
				mState = SHOW_MY_PHOTOS;
				switchState();
				break;
			case R.id.myItemsLayout:
				// The items tab needs AlbumManager's simple album list, so it is requested here if
				// not yet cached. The switch below does not wait for it.
				if (AlbumManager.getInstance().simpleAlbumBeans == null) {
					AlbumManager.getInstance().getSimpleAlbumList();
				}
				mState = SHOW_MY_ITEMS;
				switchState();
				break;
			case R.id.likesLayout:
				mState = SHOW_LIKES;
				switchState();
				break;
			case R.id.myFollowingShopsLayout:
				mState = SHOW_FOLLOWING_SHOPS;
				switchState();
				break;
			case R.id.myFollowingPhotosLayout:
				mState = SHOW_FOLLOWING_PHOTOS;
				switchState();
				break;

				// 头部设置点击事件
			case R.id.iv_left:
				// reset() drops every cached list, adapter and page counter before leaving the
				// screen.
				reset();
				onBackPressed();
				break;
			case R.id.tv_left:
				reset();
				onBackPressed();
				break;
			}
		}
	};

	@Override
	public void initView() {
		// The list's own pull header is hidden. The profile header built below is added as a list
		// header view, so it scrolls with the list.
		mRefreshListView.setHeaderViewHide();
		headView = (LinearLayout) View.inflate(this, R.layout.layout_person_info, null);
		myPhotosLayout = (RelativeLayout) headView.findViewById(R.id.myPhotosLayout);
		myPhotosLayout.setOnClickListener(onClickListener);
		myPhotosText = (TextView) headView.findViewById(R.id.myPhotosText);
		myPhotosNumberText = (TextView) headView.findViewById(R.id.myPhotosNumberText);

		myItemsLayout = (RelativeLayout) headView.findViewById(R.id.myItemsLayout);
		myItemsLayout.setOnClickListener(onClickListener);
		myItemsText = (TextView) headView.findViewById(R.id.myItemsText);
		myItemsNumberText = (TextView) headView.findViewById(R.id.myItemsNumberText);

		likeLayout = (RelativeLayout) headView.findViewById(R.id.likesLayout);
		likeLayout.setOnClickListener(onClickListener);
		likeText = (TextView) headView.findViewById(R.id.likesText);
		likeNumberText = (TextView) headView.findViewById(R.id.likesNumberText);

		myFollowingPhotosLayout = (RelativeLayout) headView.findViewById(R.id.myFollowingPhotosLayout);
		myFollowingPhotosLayout.setOnClickListener(onClickListener);
		myFollowingPhotosText = (TextView) headView.findViewById(R.id.myFollowingPhotosText);
		myFollowingPhotosNumberText = (TextView) headView.findViewById(R.id.myFollowingPhotosNumberText);

		myFollowingShopsLayout = (RelativeLayout) headView.findViewById(R.id.myFollowingShopsLayout);
		myFollowingShopsLayout.setOnClickListener(onClickListener);
		myFollowingShopsText = (TextView) headView.findViewById(R.id.myFollowingShopsText);
		myFollowingShopsNumberText = (TextView) headView.findViewById(R.id.myFollowingShopsNumberText);

		locationTv = (TextView) headView.findViewById(R.id.tv_location);

		userIcon = (ImageView) headView.findViewById(R.id.userIcon);
		// The default icon stays until the user info response brings an avatar URL.
		userIcon.setImageResource(R.mipmap.icon_default);
		userIcon.setOnClickListener(onClickListener);

		showUserInfoImg = (ImageView) headView.findViewById(R.id.showUserInfoImg);
		showUserInfoImg.setBackgroundResource(R.mipmap.arrow_down_anim);
		showUserInfoImg.setOnClickListener(onClickListener);

		introText = (TextView) headView.findViewById(R.id.userInfoText);
		userInfoLayout = (LinearLayout) headView.findViewById(R.id.userInfoLayout);
		// Stays hidden until the user info request succeeds and shows it.
		userInfoLayout.setVisibility(View.GONE);

		userNameText = (TextView) headView.findViewById(R.id.userNameText);

		mRefreshListView.addHeaderView(headView);
		// initData runs last because switchState, the counts and the callbacks all write to the
		// views found above.
		initData();
	}

	/**
	 * Collapses the info area at once (duration 0), works out whose profile this is and picks the
	 * starting tab. For a non-zero uin it then loads that tab, requests the user's info and fills
	 * in the tab counts.
	 */
	public void initData() {
		startAnima(false, 0);
		mUin = getIntent().getIntExtra("userInfoBean",
				AccountManager.getInstance().mUin);
		if (mUin == AccountManager.getInstance().mUin) {
			PersonInfoActivity.isMyself = true;
		} else {
			// On another user's profile the photos and items tab labels are replaced.
			isMyself = false;
			myItemsText.setText("单品");
			myPhotosText.setText("图集");
		}

		mState = getIntent().getIntExtra(STATE, 0);

		if (mUin != 0) {
			// switchState goes first, so the tab's list request and the info request run side by
			// side; neither waits for the other.
			switchState();
			UserManager.getInstance().getUserSimpleInfo(mUin,
					new RequestNetListener<CsUser.GetSimpleUserInfoResponse>() {

						@Override
						public void onSuccess(CsUser.GetSimpleUserInfoResponse response) {
							// The response is converted to a UserInfoBean and kept before any view
							// is filled. The image options are rebuilt on each success: the view
							// is reset, the image fades in over 100 ms, and it is cached in memory
							// and on disk.
							PersonInfoActivity.this.mUserInfoBean = ClassUtil
									.conventUser2UserInfoBean(response.getUser());

							ImageLoader imageLoader = ImageLoader.getInstance();
							options = new DisplayImageOptions.Builder()
									.resetViewBeforeLoading(true)
									.displayer(
											new FadeInBitmapDisplayer(
													100)).cacheInMemory(true)
									.cacheOnDisk(true).build();

							userNameText.setText(mUserInfoBean.nickname);

							// An empty or null intro shows a fixed placeholder sentence.
							if (TextUtils.isEmpty(mUserInfoBean.intro)) {
								introText.setText("这个人很懒，什么也没留下");
							} else {
								introText.setText(mUserInfoBean.intro);
							}

							// The text comes from UserManager's full region name, with null shown
							// as empty. Visibility follows the bean's own region field instead, so
							// the two are checked separately.
							String region = UserManager.getInstance().getFullRegionName();
							locationTv.setText(region != null ? region : "");
							if (TextUtils.isEmpty(mUserInfoBean.getRegion())) {
								locationTv.setVisibility(View.GONE);
							} else {
								locationTv.setVisibility(View.VISIBLE);
							}

							if (!PersonInfoActivity.isMyself) {
								centerTv.setText(mUserInfoBean.getNickname());
							}

							userInfoLayout.setVisibility(View.VISIBLE);

							// With no avatar URL the default icon from initView stays.
							if (!TextUtils.isEmpty(mUserInfoBean.avatar)) {
								imageLoader.displayImage(mUserInfoBean.avatar,
										userIcon, options);
							}
						}

						// On failure the header keeps its defaults and userInfoLayout stays
						// hidden.
						@Override
						public void onFailure() {

						}
					});
			// Reads counts that AccountManager or UserManager already hold, so it does not wait
			// for the info request above.
			setUserCount();
		}
	}

	/**
	 * Greys every tab first. For the chosen tab it then either shows the cached list, building the
	 * adapter on first use, or requests the current page when no list exists yet. Either way the
	 * tab's labels turn black. Example: the first tap on likes, with mFollowingItems null, calls
	 * getFollowingItemList(1), and that call's callback builds and sets the adapter.
	 */
	public void switchState() {
		setTextNormal();
		switch (mState) {
		case SHOW_MY_PHOTOS:
			if (mMyAlbums != null) {
				if (myAlbumListAdapter == null) {
					myAlbumListAdapter = new MyAlbumAdapter(this, mMyAlbums);
				}
				mRefreshListView.setAdapter(myAlbumListAdapter);
			} else {
				// true shows the loading dialog, since this is a first load.
				getMyAlbumList(myAlbumCurentIndex, true);
			}
			myPhotosText.setTextColor(Color.BLACK);
			myPhotosNumberText.setTextColor(Color.BLACK);
			break;
		case SHOW_MY_ITEMS:
			if (mMyItems != null) {
				if (mCategoryItemAdapter == null) {
					mCategoryItemAdapter = new MyItemsAdapter(this, fm,
							mMyItems);
				}
				mRefreshListView.setAdapter(mCategoryItemAdapter);
			} else {
				getMyItemList(myItemCurrentIndex);
			}
			myItemsText.setTextColor(Color.BLACK);
			myItemsNumberText.setTextColor(Color.BLACK);
			break;
		case SHOW_LIKES:
			if (mFollowingItems != null) {
				if (mFollowingItemAdapter == null) {
					mFollowingItemAdapter = new CategoryItemAdapter(this,
							mFollowingItems);
				}
				mRefreshListView.setAdapter(mFollowingItemAdapter);
			} else {
				getFollowingItemList(myLikeCurrentIndex);
			}
			likeText.setTextColor(Color.BLACK);
			likeNumberText.setTextColor(Color.BLACK);
			break;
		case SHOW_FOLLOWING_SHOPS:
			if (mFollowingMerchants != null) {
				if (mFollowingMerchantAdapter == null) {
					mFollowingMerchantAdapter = new FollowingMerchantAdapter(
							this, mFollowingMerchants);
				}
				mRefreshListView.setAdapter(mFollowingMerchantAdapter);
			} else {
				getFollowingMarchantList(followingShopCurrentIndex);
			}
			myFollowingShopsText.setTextColor(Color.BLACK);
			myFollowingShopsNumberText.setTextColor(Color.BLACK);
			break;
		case SHOW_FOLLOWING_PHOTOS:
			if (mFollowingAlbums != null) {
				if (mFollowingAlbumAdapter == null) {
					mFollowingAlbumAdapter = new AlbumListAdapter(this,
							mFollowingAlbums);
				}
				mRefreshListView.setAdapter(mFollowingAlbumAdapter);
			} else {
				geFollowingAlbumList(followingAlbumCurrentIndex);
			}
			myFollowingPhotosText.setTextColor(Color.BLACK);
			myFollowingPhotosNumberText.setTextColor(Color.BLACK);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(RefreshListView refreshListView) {
		// A pull refresh reloads nothing; it only ends the refresh state.
		mRefreshListView.stopRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		expandedHeight = UIUtils.getScreenWidthPixels(this) * 120 / 1080;
		if (mUin == AccountManager.getInstance().mUin) {
			PersonInfoActivity.isMyself = true;
		} else {
			isMyself = false;
		}

		// Redraws the current tab's list, so changes made to it while the screen was away show up.
		// Examples are like and follow updates from bus events, which themselves notify nothing.
		switch (mState) {
		case SHOW_MY_PHOTOS:
			if (myAlbumListAdapter != null) {
				myAlbumListAdapter.notifyDataSetChanged();
			}
			break;
		case SHOW_MY_ITEMS:
			if (mCategoryItemAdapter != null) {
				mCategoryItemAdapter.notifyDataSetChanged();
			}
			break;
		case SHOW_LIKES:
			if (mFollowingItemAdapter != null) {
				mFollowingItemAdapter.notifyDataSetChanged();
			}
			break;
		case SHOW_FOLLOWING_SHOPS:
			if (mFollowingMerchantAdapter != null) {
				mFollowingMerchantAdapter.notifyDataSetChanged();
			}
			break;
		case SHOW_FOLLOWING_PHOTOS:
			if (mFollowingAlbumAdapter != null) {
				mFollowingAlbumAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoadMore(RefreshListView refreshListView) {
		switch (mState) {
		case SHOW_MY_PHOTOS:
			getMyAlbumList(myAlbumCurentIndex, true);
			break;
		case SHOW_MY_ITEMS:
			getMyItemList(myItemCurrentIndex);
			break;
		case SHOW_LIKES:
			getFollowingItemList(myLikeCurrentIndex);
			break;
		case SHOW_FOLLOWING_SHOPS:
			getFollowingMarchantList(followingShopCurrentIndex);
			break;
		case SHOW_FOLLOWING_PHOTOS:
			geFollowingAlbumList(followingAlbumCurrentIndex);
			break;
		default:
			break;
		}
	}

	@Override
	public void onEventMainThread(BusEvent event) {
		super.onEventMainThread(event);

		switch (event.getType()) {
		case 10:

			break;

		case 12:
			// Event 12 refreshes counts only on one's own profile, while 15 refreshes them on any
			// profile.
			if (PersonInfoActivity.isMyself) {
				setUserCount();
			}
			break;

		case 19:
			ItemBean itemBean = (ItemBean) event.getParam();
			operaItemSuccess(itemBean);
			break;

		case 17:
			MerChantBean merChantBean = (MerChantBean) event.getParam();
			operaMerchantSuccess(merChantBean);
			break;

		case 18:
			AlbumBean albumBean = (AlbumBean) event.getParam();
			operaAlbumSuccess(albumBean);
			break;

		case 49:
			deleteItemSuccess(event.getmLongParam());
			break;
		case 15:
			setUserCount();
			break;
		case 108:
			// Both the page and the flag must be reset. Otherwise getMyAlbumList would ask for a
			// later page or return early. Passing false skips the dialog, and in the callback that
			// means a new adapter is always created and set.
			myAlbumCurentIndex = 1;
			isMyAlbumHasMore = true;
			getMyAlbumList(myAlbumCurentIndex, false);
			break;
		case 91:
			deleteAlbumSuccess(event.getmLongParam());
			break;

		// This is gated on this profile being the user's own, and only after the albums have been
		// loaded.
		case 24:
			if (PersonInfoActivity.isMyself) {
				if (mMyAlbums != null) {
					long albumId = event.getmLongParam();
					ItemBean bean = (ItemBean) event.getParam();
					addItem2Album(albumId, bean);
				}
			}
			break;
		// Removes the item's image from the album cover and lowers its total. It uses the same
		// gate as 24 and 67: own profile, albums loaded.
		case 66:
			if (PersonInfoActivity.isMyself) {
				if (mMyAlbums != null) {
					long albumId = event.getmLongParam();
					ItemBean bean = (ItemBean) event.getParam();
					delelteItemFromAlbum(albumId, bean);
				}
			}
			break;
		// This is gated on this profile being the user's own, and only after the albums have been
		// loaded.
		case 67:
			if (PersonInfoActivity.isMyself) {
				if (mMyAlbums != null) {
					long albumId = event.getmLongParam();
					ItemBean bean = (ItemBean) event.getParam();
					addItem2Album(albumId, bean);
				}
			}
			break;
		}

	}

	/**
	 * On one's own profile, removes the album with this id from the cached list. No adapter is
	 * notified, so the change shows at the next notify, for example in onResume.
	 */
	public void deleteAlbumSuccess(long albumId) {
		if (PersonInfoActivity.isMyself && mMyAlbums != null) {
			for (AlbumBean bean : mMyAlbums) {
				if (bean.getAlbumId() == albumId) {
					mMyAlbums.remove(bean);
					// Breaking right after the remove ends the for-each loop before it reads the
					// changed list, which would throw ConcurrentModificationException.
					break;
				}
			}
		}
	}

	/**
	 * Sets all ten tab labels to the same grey, rgb(102, 102, 102). switchState then turns only
	 * the chosen tab black.
	 */
	private void setTextNormal() {
		myPhotosText.setTextColor(Color.rgb(102, 102, 102));
		myPhotosNumberText.setTextColor(Color.rgb(102, 102, 102));
		myItemsText.setTextColor(Color.rgb(102, 102, 102));
		myItemsNumberText.setTextColor(Color.rgb(102, 102, 102));
		likeText.setTextColor(Color.rgb(102, 102, 102));
		likeNumberText.setTextColor(Color.rgb(102, 102, 102));
		myFollowingPhotosText.setTextColor(Color.rgb(102, 102, 102));
		myFollowingPhotosNumberText.setTextColor(Color.rgb(102, 102, 102));
		myFollowingShopsText.setTextColor(Color.rgb(102, 102, 102));
		myFollowingShopsNumberText.setTextColor(Color.rgb(102, 102, 102));
	}

	/**
	 * 获取我的图集的列表
	 */
	public void getMyAlbumList(final int index, final boolean isShowLoading) {
		// Once a response has said no more pages remain, this only ends the load-more state.
		// Otherwise it requests page index of mUin's albums.
		if (!isMyAlbumHasMore) {
			mRefreshListView.stopLoadMore(true);
			mRefreshListView.setHasLoadMore(isMyAlbumHasMore);
		} else {
			// The dialog shows only for page 1, and only when the caller asks for it. Event 108
			// passes false.
			if (index == 1 && isShowLoading) {
				showLoading();
			}

			CsAlbum.GetAlbumListRequest.Builder builder = CsAlbum.GetAlbumListRequest
					.newBuilder();
			builder.setPageno(index);
			builder.setAuthor(mUin);

			NetEngine.postRequest(builder,
					new INetEngineListener<CsAlbum.GetAlbumListResponse>() {
						@Override
						public void onSuccess(CsAlbum.GetAlbumListResponse response) {
							// The counter advances only when more pages remain. Example: page 1
							// with more=true sets it to 2. Page 2 with more=false leaves it at 2
							// and clears the flag, so later load-more calls end at once.
							isMyAlbumHasMore = response.getMore();
							if (isMyAlbumHasMore) {
								myAlbumCurentIndex++;
							}

							// Page 1 replaces the cached list, so a reload from page 1 drops
							// earlier pages. Any other page appends to it, in the UI task below.
							final List<AlbumBean> tempMyAlbumList = ClassUtil
									.convertAlbumList2AlbumBeanList(response
											.getAlbumsList());
							if (index == 1) {
								// An empty first page still leaves a non-null list. switchState
								// then treats the tab as loaded and does not fetch again.
								if (response.getAlbumsCount() != 0) {
									mMyAlbums = tempMyAlbumList;
								} else {
									mMyAlbums = new ArrayList<AlbumBean>();
								}
							}
							UIUtils.postTaskSafely(new Runnable() {
								@Override
								public void run() {
									// The adapter holds mMyAlbums, so later pages and the end
									// marker are added here on the UI thread, with the notify.
									if (index != 1) {
										if (mMyAlbums == null) {
											mMyAlbums = new ArrayList<AlbumBean>();
										}
										mMyAlbums.addAll(tempMyAlbumList);
									}
									// On one's own profile the last page also gets one extra
									// AlbumBean, whose total is Integer.MIN_VALUE, added after the
									// real albums.
									if (!isMyAlbumHasMore && PersonInfoActivity.isMyself) {
										AlbumBean albumBean = new AlbumBean();
										albumBean.setTotal(Integer.MIN_VALUE);
										mMyAlbums.add(albumBean);
									}
									if (isShowLoading) {
										closeLoading();
									}
									mRefreshListView.stopLoadMore(true);
									mRefreshListView.setHasLoadMore(isMyAlbumHasMore);
									// When the dialog was shown and an adapter exists, that
									// adapter is notified. In every other case a new adapter is
									// built on mMyAlbums and set, which covers both the first load
									// and event 108 reloads.
									if (myAlbumListAdapter != null && isShowLoading) {
										myAlbumListAdapter.notifyDataSetChanged();
									} else {
										myAlbumListAdapter = new MyAlbumAdapter(PersonInfoActivity.this, mMyAlbums);
										mRefreshListView.setAdapter(myAlbumListAdapter);
									}
								}
							});
						}

						@Override
						public void onFailure(int ret, String errMsg) {
							// A failure only closes the dialog. The flag and the counter are
							// unchanged, so the next load more asks for the same page again.
							UIUtils.postTaskSafely(new Runnable() {
								@Override
								public void run() {
									closeLoading();
								}
							});
						}
					});

		}
	}

	/**
	 * Pages the same way as the album list, with three differences: the dialog shows for every
	 * page-1 request, page 1 stores whatever the conversion returns, and no end marker is added.
	 */
	private void getMyItemList(final int index) {
		if (!isMyItemHasMore) {
			mRefreshListView.stopLoadMore(true);
			mRefreshListView.setHasLoadMore(isMyItemHasMore);
		} else {

			if (index == 1) {
				showLoading();
			}

			CsItem.GetMyItemListRequest.Builder builder = CsItem.GetMyItemListRequest
					.newBuilder();
			builder.setPageno(index);
			builder.setAuthor(mUin);

			NetEngine.postRequest(builder,
					new INetEngineListener<CsItem.GetMyItemListResponse>() {
						@Override
						public void onSuccess(CsItem.GetMyItemListResponse response) {
							isMyItemHasMore = response.getMore();
							if (isMyItemHasMore) {
								myItemCurrentIndex++;
							}
							final List<ItemBean> tempMyItemList = ClassUtil
									.convertItemList2ItemBean(response
											.getItemsList());
							if (index == 1) {
								mMyItems = tempMyItemList;
							}

							UIUtils.postTaskSafely(new Runnable() {
								@Override
								public void run() {
									// Later pages are appended here on the UI thread, with the
									// notify, since the adapter holds this list.
									if (index != 1) {
										if (mMyItems == null) {
											mMyItems = new ArrayList<ItemBean>();
										}
										mMyItems.addAll(tempMyItemList);
									}
									closeLoading();
									mRefreshListView.stopLoadMore(true);
									mRefreshListView
											.setHasLoadMore(isMyItemHasMore);
									// A new adapter is made only when none exists, which after
									// reset() means the first load. Later pages just notify.
									if (mCategoryItemAdapter == null) {
										mCategoryItemAdapter = new MyItemsAdapter(
												PersonInfoActivity.this, fm,
												mMyItems);
										mRefreshListView
												.setAdapter(mCategoryItemAdapter);
									} else {
										mCategoryItemAdapter
												.notifyDataSetChanged();
									}

								}
							});
						}

						@Override
						public void onFailure(int ret, String errMsg) {
							UIUtils.postTaskSafely(new Runnable() {
								@Override
								public void run() {
									closeLoading();
								}
							});
						}
					});

		}

	}

	/**
	 * Pages through the items mUin likes, in the same way as the items list.
	 */
	private void getFollowingItemList(final int index) {
		if (!isLikeHasMore) {
			mRefreshListView.stopLoadMore(true);
			mRefreshListView.setHasLoadMore(isLikeHasMore);
		} else {

			if (index == 1) {
				showLoading();
			}

			CsItem.GetMyLikeListRequest.Builder builder = CsItem.GetMyLikeListRequest
					.newBuilder();
			// The page sent is the field myLikeCurrentIndex, not index. index only decides the
			// dialog and whether the result replaces the list or is appended. Both callers pass
			// this field, so the two agree.
			builder.setPageno(myLikeCurrentIndex);
			builder.setAuthor(mUin);

			NetEngine.postRequest(builder,
					new INetEngineListener<CsItem.GetMyLikeListResponse>() {
						@Override
						public void onSuccess(CsItem.GetMyLikeListResponse response) {
							isLikeHasMore = response.getMore();
							if (isLikeHasMore) {
								myLikeCurrentIndex++;
							}
							final List<ItemBean> tempMyItemList = ClassUtil
									.convertItemList2ItemBean(response
											.getItemsList());
							if (index == 1) {
								mFollowingItems = tempMyItemList;
							}

							UIUtils.postTaskSafely(new Runnable() {
								@Override
								public void run() {
									// Later pages are appended here on the UI thread, with the
									// notify, since the adapter holds this list.
									if (index != 1) {
										if (mFollowingItems == null) {
											mFollowingItems = new ArrayList<ItemBean>();
										}
										mFollowingItems.addAll(tempMyItemList);
									}
									closeLoading();
									mRefreshListView.stopLoadMore(true);
									mRefreshListView
											.setHasLoadMore(isLikeHasMore);
									if (mFollowingItemAdapter == null) {
										mFollowingItemAdapter = new CategoryItemAdapter(
												PersonInfoActivity.this,
												mFollowingItems);
										mRefreshListView
												.setAdapter(mFollowingItemAdapter);
									} else {
										mFollowingItemAdapter
												.notifyDataSetChanged();
									}

								}
							});
						}

						@Override
						public void onFailure(int ret, String errMsg) {
							UIUtils.postTaskSafely(new Runnable() {
								@Override
								public void run() {
									closeLoading();
								}
							});
						}
					});

		}
	}

	/**
	 * Pages through the albums mUin follows. As with likes, the page sent is read from
	 * followingAlbumCurrentIndex, and index only decides the dialog and replace or append.
	 */
	public void geFollowingAlbumList(final int index) {
		if (!isFollowingAlbumHasMore) {
			mRefreshListView.stopLoadMore(true);
			mRefreshListView.setHasLoadMore(isFollowingAlbumHasMore);
		} else {

			if (index == 1) {
				showLoading();
			}

			CsAlbum.GetFollowAlbumListRequest.Builder builder = CsAlbum.GetFollowAlbumListRequest
					.newBuilder();
			builder.setPageno(followingAlbumCurrentIndex);
			builder.setAuthor(mUin);

			NetEngine.postRequest(builder,
					new INetEngineListener<CsAlbum.GetFollowAlbumListResponse>() {
						@Override
						public void onSuccess(CsAlbum.GetFollowAlbumListResponse response) {
							isFollowingAlbumHasMore = response.getMore();
							if (isFollowingAlbumHasMore) {
								followingAlbumCurrentIndex++;
							}
							final List<AlbumBean> tempMyAlbumList = ClassUtil
									.convertAlbumList2AlbumBeanList(response
											.getAlbumsList());
							if (index == 1) {
								mFollowingAlbums = tempMyAlbumList;
							}

							UIUtils.postTaskSafely(new Runnable() {
								@Override
								public void run() {
									// Later pages are appended here on the UI thread, with the
									// notify, since the adapter holds this list.
									if (index != 1) {
										if (mFollowingAlbums == null) {
											mFollowingAlbums = new ArrayList<AlbumBean>();
										}
										mFollowingAlbums.addAll(tempMyAlbumList);
									}
									closeLoading();
									mRefreshListView.stopLoadMore(true);
									mRefreshListView
											.setHasLoadMore(isFollowingAlbumHasMore);
									if (mFollowingAlbumAdapter == null) {
										mFollowingAlbumAdapter = new AlbumListAdapter(
												PersonInfoActivity.this,
												mFollowingAlbums);
										mRefreshListView
												.setAdapter(mFollowingAlbumAdapter);
									} else {
										mFollowingAlbumAdapter
												.notifyDataSetChanged();
									}

								}
							});
						}

						@Override
						public void onFailure(int ret, String errMsg) {
							UIUtils.postTaskSafely(new Runnable() {
								@Override
								public void run() {
									closeLoading();
								}
							});
						}
					});
		}
	}

	/**
	 * Pages through the merchants mUin follows. The page sent is followingShopCurrentIndex, and
	 * index only decides the dialog and replace or append.
	 */
	private void getFollowingMarchantList(final int index) {
		if (!isFollowingMerchantHasMore) {
			mRefreshListView.stopLoadMore(true);
			mRefreshListView.setHasLoadMore(isFollowingMerchantHasMore);
		} else {
			if (index == 1) {
				showLoading();
			}

			CsMerchant.GetFollowMerchantListRequest.Builder builder = CsMerchant.GetFollowMerchantListRequest
					.newBuilder();
			builder.setAuthor(mUin);
			builder.setPageno(followingShopCurrentIndex);

			NetEngine.postRequest(builder,
					new INetEngineListener<CsMerchant.GetFollowMerchantListResponse>() {
						@Override
						public void onSuccess(CsMerchant.GetFollowMerchantListResponse response) {
							isFollowingMerchantHasMore = response.getMore();
							if (isFollowingMerchantHasMore) {
								followingShopCurrentIndex++;
							}
							final List<MerChantBean> tempMyAlbumList = ClassUtil
									.conventMerChantList2MerChantBeanList(response
											.getMerchantsList());
							if (index == 1) {
								mFollowingMerchants = tempMyAlbumList;
							}

							UIUtils.postTaskSafely(new Runnable() {
								@Override
								public void run() {
									// Later pages are appended here on the UI thread, with the
									// notify, since the adapter holds this list.
									if (index != 1) {
										if (mFollowingMerchants == null) {
											mFollowingMerchants = new ArrayList<MerChantBean>();
										}
										mFollowingMerchants.addAll(tempMyAlbumList);
									}
									closeLoading();

									mRefreshListView.stopLoadMore(true);
									mRefreshListView
											.setHasLoadMore(isFollowingMerchantHasMore);
									if (mFollowingMerchantAdapter == null) {
										mFollowingMerchantAdapter = new FollowingMerchantAdapter(
												PersonInfoActivity.this,
												mFollowingMerchants);
										mRefreshListView
												.setAdapter(mFollowingMerchantAdapter);
									} else {
										mFollowingMerchantAdapter
												.notifyDataSetChanged();
									}

								}
							});
						}

						@Override
						public void onFailure(int ret, String errMsg) {
							UIUtils.postTaskSafely(new Runnable() {
								@Override
								public void run() {
									closeLoading();
								}
							});
						}
					});

		}
	}

	/**
	 * 展开动画
	 */
	public void expandView() {
		// Grows the layout by STEP_LENGTH and schedules the next step until it reaches
		// expandedHeight. Example: 0 to 120 px takes 40 steps of 3 px, about 200 ms.
		if (expandedHeight > userInfoLayout.getHeight()) {
			// Each step re-reads the current height and adds to it. The last step can overshoot by
			// up to STEP_LENGTH - 1 pixels: 119 + 3 gives 122 against a target of 120.
			ViewGroup.LayoutParams layoutParams = userInfoLayout.getLayoutParams();
			layoutParams.height = userInfoLayout.getHeight() + STEP_LENGTH;
			userInfoLayout.setLayoutParams(layoutParams);
			// Message 1 makes mHandler call expandView or shrinkView again, as isExpand says, so
			// flipping isExpand during a run reverses the direction.
			mHandler.sendEmptyMessageDelayed(1, 5);
		}
	}

	/**
	 * 收缩动画
	 */
	public void shrinkView() {
		// Shrinks by STEP_LENGTH per step while the height is above collapsedHeight, so it can stop
		// a few pixels above the floor.
		if (collapsedHeight < userInfoLayout.getHeight()) {
			// Example: starting from 121 with a step of 3, the height goes 118, 115 and so on down
			// to 1, and then the check stops it.
			ViewGroup.LayoutParams layoutParams = userInfoLayout.getLayoutParams();
			layoutParams.height = userInfoLayout.getHeight() - STEP_LENGTH;
			userInfoLayout.setLayoutParams(layoutParams);
			mHandler.sendEmptyMessageDelayed(1, 5);
		}
	}

	/**
	 * Reads counts already held by AccountManager for one's own profile, or by UserManager for
	 * anyone else. It sends no request, so the numbers change only when events 12 or 15 call it
	 * again.
	 */
	public void setUserCount() {
		if (PersonInfoActivity.isMyself) {
			// album count
			myPhotosNumberText.setText(AccountManager.getInstance().albumCount
					+ "");

			// item count
			myItemsNumberText.setText(AccountManager.getInstance().itemCount
					+ "");

			// like count
			likeNumberText.setText(AccountManager.getInstance().likeCount + "");

			// folloing user album count
			myFollowingPhotosNumberText
					.setText(AccountManager.getInstance().followingAlbumCount
							+ "");

			// folloing user shop
			myFollowingShopsNumberText
					.setText(AccountManager.getInstance().followingShopCount
							+ "");

		} else {
			// album count
			myPhotosNumberText.setText(UserManager.getInstance().albumCount
					+ "");

			// item count
			myItemsNumberText.setText(UserManager.getInstance().itemCount + "");

			// like count
			likeNumberText.setText(UserManager.getInstance().likeCount + "");

			// folloing user album count
			myFollowingPhotosNumberText
					.setText(UserManager.getInstance().followingAlbumCount + "");

			// folloing user shop
			myFollowingShopsNumberText
					.setText(UserManager.getInstance().followingShopCount + "");
		}
	}

	/**
	 * Removes the merchant by id and notifies the adapter. Neither the list nor the adapter is
	 * null-checked, so both must already exist.
	 */
	public void unLikeMerchantSuccess(long merchantId) {
		for (MerChantBean merChantBean : mFollowingMerchants) {
			if (merChantBean.getMerchantid() == merchantId) {
				mFollowingMerchants.remove(merChantBean);
				break;
			}
		}
		mFollowingMerchantAdapter.notifyDataSetChanged();
	}

	/**
	 * Removes the album by id from the followed albums list and notifies its adapter. Both must
	 * already exist.
	 */
	public void unLikeAlbumSuccess(long albumId) {
		for (AlbumBean albumBean : mFollowingAlbums) {
			if (albumBean.getAlbumId() == albumId) {
				mFollowingAlbums.remove(albumBean);
				break;
			}
		}
		mFollowingAlbumAdapter.notifyDataSetChanged();
	}

	/**
	 * Removes the item by id from the likes list and notifies its adapter. Both must already
	 * exist.
	 */
	public void unLikeItemSuccess(long itemId) {
		for (ItemBean itemBean : mFollowingItems) {
			if (itemBean.getItemid() == itemId) {
				mFollowingItems.remove(itemBean);
				break;
			}
		}
		mFollowingItemAdapter.notifyDataSetChanged();
	}

	/**
	 * 逐步调整用户信息区域的高度（展开/收缩），此方法在主线程
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Only message 1 is handled, and it is the one expandView and shrinkView post to
			// themselves.
			switch (msg.what) {
			case 1:
				if (isExpand) {
					expandView();
				} else {
					shrinkView();
				}
				break;

			default:
				break;
			}

		}

	};

	// 修改相册名字
	public static final int EDIT_ALBUM_SUCCESS = 3;
	/**
	 * Result codes checked in onActivityResult, which switches on resultCode. Only the four
	 * _SUCCESS values there lead to any action.
	 */
	public static final int EDIT_ALBUM_FAIL = 4;

	// 删除单品
	public static final int DELETE_ITEM_SUCCESS = 5;
	public static final int DELETE_ITEM_FAIL = 6;

	// 删除相册
	public static final int DELETE_ALBUM_SUCCESS = 1;
	public static final int DELETE_ALBUM_FAIL = 2;

	// 创建相册
	public static final int CREATE_ALBUM_SUCCESS = 8;
	public static final int CREATE_ALBUM_FAIL = 9;

	public static final int EDIT_CANCEL = 10;

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The album goes into a Bundle under the key editAlbumName, and the Bundle goes into the
	 * intent under that same key. On return the resultCode, not request code 2, picks the handler.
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
	 * Called for event 49. Id 0 or an unloaded list returns early; otherwise the first matching
	 * item is removed. It notifies only while the items tab is showing; other tabs see the change
	 * later, because switchState reuses this list.
	 */
	public void deleteItemSuccess(long itemId) {
		if (itemId == 0 || mMyItems == null) {
			return;
		}
		for (ItemBean itemBean : mMyItems) {
			if (itemBean.itemid == itemId) {
				mMyItems.remove(itemBean);
				break;
			}
		}
		if (mState == SHOW_MY_ITEMS && mCategoryItemAdapter != null) {
			mCategoryItemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The result comes back through onActivityResult, where CREATE_ALBUM_SUCCESS leads to
	 * createAlbumSuccess.
	 */
	public void createAlbum() {
		Intent intent = new Intent();
		intent.setClass(this, CreatAlbumListActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * Reads itemId from the result; no data or an id of 0 returns early. mMyItems is read without
	 * a null check, so the items list must already be loaded.
	 */
	public void deleteItemSuccess(Intent data) {
		if (data == null) {
			return;
		}

		long itemId = data.getLongExtra("itemId", 0);
		if (itemId == 0) {
			return;
		}
		for (ItemBean itemBean : mMyItems) {
			if (itemBean.itemid == itemId) {
				mMyItems.remove(itemBean);
				break;
			}
		}
		if (mState == SHOW_MY_ITEMS && mCategoryItemAdapter != null) {
			mCategoryItemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Removes the album from AlbumManager's simple list and from the cached list, then asks
	 * AccountManager to refresh its counts. The adapter is notified only while the photos tab is
	 * showing.
	 */
	public void deleteAlbumSuccess(Intent data) {
		if (data == null) {
			return;
		}

		long albumId = data.getLongExtra("albumId", 0);
		if (albumId == 0) {
			return;
		}

		AlbumManager.getInstance().deleteSimpleAlbumBean(albumId);
		if (mMyAlbums != null) {
			for (AlbumBean bean : mMyAlbums) {
				if (bean.getAlbumId() == albumId) {
					mMyAlbums.remove(bean);
					break;
				}
			}
		}

		AccountManager.getInstance().getUserCount();

		if (mState == SHOW_MY_PHOTOS && myAlbumListAdapter != null) {
			myAlbumListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Acts only when the result carries isCreat=true. It then renames the album in AlbumManager
	 * and, by id, in the cached list.
	 */
	public void editALbumNameSuccess(Intent data) {
		if (data == null) {
			return;
		}

		boolean isCreat = data.getBooleanExtra("isCreat", false);
		if (isCreat) {

			long albumId = data.getLongExtra("albumId", 0);
			String albumName = data.getStringExtra("albumName");
			AlbumManager.getInstance().editSimpleAlbumBean(albumId, albumName);
			if (mMyAlbums != null) {
				for (AlbumBean bean : mMyAlbums) {
					if (bean.getAlbumId() == albumId) {
						bean.setTitle(albumName);
						break;
					}
				}
			}
			if (mState == SHOW_MY_PHOTOS && myAlbumListAdapter != null) {
				myAlbumListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Adds the album to AlbumManager, refreshes the counts, and inserts a bean with id, title and
	 * state 1 at the front of the cached list when that list is loaded. With no list yet, the
	 * album appears in the next page-1 fetch.
	 */
	public void createAlbumSuccess(Intent data) {
		if (data == null) {
			return;
		}

		boolean isCreat = data.getBooleanExtra("isCreat", false);
		if (isCreat) {

			long albumId = data.getLongExtra("albumId", 0);
			String albumName = data.getStringExtra("albumName");
			AlbumManager.getInstance().addSimpleAlbumBean(albumId, albumName);
			AccountManager.getInstance().getUserCount();
			
			AlbumBean albumBean = new AlbumBean();
			albumBean.setAlbumId(albumId);
			albumBean.setTitle(albumName);
			albumBean.setState(1);
			if (mMyAlbums != null) {
				mMyAlbums.add(0, albumBean);
			}
			if (mState == SHOW_MY_PHOTOS && myAlbumListAdapter != null) {
				myAlbumListAdapter.notifyDataSetChanged();
			}
		}
	}


	/**
	 * The cover is a comma-separated list of image URLs. The item's URL is cut out with
	 * String.replace, which removes every occurrence, and then stray commas are trimmed. Example:
	 * "a,b,c" minus b gives "a,,c", then "a,c"; minus a gives ",b,c", then "b,c". An album with an
	 * empty cover is skipped entirely, total included.
	 */
	public void delelteItemFromAlbum(long albumId, ItemBean itemBean) {
		if (PersonInfoActivity.isMyself) {
			if (mMyAlbums != null) {
				for (AlbumBean bean : mMyAlbums) {
					if (bean.getAlbumId() == albumId
							&& !TextUtils.isEmpty(bean.getCover())) {
						bean.setTotal(bean.getTotal() - 1);
						String albumCover = bean.getCover();
						albumCover = albumCover.replace(
								itemBean.image_url, "");
						if (albumCover.startsWith(",")) {
							albumCover = albumCover.substring(1);
						}
						if (albumCover.endsWith(",")) {
							albumCover = albumCover.substring(0,
									albumCover.length() - 1);
						}
						albumCover = albumCover.replace(",,", ",");
						bean.setCover(albumCover);

						break;
					}
				}
				if (mState == SHOW_MY_PHOTOS && myAlbumListAdapter != null) {
					myAlbumListAdapter.notifyDataSetChanged();
				}
			}
		}

	}

	/**
	 * Adds one to the album's total and appends the item URL to the comma list. Example: "a"
	 * becomes "a,b", and an empty cover becomes just "b".
	 */
	public void addItem2Album(long albumId, ItemBean itemBean) {
		if (PersonInfoActivity.isMyself) {
			if (mMyAlbums != null) {
				for (AlbumBean bean : mMyAlbums) {
					if (bean.getAlbumId() == albumId) {
						bean.setTotal(bean.getTotal() + 1);
						String albumCover = bean.getCover();
						if (albumCover.equals("")) {
							bean.setCover(itemBean.image_url);
						} else {
							bean.setCover(albumCover + "," + itemBean.image_url);
						}
						break;
					}
				}
				if (mState == SHOW_MY_PHOTOS && myAlbumListAdapter != null) {
					myAlbumListAdapter.notifyDataSetChanged();
				}
			}

		}
	}

	/**
	 * Works the same as the ItemBean overload but takes the URL directly.
	 */
	public void addItem2Album(long albumId, String imageUrl) {
		if (PersonInfoActivity.isMyself) {
			if (mMyAlbums != null) {
				for (AlbumBean bean : mMyAlbums) {
					if (bean.getAlbumId() == albumId) {
						bean.setTotal(bean.getTotal() + 1);
						String albumCover = bean.getCover();
						if (albumCover.equals("")) {
							bean.setCover(imageUrl);
						} else {
							bean.setCover(albumCover + "," + imageUrl);
						}
						break;
					}
				}
				if (mState == SHOW_MY_PHOTOS && myAlbumListAdapter != null) {
					myAlbumListAdapter.notifyDataSetChanged();
				}
			}

		}
	}

	/**
	 * Dispatches on resultCode alone, so any started screen that returns one of these codes
	 * triggers the matching handler. Each handler returns early on null data.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case DELETE_ALBUM_SUCCESS:
			deleteAlbumSuccess(data);
			break;

		case EDIT_ALBUM_SUCCESS:
			editALbumNameSuccess(data);
			break;

		case DELETE_ITEM_SUCCESS:
			deleteItemSuccess(data);
			break;

		case CREATE_ALBUM_SUCCESS:
			createAlbumSuccess(data);
			break;
		}
	}

	/**
	 * Puts every tab back to its unloaded state: flags true, pages 1, adapters and lists null. The
	 * next switchState for any tab therefore fetches page 1 again and builds a new adapter. It
	 * runs on the back key and on the title bar's back icon and text.
	 */
	public void reset() {
		isMyAlbumHasMore = true;
		isMyItemHasMore = true;
		isLikeHasMore = true;
		isFollowingMerchantHasMore = true;
		isFollowingAlbumHasMore = true;

		followingAlbumCurrentIndex = 1;
		followingShopCurrentIndex = 1;
		myAlbumCurentIndex = 1;
		myItemCurrentIndex = 1;
		myLikeCurrentIndex = 1;

		mFollowingAlbumAdapter = null;
		mFollowingMerchantAdapter = null;
		myAlbumListAdapter = null;
		mCategoryItemAdapter = null;
		mFollowingItemAdapter = null;

		mMyAlbums = null;
		mMyItems = null;
		mFollowingItems = null;
		mFollowingAlbums = null;
		mFollowingMerchants = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// reset() runs only on the back key, so all cached lists, adapters and page numbers are
		// dropped before that key is handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			reset();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * On one's own profile, a like puts the item at the front of the likes list unless its id is
	 * already there, and an unlike removes it. On another's profile, only the like flag and count
	 * of the matching entries in the likes and items lists are updated. Both cases need the list
	 * to be loaded, and neither notifies an adapter.
	 */
	public void operaItemSuccess(ItemBean bean) {
		if (isMyself) {
			if (mFollowingItems != null) {
				if (bean.is_like) {
					for (ItemBean itemBean : mFollowingItems) {
						if (itemBean.getItemid() == bean.getItemid()) {
							return;
						}
					}
					mFollowingItems.add(0, bean);
				} else {
					for (ItemBean itemBean : mFollowingItems) {
						if (itemBean.getItemid() == bean.getItemid()) {
							mFollowingItems.remove(itemBean);
							break;
						}
					}
				}
			}

		} else {
			if (mFollowingItems != null) {
				for (ItemBean itemBean : mFollowingItems) {
					if (itemBean.getItemid() == bean.getItemid()) {
						itemBean.setIs_like(bean.is_like);
						itemBean.setLike_count(bean.getLikeCount());
						break;
					}
				}
			}
			if (mMyItems != null) {
				for (ItemBean itemBean : mMyItems) {
					if (itemBean.getItemid() == bean.getItemid()) {
						itemBean.setIs_like(bean.is_like);
						itemBean.setLike_count(bean.getLikeCount());
						break;
					}
				}
			}
		}
	}

	/**
	 * On one's own profile, a follow puts the merchant at the front of the followed list unless
	 * its id is already there, and an unfollow removes it. On another's profile, only the follow
	 * flag and follower count of the match are copied.
	 */
	public void operaMerchantSuccess(MerChantBean bean) {
		if (isMyself) {
			if (mFollowingMerchants != null) {
				if (bean.is_follow()) {
					for (MerChantBean merChantBean : mFollowingMerchants) {
						if (merChantBean.getMerchantid() == bean
								.getMerchantid()) {
							return;
						}
					}
					mFollowingMerchants.add(0, bean);
				} else {
					for (MerChantBean merChantBean : mFollowingMerchants) {
						if (merChantBean.getMerchantid() == bean
								.getMerchantid()) {
							mFollowingMerchants.remove(merChantBean);
							break;
						}
					}
				}
			}

		} else {
			if (mFollowingMerchants != null) {
				for (MerChantBean merChantBean : mFollowingMerchants) {
					if (merChantBean.getMerchantid() == bean.getMerchantid()) {
						merChantBean.setIs_follow(bean.is_follow());
						merChantBean.setFollow_num(bean.getFollow_num());
						break;
					}
				}
			}
		}
	}

	/**
	 * getIsFollow() == 1 counts as followed and any other value as not followed. Another's profile
	 * updates the flag and count in both the followed albums list and the own albums list.
	 */
	public void operaAlbumSuccess(AlbumBean bean) {
		if (isMyself) {
			if (mFollowingAlbums != null) {
				if (bean.getIsFollow() == 1) {
					for (AlbumBean albumBean : mFollowingAlbums) {
						if (albumBean.getAlbumId() == bean.getAlbumId()) {
							return;
						}
					}
					mFollowingAlbums.add(0, bean);
				} else {
					for (AlbumBean albumBean : mFollowingAlbums) {
						if (albumBean.getAlbumId() == bean.getAlbumId()) {
							mFollowingAlbums.remove(albumBean);
							break;
						}
					}
				}
			}

		} else {
			if (mFollowingAlbums != null) {
				for (AlbumBean albumBean : mFollowingAlbums) {
					if (albumBean.getAlbumId() == bean.getAlbumId()) {
						albumBean.setIsFollow(bean.getIsFollow());
						albumBean.setFollowCount(bean.getFollowCount());
						break;
					}
				}
			}

			if (mMyAlbums != null) {
				for (AlbumBean albumBean : mMyAlbums) {
					if (albumBean.getAlbumId() == bean.getAlbumId()) {
						albumBean.setIsFollow(bean.getIsFollow());
						albumBean.setFollowCount(bean.getFollowCount());
						break;
					}
				}
			}

		}
	}

	/**
	 * Animates userInfoLayout's height between 0 and 40dp over time milliseconds and swaps the
	 * arrow icon. With time 0, as in initData, the height goes straight to the end value. Each
	 * frame sets the height and re-applies the params through headView.
	 */
	public void startAnima(boolean open, int time) {

		int start;
		int end;
		// This local 40dp value, not the field expandedHeight, sets the animation range. The
		// animation runs from 0 up to it when opening and from it down to 0 when closing.
		int openHeight = UIUtils.dip2px(this, 40);

		if (open) {
			showUserInfoImg.setBackgroundResource(R.mipmap.arrow_up_anim);
			start = 0;
			end = openHeight;

			isExpand = true;
		} else {
			showUserInfoImg.setBackgroundResource(R.mipmap.arrow_down_anim);
			start = openHeight;
			end = 0;

			isExpand = false;
		}

		ValueAnimator animator = ValueAnimator.ofInt(start, end);
		animator.setDuration(time);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				ViewGroup.LayoutParams lp = userInfoLayout.getLayoutParams();
				int animatedHeight = (Integer) animation.getAnimatedValue();

				// 调整布局
				lp.height = animatedHeight;
				userInfoLayout.setLayoutParams(lp);
				headView.updateViewLayout(userInfoLayout, lp);
			}
		});
		animator.start();

	}

}
