/*
 * Shows one album's header (title, author nickname, cover collage, item and follower counts) above
 * a list that switches between the album's items and its followers. Both lists are paged from the
 * server. Network callbacks post list changes to mHandler and then send a SHOW_ITEMS or
 * SHOW_FOLLOWER message, so the data change is queued ahead of the adapter refresh on the main
 * thread. mState records which tab is active and steers pull-to-refresh and load-more to the
 * matching page counter. Results from the album editor and bus events about deleted items update
 * the header and list in place.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.bean.AlbumBean;
import com.belromex.app.bean.ItemBean;
import com.belromex.app.bean.ShareBean;
import com.belromex.app.conf.Constants;
import com.belromex.app.model.AccountManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.adapter.AlbumFollowersAdapter;
import com.belromex.app.ui.adapter.MyItemsAdapter;
import com.belromex.app.ui.utils.LogUtils;
import com.belromex.app.ui.view.CollIcon;
import com.belromex.app.ui.view.RefreshListView;
import com.belromex.app.ui.view.SwitcherHotAndNew;
import com.belromex.app.ui.view.TitleBarView;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.ClassUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsAlbum;
import cynonor.CsBase;
import cynonor.CsUser;

public class EditAlbumDetailActivity extends BaseActivity implements SwitcherHotAndNew.OnSwitchListener {

	/**
	 * Key for the Bundle extra in the launching Intent, and also for the serialized AlbumBean
	 * inside that Bundle.
	 */
	public static String ALBUM="album";

	private final int SHOW_ITEMS=1;// Handler 消息：显示条目

	private final int SHOW_FOLLOWER=2;// Handler 消息：显示关注者

	/**
	 * Sent when an item or follower request fails. handleMessage does nothing case-specific with
	 * it, so its only effect is to stop the list's refresh and load-more indicators.
	 */
	private final int REFRESH_ANBUM=3;

	private TextView mTvName, mTvAlbumName;//用户名

	private Button mBtnFollow;// 关注

	private AlbumBean mAlbum;

	private CollIcon mIcon;

	/* 用来表示选择了什么 */
	private int mState;// 1,条目，2，关注者

	private SwitcherHotAndNew mSwitcher;// 条目，关注者

	private RefreshListView mLvBody;

	private MyItemsAdapter mItemAdapter;

	private AlbumFollowersAdapter mFollowersAdapter;

	private List<ItemBean> mItemsList = new ArrayList<ItemBean>();

	private List<CsBase.Follower> mFollowersList = new ArrayList<CsBase.Follower>();

	private RelativeLayout mTitleBarView;

	private ImageView mTitleRight;

	private PopupWindow mPopupWindow;

	private View mMenuRoot;

	private DisplayImageOptions mImageOptions;

	private int mIsFollow;

	public EditAlbumDetailActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View setInitView() {

		// The album header is added as the list's header view, so it scrolls together with the
		// items or followers below it.
		View view=View.inflate(this, R.layout.activity_album_detail, null);
		View album_head=View.inflate(this, R.layout.item_for_album_head, null);
		mMenuRoot=View.inflate(this, R.layout.menu_layout, null);
		mLvBody=(RefreshListView) view.findViewById(R.id.lv_album_body);
		mLvBody.addHeaderView(album_head);
		mLvBody.setOnRefreshListener(new RefreshListener());
		mTvName=(TextView) album_head.findViewById(R.id.tv_address_default);
		mTvAlbumName=(TextView) album_head.findViewById(R.id.tv_album_name);
		mBtnFollow=(Button) album_head.findViewById(R.id.btn_follow_album);
		mIcon=(CollIcon) album_head.findViewById(R.id.coll_icon_album);
		mSwitcher=(SwitcherHotAndNew) album_head.findViewById(R.id.sw_item_follower);
		mSwitcher.setOnSwitchListener(this);
		// The header button is labelled as edit further down, and its clicks reach onClick, which
		// opens the album editor.
		album_head.findViewById(R.id.btn_follow_album).setOnClickListener(this);

		TitleBarView title=new TitleBarView(view);
		mTitleBarView=title.getCommonTitle();
		ImageView img_left=(ImageView) mTitleBarView.findViewById(R.id.img_title_left);
		img_left.setOnClickListener(this);
		mTitleRight=(ImageView) mTitleBarView.findViewById(R.id.img_title_right);
		mTitleRight.setOnClickListener(this);
		TextView tv_title=(TextView) mTitleBarView.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.string_Album));
		mBtnFollow.setText(getString(R.string.String_edit));

		// initData must run after the header views above are found, because it fills them from the
		// album in the Intent.
		initData();
		return view;
	}

	private void initData() {

		// Reads the AlbumBean from the launching Intent and fills the header. The Intent must
		// carry a Bundle under ALBUM that holds the album under the same key, or these first
		// lookups throw.
		mImageOptions=new DisplayImageOptions.Builder().resetViewBeforeLoading(true).displayer(new FadeInBitmapDisplayer(100)).cacheInMemory(true).cacheOnDisk(true).build();

		Bundle bundle=getIntent().getBundleExtra(ALBUM);
		mAlbum=(AlbumBean) bundle.getSerializable(ALBUM);
		LogUtils.d("anbum", "" + mAlbum.getAlbumId());
		mTvAlbumName.setText(mAlbum.getTitle());
		refreshAlbum();
		setName();

		// The cover string is a comma-separated list handed to the collage icon. The first page of
		// items is requested, with the page counter set to 1, only when the cover is present.
		if (mAlbum.getCover() != null) {
			String[] split=mAlbum.getCover().split(",");
			mIcon.setIcon(split);
			mState=SHOW_ITEMS;
			mItemIndex=1;
			getAlbumElement(mAlbum, 1);
		}

	}

	private void setName() {
		// Fetches the author's simple profile and shows its nickname. The text is handed to the
		// main thread through runOnUiThread, and a failure leaves the name view unchanged.
		CsUser.GetSimpleUserInfoRequest.Builder builder=CsUser.GetSimpleUserInfoRequest.newBuilder();
		builder.setAuthor(mAlbum.getAuthor());
		NetEngine.postRequest(builder, new INetEngineListener<CsUser.GetSimpleUserInfoResponse>() {

			@Override
			public void onSuccess(CsUser.GetSimpleUserInfoResponse response) {
				final String name=response.getUser().getNickname();
				runOnUiThread(new Runnable() {

					@Override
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

	public void getAlbumInfo() {
		// Replaces mAlbum with the server's current copy of the album and redraws the tab counts
		// on the main thread. On failure the old bean is kept.
		CsAlbum.GetAlbumInfoRequest.Builder builder=CsAlbum.GetAlbumInfoRequest.newBuilder();
		builder.setAlbumId(mAlbum.getAlbumId());
		NetEngine.postRequest(builder, new INetEngineListener<CsAlbum.GetAlbumInfoResponse>() {
			@Override
			public void onSuccess(CsAlbum.GetAlbumInfoResponse response) {
				mAlbum=ClassUtil.convertAlbum2AlbumBean(response.getAlbum());
				LogUtils.d("album", "" + mAlbum.getAlbumId());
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

	private void refreshAlbum() {
		// Redraws both tab labels from the album's item total and follower count. It must run
		// after setTotal or after a new bean is loaded for the new numbers to show.
		mSwitcher.setLeftTextAndCount(getResources().getString(R.string.string_item), "" + mAlbum.getTotal());
		mSwitcher.setRightTextCount(getResources().getString(R.string.string_follower), "" + mAlbum.getFollowCount());
	}

	/**
	 * Runs on the main thread. Every message first ends the list's load-more and refresh
	 * indicators. The first message for a tab creates that tab's adapter, installs it and selects
	 * that side of the switcher; later messages push the shared list into the existing adapter.
	 */
	Handler mHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mLvBody.stopLoadMore(true);
			mLvBody.stopRefresh();
			switch (msg.what) {
				case SHOW_ITEMS:

					mLvBody.setHasLoadMore(mHasMoreItem);
					if (mItemAdapter == null) {
						mItemAdapter=new MyItemsAdapter(EditAlbumDetailActivity.this, getFragmentManager(), mItemsList);
						mLvBody.setAdapter(mItemAdapter);
						mSwitcher.setLeftSlected();
					}
					else {
						mItemAdapter.setDate(mItemsList);
						mItemAdapter.notifyReflash();
					}
					break;
				case SHOW_FOLLOWER:
					// 刷新关注列表
					mLvBody.setHasLoadMore(mHasMoreFollower);
					if (mFollowersAdapter == null) {
						mFollowersAdapter=new AlbumFollowersAdapter(EditAlbumDetailActivity.this, mFollowersList);
						mLvBody.setAdapter(mFollowersAdapter);
						mSwitcher.setRightSlected();
					}
					else {
						mFollowersAdapter.setDate(mFollowersList);
						mFollowersAdapter.notifyDataSetChanged();
					}
					break;
				case REFRESH_ANBUM:
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Next item page to request. It is set to 1 before a first or refreshed load and advances only
	 * when the server reports more pages. For example, once page 1 returns with more set, it
	 * becomes 2 and the next load-more asks for page 2; if more is false it stays put.
	 */
	int mItemIndex;

	boolean mHasMoreItem=true;// 刷新时赋值

	/**
	 * 获取相册里的元素
	 */
	public void getAlbumElement(final AlbumBean album, final int index) {
		// Requests page index of the album's items. Page 1 replaces the list and later pages
		// append, so a pull-to-refresh drops all earlier pages.
		CsAlbum.GetAlbumElementListRequest.Builder builder=CsAlbum.GetAlbumElementListRequest.newBuilder();
		builder.setAlbumId(album.getAlbumId());
		builder.setPageno(index);
		NetEngine.postRequest(builder, new INetEngineListener<CsAlbum.GetAlbumElementListResponse>() {
			@Override
			public void onSuccess(CsAlbum.GetAlbumElementListResponse response) {
				final List<ItemBean> items=ClassUtil.convertItemList2ItemBean(response.getItemsList());
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// mItemsList is only changed here, on the main thread, where the adapter
						// also reads it.
						if (index == 1) {
							mItemsList.removeAll(mItemsList);
							mItemsList.addAll(items);
						}
						else {
							mItemsList.addAll(items);
						}
					}
				});
				// This message is queued behind the runnable above, so the list already holds the
				// new page when the adapter is refreshed.
				mHandler.sendEmptyMessage(SHOW_ITEMS);
				mHasMoreItem=response.getMore();
				if (mHasMoreItem) mItemIndex++;

			}

			@Override
			public void onFailure(int ret, String errMsg) {
				mHandler.sendEmptyMessage(REFRESH_ANBUM);
			}
		});
	}

	/**
	 * Follower page counter, kept the same way as mItemIndex but advanced by getAlbumFollowers.
	 */
	int mFollowerIndex;

	boolean mHasMoreFollower=true;

	/**
	 * 获取相册的关注者
	 */
	public void getAlbumFollowers(final int index) {
		// Uses the same paging as getAlbumElement. The follower objects from the response are
		// stored without conversion, and the page counter is advanced before SHOW_FOLLOWER is
		// sent.
		CsAlbum.GetAlbumFollowerListRequest.Builder builder=CsAlbum.GetAlbumFollowerListRequest.newBuilder();
		builder.setAlbumId(mAlbum.getAlbumId());
		builder.setPageno(index);
		NetEngine.postRequest(builder, new INetEngineListener<CsAlbum.GetAlbumFollowerListResponse>() {
			@Override
			public void onSuccess(CsAlbum.GetAlbumFollowerListResponse response) {
				final List<CsBase.Follower> followers=response.getFollowersList();
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (index == 1) {
							mFollowersList.removeAll(mFollowersList);
							mFollowersList.addAll(followers);
						}
						else {
							mFollowersList.addAll(followers);
						}
					}
				});
				mHasMoreFollower=response.getMore();
				if (mHasMoreFollower) mFollowerIndex++;
				mHandler.sendEmptyMessage(SHOW_FOLLOWER);
			}

			@Override
			public void onFailure(int ret, String errMsg) {
				LogUtils.d("follower", "fail <<<");
				mHandler.sendEmptyMessage(REFRESH_ANBUM);

			}
		});
	}

	@Override
	public void switchLeft(SwitcherHotAndNew view) {
		// Reuses the items adapter and its loaded pages if one exists. Otherwise it loads page 1,
		// and the handler then creates the adapter and selects this tab.
		mState=SHOW_ITEMS;
		if (mItemAdapter != null) {
			mLvBody.setAdapter(mItemAdapter);
			mSwitcher.setLeftSlected();
		}
		else {
			mItemIndex=1;
			getAlbumElement(mAlbum, 1);
		}
	}

	@Override
	public void switchRight(SwitcherHotAndNew view) {
		// Mirrors switchLeft for the followers tab.
		mState=SHOW_FOLLOWER;
		if (mFollowersAdapter != null) {
			mLvBody.setAdapter(mFollowersAdapter);
			mSwitcher.setRightSlected();
		}
		else {
			mFollowerIndex=1;
			getAlbumFollowers(1);
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the title back icon, the menu icon and the header edit button, then passes every
		// click on to BaseActivity.onClick.
		switch (v.getId()) {
			case R.id.img_title_left:
				finish();
				break;
			case R.id.img_title_right:

				switchMenu();

				break;
			case R.id.btn_follow_album:
				editMyAlbumNames(mAlbum);
				break;

			default:
				break;
		}
		super.onClick(v);
	}

	@Override
	protected View getAnchorView() {

		// The title bar's right icon is returned as the anchor view that BaseActivity asks for.
		return mTitleRight;
	}

	@Override
	protected void share() {
		// The first cover URL becomes the share image. The link is the album share template with
		// its "1%" marker replaced by the album id, followed by the share suffix and the current
		// account's invite key.
		String[] split=mAlbum.getCover().split(",");
		String url=Constants.WebWiewUrl.getUrl(Constants.WebWiewUrl.SHARE_ALBUM);
		String targurl=url.replace("1%", "" + mAlbum.getAlbumId()) + Constants.WebWiewUrl.SHARE_URL_SUFFIX + AccountManager.getInstance().mInviteKey;
		ShareBean bean=new ShareBean(1,mAlbum.getTitle(),split[0],targurl,null,null,ShareActivity.CategoryShare.ALBUM);
		shareDetail(0, bean);
	}

	/**
	 * 修改相册的名称
	 */
	public void editMyAlbumNames(AlbumBean albumBean) {
		// Sends the album to EditAlbumActivity in a Bundle under "editAlbumName". onActivityResult
		// checks only the result code, not request code 2.
		Intent intent=new Intent();
		intent.setClass(this, EditAlbumActivity.class);
		Bundle bundle=new Bundle();
		bundle.putSerializable("editAlbumName", albumBean);
		intent.putExtra("editAlbumName", bundle);
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A rename result carries the new title under "albumName". It updates both the bean and
		// the header text.
		if (resultCode == MeActivity.EDIT_ALBUM_SUCCESS && data != null) {
			String albumName=data.getStringExtra("albumName");
			mAlbum.setTitle(albumName);
			mTvAlbumName.setText(albumName);
		}
		// A deletion result is acted on only when its "albumId" (0 when absent) matches this
		// album. In that case a bus event of type 91 carrying the album id is posted and the
		// screen closes.
		if (resultCode == MeActivity.DELETE_ALBUM_SUCCESS) {
			long albumId=data.getLongExtra("albumId", 0);
			if (mAlbum.getAlbumId() == albumId) {
				BusEvent busEvent=new BusEvent(91, mAlbum.getAlbumId());
				EventBus.getDefault().post(busEvent);

				finish();
			}
		}
	}

	@Override
	public void onEventMainThread(BusEvent event) {
		super.onEventMainThread(event);
		// Events of type 66 and 24 are handled the same way. When the event's long parameter
		// equals this album's id, the ItemBean in its param is removed from the list.
		if (event.getType() == 66) {
			long id=event.getmLongParam();
			if (mAlbum.getAlbumId() == id) {
				ItemBean itemBean=(ItemBean) event.getParam();
				deleteItem(itemBean.getItemid());
			}
		}
		if (event.getType() == 24) {
			long id=event.getmLongParam();
			if (mAlbum.getAlbumId() == id) {
				ItemBean itemBean=(ItemBean) event.getParam();
				deleteItem(itemBean.getItemid());
			}
		}
	}

	private void deleteItem(long itemId) {
		// For each entry with the given id, removes it, notifies the adapter, lowers the album
		// total by one and redraws the tab counts. For example, a total of 5 shows 4 after one
		// match.
		for (int i=0; i < mItemsList.size(); i++) {
			if (mItemsList.get(i).getItemid() == itemId) {
				mItemsList.remove(i);
				mItemAdapter.notifyDataSetChanged();
				mAlbum.setTotal(mAlbum.getTotal() - 1);
				refreshAlbum();
			}
		}
	}

	class RefreshListener implements RefreshListView.OnRefreshListener {

		//下拉刷新时的回调
		@Override
		public void onRefresh(RefreshListView refreshListView) {
			// Pull-to-refresh restarts the active tab at page 1, and that response replaces the
			// tab's list.
			if (mState == SHOW_ITEMS) {
				mItemIndex=1;
				getAlbumElement(mAlbum, mItemIndex);
			}
			else {
				mFollowerIndex=1;
				getAlbumFollowers(mFollowerIndex);
			}
		}

		@Override
		public void onLoadMore(RefreshListView refreshListView) {
			// Load-more requests the stored next page only while the last response reported more;
			// otherwise nothing is sent.
			if (mState == SHOW_ITEMS) {
				if (mHasMoreItem) getAlbumElement(mAlbum, mItemIndex);
			}
			else {

				if (mHasMoreFollower) getAlbumFollowers(mFollowerIndex);

			}
		}
	}
}
