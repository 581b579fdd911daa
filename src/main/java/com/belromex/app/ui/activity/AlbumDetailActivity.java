/*
 * Shows one album's detail screen: a header with the album title, the owner's nickname, a cover
 * collage, a follow button and a two-way switcher, above one pull-to-refresh list that shows
 * either the album's items or its followers. The album arrives serialized in the launching intent,
 * and setInitView builds the views before initData fills them and requests the first page of
 * items. Network callbacks post their work to mHandler, which updates the shared lists and then
 * dispatches SHOW_ITEMS or SHOW_FOLLOWER to create or refresh that tab's adapter. Each tab keeps
 * its own list, next page number and has-more flag, and mState decides which tab refresh and
 * load-more act on.
 */
package com.belromex.app.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.bean.AlbumBean;
import com.belromex.app.bean.ItemBean;
import com.belromex.app.bean.ShareBean;
import com.belromex.app.conf.Constants;
import com.belromex.app.model.AccountManager;
import com.belromex.app.model.OperaRequestManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.adapter.AlbumFollowersAdapter;
import com.belromex.app.ui.adapter.CategoryItemAdapter;
import com.belromex.app.ui.utils.LogUtils;
import com.belromex.app.ui.view.CollIcon;
import com.belromex.app.ui.view.RefreshListView;
import com.belromex.app.ui.view.SwitcherHotAndNew;
import com.belromex.app.ui.view.TitleBarView;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.ClassUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsAlbum;
import cynonor.CsBase;
import cynonor.CsUser;

