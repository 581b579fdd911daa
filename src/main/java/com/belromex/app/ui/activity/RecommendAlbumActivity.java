/*
 * Shows one recommended album: a header with its cover image, title and HTML description, a
 * collage of up to four item images, a follow toggle and a paged, pull-to-refresh list of its
 * items. The album arrives as a Serializable AlbumBean inside the launching Intent and must be
 * read before the header is built. Page requests go through the shared AlbumManager, and their
 * results come back as BusEvents handled in onEventMainThread, which reads the item list straight
 * from AlbumManager. Follow clicks go to OperaRequestManager, and the label is updated only when
 * event 18 brings back the changed AlbumBean.
 */
package com.belromex.app.ui.activity;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.base.SysApplication;
import com.belromex.app.bean.AlbumBean;
import com.belromex.app.bean.ItemBean;
import com.belromex.app.bean.ShareBean;
import com.belromex.app.conf.Constants;
import com.belromex.app.model.AccountManager;
import com.belromex.app.model.AlbumManager;
import com.belromex.app.model.OperaRequestManager;
import com.belromex.app.net.OperaRequestListener;
import com.belromex.app.ui.adapter.CategoryItemAdapter;
import com.belromex.app.ui.view.CollIcon;
import com.belromex.app.ui.view.RefreshListView;
import com.belromex.app.ui.view.TitleBarView;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐专辑的详细页面
 *
 */
public class RecommendAlbumActivity extends BaseActivity implements RefreshListView.OnRefreshListener {
	/**
	 * Used twice: as the name of the Bundle extra and as the key of the AlbumBean inside that
	 * Bundle.
	 */
	public static final String ALBUM_BEAN = "albumBean";
	private TextView mTv_title_in_reacommend_album;
	private TextView mTv_autor_in_reacommend_album;
	private TextView mTv_folllow_in_reacommend_album;
	private ImageView mImageViewLeft;
	private TitleBarView mTitleBarView;
	private ImageView mMoreImageView;
	private CollIcon mLayout_in_reacommend_album;
	private RefreshListView mRelv_in_reacommend_album;

	private View mHeadView;
	private AlbumBean mAlbumBean;
	private AlbumManager mAlbumManager;
	private CategoryItemAdapter mCategoryItemAdapter;

	private ImageLoader mImageLoader;
	private DisplayImageOptions mDisplayOptions;
	/**
	 * Set from the boolean carried by events 20 and 21, and read by both onLoadMore and initData
	 * before a further page is requested.
	 */
	private boolean mHasMore = false;
	/**
	 * Keeps the header from being added again each time a refresh result rebuilds the adapter.
	 */
	private boolean isAddHeadView = false;
	private long mAlbumId;
	private List<ItemBean> mAlbumItemsList;
	private int mPageNum = 1;
	private View mMRootView;

	@Override
	public View setInitView() {
		mMRootView = View.inflate(this, R.layout.activity_recommend_album, null);
		return mMRootView;
	}

