/*
 * Fills the lower part of a product detail screen: the album the item belongs to, its comments
 * with a box for posting one, the users who liked it with a row of their items, and the matching
 * shipping info. initView inflates the layout and caches its views, so it must run before
 * initData. initData then fires independent NetEngine requests. Each callback stores its response
 * in fields and posts the view work through one static Handler. Clicks on the cached views all
 * come back to onClick, which opens other screens or posts a comment.
 */
package com.belromex.app.ui.controller.holderView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.bean.AlbumBean;
import com.belromex.app.bean.ItemBean;
import com.belromex.app.bean.UserInfoBean;
import com.belromex.app.model.AccountManager;
import com.belromex.app.model.ProductShippingManage;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.activity.AlbumDetailActivity;
import com.belromex.app.ui.activity.PersonInfoActivity;
import com.belromex.app.ui.activity.ProductDetailActivity;
import com.belromex.app.ui.activity.ProductShippingActivity;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.ui.view.CollIcon;
import com.belromex.app.utils.ClassUtil;
import com.belromex.app.utils.CommonUtils;
import com.belromex.app.utils.ImageLoaderHelper;
import com.joooonho.SelectableRoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import cynonor.CsAlbum;
import cynonor.CsBase;
import cynonor.CsComment;
import cynonor.CsItem;
import cynonor.CsUser;

/**
 * Holder for one ItemBean that is also the click listener for the four views registered in
 * initView and initEvent.
 */
public class ProductDetailCommentHolder extends BaseHolder<ItemBean> implements View.OnClickListener {

    private View mRootView;
    private ItemBean mItemBean;
    private DisplayImageOptions mImageOptions;
    private SelectableRoundedImageView mImgStoreIcon;
    private CollIcon mCiStoreAlbumContainer;
    private TextView mTvAlbumName;
    private TextView mTvTime;
    private TextView mTvItemDesc;
    private LinearLayout mLlCommentContainer;
    private EditText mEtCommentContent;
    private TextView mBtnCommentRelease;
    private TextView mTvCommentCount;
    private LinearLayout mLlFollowersItems;
    private TextView mTvLikerCount;
    private LinearLayout mLlFollowsContainer;
    /**
     * Filled together with mCommentUserList from one response; showComments finds each comment's
     * author by matching uin against that reviewer list.
     */
    private List<CsComment.Comment> mCommentsList;
    private List<CsBase.UserInfo> mCommentUserList;
    private List<CsItem.Liker> mLikersList;
    /**
     * Number of thumbnail slots that addLikersItemView fits in the window width; getUserLikeItem
     * also uses it as the most items it fills.
     */
    int mLikersItemCount;
    private AlbumBean mItemAlbum;
    /**
     * Album time as returned by the server; showItemAlbum multiplies it by 1000 before formatting.
     */
    private long mAlbumTime;
    /**
     * 1dp in pixels, set in initData and used as padding on every avatar this holder builds.
     */
    private int mIconPadding;
    /**
     * Country name from the last shipping response, handed to ProductShippingManage when the
     * shipping row is clicked; null until that response arrives.
     */
    private String mCountryname;
    private TextView mTvShippingName;
    private TextView mTvShippingInfo;

    /**
     * Shared by every instance and bound to the looper of the thread that first loads this class;
     * all network callbacks post their view updates through it.
     */
    private static Handler mHandler = new Handler();
    /*
    * 评论数
    * */
    private int commentCount;
    /**
     * Tag for the log call in the likers request.
     */
    public static String TAG = "productdetailcommentholder";

    public ProductDetailCommentHolder(Activity context) {
        super(context);
    }

