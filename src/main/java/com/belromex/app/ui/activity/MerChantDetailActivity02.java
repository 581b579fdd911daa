/*
 * Shows one merchant's header (picture, name, address, follower count and follow toggle) above a
 * single refreshable list that switches between the merchant's items and its followers. Every load
 * goes through MerchantDetailManager, and results come back only as bus events handled in
 * onEventMainThread. That handler reads the lists the manager keeps rather than the event payload.
 * Each tab keeps its own adapter, next page and has-more flag, while mState decides which adapter
 * is attached to the shared list view and which request a pull or load-more sends. Adapters are
 * built on the first result, so a null adapter means that tab must fetch page 1 when it is shown.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.bean.MerChantBean;
import com.belromex.app.model.AccountManager;
import com.belromex.app.model.MerchantDetailManager;
import com.belromex.app.model.OperaRequestManager;
import com.belromex.app.ui.adapter.AlbumFollowersAdapter;
import com.belromex.app.ui.adapter.CategoryItemAdapter;
import com.belromex.app.ui.view.RefreshListView;
import com.belromex.app.ui.view.SwitcherHotAndNew;
import com.belromex.app.ui.view.TitleBarView;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 商家详情：商家图片、名称、地址、粉丝数和关注按钮，下面是商品和粉丝两个列表。
 * 数据都经过 MerchantDetailManager，结果以事件 43-48 回来；关注结果是事件 17。
 */