	@Override
	public void initView() {
		// byWho is appended to the author prefix string without a check, so a missing extra shows
		// up in the label as it stands.
		String byWho = getIntent().getStringExtra("byWho");
		mAlbumBean = (AlbumBean) getIntent().getBundleExtra(ALBUM_BEAN).getSerializable(ALBUM_BEAN);

		mImageLoader = SysApplication.getImageLoader();
		mDisplayOptions = ImageLoaderHelper.getInstance(this).getDisplayOptions();
		mAlbumId = mAlbumBean.getAlbumId();
		String title = mAlbumBean.getTitle();
		int isFollow = mAlbumBean.getIsFollow();

		mRelv_in_reacommend_album = (RefreshListView) mMRootView.findViewById(R.id.relv_in_reacommend_album);
		mRelv_in_reacommend_album.setOnRefreshListener(this);
		mLayout_in_reacommend_album = (CollIcon) mMRootView.findViewById(R.id.layout_in_reacommend_album);

		mTv_title_in_reacommend_album = (TextView) mMRootView.findViewById(R.id.tv_title_in_reacommend_album);
		mTv_title_in_reacommend_album.setText(title);
		mTv_autor_in_reacommend_album = (TextView) mMRootView.findViewById(R.id.tv_autor_in_reacommend_album);
		mTv_autor_in_reacommend_album.setText(getString(R.string.recommend_album_author_befor) + byWho);
		mTv_folllow_in_reacommend_album = (TextView) mMRootView.findViewById(R.id.tv_folllow_in_reacommend_album);
		if (1 == isFollow) {
			mTv_folllow_in_reacommend_album.setText(getString(R.string.merchant_detail_followed));
		} else {
			mTv_folllow_in_reacommend_album.setText(getString(R.string.merchant_detail_followed_not));
		}
		mTv_folllow_in_reacommend_album.setOnClickListener(this);

		mAlbumManager = AlbumManager.getInstance();

		mTitleBarView = new TitleBarView(mMRootView);
		mTitleBarView.setTitle(getString(R.string.recommend_album_title));
		mImageViewLeft = mTitleBarView.getImageViewLeft();
		mImageViewLeft.setOnClickListener(this);
		mMoreImageView = mTitleBarView.getMoreImageView();
		mMoreImageView.setOnClickListener(this);

		// Must come after mAlbumBean, mImageLoader and mDisplayOptions are set, because the header
		// reads all three.
		initHeadView();
		// Only sends the first-page request; the list and header appear once event 20 arrives.
		initData(0);
	}

	/**
	 * 设置listview的头布局
	 */
	private void initHeadView() {
		this.mHeadView = View.inflate(this, R.layout.head_view_for_album_detail, null);
		ImageView iv_for_album_detail = (ImageView) mHeadView.findViewById(R.id.iv_for_album_detail);
		ImageView iv_for_album_detail_grbg = (ImageView) mHeadView.findViewById(R.id.iv_for_album_detail_grbg);
		// 设置高度  图片宽高比为6:4
		ViewGroup.LayoutParams layoutParams = iv_for_album_detail.getLayoutParams();
		// The height is the screen width divided by 1.5, so a 1080-pixel-wide screen gives a
		// 720-pixel-tall image.
		int height = (int) (mWidthPixels / 1.5);
		layoutParams.width = mWidthPixels;
		layoutParams.height = height;
		iv_for_album_detail.setLayoutParams(layoutParams);
		// Both images share one LayoutParams object, so the background image always gets the same
		// size as the cover.
		iv_for_album_detail_grbg.setLayoutParams(layoutParams);
		mImageLoader.displayImage(mAlbumBean.getDetailImageUrl() + "!bizlist", iv_for_album_detail, mDisplayOptions);

		TextView tv_for_album_detail_title = (TextView) mHeadView.findViewById(R.id.tv_for_album_detail_title);
		tv_for_album_detail_title.setText(mAlbumBean.getTitle());
		TextView tv_for_album_detail_desc = (TextView) mHeadView.findViewById(R.id.tv_for_album_detail_desc);
		String desc = mAlbumBean.getDesc();
		// The description is parsed as HTML, so markup in it is rendered rather than shown as
		// text.
		tv_for_album_detail_desc.setText(Html.fromHtml(desc));

	}

	/**
	 * 获取专辑详情数据
	 *
	 * @param status status = 0 代表下拉刷新 status = 1 代表上拉加载更多
	 */
	private void initData(int status) {
		// A refresh always starts again from page 1, while a load-more moves to the next page only
		// when more pages are known to exist; for example, page 2 with mHasMore true asks for page
		// 3.
		if (status == 0) {
			mPageNum = 1;
		} else if (mHasMore) {
			mPageNum++;
		}

		// Status is passed on unchanged, alongside the page number.
		mAlbumManager.getAlbumElementListRequest(mAlbumId, mPageNum, status);
	}