    @Override
    public View initView() {
        // Inflated without a parent; the returned root is what BaseHolder places on screen.
        mRootView = View.inflate(mContext, R.layout.view_for_product_comment, null);
        mImgStoreIcon = (SelectableRoundedImageView) mRootView.findViewById(R.id.img_store_icon);
        mCiStoreAlbumContainer = (CollIcon) mRootView.findViewById(R.id.ci_store_album_container);
        mTvAlbumName = (TextView) mRootView.findViewById(R.id.tv_album_name);
        mTvTime = (TextView) mRootView.findViewById(R.id.tv_time);
        mTvItemDesc = (TextView) mRootView.findViewById(R.id.tv_item_desc);
        mLlCommentContainer = (LinearLayout) mRootView.findViewById(R.id.ll_comment_container);

        mEtCommentContent = (EditText) mRootView.findViewById(R.id.et_comment_content);
        mBtnCommentRelease = (TextView) mRootView.findViewById(R.id.btn_comment_release);
        mTvCommentCount = (TextView) mRootView.findViewById(R.id.tv_comment_count);

        mLlFollowsContainer = (LinearLayout) mRootView.findViewById(R.id.ll_follows_container);
        mTvLikerCount = (TextView) mRootView.findViewById(R.id.tv_liker_count);

        // Both rows are handled by id in onClick.
        mRootView.findViewById(R.id.rl_product_detail).setOnClickListener(this);

        mRootView.findViewById(R.id.rl_shipping_current).setOnClickListener(this);

        mTvShippingName = (TextView) mRootView.findViewById(R.id.tv_shipping_name);
        mTvShippingInfo = (TextView) mRootView.findViewById(R.id.tv_shipping_info);
        return mRootView;
    }

    @Override
    public void initData(ItemBean itemBean) {
        this.mItemBean = itemBean;
        // Must be set before any callback builds avatar rows, since they all read this padding.
        mIconPadding = UIUtils.dip2px(mContext,1);
        mImageOptions = ImageLoaderHelper.getInstance(mContext).getDisplayOptions();
        // The three requests run independently and may finish in any order; each callback fills
        // only its own part of the layout.
        getAlbumByItem(itemBean.getItemid());
        getComment(itemBean.getItemid());
        getItemLikerList(itemBean.getItemid());
        initEvent();
        // Only the logged-out branch requests shipping here; when logged in, AccountManager is
        // asked to load user info instead.
        if (AccountManager.isLogin) {
            AccountManager.getInstance().getUserinfo();
        } else {
            getProductShipping();
        }
    }

    @Override
    protected void initEvent() {
        // Set here rather than in initView, so every initData call registers them again; the
        // listener is the same object, so nothing is duplicated.
        mCiStoreAlbumContainer.setOnClickListener(this);
        mBtnCommentRelease.setOnClickListener(this);
    }

