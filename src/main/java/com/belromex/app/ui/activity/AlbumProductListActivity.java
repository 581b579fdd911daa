/*
 * Shows a scrollable list of either products or albums, each sorted as hottest or newest, fetched
 * from the server page by page, plus a grid of category tags that filters the product lists.
 * mState1 is 0 for products or 1 for albums, and mState2 is 2 for hottest or 4 for newest; their
 * sum, 2 to 5, picks one of four cached lists, page counters and has-more flags. The switchers and
 * the list's refresh and load-more callbacks change that state and call switchState or one of the
 * four list methods. Each network reply edits the cached list on the main thread and then runs the
 * handler, which binds that list to the shared adapter.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.base.SimpleBaseAdapter;
import com.belromex.app.bean.AlbumBean;
import com.belromex.app.bean.ItemBean;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.adapter.AlbumListAdapter;
import com.belromex.app.ui.adapter.CategoryItemAdapter;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.ui.view.RefreshListView;
import com.belromex.app.ui.view.SwitcherHotAndNew;
import com.belromex.app.ui.view.SwitcherText;
import com.belromex.app.ui.view.TitleBarView;
import com.belromex.app.utils.ClassUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cynonor.CsAlbum;
import cynonor.CsBase;
import cynonor.CsItem;

/**
 * Receives taps from the title switcher (products or albums), from the hot/new switcher, and open
 * or close events from the arrow that shows the category grid.
 */