public class MerChantDetailActivity02 extends BaseActivity implements SwitcherHotAndNew.OnSwitchListener,
        RefreshListView.OnRefreshListener {

    /**
     * Intent extra holding the merchant id as a long; a missing extra gives 0, and that id is
     * still requested.
     */
    public static final String MERCHANT_ID = "merchantId";

    /**
     * Which tab owns the shared list view; only the tab matching mState gets setAdapter and
     * setHasLoadMore calls.
     */
    private static final int SHOW_ITEMS = 1;
    private static final int SHOW_FOLLOWERS = 2;

    private View mRootView;
    private TitleBarView mTitleBarView;
    private RefreshListView mLvBody;
    private ImageView mImgMerchant;
    private TextView mTvName;
    private TextView mTvAddress;
    private TextView mTvFollowCount;
    private TextView mTvFollow;
    private SwitcherHotAndNew mSwitcher;

    private long mMerchantId;
    private MerChantBean mMerChantBean;
    private CategoryItemAdapter mItemAdapter;
    private AlbumFollowersAdapter mFollowersAdapter;
    private int mState = SHOW_ITEMS;
    /**
     * Next page to ask for each list; page 1 starts the list over.
     */
    private int mItemPage = 1;
    /**
     * Follower paging mirrors mItemPage: it is reset to 1 for a fresh list and advanced only when
     * a page reports more.
     */
    private int mFollowerPage = 1;
    /**
     * Has-more flags copied from each page result; when one is false, onLoadMore sends no request
     * for that tab and just closes the footer.
     */
    private boolean mItemHasMore = true;
    private boolean mFollowerHasMore = true;
    /**
     * Set while a follow toggle is in flight so repeated taps send one request; cleared by event
     * 17 or 89.
     */
    private boolean mIsFollowing;

    @Override
    public View setInitView() {
        mRootView = View.inflate(this, R.layout.activity_merchant_detail02, null);
        mTitleBarView = new TitleBarView(mRootView);
        // The left title image, the follow text and the business row all route into this
        // activity's onClick.
        mTitleBarView.getImageViewLeft().setOnClickListener(this);
        mTitleBarView.setTitle(getString(R.string.merchant_detail_title));

        mLvBody = (RefreshListView) mRootView.findViewById(R.id.rlv_merchant_detail);
        View headView = View.inflate(this, R.layout.head_view_for_merchant_detail, null);
        mImgMerchant = (ImageView) headView.findViewById(R.id.img_merchant_detail);
        mTvName = (TextView) headView.findViewById(R.id.tv_merchant_detail_name);
        mTvAddress = (TextView) headView.findViewById(R.id.tv_merchant_detail_address);
        mTvFollowCount = (TextView) headView.findViewById(R.id.tv_merchant_detail_follow_count);
        mTvFollow = (TextView) headView.findViewById(R.id.tv_merchant_detail_follow);
        mTvFollow.setOnClickListener(this);
        headView.findViewById(R.id.rl_merchant_detail_business).setOnClickListener(this);
        mSwitcher = (SwitcherHotAndNew) headView.findViewById(R.id.sw_merchant_item_follower);
        mSwitcher.setLeftTextAndCount(getString(R.string.string_item), null);
        mSwitcher.setRightTextCount(getString(R.string.string_follower), null);
        mSwitcher.setOnSwitchListener(this);
        // The merchant info is a list header, so it scrolls with, and stays above, whichever tab
        // adapter is attached.
        mLvBody.addHeaderView(headView);
        mLvBody.setOnRefreshListener(this);
        return mRootView;
    }

    /**
     * Starts the detail request and the first items page together; items is the default tab, so
     * followers are not fetched until switchRight.
     */
    @Override
    public void initView() {
        mMerchantId = getIntent().getLongExtra(MERCHANT_ID, 0);
        showLoading();
        MerchantDetailManager.getInstance().getMerChantDetailRequest(mMerchantId);
        mItemPage = 1;
        MerchantDetailManager.getInstance().getMerchantItemsList(mMerchantId, mItemPage, 0);
    }

    /**
     * Fills the header from mMerChantBean, which must already be set by event 43; the title bar
     * swaps its fixed title for the merchant name.
     */
    private void showMerchant() {
        mTvName.setText(mMerChantBean.getTitle());
        mTitleBarView.setTitle(mMerChantBean.getTitle());
        // An empty or null address hides the row instead of leaving a blank line.
        if (TextUtils.isEmpty(mMerChantBean.getAddress())) {
            mTvAddress.setVisibility(View.GONE);
        } else {
            mTvAddress.setVisibility(View.VISIBLE);
            mTvAddress.setText(mMerChantBean.getAddress());
        }
        showFollow();
        // The picture is the first URL in the manager's list; with no URLs the image view keeps
        // what the layout gives it.
        if (MerchantDetailManager.getInstance().mImageUrlList.size() > 0) {
            ImageLoader.getInstance().displayImage(MerchantDetailManager.getInstance().mImageUrlList.get(0),
                    mImgMerchant, ImageLoaderHelper.getInstance(this).getDisplayOptions());
        }
    }

    /**
     * Also rerun after a follow result so the label and count track the bean; the count is
     * formatted with the String_merchant_follow_count pattern.
     */
    private void showFollow() {
        mTvFollow.setText(getString(mMerChantBean.is_follow()
                ? R.string.merchant_detail_followed : R.string.merchant_detail_followed_not));
        mTvFollowCount.setText(String.format(getString(R.string.String_merchant_follow_count), mMerChantBean.getFollow_num()));
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        super.onEventMainThread(event);
        MerchantDetailManager manager = MerchantDetailManager.getInstance();
        switch (event.getType()) {
            // Detail arrived, which also closes the loading view shown in initView.
            case 43:
                closeLoading();
                mMerChantBean = (MerChantBean) event.getParam();
                showMerchant();
                break;
            case 44:
            case 46:
                // 44 is page 1 (a fresh list in the manager), 46 a later page appended to it.
                mLvBody.stopRefresh();
                mLvBody.stopLoadMore(true);
                // The page counter advances only when more pages exist, so after the last page it
                // still points at that page and onLoadMore stops without a request. Example: page
                // 1 with more gives mItemPage 2, and load-more asks for page 2; if page 2 has no
                // more, the counter stays at 2.
                mItemHasMore = event.getBooleanParam();
                if (mItemHasMore) {
                    mItemPage++;
                }
                // The adapter gets the manager's list even while the followers tab is showing, so
                // switching back later shows current data without a request.
                if (mItemAdapter == null) {
                    mItemAdapter = new CategoryItemAdapter(this, manager.mLoaclItemList);
                } else {
                    mItemAdapter.setDate(manager.mLoaclItemList);
                }
                if (mState == SHOW_ITEMS) {
                    // A first page replaces the attached adapter, while a later page only tells
                    // the existing adapter about appended rows.
                    if (event.getType() == 44) {
                        mLvBody.setAdapter(mItemAdapter);
                    } else {
                        mItemAdapter.notifyReflash();
                    }
                    mLvBody.setHasLoadMore(mItemHasMore);
                }
                break;
            // Same flow as 44/46 for followers: 47 attaches the adapter, 48 only notifies it.
            case 47:
            case 48:
                mLvBody.stopRefresh();
                mLvBody.stopLoadMore(true);
                mFollowerHasMore = event.getBooleanParam();
                if (mFollowerHasMore) {
                    mFollowerPage++;
                }
                if (mFollowersAdapter == null) {
                    mFollowersAdapter = new AlbumFollowersAdapter(this, manager.mLocalFollowersList);
                } else {
                    mFollowersAdapter.setDate(manager.mLocalFollowersList);
                }
                if (mState == SHOW_FOLLOWERS) {
                    if (event.getType() == 47) {
                        mLvBody.setAdapter(mFollowersAdapter);
                    } else {
                        mFollowersAdapter.notifyDataSetChanged();
                    }
                    mLvBody.setHasLoadMore(mFollowerHasMore);
                }
                break;
            // Event 45 only stops the loading, refresh and load-more indicators; lists and page
            // counters stay as they were, so the next pull or load-more asks for the same page
            // again.
            case 45:
                closeLoading();
                mLvBody.stopRefresh();
                mLvBody.stopLoadMore(true);
                break;
            case 17:
                // The follow result carries the bean that was changed; it is this screen's bean
                // when the ids match.
                mIsFollowing = false;
                MerChantBean bean = (MerChantBean) event.getParam();
                // A result for another merchant id, or one arriving before event 43, changes
                // nothing beyond clearing mIsFollowing.
                if (mMerChantBean != null && bean.getMerchantid() == mMerChantBean.getMerchantid()) {
                    mMerChantBean.setIs_follow(bean.is_follow());
                    mMerChantBean.setFollow_num(bean.getFollow_num());
                    showFollow();
                    // The followers list changed too; it is read again when next shown.
                    mFollowersAdapter = null;
                    // Dropping the adapter makes switchRight fetch page 1; when the followers tab
                    // is already showing, the fetch happens now, and event 47 attaches the new
                    // adapter.
                    mFollowerPage = 1;
                    if (mState == SHOW_FOLLOWERS) {
                        MerchantDetailManager.getInstance().getMerchantFollowerListRequest(mMerchantId, mFollowerPage, 0);
                    }
                }
                break;
            // Event 89 only clears the in-flight flag, so the follow text accepts taps again with
            // the header unchanged.
            case 89:
                mIsFollowing = false;
                break;
        }
    }

    /**
     * Reattaching a cached adapter restores that tab's load-more state without a request; only a
     * tab never loaded, or dropped after a follow change, fetches page 1.
     */
    @Override
    public void switchLeft(SwitcherHotAndNew view) {
        mState = SHOW_ITEMS;
        if (mItemAdapter != null) {
            mLvBody.setAdapter(mItemAdapter);
            mLvBody.setHasLoadMore(mItemHasMore);
        } else {
            mItemPage = 1;
            MerchantDetailManager.getInstance().getMerchantItemsList(mMerchantId, mItemPage, 0);
        }
    }

    /**
     * Same as switchLeft for followers; the adapter is null both before the first followers page
     * and after a follow result for this merchant.
     */
    @Override
    public void switchRight(SwitcherHotAndNew view) {
        mState = SHOW_FOLLOWERS;
        if (mFollowersAdapter != null) {
            mLvBody.setAdapter(mFollowersAdapter);
            mLvBody.setHasLoadMore(mFollowerHasMore);
        } else {
            mFollowerPage = 1;
            MerchantDetailManager.getInstance().getMerchantFollowerListRequest(mMerchantId, mFollowerPage, 0);
        }
    }

    /**
     * Pull-to-refresh reloads only the visible tab from page 1; the third argument is 0 here and
     * in first loads, and 1 only for load-more.
     */
    @Override
    public void onRefresh(RefreshListView refreshListView) {
        if (mState == SHOW_ITEMS) {
            mItemPage = 1;
            MerchantDetailManager.getInstance().getMerchantItemsList(mMerchantId, mItemPage, 0);
        } else {
            mFollowerPage = 1;
            MerchantDetailManager.getInstance().getMerchantFollowerListRequest(mMerchantId, mFollowerPage, 0);
        }
    }

    /**
     * Requests mItemPage or mFollowerPage as they stand, already advanced by the previous result;
     * with no more pages it closes the footer and turns load-more off.
     */
    @Override
    public void onLoadMore(RefreshListView refreshListView) {
        if (mState == SHOW_ITEMS) {
            if (mItemHasMore) {
                MerchantDetailManager.getInstance().getMerchantItemsList(mMerchantId, mItemPage, 1);
            } else {
                mLvBody.stopLoadMore(true);
                mLvBody.setHasLoadMore(false);
            }
        } else {
            if (mFollowerHasMore) {
                MerchantDetailManager.getInstance().getMerchantFollowerListRequest(mMerchantId, mFollowerPage, 1);
            } else {
                mLvBody.stopLoadMore(true);
                mLvBody.setHasLoadMore(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
            case R.id.tv_merchant_detail_follow:
                // Needs the merchant loaded and a logged-in user; one request at a time.
                if (mMerChantBean != null && !mIsFollowing && AccountManager.getInstance().isUserLogin(this)) {
                    mIsFollowing = true;
                    // The merchant bean goes with the request; the outcome returns as event 17
                    // carrying a bean whose follow flag and count are copied into this screen's
                    // bean.
                    OperaRequestManager.operateLikeMerchant(mMerchantId, mMerChantBean, null);
                }
                break;
            case R.id.rl_merchant_detail_business:
                // The business page reads the manager, which is filled once event 43 arrived.
                if (mMerChantBean != null) {
                    startActivity(new Intent(this, MerchantBusinessActivity02.class));
                }
                break;
        }
    }
}