    /**
     * 获取评论和回复情况
     */
    public void getComment(long itemID) {
        // On success both lists are stored and showComments is posted; failures are ignored and
        // the comment area stays empty.
        CsComment.GetCommentListRequest.Builder getCommentListRequest = CsComment.GetCommentListRequest.newBuilder();
        getCommentListRequest.setItemId(itemID);
        NetEngine.postRequest(getCommentListRequest, new INetEngineListener<CsComment.GetCommentListResponse>() {
            @Override
            public void onSuccess(CsComment.GetCommentListResponse getCommentListResponse) {
                mCommentsList = getCommentListResponse.getCommentsList();
                mCommentUserList = getCommentListResponse.getReviewersList();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showComments();
                    }
                });

            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    /**
     * 评论和回复
     */
    public void posComment(long itemID) {
        // Returns without any feedback when the user is not logged in or the box is empty.
        boolean isLoginIn = AccountManager.getInstance().isUserLogin(mContext);
        if (!isLoginIn || TextUtils.isEmpty(mEtCommentContent.getText()))
            return;
        CsComment.PostCommentRequest.Builder postCommentRequest = CsComment.PostCommentRequest.newBuilder();
        postCommentRequest.setItemId(itemID);
        // The box is not cleared here; commentSucess later copies its current text into the new
        // row and only then clears it.
        postCommentRequest.setContent(mEtCommentContent.getText().toString());
        NetEngine.postRequest(postCommentRequest, new INetEngineListener<CsComment.PostCommentResponse>() {
            @Override
            public void onSuccess(CsComment.PostCommentResponse postCommentResponse) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // No refetch: the new row is built locally from the logged-in account's
                        // data.
                        commentSucess();
                    }
                });
            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    public void getItemLikerList(long itemID) {
        CsItem.GetItemLikerListRequest.Builder getItemLikerListRequest = CsItem.GetItemLikerListRequest.newBuilder();
        getItemLikerListRequest.setItemId(itemID);
        // Only the first page of likers is requested, so showLikers builds rows for that page
        // alone.
        getItemLikerListRequest.setPageno(1);
        NetEngine.postRequest(getItemLikerListRequest, new INetEngineListener<CsItem.GetItemLikerListResponse>() {
            @Override
            public void onSuccess(CsItem.GetItemLikerListResponse getItemLikerListResponse) {
                mLikersList = getItemLikerListResponse.getLikersList();
                // The badge count comes from the ItemBean's like count, not from the size of the
                // returned list.
                final int likersCount = mItemBean.getLikeCount();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLikers();
                        // A positive count shows the formatted badge and zero hides it; a negative
                        // count leaves the current visibility as it is.
                        if (likersCount > 0) {
                            String sCount = mContext.getString(R.string.String_liker_count, likersCount);
                            mTvLikerCount.setText(sCount);
                            mTvLikerCount.setVisibility(View.VISIBLE);
                        }
                        if (likersCount == 0) {
                            mTvLikerCount.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int i, String s) {
                // Failure is only logged; no liker rows are added.
                Log.d(TAG, s);
            }
        });
    }

    public void getAlbumByItem(long itemID) {
        CsAlbum.GetAlbumByItemRequest.Builder getAlbumByItemRequest = CsAlbum.GetAlbumByItemRequest.newBuilder();
        getAlbumByItemRequest.setItemId(itemID);
        NetEngine.postRequest(getAlbumByItemRequest, new INetEngineListener<CsAlbum.GetAlbumByItemResponse>() {
            @Override
            public void onSuccess(CsAlbum.GetAlbumByItemResponse getAlbumByItemResponse) {
                // The album is converted to an AlbumBean and its time is kept separately for
                // showItemAlbum.
                mItemAlbum = ClassUtil.convertAlbum2AlbumBean(getAlbumByItemResponse.getAlbum());
                mAlbumTime = getAlbumByItemResponse.getTime();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // showItemAlbum dereferences mItemAlbum, so it is only posted after the
                        // assignment above.
                        showItemAlbum();
                    }
                });
            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    /**
     * 根据UserID获取用户头像，nick name
     *
     * @param id
     */
    public void getUserInfoById(int id, final ImageView icon, final TextView name) {
        // Used for the album author. Loads the avatar into icon and the nickname into name, and
        // makes the icon open that user's profile.
        CsUser.GetSimpleUserInfoRequest.Builder getSimpleUserInfoRequest = CsUser.GetSimpleUserInfoRequest.newBuilder();
        getSimpleUserInfoRequest.setAuthor(id);
        NetEngine.postRequest(getSimpleUserInfoRequest, new INetEngineListener<CsUser.GetSimpleUserInfoResponse>() {
            @Override
            public void onSuccess(CsUser.GetSimpleUserInfoResponse getSimpleUserInfoResponse) {
                final CsBase.UserInfo userInfo = getSimpleUserInfoResponse.getUser();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The same suffix is appended to avatar URLs everywhere in this holder.
                        String sUrl = userInfo.getAvatar() + "!small9";
                        ImageLoader.getInstance().displayImage(sUrl, icon, ImageLoaderHelper.getInstance(mContext).getDisplayOptionsIcon());
                        name.setText(userInfo.getNickname());
                        icon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toMeActivity(userInfo);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    /**
     * 向mLlFollowsContainer加载喜欢此商品的人
     */
    private void showLikers() {
        // Appends one row per liker to mLlFollowsContainer without clearing it first, so a second
        // call would add the rows again.
        View itemLikerView;
        TextView followName;
        TextView followLocation;
        ImageView followIcon;
        UIUtils.dip2px(mContext, 1);
        for (int i = 0; i < mLikersList.size(); i++) {
            itemLikerView = View.inflate(mContext, R.layout.item_for_item_follow, null);
            // The field is reassigned for each row. The getUserLikeItem call at the end of this
            // iteration fills it synchronously through addLikersItemView before the next row
            // replaces it.
            mLlFollowersItems = (LinearLayout) itemLikerView.findViewById(R.id.ll_follows_pictures);
            followIcon = (ImageView) itemLikerView.findViewById(R.id.img_follow_icon);
            followIcon.setCropToPadding(true);
            followIcon.setPadding(mIconPadding, mIconPadding, mIconPadding, mIconPadding);
            followName = (TextView) itemLikerView.findViewById(R.id.tv_follow_name);
            followLocation = (TextView) itemLikerView.findViewById(R.id.tv_follow_location);
            final CsBase.UserInfo user = mLikersList.get(i).getUser();
            String sImageUrl = user.getAvatar() + "!small9";
            ImageLoader.getInstance().displayImage(sImageUrl, followIcon, ImageLoaderHelper.getInstance(mContext).getDisplayOptionsIcon());
            followName.setText(user.getNickname());
            String region = user.getFullRegionName();
            // An empty region hides the location line instead of showing a blank one.
            if (region.equals("")) {
                followLocation.setVisibility(View.GONE);
            } else {
                followLocation.setText(region);
            }
            mLlFollowsContainer.addView(itemLikerView);
            followIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toMeActivity(user);
                }
            });
            // Starts one item-list request per liker; its callback receives this row's picture
            // group as a parameter.
            getUserLikeItem(user.getUin(), mLlFollowersItems);
        }
    }

    /**
     * 加评论
     */
    private void showComments() {
        // Rows are added from the last list element to the first, so comments [A, B, C] appear top
        // to bottom as C, B, A.
        View viewHolder;
        TextView txtComment;
        TextView txtNickname;
        ImageView imgIcon;
        String commmentCount = mContext.getString(R.string.String_comment_count);
        // Keeps the count so commentSucess can increment it; for example, 3 comments format the
        // label with 3.
        commentCount = mCommentsList.size();
        commmentCount = String.format(commmentCount, commentCount);
        mTvCommentCount.setText(commmentCount);
        // With no comments the label is hidden; commentSucess shows it again after the first post.
        if (mCommentsList.size() == 0)
            mTvCommentCount.setVisibility(View.GONE);
        for (int i = mCommentsList.size() - 1; i >= 0; i--) {
            viewHolder = View.inflate(mContext, R.layout.item_for_product_comment, null);
            txtComment = (TextView) viewHolder.findViewById(R.id.tv_person_comment);
            imgIcon = (ImageView) viewHolder.findViewById(R.id.img_person_icon);
            imgIcon.setCropToPadding(true);
            imgIcon.setPadding(mIconPadding, mIconPadding, mIconPadding, mIconPadding);
            txtNickname = (TextView) viewHolder.findViewById(R.id.tv_person_nicke_name);
            final CsComment.Comment comment = mCommentsList.get(i);
            txtComment.setText(comment.getContent());
            int uin = comment.getUin();
            CsBase.UserInfo user = null;
            // Linear scan of the reviewers. If several share the uin, the last match sets the name
            // and avatar. If none matches, the layout defaults stay and a null user is bound to
            // the click.
            for (CsBase.UserInfo user1 : mCommentUserList) {
                if (uin == user1.getUin()) {
                    user = user1;
                    txtNickname.setText(user.getNickname());
                    String sImageUrl = user.getAvatar() + "!small9";
                    ImageLoader.getInstance().displayImage(sImageUrl, imgIcon, ImageLoaderHelper.getInstance(mContext).getDisplayOptionsIcon());
                }
            }
            mLlCommentContainer.addView(viewHolder);
            final CsBase.UserInfo finalUser = user;
            imgIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toMeActivity(finalUser);
                }
            });
        }
    }

    /**
     * 评论成功之后更新界面
     */
    private void commentSucess() {
        // Starting from 0 comments, the hidden label becomes visible with a count of 1 after the
        // first successful post.
        ++commentCount;
        String circleCount = mContext.getString(R.string.String_comment_count, commentCount);
        if (commentCount > 0) {
            mTvCommentCount.setVisibility(View.VISIBLE);
        }
        mTvCommentCount.setText(circleCount);
        View viewHolder = View.inflate(mContext, R.layout.item_for_product_comment, null);
        TextView txtComment = (TextView) viewHolder.findViewById(R.id.tv_person_comment);
        TextView txtNickname = (TextView) viewHolder.findViewById(R.id.tv_person_nicke_name);
        ImageView imgIcon = (ImageView) viewHolder.findViewById(R.id.img_person_icon);
        imgIcon.setCropToPadding(true);
        imgIcon.setPadding(mIconPadding, mIconPadding, mIconPadding, mIconPadding);
        // The new row opens the current account's profile rather than one looked up by uin.
        imgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMeActivity(AccountManager.getInstance().userInfo);
            }
        });
        // The avatar is taken from AccountManager's field as is, without the suffix used for other
        // avatars.
        ImageLoader.getInstance().displayImage(AccountManager.getInstance().avater, imgIcon, ImageLoaderHelper.getInstance(mContext).getDisplayOptionsIcon());
        txtNickname.setText(AccountManager.getInstance().nikename);
        txtComment.setText(mEtCommentContent.getText().toString());
        // Cleared only after its text has been copied into the new row.
        mEtCommentContent.setText("");
        mLlCommentContainer.addView(viewHolder);
    }

    /**
     * Shows the album owner, the formatted album time, the item title and the album covers.
     */
    private void showItemAlbum() {
        int author = mItemAlbum.getAuthor();
        mImgStoreIcon.setPadding(mIconPadding, mIconPadding, mIconPadding, mIconPadding);
        mImgStoreIcon.setCropToPadding(true);
        // The owner's avatar and name need a second request, so they appear after the rest of this
        // block.
        getUserInfoById(author, mImgStoreIcon, mTvAlbumName);
        // Seconds are scaled to milliseconds; for example, 1 becomes 1000.
        String time = CommonUtils.getFormatDate(mAlbumTime * 1000);
        mTvTime.setText(time);
        mTvItemDesc.setText(mItemBean.getTitle());
        // The cover field is a comma-separated string, split into an array for CollIcon; "a,b"
        // gives two entries.
        String[] split = mItemAlbum.getCover().split(",");
        mCiStoreAlbumContainer.setIcon(split);
    }

    /**
     * 获取用户的商品，并将它加载到控件里
     *
     * @param uid
     */
    public void getUserLikeItem(int uid, final ViewGroup viewGroup) {
        // Adds placeholders to mLlFollowersItems, not to viewGroup. The two are the same group
        // only because showLikers passes that field right after setting it.
        addLikersItemView();
        CsItem.GetMyItemListRequest.Builder getMyItemListRequest = CsItem.GetMyItemListRequest.newBuilder();
        getMyItemListRequest.setAuthor(uid);
        getMyItemListRequest.setPageno(1);
        NetEngine.postRequest(getMyItemListRequest, new INetEngineListener<CsItem.GetMyItemListResponse>() {
            @Override
            public void onSuccess(CsItem.GetMyItemListResponse getMyItemListResponse) {
                List<CsBase.Item> itemList = getMyItemListResponse.getItemsList();
                int leng;
                // Fills the smaller of the slot count and the item count; for example, 9 slots and
                // 4 items fill 4 and leave 5 placeholders.
                if (mLikersItemCount < itemList.size()) leng = mLikersItemCount;
                else leng = itemList.size();
                for (int i = 0; i < leng; i++) {
                    final ItemBean item = ClassUtil.convertItem2ItemBean(itemList.get(i));
                    // Index i matches the i-th placeholder only if the group had no children
                    // before addLikersItemView ran.
                    final ImageView child = (ImageView) viewGroup.getChildAt(i);
                    // Image loading is posted through the handler, while the click listener below
                    // is set directly in the callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String uri = item.getImageUrl() + "!small9";
                            ImageLoader.getInstance().displayImage(uri, child, mImageOptions);
                        }
                    });
                    viewGroup.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens this same screen for the tapped item, with the ItemBean
                            // serialized into a Bundle under ITEM_BEAN and the Bundle stored under
                            // the same key.
                            Intent intent = new Intent(mContext, ProductDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(ProductDetailActivity.ITEM_BEAN, item);
                            intent.putExtra(ProductDetailActivity.ITEM_BEAN, bundle);
                            mContext.startActivity(intent);
                        }
                    });

                }
            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    /**
     * 往LinearLayout里添加Item View
     */
    private void addLikersItemView() {
        // Counts how many 50dp slots, each with an 8dp left margin, fit in the window width minus
        // 16dp. At density 2 on a 1080px window: (1080 − 32) / (100 + 16) = 1048 / 116 = 9 slots,
        // remainder dropped.
        int widthDP = 50;
        int width = UIUtils.dip2px(mContext, widthDP);
        int margin8ToPx = UIUtils.dip2px(mContext, 8);
        int padding1ToPx = UIUtils.dip2px(mContext, 1);
        int winWidth = mContext.getWindowManager().getDefaultDisplay().getWidth();
        mLikersItemCount = (winWidth - margin8ToPx * 2) / (width + margin8ToPx);
        ImageView img;
        // One LayoutParams object is shared by all placeholders; its margins are set to the same
        // values on each pass.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        for (int i = 0; i < mLikersItemCount; i++) {
            img = new ImageView(mContext);
            img.setPadding(padding1ToPx, padding1ToPx, padding1ToPx, padding1ToPx);
            img.setCropToPadding(true);
            img.setBackground(mContext.getResources().getDrawable(R.drawable.shape_album_circle_bg));
            // Solid color shown until getUserLikeItem loads an item image into the slot.
            img.setImageDrawable(mContext.getResources().getDrawable(R.color.home_add_and_like_bg));
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            params.setMargins(margin8ToPx, 0, 0, 0);
            mLlFollowersItems.addView(img, params);
        }
    }

    private void toMeActivity(CsBase.UserInfo user) {
        // Only the converted user's uin is passed, under the "userInfoBean" key, together with
        // state 0.
        UserInfoBean userInfoBean = ClassUtil.conventUser2UserInfoBean(user);
        Intent intent = new Intent(mContext, PersonInfoActivity.class);
        intent.putExtra("userInfoBean", userInfoBean.uin);
        intent.putExtra("state", 0);
        mContext.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view among the four registered ones.
        switch (v.getId()) {
            case R.id.rl_product_detail:
                ((ProductDetailActivity) mContext).start2ProductDetail();
                break;
            case R.id.rl_shipping_current:
                // Pushes the country name into the shared manager before the shipping screen
                // opens; it is null if shipping has not loaded yet.
                ProductShippingManage.getInstance(mContext).setCountryname(mCountryname);
                Intent intent = new Intent(mContext, ProductShippingActivity.class);
                intent.putExtra("ITEM_ID",mItemBean.getItemid());
                // The result returns to the host activity's onActivityResult under request code
                // 4566.
                mContext.startActivityForResult(intent,4566);
                break;
            case R.id.ci_store_album_container:
                goAlbumDetail();
                break;
            case R.id.btn_comment_release:
                posComment(mItemBean.getItemid());
                break;
            default:
                break;
        }
    }

    /**
     * Lets the host update the like badge later; zero or a negative count hides it.
     */
    public void setLikeCount(int count) {
        if (count > 0) {
            mTvLikerCount.setVisibility(View.VISIBLE);
            String sCount = mContext.getString(R.string.String_liker_count, count);
            mTvLikerCount.setText(sCount);
        } else {
            mTvLikerCount.setVisibility(View.GONE);
        }
    }

    /**
     * mItemAlbum stays null until getAlbumByItem succeeds, yet the container is clickable from
     * initEvent on.
     */
    private void goAlbumDetail() {
        Intent intent = new Intent(mContext, AlbumDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(AlbumDetailActivity.ALBUM, mItemAlbum);
        intent.putExtra(AlbumDetailActivity.ALBUM, bundle);
        mContext.startActivity(intent);
    }

    public void getProductShipping(){

        final ProductShippingManage instance = ProductShippingManage.getInstance(mContext);
        CsItem.GetMatchShippingInfoRequest.Builder builder = CsItem.GetMatchShippingInfoRequest.newBuilder()
                .setMatchitemid((int) mItemBean.getItemid());
        // When logged in, the request also carries the account uin and the country and region
        // stored in the manager.
        if(AccountManager.isLogin){
            builder.setUin(AccountManager.getInstance().mUin)
            .setCountrycode(instance.getCountryCode())
                    .setRegionid(instance.getRegionID());
        }
        NetEngine.postRequest(builder, new INetEngineListener<CsItem.GetMatchShippingInfoResponse>() {
            @Override
            public void onSuccess(final CsItem.GetMatchShippingInfoResponse response) {
                // Response fields are copied into the shared manager singleton first, so the
                // shipping screen can read them from there.
                instance.setBannerUrl(response.getShippingimageurl());
                instance.setCountryimageurl(response.getCountryimageurl());
                mCountryname = response.getCountryname();
                instance.setCountryname(mCountryname);
                instance.setShippingInfo(response.getShippinginfo());
                instance.setShippingTitle(response.getTitle());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The title is taken from the response and the info is read back from the
                        // manager that was just updated.
                        mTvShippingName.setText(response.getTitle());
                        mTvShippingInfo.setText(instance.getShippingInfo());
                    }
                });
            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }
}