public class AlbumProductListActivity extends BaseActivity implements
        SwitcherText.OnSwitchListener, SwitcherHotAndNew.OnSwitchListener, SwitcherHotAndNew.OnArrowStateListener {
    /**
     * Intent extra keys read in setInitView: STATE_1 carries the product or album value and
     * STATE_2 the hottest or newest value, and a missing key reads as 0.
     */
    public static String STATE_1 = "state_1";
    public static String STATE_2 = "state_2";
    /**
     * Values for mState1 (SHOW_ITEM, SHOW_ALBUM) and mState2 (SHOW_HOTTEST, SHOW_NEWES) are chosen
     * so every sum is distinct: 0+2, 1+2, 0+4 and 1+4 give the four STATE_SHOW constants.
     */
    public static int SHOW_ITEM = 0;
    public static int SHOW_ALBUM = 1;
    public static int SHOW_HOTTEST = 2;
    /**
     * For example, albums (1) plus hottest (2) gives STATE_SHOW_ALBUM_HOT, which is 3.
     */
    public static final int STATE_SHOW_ITEM_HOT = 2;
    public static final int STATE_SHOW_ALBUM_HOT = 3;
    public static int SHOW_NEWES = 4;
    public static final int STATE_SHOW_ITEM_NEW = 4;
    public static final int STATE_SHOW_ALBUM_NEW = 5;
    String TAG = "albumproductlistactivity";
    private RefreshListView mLvBody;
    private CategoryItemAdapter mCategoryItemAdapter;
    private AlbumListAdapter mAlbumListAdapter;
    /**
     * Cached page data for each mode, null until that mode's first reply. Page-1 reloads empty and
     * refill the same list object instead of assigning a new one.
     */
    private List<ItemBean> mHottestItem;
    private List<AlbumBean> mHottestAlbum;
    private List<ItemBean> mNewesItem;
    private View mRootView;
    private TitleBarView mBarView;
    private RelativeLayout mTitleView;
    private SwitcherText mSwitchText;
    private SwitcherHotAndNew mItemSwitch;
    private LinearLayout mToastRoot;
    private GridView mToast;
    /**
     * Adapter for the category grid. It stays null until the tag list arrives, so callers check it
     * before notifying.
     */
    private SimpleBaseAdapter<CsItem.MatchTagList> mCategory;
    private View.OnTouchListener mTouchListener;
    private View mIvToTop;
    /**
     * Built on the thread that constructs the activity, the main thread. It queues the delayed
     * reply work, and its handleMessage is the one place that stops the loading indicators and
     * rebinds the list.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Success and failure both reach these three steps, so the loading dialog, the
            // pull-to-refresh header and the load-more footer stop after each list request. On
            // failure nothing else changes.
            closeLoading();
            mLvBody.stopLoadMore(true);
            mLvBody.stopRefresh();
            // The state is read now, not when the request was sent, so the list bound here belongs
            // to whichever mode is on screen at this moment.
            switch (mState1 + mState2) {
                case STATE_SHOW_ALBUM_HOT:
                    // A null list is replaced by an empty one so the adapter never receives null,
                    // for example after a failed first request.
                    if (mHottestAlbum == null) {
                        mHottestAlbum = new ArrayList<>();
                    }
                    // Both album modes share one adapter. The first reply creates it and sets it
                    // on the list view, and later replies only swap its data with setDate and
                    // refresh it.
                    if (mAlbumListAdapter == null) {
                        mAlbumListAdapter = new AlbumListAdapter(AlbumProductListActivity.this, mHottestAlbum);
                        mLvBody.setAdapter(mAlbumListAdapter);
                    } else {
                        mAlbumListAdapter.setDate(mHottestAlbum);
                        mAlbumListAdapter.notifyReflash();
                    }
                    // The footer follows the has-more flag computed from the reply, or the earlier
                    // value after a failure.
                    mLvBody.setHasLoadMore(mAlbumHotMore);
                    break;
                case STATE_SHOW_ITEM_HOT:
                    if (mHottestItem == null) {
                        mHottestItem = new ArrayList<>();
                    }
                    if (mCategoryItemAdapter == null) {
                        mCategoryItemAdapter = new CategoryItemAdapter(AlbumProductListActivity.this, mHottestItem);
                        mLvBody.setAdapter(mCategoryItemAdapter);
                    } else {
                        mCategoryItemAdapter.setDate(mHottestItem);
                        mCategoryItemAdapter.notifyReflash();
                    }
                    mLvBody.setHasLoadMore(mItemHotMore);
                    break;
                case STATE_SHOW_ITEM_NEW:
                    if (mNewesItem == null) {
                        mNewesItem = new ArrayList<>();
                    }
                    // The newest product list reuses the adapter the hottest product list created,
                    // if that came first, and swaps in only its data.
                    if (mCategoryItemAdapter == null) {
                        mCategoryItemAdapter = new CategoryItemAdapter(AlbumProductListActivity.this, mNewesItem);
                        mLvBody.setAdapter(mCategoryItemAdapter);
                    } else {
                        mCategoryItemAdapter.setDate(mNewesItem);
                        mCategoryItemAdapter.notifyReflash();
                    }
                    mLvBody.setHasLoadMore(mItemNewMore);
                    break;
                case STATE_SHOW_ALBUM_NEW:
                    if (mNewesAlbum == null) {
                        mNewesAlbum = new ArrayList<>();
                    }
                    if (mAlbumListAdapter == null) {
                        mAlbumListAdapter = new AlbumListAdapter(AlbumProductListActivity.this, mNewesAlbum);
                        mLvBody.setAdapter(mAlbumListAdapter);
                    } else {
                        mAlbumListAdapter.setDate(mNewesAlbum);
                        mAlbumListAdapter.notifyReflash();
                    }
                    mLvBody.setHasLoadMore(mAlbumNewMore);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Set from the intent at setup and by the switchers. Everywhere else they are read only as the
     * sum mState1 + mState2.
     */
    private int mState1;
    private int mState2;
    /**
     * Next page number to request for each mode, starting at 1. A reply raises it only when its
     * has-more flag is true, and a refresh or a new category resets it to 1.
     */
    int indexAlbumHot = 1;
    int indexAlbumNew = 1;
    /**
     * Whether more pages may follow for each mode. These start true and are recomputed on every
     * successful reply.
     */
    boolean mAlbumHotMore = true;
    boolean mAlbumNewMore = true;
    int indexItemHot = 1;
    int indexItemNew = 1;
    boolean mItemHotMore = true;
    boolean mItemNewMore = true;
    /**
     * Category tags from the server, null until getCategory succeeds. Product requests read the
     * tag id from this list at the saved category position.
     */
    private List<CsItem.MatchTagList> itemtagList;
    private List<AlbumBean> mNewesAlbum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View setInitView() {
        //初始化
        mRootView = View.inflate(this, R.layout.activity_album_product_list, null);
        mIvToTop = mRootView.findViewById(R.id.iv_to_top_icon);
        mIvToTop.setOnClickListener(this);
        mLvBody = (RefreshListView) mRootView.findViewById(R.id.lv_item_body);
        // ll_other is the overlay that holds the category grid. A click on it closes the grid, as
        // handled in onClick.
        mToastRoot = (LinearLayout) mRootView.findViewById(R.id.ll_other);
        mToastRoot.setOnClickListener(this);
        mToast = (GridView) mRootView.findViewById(R.id.gv_category_crowd);
        mItemSwitch = (SwitcherHotAndNew) mRootView.findViewById(R.id.shn_header);
        // The arrow listener receives onSwitch, which shows or hides that overlay.
        mItemSwitch.setmOnArrowStateListener(this);
        mLvBody.setOnRefreshListener(new ItemListListener());
        // Tracks vertical finger movement on the list to show the to-top icon while dragging down
        // and hide it while dragging up. Returning false leaves the event to the list, so
        // scrolling and pull-to-refresh still work.
        mTouchListener = new View.OnTouchListener() {
            float mDowny, mydis;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mDowny = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // For example, a touch down at raw y 500 that moves to 560 gives +60, so
                        // the icon shows. A move to 440 gives -60, and exactly 0 also hides the
                        // icon.
                        mydis = event.getRawY() - mDowny;
                        if (mydis > 0) {
                            mIvToTop.setVisibility(View.VISIBLE);
                        } else {
                            mIvToTop.setVisibility(View.INVISIBLE);
                        }
                        break;
                }
                return false;
            }
        };
        mLvBody.setOnTouchListener(mTouchListener);
        mItemSwitch.setOnSwitchListener(this);
        mBarView = new TitleBarView(mRootView);
        mTitleView = mBarView.getCommonTitle();
        // The title text is hidden because the product/album switcher takes its place in the bar.
        mTitleView.findViewById(R.id.tv_title).setVisibility(View.GONE);
        mTitleView.findViewById(R.id.img_title_left).setOnClickListener(this);
        ImageView imgRight = (ImageView) mTitleView.findViewById(R.id.img_title_right);
        imgRight.setImageResource(R.mipmap.search);
        imgRight.setOnClickListener(this);
        mSwitchText = (SwitcherText) mTitleView.findViewById(R.id.sw_category_hot_album);
        mSwitchText.setVisibility(View.VISIBLE);
        mSwitchText.setOnSwitchListener(this);
        // With no extras both values are 0, so the sum is 0 and switchState matches no case.
        // Nothing then loads until a switcher is tapped.
        mState1 = getIntent().getIntExtra(STATE_1, 0);
        mState2 = getIntent().getIntExtra(STATE_2, 0);
        // switchState runs before the tag request is sent, so itemtagList is still null and a
        // first product request goes out with tag id "0".
        switchState();
        getCategory();
        return mRootView;
    }

    /**
     * Fetches one page of hottest albums. Page 1 replaces the cached list and any other page is
     * appended. switchState and refresh call it with 1; load-more calls it with indexAlbumHot.
     */
    public void listHotAlbum(final int index) {
        // state 2: list is being pulled to refresh, it shows its own progress
        if (index == 1 && mLvBody.mCurState != 2) {
            showLoading();
        }
        CsAlbum.GetHottestAlbumListRequest.Builder builder = CsAlbum.GetHottestAlbumListRequest.newBuilder();
        builder.setPageno(index);
        NetEngine.postRequest(builder, new INetEngineListener<CsAlbum.GetHottestAlbumListResponse>() {
            @Override
            public void onSuccess(CsAlbum.GetHottestAlbumListResponse response) {
                List<CsBase.Album> albumsList = response.getAlbumsList();
                // A page of four or fewer albums ends paging even when the server reports more.
                // For example, 10 albums with more=true set the flag and move indexAlbumHot from 1
                // to 2. Four albums with more=true clear the flag and leave the index unchanged.
                mAlbumHotMore = response.getMore() && albumsList.size() > 4;
                if (mAlbumHotMore) indexAlbumHot++;
                // The list changes 200 ms on, on the main thread, together with its notification.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // On page 1 with a cached list, removeAll of the list itself empties it in
                        // place before it is refilled. On page 1 with no list yet, the else branch
                        // creates the list.
                        if (index == 1 && mHottestAlbum != null) {
                            mHottestAlbum.removeAll(mHottestAlbum);
                            mHottestAlbum.addAll(ClassUtil.convertAlbumList2AlbumBeanList(albumsList));
                        } else {
                            if (mHottestAlbum == null) {
                                mHottestAlbum = new ArrayList<AlbumBean>();
                            }
                            mHottestAlbum.addAll(ClassUtil.convertAlbumList2AlbumBeanList(albumsList));
                        }
                        // handleMessage is called directly rather than sent, so the adapter is
                        // rebound in the same main-thread step, right after the data changes.
                        mHandler.handleMessage(mHandler.obtainMessage(0));
                    }
                }, 200);
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                Log.d(TAG, errMsg);
                // The delayed empty message still runs handleMessage to stop the indicators. The
                // cached list, flag and page index stay as they were.
                mHandler.sendEmptyMessageDelayed(0, 200);
            }
        });
    }

    /**
     * Same flow as listHotAlbum for newest albums, using mNewesAlbum, mAlbumNewMore and
     * indexAlbumNew.
     */
    public void listNewesAlbum(final int index) {
        if (index == 1 && mLvBody.mCurState != 2) {
            showLoading();
        }
        CsAlbum.GetNewestAlbumListRequest.Builder builder = CsAlbum.GetNewestAlbumListRequest.newBuilder();
        builder.setPageno(index);
        NetEngine.postRequest(builder, new INetEngineListener<CsAlbum.GetNewestAlbumListResponse>() {
            @Override
            public void onSuccess(CsAlbum.GetNewestAlbumListResponse response) {

                List<CsBase.Album> albumsList = response.getAlbumsList();
                mAlbumNewMore = response.getMore() && albumsList.size() > 4;
                if (mAlbumNewMore) indexAlbumNew++;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (index == 1 && mNewesAlbum != null) {
                            mNewesAlbum.removeAll(mNewesAlbum);
                            mNewesAlbum.addAll(ClassUtil.convertAlbumList2AlbumBeanList(albumsList));
                        } else {
                            if (mNewesAlbum == null) {
                                mNewesAlbum = new ArrayList<AlbumBean>();
                            }
                            mNewesAlbum.addAll(ClassUtil.convertAlbumList2AlbumBeanList(albumsList));
                        }
                        mHandler.handleMessage(mHandler.obtainMessage(0));
                    }
                }, 200);

            }

            @Override
            public void onFailure(int ret, String errMsg) {
                mHandler.sendEmptyMessageDelayed(0, 200);
                Log.d(TAG, errMsg);
            }
        });
    }

    /**
     * Same paging flow for hottest products, filtered by the tag at hotCategoryPositon, or by "0"
     * while the tag list is still null.
     */
    public void listHottestItem(final int index) {
        if (index == 1 && mLvBody.mCurState != 2) {
            showLoading();
        }
        CsItem.GetHottestItemListRequest.Builder builder = CsItem.GetHottestItemListRequest.newBuilder();
        builder.setPageno(index);
        if (itemtagList != null) {
            // Concatenating with an empty string turns the tag id into the text that setMatchtagid
            // receives.
            builder.setMatchtagid("" + itemtagList.get(hotCategoryPositon).getMatchtagid());

        } else {
            builder.setMatchtagid("0");
        }
        NetEngine.postRequest(builder, new INetEngineListener<CsItem.GetHottestItemListResponse>() {
            @Override
            public void onSuccess(CsItem.GetHottestItemListResponse response) {
                List<CsBase.Item> itemsList = response.getItemsList();
                // The same four-or-fewer rule as the album lists decides whether paging continues.
                mItemHotMore = response.getMore() && itemsList.size() > 4;

                if (mItemHotMore) indexItemHot++;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (index == 1 && mHottestItem != null) {
                            mHottestItem.removeAll(mHottestItem);
                            mHottestItem.addAll(ClassUtil.convertItemList2ItemBean(itemsList));
                        } else {
                            if (mHottestItem == null) {
                                mHottestItem = new ArrayList<>();
                            }
                            mHottestItem.addAll(ClassUtil.convertItemList2ItemBean(itemsList));
                        }
                        mHandler.handleMessage(mHandler.obtainMessage(0));
                    }
                }, 200);
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                mHandler.sendEmptyMessageDelayed(0, 200);
                Log.d(TAG, errMsg);
            }
        });
    }

    /**
     * Same as listHottestItem, but it uses newCategoryPositon, so each sort order keeps its own
     * category choice.
     */
    public void listNewesItem(final int index) {
        if (index == 1 && mLvBody.mCurState != 2) {
            showLoading();
        }
        CsItem.GetNewestItemListRequest.Builder builder = CsItem.GetNewestItemListRequest.newBuilder();
        builder.setPageno(index);
        if (itemtagList != null) {
            builder.setMatchtagid("" + itemtagList.get(newCategoryPositon).getMatchtagid());

        } else {
            builder.setMatchtagid("0");
        }
        NetEngine.postRequest(builder, new INetEngineListener<CsItem.GetNewestItemListResponse>() {
            @Override
            public void onSuccess(CsItem.GetNewestItemListResponse response) {
                List<CsBase.Item> itemsList = response.getItemsList();
                mItemNewMore = response.getMore() && itemsList.size() > 4;
                if (mItemNewMore) indexItemNew++;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (index == 1 && mNewesItem != null) {
                            mNewesItem.removeAll(mNewesItem);
                            mNewesItem.addAll(ClassUtil.convertItemList2ItemBean(itemsList));
                        } else {
                            if (mNewesItem == null) {
                                mNewesItem = new ArrayList<>();
                            }
                            mNewesItem.addAll(ClassUtil.convertItemList2ItemBean(itemsList));
                        }
                        mHandler.handleMessage(mHandler.obtainMessage(0));
                    }
                }, 200);
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                Log.d(TAG, errMsg);
                mHandler.sendEmptyMessageDelayed(0, 200);
            }
        });
    }

    /**
     * Applies the current mode. It updates the two switchers, the category arrow and the footer,
     * then shows cached data or requests page 1.
     */
    public void switchState() {
        switch (mState1 + mState2) {
            case STATE_SHOW_ALBUM_HOT:
                // Album modes have no category filter, so the grid is closed and the arrow
                // disabled.
                mItemSwitch.closeToast();
                mItemSwitch.setArrowEnable(false);
                mSwitchText.setRightSelected();
                mItemSwitch.setLeftSlected();
                mLvBody.setHasLoadMore(mAlbumHotMore);
                // A request is made when this mode has no cached list or no adapter yet. An
                // existing adapter from the other album mode is emptied and set first, so its rows
                // are not shown during the request. Example: hottest albums are on screen and the
                // user picks newest. mNewesAlbum is null, so the adapter is cleared and
                // listNewesAlbum(1) runs. Switching back finds both non-null and shows the cached
                // hottest albums with no request.
                if (mHottestAlbum == null || mAlbumListAdapter == null) {
                    if (mAlbumListAdapter != null) {
                        mAlbumListAdapter.setDate(new ArrayList<AlbumBean>());
                        mLvBody.setAdapter(mAlbumListAdapter);
                    }
                    listHotAlbum(1);
                } else {
                    // The cached path sends no request and keeps the page index and flag, so
                    // load-more continues where this mode left off.
                    mLvBody.setAdapter(mAlbumListAdapter);
                    mAlbumListAdapter.setDate(mHottestAlbum);
                    mAlbumListAdapter.notifyReflash();
                }
                break;
            case STATE_SHOW_ALBUM_NEW:
                mItemSwitch.closeToast();
                mItemSwitch.setArrowEnable(false);
                mSwitchText.setRightSelected();
                mItemSwitch.setRightSlected();
                mLvBody.setHasLoadMore(mAlbumNewMore);
                if (mNewesAlbum == null || mAlbumListAdapter == null) {
                    if (mAlbumListAdapter != null) {
                        mAlbumListAdapter.setDate(new ArrayList<AlbumBean>());
                        mLvBody.setAdapter(mAlbumListAdapter);
                    }
                    listNewesAlbum(1);
                } else {
                    mLvBody.setAdapter(mAlbumListAdapter);
                    mAlbumListAdapter.setDate(mNewesAlbum);
                    mAlbumListAdapter.notifyReflash();
                }
                break;
            case STATE_SHOW_ITEM_HOT:
                // The grid is redrawn so its highlighted cell matches this sort order's saved
                // category position.
                if (mCategory != null) mCategory.notifyDataSetChanged();
                mItemSwitch.setArrowEnable(true);
                mSwitchText.setLeftSelected();
                mItemSwitch.setLeftSlected();
                mLvBody.setHasLoadMore(mItemHotMore);
                if (mHottestItem == null || mCategoryItemAdapter == null) {
                    if (mCategoryItemAdapter != null) {
                        mCategoryItemAdapter.setDate(new ArrayList<ItemBean>());
                        mLvBody.setAdapter(mCategoryItemAdapter);
                    }
                    listHottestItem(1);
                } else {
                    mLvBody.setAdapter(mCategoryItemAdapter);
                    mCategoryItemAdapter.setDate(mHottestItem);
                    mCategoryItemAdapter.notifyReflash();
                }
                break;
            case STATE_SHOW_ITEM_NEW:
                if (mCategory != null) mCategory.notifyDataSetChanged();
                mItemSwitch.setArrowEnable(true);
                mSwitchText.setLeftSelected();
                mItemSwitch.setRightSlected();
                mLvBody.setHasLoadMore(mItemNewMore);
                if (mNewesItem == null || mCategoryItemAdapter == null) {
                    if (mCategoryItemAdapter != null) {
                        mCategoryItemAdapter.setDate(new ArrayList<ItemBean>());
                        mLvBody.setAdapter(mCategoryItemAdapter);
                    }
                    listNewesItem(1);
                } else {
                    mLvBody.setAdapter(mCategoryItemAdapter);
                    mCategoryItemAdapter.setDate(mNewesItem);
                    mCategoryItemAdapter.notifyReflash();
                }
                break;
        }
    }

    /**
     * The title switcher's left side selects products and its right side selects albums. The
     * hot/new switcher sets mState2 in the same way.
     */
    @Override
    public void switchLeft(SwitcherText view) {
        mState1 = SHOW_ITEM;
        switchState();
    }

    @Override
    public void switchRight(SwitcherText view) {
        mState1 = SHOW_ALBUM;
        switchState();
    }

    @Override
    public void switchLeft(SwitcherHotAndNew view) {
        mState2 = SHOW_HOTTEST;
        switchState();
        // After switchState has rebound the data, the product rows are redrawn once more when that
        // adapter exists.
        if (mCategoryItemAdapter != null) mCategoryItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void switchRight(SwitcherHotAndNew view) {
        mState2 = SHOW_NEWES;
        switchState();
        if (mCategoryItemAdapter != null) mCategoryItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Handles the to-top icon, the grid overlay, the back arrow and the search icon.
        switch (v.getId()) {
            case R.id.iv_to_top_icon:
                // Scrolls smoothly to the first row.
                mLvBody.smoothScrollToPosition(0);
                break;
            case R.id.ll_other:
                mItemSwitch.closeToast();
                break;
            case R.id.img_title_left:
                finish();
                break;
            case R.id.img_title_right:
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                // Opens search with the horizontal slide animations given for entering and
                // leaving.
                overridePendingTransition(R.anim.activity_translate_x_in, R.anim.activity_translate_x_out);
                break;
        }
    }

    /**
     * The refresh listener registered on the list in setInitView. It covers all four modes.
     */
    class ItemListListener implements RefreshListView.OnRefreshListener {

        @Override
        public void onRefresh(RefreshListView refreshListView) {
            switch (mState1 + mState2) {
                case STATE_SHOW_ITEM_HOT:
                    // Pull-to-refresh restarts the current mode at page 1. Because the list is in
                    // its refreshing state, the loading dialog is skipped and the list header
                    // shows progress instead.
                    indexItemHot = 1;
                    listHottestItem(indexItemHot);
                    break;
                case STATE_SHOW_ALBUM_HOT:
                    indexAlbumHot = 1;
                    listHotAlbum(indexAlbumHot);
                    break;
                case STATE_SHOW_ITEM_NEW:
                    indexItemNew = 1;
                    listNewesItem(indexItemNew);
                    break;
                case STATE_SHOW_ALBUM_NEW:
                    indexAlbumNew = 1;
                    listNewesAlbum(indexAlbumNew);
                    break;
            }
        }

        @Override
        public void onLoadMore(RefreshListView refreshListView) {
            switch (mState1 + mState2) {
                case STATE_SHOW_ALBUM_HOT:
                    if (mAlbumHotMore) {
                        mLvBody.setHasLoadMore(true);
                        listHotAlbum(indexAlbumHot);
                    } else {
                        mLvBody.setHasLoadMore(false);
                    }
                    break;
                case STATE_SHOW_ALBUM_NEW:
                    if (mAlbumNewMore) {
                        mLvBody.setHasLoadMore(true);
                        listNewesAlbum(indexAlbumNew);
                    } else {
                        mLvBody.setHasLoadMore(false);
                    }
                    break;
                case STATE_SHOW_ITEM_NEW:
                    if (mItemNewMore) {
                        mLvBody.setHasLoadMore(true);
                        listNewesItem(indexItemNew);
                    } else {
                        mLvBody.setHasLoadMore(false);
                    }
                    break;
                case STATE_SHOW_ITEM_HOT:
                    if (mItemHotMore) {
                        listHottestItem(indexItemHot);
                        mLvBody.setHasLoadMore(true);
                    } else {
                        mLvBody.setHasLoadMore(false);
                    }
                    break;

            }
        }
    }

    /**
     * Album-only version of the same refresh and load-more logic. In product modes both of its
     * methods do nothing.
     */
    class AlbumListListener implements RefreshListView.OnRefreshListener {

        @Override
        public void onRefresh(RefreshListView refreshListView) {

            switch (mState1 + mState2) {
                case STATE_SHOW_ALBUM_HOT:
                    indexAlbumHot = 1;
                    listHotAlbum(indexAlbumHot);
                    break;
                case STATE_SHOW_ALBUM_NEW:
                    indexAlbumNew = 1;
                    listNewesAlbum(indexAlbumNew);
                    break;
            }
        }

        @Override
        public void onLoadMore(RefreshListView refreshListView) {
            switch (mState1 + mState2) {
                case STATE_SHOW_ALBUM_HOT:
                    if (mAlbumHotMore) {
                        mLvBody.setHasLoadMore(true);
                        listHotAlbum(indexAlbumHot);
                    } else {
                        mLvBody.setHasLoadMore(false);
                    }
                    break;
                case STATE_SHOW_ALBUM_NEW:
                    if (mAlbumNewMore) {
                        mLvBody.setHasLoadMore(true);
                        listNewesAlbum(indexAlbumNew);
                    } else {
                        mLvBody.setHasLoadMore(false);
                    }
                    break;
            }
        }
    }


    /**
     * Formats the current time as month-day hour:minute under the China locale.
     */
    private String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
                .format(new Date());
    }

    @Override
    public void onSwitch(boolean open, boolean isLeft) {
        if (open) mToastRoot.setVisibility(View.VISIBLE);
        else mToastRoot.setVisibility(View.GONE);
    }


    /**
     * 品类
     */

    private int hotCategoryPositon;
    /**
     * Selected category position for newest products; hotCategoryPositon above does the same for
     * hottest. Both start at 0, the first tag.
     */
    private int newCategoryPositon;

    /**
     * Requests the category tags once, with locale code zh_CN. On success it stores them and
     * builds the grid through a post to the handler, so the views are made on the main thread. On
     * failure it only logs, so the grid gets no adapter and product requests keep tag id "0".
     */
    private void getCategory() {
        CsItem.GetMatchTagListRequest.Builder build
                = CsItem.GetMatchTagListRequest.newBuilder().
                setLocalecode("zh_CN");

        NetEngine.postRequest(build, new INetEngineListener<CsItem.GetMatchTagListResponse>() {
            @Override
            public void onSuccess(CsItem.GetMatchTagListResponse response) {
                itemtagList = response.getMatchtaglistList();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        initToastView();
                    }
                });
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                Log.d("te", errMsg);
            }
        });
    }

    /**
     * Builds the grid adapter over itemtagList and does nothing while that list is null.
     */
    private void initToastView() {
        if (itemtagList != null) {
            final int paddingtop = UIUtils.dip2px(this, 3);
            mCategory = new SimpleBaseAdapter<CsItem.MatchTagList>(this, itemtagList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Each call builds a new TextView with the tag name, the selector background
                    // and 3dp vertical padding.
                    TextView textView = new TextView(AlbumProductListActivity.this);
                    textView.setText(itemtagList.get(position).getMatchtagname());
                    textView.setBackground(getResources().getDrawable(R.drawable.seletor_crowd_category));
                    textView.setGravity(Gravity.CENTER);
                    textView.setPadding(0, paddingtop, 0, paddingtop);
                    // The highlighted cell is the saved position for the current product mode. It
                    // is disabled so the selector draws its chosen look, and its text gets the
                    // indicator color. In album modes the index stays 0. Example: newest products
                    // with newCategoryPositon 3 mark cell 3 and leave every other cell enabled in
                    // the plain text color.
                    int index = 0;
                    if (mState1 + mState2 == STATE_SHOW_ITEM_HOT) {
                        index = hotCategoryPositon;
                    } else if (mState1 + mState2 == STATE_SHOW_ITEM_NEW) {
                        index = newCategoryPositon;
                    }
                    if (position == index) {
                        textView.setEnabled(false);
                        textView.setTextColor(getResources().getColor(R.color.text_switch_indicator));
                    } else {
                        textView.setEnabled(true);
                        textView.setTextColor(getResources().getColor(R.color.text_color_666));
                    }
                    return textView;
                }
            };

            mToast.setAdapter(mCategory);
            mToast.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tapped tag closes the grid and shows the dialog. It also saves the
                    // position for the current sort order and restarts at page 1, which replaces
                    // the cached list. The footer is turned on until the reply sets the real flag.
                    mItemSwitch.closeToast();
                    showLoading();
                    if (mState1 + mState2 == STATE_SHOW_ITEM_HOT) {
                        hotCategoryPositon = position;
                        indexItemHot = 1;
                        listHottestItem(indexItemHot);
                        mLvBody.setHasLoadMore(true);

                    } else if (mState1 + mState2 == STATE_SHOW_ITEM_NEW) {
                        newCategoryPositon = position;
                        indexItemNew = 1;
                        listNewesItem(indexItemNew);
                        mLvBody.setHasLoadMore(true);
                    }
                    // Redraws the grid so the highlight moves to the tapped cell.
                    mCategory.notifyDataSetChanged();
                }
            });
        }
    }
}