public class AlbumDetailActivity extends BaseActivity implements
		SwitcherHotAndNew.OnSwitchListener {
	
	/**
	 * Used twice: as the key of the intent's bundle extra and as the key of the serialized album
	 * inside that bundle.
	 */
	public static String ALBUM = "album";
	/**
	 * Codes for mHandler messages; SHOW_ITEMS and SHOW_FOLLOWER also serve as the values of
	 * mState, marking the active tab.
	 */
	private final int SHOW_ITEMS = 1, SHOW_FOLLOWER = 2, REFRESH_ANBUM = 3;
	// 专辑所包含的所有item
	private List<ItemBean> mItemsList = new ArrayList<ItemBean>();
	// 专辑的关注
	private List<CsBase.Follower> mFollowersList = new ArrayList<CsBase.Follower>();
	// 专辑对象
	private AlbumBean mAlbum;
	// 专辑关注adapter
	private AlbumFollowersAdapter mFollowersAdapter;
	// 专辑item adapter
	private CategoryItemAdapter mItemAdapter;
	// 专辑详情状态（专辑内容还是专辑关注）
	private int mState;

	private TextView mTvName, mTvAlbumName;

	private View mMenuRoot;

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mLvBody.stopLoadMore(true);
			mLvBody.stopRefresh();
			switch (msg.what) {
			case SHOW_ITEMS:
				mLvBody.setHasLoadMore(mHasMoreItem);
				// The first result creates the adapter over mItemsList itself, so later pages only
				// need the list handed back and a notify to appear.
				if (mItemAdapter==null) {
					mItemAdapter = new CategoryItemAdapter(
							AlbumDetailActivity.this, mItemsList);
					mLvBody.setAdapter(mItemAdapter);
					mSwitcher.setLeftSlected();
				}else {
					mItemAdapter.setDate(mItemsList);
					mItemAdapter.notifyReflash();
				}
				break;
			case SHOW_FOLLOWER:
				mLvBody.setHasLoadMore(mHasMoreFollower);
				if (mFollowersAdapter==null) {
					mFollowersAdapter = new AlbumFollowersAdapter(
							AlbumDetailActivity.this, mFollowersList);
					mLvBody.setAdapter(mFollowersAdapter);
					mSwitcher.setRightSlected();
				}else {
					mFollowersAdapter.setDate(mFollowersList);
					mFollowersAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The next page number to request for each tab; it starts at 1 and grows only when the server
	 * reports more pages.
	 */
	RefreshListView mLvBody;
	CollIcon mIcon;
	SwitcherHotAndNew mSwitcher;
	ImageView mTitleRight;
	RelativeLayout mTitleBarView;
	int mItemIndex, mFollowerIndex;
	private PopupWindow mPopupWindow;

	@Override
	public View setInitView() {
		View rootView = View.inflate(this, R.layout.activity_album_detail, null);
		View headView = View.inflate(this, R.layout.item_for_album_head, null);
		mMenuRoot = View.inflate(this, R.layout.menu_layout, null);
		mLvBody = (RefreshListView) rootView.findViewById(R.id.lv_album_body);
		// Added as a list header, so the album header scrolls together with whichever tab's rows
		// are shown.
		mLvBody.addHeaderView(headView);
		mLvBody.setOnRefreshListener(new RefreshListener());
		mTvName = (TextView) headView.findViewById(R.id.tv_address_default);
		mTvAlbumName = (TextView) headView.findViewById(R.id.tv_album_name);
		mBtnFollow = (Button) headView.findViewById(R.id.btn_follow_album);
		mIcon = (CollIcon) headView.findViewById(R.id.coll_icon_album);
		mSwitcher = (SwitcherHotAndNew) headView
				.findViewById(R.id.sw_item_follower);
		mSwitcher.setOnSwitchListener(this);
		headView.findViewById(R.id.btn_follow_album).setOnClickListener(this);
		TitleBarView title = new TitleBarView(rootView);
		mTitleBarView = title.getCommonTitle();
		ImageView titleLeft = (ImageView) mTitleBarView.findViewById(R.id.img_title_left);
		titleLeft.setOnClickListener(this);
		mTitleRight = (ImageView) mTitleBarView.findViewById(R.id.img_title_right);
		mTitleRight.setOnClickListener(this);
		((TextView) mTitleBarView.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.string_Album));
		// Must run after the header views are found above, because initData writes into them
		// straight away.
		initData();
		return rootView;
	}

	private DisplayImageOptions mImageOptions;

	private void initData() {
		mImageOptions = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true).displayer(new FadeInBitmapDisplayer(100))
		.cacheInMemory(true).cacheOnDisk(true).build();
		// Requires the intent to carry a bundle under ALBUM holding an AlbumBean; without it this
		// line throws.
		mAlbum = (AlbumBean) getIntent().getBundleExtra(ALBUM).getSerializable(
				ALBUM);
		LogUtils.d("anbum", mAlbum.getAlbumId() + "");
		mTvAlbumName.setText(mAlbum.getTitle());
		refreshAlbum();
		setName();
		// The cover is a comma-separated list; every part goes to the collage icon, while share
		// uses only the first.
		String[] split = mAlbum.getCover().split(",");
		mIcon.setIcon(split);
		mState = SHOW_ITEMS;
		mItemIndex = 1;
		getAlbumElement(mAlbum, 1);
	}

	/**
	 * 获取专辑主人的名字，显示在内容里面
	 */
	private void setName() {
		// Fetches the album owner's nickname; success writes it on the UI thread, and failure
		// leaves the text as it is.
		CsUser.GetSimpleUserInfoRequest.Builder builder = CsUser.GetSimpleUserInfoRequest.newBuilder();
		builder.setAuthor(mAlbum.getAuthor());
		NetEngine.postRequest(builder, new INetEngineListener<CsUser.GetSimpleUserInfoResponse>() {

			@Override
			public void onSuccess(CsUser.GetSimpleUserInfoResponse response) {
				final String name = response.getUser().getNickname();
				runOnUiThread(new Runnable() {
					public void run() {
						mTvName.setText(name);
					}
				});
			}

			@Override
			public void onFailure(int ret, String errMsg) {

			}
		});
	}

	/**
	 * 获取 专辑信息
	 */
	public void getAlbumInfo() {
		// Replaces mAlbum with the server's copy, then redraws the header counts and follow text
		// on the handler's thread.
		CsAlbum.GetAlbumInfoRequest.Builder builder = CsAlbum.GetAlbumInfoRequest.newBuilder();
		builder.setAlbumId(mAlbum.getAlbumId());
		NetEngine.postRequest(builder,
				new INetEngineListener<CsAlbum.GetAlbumInfoResponse>() {

					@Override
					public void onSuccess(CsAlbum.GetAlbumInfoResponse response) {
						mAlbum = ClassUtil.convertAlbum2AlbumBean(response.getAlbum());
						LogUtils.d("album", mAlbum.getAlbumId()+"");
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								refreshAlbum();
							}
						});
					}

					@Override
					public void onFailure(int ret, String errMsg) {

					}
				});
	}

	Button mBtnFollow;
	// 是否关注 0：没关注 1：关注
	private int mIsFollow;

	/**
	 * Shows the error as a toast only when the server sent a message text.
	 */
	private void onPageLoadFailed(final String errMsg) {
		// Any message code ends the refresh and load-more indicators in the handler.
		mHandler.sendEmptyMessage(0);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (errMsg != null) {
					Toast.makeText(AlbumDetailActivity.this, errMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void refreshAlbum() {
		// A value of 0 shows the follow label; any other value shows the unfollow label.
		mIsFollow = mAlbum.getIsFollow();
		if (mIsFollow == 0) {
			mBtnFollow.setText("关注");
		} else {
			mBtnFollow.setText("取消关注");
		}
		mSwitcher.setLeftTextAndCount(getResources().getString(R.string.string_item), mAlbum.getTotal()+"");
		mSwitcher.setRightTextCount(getResources().getString(R.string.string_follower), mAlbum.getFollowCount()+"");
	}

	boolean mHasMoreItem = true, mHasMoreFollower = true;

	/**
	 * 获取专辑content，item内容 参数为有关专辑的所有信息 参数index为 页数
	 */
	public void getAlbumElement(final AlbumBean album, final int index) {
		CsAlbum.GetAlbumElementListRequest.Builder builder = CsAlbum.GetAlbumElementListRequest.newBuilder();
		builder.setAlbumId(album.getAlbumId());
		builder.setPageno(index);
		NetEngine.postRequest(builder,
				new INetEngineListener<CsAlbum.GetAlbumElementListResponse>() {


					@Override
					public void onSuccess(final CsAlbum.GetAlbumElementListResponse response) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
						// Page 1, sent by the first load, a tab switch or a pull-to-refresh,
						// replaces the list; later pages append to it.
						if (index == 1) {
							mItemsList.removeAll(mItemsList);
							mItemsList.addAll(ClassUtil.convertItemList2ItemBean(response.getItemsList()));
						} else {
							mItemsList.addAll(ClassUtil.convertItemList2ItemBean(response.getItemsList()));
						}
						mHasMoreItem = response.getMore();
						// Example: page 1 returns more=true, so mItemIndex becomes 2 and the next
						// load-more asks for page 2; with more=false the index stays and load-more
						// stops asking.
						if (mHasMoreItem) {
							mItemIndex++;
						}
						// Calls handleMessage directly inside the posted runnable, so the adapter
						// update happens right after the list changes instead of being queued.
						mHandler.handleMessage(mHandler.obtainMessage(SHOW_ITEMS));
							}
						});
					}

					@Override
					public void onFailure(int ret, String errMsg) {
						onPageLoadFailed(errMsg);
					}
				});
	}

	/**
	 * 获取专辑关注的人的列表
	 */
	public void getAlbumFollowers(final int index) {
		CsAlbum.GetAlbumFollowerListRequest.Builder builder = CsAlbum.GetAlbumFollowerListRequest.newBuilder();
		builder.setAlbumId(mAlbum.getAlbumId());
		builder.setPageno(index);
		NetEngine.postRequest(builder,
				new INetEngineListener<CsAlbum.GetAlbumFollowerListResponse>() {

					@Override
					public void onSuccess(final CsAlbum.GetAlbumFollowerListResponse response) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
						if (index == 1) {
							mFollowersList.removeAll(mFollowersList);
							mFollowersList.addAll(response.getFollowersList());
						} else {
							mFollowersList.addAll(response.getFollowersList());
						}
						mHasMoreFollower = response.getMore();
						if (mHasMoreFollower) {
							mFollowerIndex++;
						}
						mHandler.handleMessage(mHandler.obtainMessage(SHOW_FOLLOWER));
							}
						});
					}

					@Override
					public void onFailure(int ret, String errMsg) {
						LogUtils.d("follower", "fail <<<");
						onPageLoadFailed(errMsg);
					}
				});
	}

	@Override
	public void switchLeft(SwitcherHotAndNew view) {
		mState = SHOW_ITEMS;
		if (mItemAdapter==null) {
			mItemIndex = 1;
			getAlbumElement(mAlbum, 1);
		}else {
			mLvBody.setAdapter(mItemAdapter);
			mSwitcher.setLeftSlected();
		}
	}

	@Override
	public void switchRight(SwitcherHotAndNew view) {
		mState = SHOW_FOLLOWER;
		if (mFollowersAdapter==null) {
			mFollowerIndex = 1;
			getAlbumFollowers(1);
		}else {
			mLvBody.setAdapter(mFollowersAdapter);
			mSwitcher.setRightSlected();
		}
	}

	/**
	 * Pull-to-refresh restarts the active tab at page 1; load-more asks for the stored page number
	 * only while that tab still has more.
	 */
	class RefreshListener implements RefreshListView.OnRefreshListener {
		@Override
		public void onRefresh(RefreshListView refreshListView) {
			if (mState == SHOW_ITEMS) {
				mItemIndex = 1;
				getAlbumElement(mAlbum, mItemIndex);
			} else {
				mFollowerIndex = 1;
				getAlbumFollowers(mFollowerIndex);
			}
		}

		@Override
		public void onLoadMore(RefreshListView refreshListView) {
			if (mState == SHOW_ITEMS) {
				if (mHasMoreItem) {
					getAlbumElement(mAlbum, mItemIndex);
				}
			} else {
				if (mHasMoreFollower) {
					getAlbumFollowers(mFollowerIndex);
				}
			}
		}

	}

	/**
	 * Does nothing unless the user is logged in; the request goes through OperaRequestManager with
	 * this activity and no callback.
	 */
	public void followAlbum(AlbumBean value) {
		boolean userLogin = AccountManager.getInstance().isUserLogin(this);
		if (userLogin) {
			OperaRequestManager.operateLikeAlbum(value.getAlbumId(), value, this, null);
		} 
	}

	@Override	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_title_left:
			finish();
			break;
		case R.id.img_title_right:
			switchMenu();
			break;
		case R.id.btn_follow_album:
			boolean userLogin = AccountManager.getInstance().isUserLogin(this);
			if (userLogin) {
				followAlbum(mAlbum);
			} else
				return;
			break;

		default:
			break;
		}
		super.onClick(v);
	}
	@Override
	protected View getAnchorView() {
		return mTitleRight;
	}
	@Override
	protected void share() {
		String[] split = mAlbum.getCover().split(",");
		// Builds the link by putting the album id in place of "1%" in the SHARE_ALBUM template,
		// then appending the share suffix and the current account's invite key.
		String targurl = Constants.WebWiewUrl.getUrl(Constants.WebWiewUrl.SHARE_ALBUM).replace("1%", mAlbum.getAlbumId()+"")+Constants.WebWiewUrl.SHARE_URL_SUFFIX+AccountManager.getInstance().mInviteKey;
		ShareBean bean = new ShareBean(1, mAlbum.getTitle(), split[0], targurl, null, null, ShareActivity.CategoryShare.ALBUM);
		shareDetail(0, bean);
	}

	@Override
	public void onEventMainThread(BusEvent event) {
		super.onEventMainThread(event);
		switch (event.getType()) {
		case 18:
			AlbumBean param = (AlbumBean) event.getParam();
			if (mAlbum.getAlbumId()==param.getAlbumId()) {
				mAlbum.setIsFollow(param.getIsFollow());
				mAlbum.setFollowCount(param.getFollowCount());
				refreshAlbum();
			}
		default:
			break;
		}
	}

}