	@Override
	public void onEventMainThread(BusEvent e) {
		super.onEventMainThread(e);
		switch (e.getType()) {
			// 点击关注专辑后的返回事件
			case 18:
				AlbumBean albumBean = (AlbumBean) e.getParam();
				int isFollow = albumBean.getIsFollow();
				if (1 == isFollow) {
					mTv_folllow_in_reacommend_album.setText(getString(R.string.merchant_detail_followed));
				} else {
					mTv_folllow_in_reacommend_album.setText(getString(R.string.merchant_detail_followed_not));
				}
				break;
			// Handles a full result: it rebuilds the collage and creates a new adapter over
			// AlbumManager's list, which replaces any earlier adapter.
			case 20:
				mRelv_in_reacommend_album.stopRefresh();
				mAlbumItemsList = mAlbumManager.mAlbumItemsList;
				mHasMore = e.getBooleanParam();
				setCollIcon();
				mCategoryItemAdapter = new CategoryItemAdapter(this, mAlbumItemsList);
				mRelv_in_reacommend_album.setAdapter(mCategoryItemAdapter);
				if (!isAddHeadView) {
					mRelv_in_reacommend_album.addHeaderView(mHeadView);
					isAddHeadView = true;
				}
				break;
			// Only notifies the existing adapter, so this relies on an earlier event 20 having
			// created mCategoryItemAdapter.
			case 21:
				mRelv_in_reacommend_album.stopLoadMore(true);
				// The list is re-read from AlbumManager, and notifyDataSetChanged below repaints
				// from that same shared list.
				mAlbumItemsList = mAlbumManager.mAlbumItemsList;
				mHasMore = e.getBooleanParam();
				if (mHasMore) {
					mRelv_in_reacommend_album.setHasLoadMore(true);
				} else {
					mRelv_in_reacommend_album.setHasLoadMore(false);
				}
				mCategoryItemAdapter.notifyDataSetChanged();
				break;
		}
	}

	/**
	 * Takes the image URLs of at most the first four items; with two items the collage gets two
	 * URLs, and with none it gets an empty list.
	 */
	private void setCollIcon() {
		int count = 4;
		List<String> urlList = new ArrayList<>();
		for (int x = 0; x < count && x < mAlbumItemsList.size(); x++) {
			ItemBean itemBean = mAlbumItemsList.get(x);
			String imageUrl = itemBean.getImageUrl();
			urlList.add(imageUrl);
		}
		mLayout_in_reacommend_album.setIcon(urlList);
	}

	@Override
	public void onRefresh(RefreshListView refreshView) {
		initData(0);
	}

	@Override
	public void onLoadMore(RefreshListView refreshView) {
		// No request is sent once the last page has been reached.
		if (mHasMore) {
			initData(1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_folllow_in_reacommend_album:// 关注按钮
				// The follow toggle works only for a logged-in user; otherwise the click is handed
				// to AccountManager.isUserLogin.
				if (AccountManager.isLogin) {
					operaAlbumMethod();
				} else {
					AccountManager.getInstance().isUserLogin(this);
				}
				break;
			case R.id.iv_title_back:
				finish();
				break;
			case R.id.iv_title_more:
				switchMenu();
				break;
			default:
				break;
		}
	}

	private void operaAlbumMethod() {
		// Both callbacks are empty; the follow label changes only through event 18.
		OperaRequestManager.getInstance().operateLikeAlbum(mAlbumId,mAlbumBean, this,new OperaRequestListener() {
			@Override
			public void onOperaSuccess() {
			}

			@Override
			public void onOperaFailure() {
			}
		});
	}

	@Override
	protected View getAnchorView() {
		// Gives the base class the title bar's more icon, the same view whose click calls
		// switchMenu.
		return mMoreImageView;
	}

	/**
	 * 设置分享事件
	 */
	@Override
	protected void share() {
		// The share link replaces the "1%" placeholder in the album share URL with the album id,
		// then appends the share suffix and the current user's invite key.
		String targurl = Constants.WebWiewUrl.getUrl(Constants.WebWiewUrl.SHARE_ALBUM).replace("1%", mAlbumBean.getAlbumId() + "") + Constants.WebWiewUrl.SHARE_URL_SUFFIX + AccountManager.getInstance().mInviteKey;
		ShareBean bean = new ShareBean(1, mAlbumBean.getTitle(), mAlbumBean.getDetailImageUrl() + "!bizlist", targurl, null, null, ShareActivity.CategoryShare.ALBUM);
		// The cover URL gets the same "!bizlist" suffix that the header image uses.
		shareDetail(0, bean);
	}

}
