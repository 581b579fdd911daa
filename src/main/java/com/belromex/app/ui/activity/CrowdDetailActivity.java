/*
 * Shows one crowd. A list header holds the cover, name, HTML description, progress, timer and
 * attendance count, and below it is a paged list of the crowd's items with their discounts.
 * setInitView builds the views, then initData reads the crowd from the launching intent and
 * requests page 1 through NetEngine. Each response is applied on mHandler: page 1 replaces the
 * item and discount lists, and later pages append to them. Pull-to-refresh resets mPageNO to 1,
 * load-more advances it, and a failed page rolls the counter back.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.bean.ShareBean;
import com.belromex.app.bean.UserInfoBean;
import com.belromex.app.conf.Constants;
import com.belromex.app.model.AccountManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.adapter.CrowdItemAdapter;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.ui.view.CrowdProgressDetail;
import com.belromex.app.ui.view.CrowdTimer;
import com.belromex.app.ui.view.RefreshListView;
import com.belromex.app.ui.view.TitleBarView;
import com.belromex.app.utils.ClassUtil;
import com.belromex.app.utils.ImageLoaderHelper;
import com.joooonho.SelectableRoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsBase;
import cynonor.CsCrowd;

public class CrowdDetailActivity extends BaseActivity implements RefreshListView.OnRefreshListener{
    private static final String TAG = "CrowdDetailActivity";
    /**
     * Serves both as the intent extra key of the Bundle and as the key of the serialized crowd
     * inside that Bundle; initData reads both.
     */
    public static String CROWD_BEAN = "crowd_bean";
    private RefreshListView mListView;
    private View mRootView;
    private View mBack, mRight;
    private CrowdItemAdapter adapter;
    private CsCrowd.Crowd mCrowd;
    private List<CsBase.Item> itemsList;
    private List<CsBase.PairIntFloat> discountsList;
    private ArrayList<Float> finaldiscountList;
    private CsBase.Item mItem;//用于分享

    private ImageView mMCover;
    private TextView mCrowdName;
    private TextView mCrowdDes;
    private TextView mAttendCount;
    private CrowdProgressDetail mProgressDetail;
    private CrowdTimer mTimerView;
    private LinearLayout mCrowderContainer;
    private TextView mTvInvita;
    /**
     * Static, so every instance posts to the same Handler; the network callbacks and onRefresh
     * hand their work to it.
     */
    private static Handler mHandler = new Handler();
    private int mPageNO = 1;

    @Override
    public View setInitView() {
        mRootView = View.inflate(this, R.layout.activity_crowd_detail, null);
        // The crowd detail link sends its clicks to this activity's onClick override below, while
        // the title and invite views get anonymous listeners in initEvent.
        mRootView.findViewById(R.id.tv_go_crowd_detail).setOnClickListener(this);
        View mHeadView = View.inflate(this, R.layout.head_crowd_detail, null);
        mMCover = (ImageView) mHeadView.findViewById(R.id.img_crowd_cover);
        mCrowdName = (TextView) mHeadView.findViewById(R.id.tv_crowd_item_name);
        mCrowdDes = (TextView) mHeadView.findViewById(R.id.tv_crowd_iten_des);
        mAttendCount = (TextView) mHeadView.findViewById(R.id.tv_attend_count);
        mProgressDetail = (CrowdProgressDetail) mHeadView.findViewById(R.id.crowd_progress_detail);
        mTimerView = (CrowdTimer) mHeadView.findViewById(R.id.crowd_timer);
        mCrowderContainer = (LinearLayout) mHeadView.findViewById(R.id.ll_crowder_container);
        mTvInvita = (TextView) mHeadView.findViewById(R.id.tv_invita);
        // Has to run before initEvent, which attaches listeners to the mBack and mRight found
        // here.
        initTitle();
        mListView = (RefreshListView) mRootView.findViewById(R.id.lv_crowd_item_body);
        mListView.setOnRefreshListener(this);
        mListView.addHeaderView(mHeadView);
        initEvent();
        initData();
        return mRootView;
    }

    private void initEvent() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMenu();
            }
        });

        mTvInvita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_go_crowd_detail:
                // The address is the crowd detail base URL, then the crowd id, then
                // ?decorator=empty, and it opens in ItemDetailActivity with the CROWD extra set to
                // true.
                String url = Constants.WebWiewUrl.getUrl(Constants.WebWiewUrl.CROWD_DETAIL) +
                        mCrowd.getCrowdId() + "?decorator=empty";
                Intent intent = new Intent(this, ItemDetailActivity.class);
                intent.putExtra(ItemDetailActivity.URL, url);
                intent.putExtra("CROWD", true);
                startActivity(intent);
                break;
        }
    }

    private void initTitle() {
        TitleBarView titleBarView = new TitleBarView(mRootView);
        RelativeLayout mTitle = titleBarView.getCommonTitle();
        mBack = mTitle.findViewById(R.id.img_title_left);
        mRight = mTitle.findViewById(R.id.img_title_right);
        TextView mTile = (TextView) mTitle.findViewById(R.id.tv_title);
        mTile.setText(getResources().getString(R.string.String_crowd_detail_title));
    }

    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra(CROWD_BEAN);
        // Precondition: the launching intent carries a Bundle under CROWD_BEAN that holds the
        // crowd under the same key; without it, bundle is null and this line throws a
        // NullPointerException.
        mCrowd = (CsCrowd.Crowd) bundle.getSerializable(CROWD_BEAN);
        String logo = mCrowd.getLogo() + "!moblist";
        ImageLoader.getInstance().displayImage(logo, mMCover, ImageLoaderHelper.getInstance(this).getDisplayOptions());
        mCrowdName.setText(mCrowd.getName());
        mCrowdDes.setText(Html.fromHtml(mCrowd.getTitle()));
        mProgressDetail.setData(mCrowd);
        mTimerView.initTime(mCrowd);
        // The adapter built later keeps references to itemsList and finaldiscountList, so after
        // this point these lists are only cleared and refilled, never replaced.
        itemsList = new ArrayList<>();
        discountsList = new ArrayList<>();
        finaldiscountList = new ArrayList<>();
        getCrowdDetail(mPageNO);
    }

    private void getCrowdDetail(final int index) {
        CsCrowd.GetCrowdDetailRequest.Builder builder = CsCrowd.GetCrowdDetailRequest.newBuilder();
        builder.setCrowdId(mCrowd.getCrowdId()).setPageno(index);
        NetEngine.postRequest(builder, new INetEngineListener<CsCrowd.GetCrowdDetailResponse>() {
            @Override
            public void onSuccess(final CsCrowd.GetCrowdDetailResponse response) {
                // mCrowd takes the server's copy, so later share and detail links use the crowd
                // from the response.
                mCrowd = response.getCrowd();
                // View updates and the list changes are posted to mHandler instead of being made in
                // this callback, since the adapter holds the lists.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Page 1 replaces the lists, so a refresh does not duplicate items; higher
                        // pages append, so page 2 after 10 items leaves those 10 plus the new
                        // ones.
                        if(index == 1){
                            itemsList.clear();
                            discountsList.clear();
                        }
                        itemsList.addAll(response.getItemsList());
                        discountsList.addAll(response.getDiscountsList());
                        if(itemsList.size() > 0){
                            // The first item of the combined list supplies the share image.
                            mItem = itemsList.get(0);
                        }
                        initAdapter(itemsList, discountsList);
                        Resources resources = getResources();
                        String str = resources.getString(R.string.String_has_attend_count);
                        mAttendCount.setText(String.format(str, response.getUsersTotal()));
                        mCrowdDes.setText(Html.fromHtml(mCrowd.getTitle()));
                        mListView.stopRefresh();
                        mListView.stopLoadMore(true);
                        mListView.setHasLoadMore(response.getMore());
                    }
                });
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                Log.d(TAG, errMsg + ret);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the increment made by onLoadMore so that the same page is asked
                        // for again: a failed page 3 sets mPageNO back to 2, and the next
                        // load-more asks for 3 again. The mPageNO == index check skips the
                        // rollback when a newer request has already changed the counter.
                        if (index > 1 && mPageNO == index) {
                            mPageNO = index - 1;
                        }
                        mListView.stopRefresh();
                        mListView.stopLoadMore(true);
                    }
                });
            }
        });
    }

    private void initAdapter(List<CsBase.Item> itemsList,
                             List<CsBase.PairIntFloat> discountsList) {
        // Rebuilt each time. For each item, in item order, every discount pair whose key equals
        // the item id adds its value, so an item with no pair adds nothing and an item with two
        // pairs adds two; for example, items [7, 9] with pairs {9:0.8, 7:0.5} give [0.5, 0.8].
        finaldiscountList.clear();
        for(CsBase.Item item : itemsList){
            for(CsBase.PairIntFloat pairIntFloat : discountsList){
                if(pairIntFloat.getK() == item.getItemid()){
                    float discount = pairIntFloat.getV();
                    finaldiscountList.add(discount);
                }
            }
        }

        // The adapter is created once around the list objects, and later pages only change those
        // same lists, so notifyDataSetChanged is enough.
        if(adapter == null){
            adapter = new CrowdItemAdapter(this, itemsList, finaldiscountList);
            mListView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds one 46dp rounded avatar per user to the header container, each with 1dp padding, the
     * stroke background and an 8dp left margin set on a single shared LayoutParams object; avatars
     * already there are not removed, so repeated calls add more.
     */
    private void showUsers(List<CsBase.UserInfo> usersList) {
        int iconSize = UIUtils.dip2px(this, 46);
        int margin = UIUtils.dip2px(this, 8);
        int padding = UIUtils.dip2px(this, 1);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        for(int i = 0; i < usersList.size(); i++){
            SelectableRoundedImageView img = new SelectableRoundedImageView(this);
            img.setCornerRadiiDP(2,2,2,2);
            img.setPadding(padding, padding, padding, padding);
            img.setCropToPadding(true);
            img.setBackground(getResources().getDrawable(R.drawable.shape_icon_stroke));
            img.setImageDrawable(getResources().getDrawable(R.color.home_add_and_like_bg));
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iconParams.setMargins(margin, 0,0,0);
            String aivtar = usersList.get(i).getAvatar() + "!small9";
            ImageLoader.getInstance().displayImage(aivtar, img,
                    ImageLoaderHelper.getInstance(this).getDisplayOptionsIcon());
            mCrowderContainer.addView(img, iconParams);
            final CsBase.UserInfo userInfo = usersList.get(i);
            img.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // userInfo is captured once per loop pass, so each avatar opens its own user.
                    toMeActivity(userInfo);
                }
            });
        }
    }

    private void toMeActivity(CsBase.UserInfo userInfo) {
        final UserInfoBean me = ClassUtil.conventUser2UserInfoBean(userInfo);
        Intent intent = new Intent(this, PersonInfoActivity.class);
        // Only the uin of the converted bean is passed, under the extra name userInfoBean,
        // together with state 0.
        intent.putExtra("userInfoBean", me.uin);
        intent.putExtra("state", 0);
        startActivity(intent);
    }


    @Override
    protected View getAnchorView() {
        return mRight;
    }

    @Override
    protected void share() {
        String invita = Constants.WebWiewUrl.getUrl(Constants.WebWiewUrl.SHARE_CROWD_DETAIL);
        // The 1% placeholder in the share URL is replaced by the crowd id, and then the share
        // suffix and the account's invite key are appended.
        invita = invita.replace("1%", "" + mCrowd.getCrowdId());
        String mJumpUrl = invita + Constants.WebWiewUrl.SHARE_URL_SUFFIX + AccountManager.getInstance().mInviteKey;
        // mItem is the first item of the latest loaded list and supplies the share image; before
        // any item has loaded it is null and the share goes out without an image.
        String image = mItem == null ? null : mItem.getImageUrl();
        ShareBean shareBean = new ShareBean(1, mCrowd.getTitle(), image, mJumpUrl, null,
                null, ShareActivity.CategoryShare.CROWD);
        shareDetail(0, shareBean);
    }

    @Override
    public void onRefresh(RefreshListView refreshListView) {
        // Resets paging and turns load-more back on before the page-1 request, which runs 200 ms
        // later through mHandler and whose onSuccess replaces the lists.
        mPageNO = 1;
        mListView.setHasLoadMore(true);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getCrowdDetail(mPageNO);
            }
        }, 200);
    }

    @Override
    public void onLoadMore(RefreshListView refreshListView) {
        // Advances the page before requesting it; onFailure rolls this back if the request fails.
        mPageNO += 1;
        getCrowdDetail(mPageNO);
    }
}
