/*
 * Renders the account screen: either a profile header with name, intro, region, avatar and five
 * counters, or a login prompt, plus badge counts and a grid of entries that open other activities,
 * many of them only after login. Its data comes from the AccountManager, RedPointCountManager and
 * ShopCartManager singletons. initView binds the views and draws the first state, onResume
 * refreshes the login type, the bind-phone row and the pending counts, and onEventMainThread
 * applies bus events for login, logout, counts, cart quantity, avatar and uploads. Changing the
 * avatar runs a chain: camera permission check, popup, gallery or camera, crop, a JPEG written on
 * a worker thread, bus event 86, then the upload.
 */
package com.belromex.app.ui.fragment;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.belromex.app.R;
import com.belromex.app.base.BaseFragment;
import com.belromex.app.base.SysApplication;
import com.belromex.app.conf.Constants;
import com.belromex.app.model.AccountManager;
import com.belromex.app.model.RedPointCountManager;
import com.belromex.app.model.ShopCartManager;
import com.belromex.app.model.UserManager;
import com.belromex.app.net.UpLoadManager;
import com.belromex.app.ui.activity.AccountSettingActivity;
import com.belromex.app.ui.activity.BindPhoneActivity;
import com.belromex.app.ui.activity.CouponsActivity;
import com.belromex.app.ui.activity.FeedBackActivity;
import com.belromex.app.ui.activity.GiftCardActivity;
import com.belromex.app.ui.activity.HelpCenterActivity;
import com.belromex.app.ui.activity.LoginActivity;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.activity.MyGiftCardActivity;
import com.belromex.app.ui.activity.MyOrderActivity;
import com.belromex.app.ui.activity.MyPackageActivity;
import com.belromex.app.ui.activity.NewShopCartActivity;
import com.belromex.app.ui.activity.NoticeActivity;
import com.belromex.app.ui.activity.PersonInfoActivity;
import com.belromex.app.ui.utils.FileUtils;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.SPUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.socks.library.KLog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import cynonor.CsBase;

/**
 * 在使用Annotation时需要添加RuntimePermissions注解
 */
@RuntimePermissions
public class MeFragment extends BaseFragment<MainActivity> {
    /**
     * The fragment is hosted by MainActivity, and its click handlers reach it through mContext. Its
     * request codes for startActivityForResult are 1 for the gallery, 2 for the camera and 3 for
     * the crop, and all three are routed back through onActivityResult.
     */
    private static final String TAG = "MeFragment";
    /**
     * Snapshot of the cart quantity, read once in initData to set the title bar badge; later
     * quantities arrive through event 36 and are not stored here.
     */
    private int mShopCartCount;
    /**
     * 仅供本类内部传递
     *
     * @param activityClass
     * @param state
     */
    private void toPackageActivity(Class activityClass, int state, boolean checkLogin) {

        // With checkLogin set and no user logged in, the login screen opens instead and the
        // requested activity is never started, so the caller's state value is dropped.
        if (checkLogin) {
            if (!AccountManager.getInstance().isLogin) {
                toActivity(LoginActivity.class, false);

                return;
            }
        }

        // The two-argument overload puts the state under the lowercase key "state", which
        // MyOrderActivity and MyPackageActivity are expected to read.
        toPackageActivity(activityClass, state);
    }

    private void toPackageActivity(Class activityClass, int state) {

        Intent intent = new Intent(mContext, activityClass);
        // The lowercase key differs from the "STATE" key used by toActivity(Class, int), so each
        // target activity must read the key of the helper that launched it.
        intent.putExtra("state", state);
        startActivity(intent);
    }

    private void toActivity(Class activityClass, int state) {

        Intent intent = new Intent(mContext, activityClass);
        // Used only for PersonInfoActivity, where 0 to 4 select the photos, items, likes, followed
        // shops and followed photos views; no login check is made on this path.
        intent.putExtra("STATE", state);
        startActivity(intent);
    }

    /**
     * Opens HelpCenterActivity as a web page, passing the left and centre title texts and the URL
     * as extras; the TAG parameter hides the class constant of the same name inside this method.
     */
    public void toH5Activity(String leftTV, String centerTv, String url, String TAG) {

        Intent intent = new Intent(getActivity(), HelpCenterActivity.class);
        intent.putExtra("H5_LeftTV", leftTV);
        intent.putExtra("H5_CenterTv", centerTv);
        intent.putExtra("H5_url", url);
        intent.putExtra("", TAG);
        startActivity(intent);
    }

    /**
     * Same login gate as toPackageActivity, but the target is started with no extras at all.
     */
    private void toActivity(Class activityClass, boolean checkLogin) {
        if (checkLogin) {
            if (!AccountManager.getInstance().isLogin) {
                // Calls itself with checkLogin false, so the redirect to the login screen is never
                // gated again and cannot loop.
                toActivity(LoginActivity.class, false);

                return;
            }
        }
        Intent intent = new Intent(mContext, activityClass);
        startActivity(intent);
    }

    /**
     * Parent of userInfoLayout; the height animation calls updateViewLayout on it, and
     * ViewGroup.updateViewLayout rejects a view that is not its direct child.
     */
    private LinearLayout mLlparent;
    private LinearLayout userInfoLayout;
    private LinearLayout showAllLayout;
    /**
     * Together with rl1 to rl3, one of the four sections inside showAllLayout that
     * showOrHideUserInfoAll shows only while a user is logged in.
     */
    private LinearLayout rl4;
    private Button loginButton; // 去登录的按钮
    private LinearLayout loginLayout; // 去登录

    private ImageView userIcon;
    private ImageView noticeRedPointIv; // 通知红点
    private ImageView showUserInfoImg; // 展示用户信息的图
    private TextView userNameText; // 用户名
    private TextView introText; // 用户介绍
    private TextView locationTv;
    private TextView toPayCountTv;
    private TextView toSendCountTv;

    private TextView myPhotosNumberText;
    private TextView myItemsNumberText;
    private TextView likeNumberText;
    private TextView myFollowingPhotosNumberText;
    private TextView myFollowingShopsNumberText;
    private TextView loginOrNotText;
    private TextView versionTv;

    private RelativeLayout contactServiceLayout; // 联系客服
    private RelativeLayout myPhotosLayout; // 我的照片
    private RelativeLayout myItemsLayout; // 我的商品
    private RelativeLayout likeLayout; // 我的赞
    private RelativeLayout myFollowingPhotosLayout; // 我关注的照片
    private RelativeLayout myFollowingShopsLayout; // 我关注的商铺
    private RelativeLayout buyValueCardLayout; // 购买礼品卡
    private RelativeLayout myValueCardLayout; // 我的礼品卡
    private RelativeLayout couponLayout; // 优惠券
    private RelativeLayout bindPhoneLayout; // 绑定手机号
    private RelativeLayout rl1, rl2, rl3;
    private RelativeLayout toSendLayout;
    private RelativeLayout waitforSendingLayout;
    private RelativeLayout sendedLayout;
    private RelativeLayout myPackageLayout;
    private RelativeLayout myOrderLayout; // 我的所有订单
    private RelativeLayout canceledLayout; // 已取消
    private RelativeLayout payedLayout; // 已付款
    private RelativeLayout toPayLayout; // 待付款
    private RelativeLayout noticeLayout;
    private RelativeLayout settingLayout; // 设置
    private RelativeLayout helpCenterLayout;
    private RelativeLayout feedBackLayout;
    private RelativeLayout cleanCacheLayout;

    private TextView mTv_in_title_bar_cart_red_note;
    /**
     * Image options for the avatar, assigned only in setUserInfo and reused by setUserIcon for
     * later avatar URLs.
     */
    private DisplayImageOptions options;
    /**
     * Last cropped avatar bitmap, taken from the crop result with request code 3.
     */
    private Bitmap head;// 头像Bitmap
    private Drawable upDrawable, downDrawable;
    /**
     * Popup created by chooseUserImg; its option handlers check for null before dismissing it.
     */
    private PopupWindow mPopWindow;
    /**
     * Base height in pixels for a 1080-pixel-wide screen; onResume scales it into height.
     */
    final int size = 120;
    // 是否打开,足够打开用户信息的介绍
    public boolean isShow = true;
    /**
     * Starts at size and is recomputed in onResume from the real screen width, for example 720 *
     * 120 / 1080 = 80 pixels on a 720-pixel screen.
     */
    public int height = size;
    public int heightShort = 1;
    public int STEP_LENGTH = 10;
    /**
     * Tracks whether userInfoLayout is expanded; startAnima sets it at the start of each
     * animation, and the arrow click reads it to choose the direction.
     */
    public boolean isExpand = true;

    @Override
    protected void initTitleBar() {
        // The title text means "me".
        mTitleBarView.setTitle("我");

        // Clicks on the cart icon go to this fragment's own onClick, not to mOnClickListener.
        mTitleBarView.getIv_title_go_to_cart().setOnClickListener(this);
        // The badge is kept in a field because both initData and event 36 update it.
        mTv_in_title_bar_cart_red_note = mTitleBarView.getTv_in_title_bar_cart_red_note();

    }

    @Override
    public View initView() {
        // The layout is inflated without a parent; the base fragment decides where the returned
        // view is attached.
        View view = View.inflate(mContext, R.layout.fragment_activity_for_me, null);

        mLlparent = (LinearLayout) view.findViewById(R.id.ll_parent);

        myPhotosLayout = (RelativeLayout) view.findViewById(R.id.myPhotosLayout);
        // Each clickable row shares mOnClickListener, which dispatches on the view id, so a new
        // row also needs a case there.
        myPhotosLayout.setOnClickListener(mOnClickListener);
        myPhotosNumberText = (TextView) view.findViewById(R.id.myPhotosNumberText);

        myItemsLayout = (RelativeLayout) view.findViewById(R.id.myItemsLayout);
        myItemsLayout.setOnClickListener(mOnClickListener);
        myItemsNumberText = (TextView) view.findViewById(R.id.myItemsNumberText);

        likeLayout = (RelativeLayout) view.findViewById(R.id.likesLayout);
        likeLayout.setOnClickListener(mOnClickListener);
        likeNumberText = (TextView) view.findViewById(R.id.likesNumberText);

        myFollowingPhotosLayout = (RelativeLayout) view.findViewById(R.id.myFollowingPhotosLayout);
        myFollowingPhotosLayout.setOnClickListener(mOnClickListener);
        myFollowingPhotosNumberText = (TextView) view.findViewById(R.id.myFollowingPhotosNumberText);

        myFollowingShopsLayout = (RelativeLayout) view.findViewById(R.id.myFollowingShopsLayout);
        myFollowingShopsLayout.setOnClickListener(mOnClickListener);
        myFollowingShopsNumberText = (TextView) view.findViewById(R.id.myFollowingShopsNumberText);

        userInfoLayout = (LinearLayout) view.findViewById(R.id.userInfoLayout);
        loginLayout = (LinearLayout) view.findViewById(R.id.gotoLoginLayout);

        loginButton = (Button) view.findViewById(R.id.LoginButton);
        loginButton.setOnClickListener(mOnClickListener);

        myOrderLayout = (RelativeLayout) view.findViewById(R.id.myOrdersLayout);
        myOrderLayout.setOnClickListener(mOnClickListener);
        showUserInfoImg = (ImageView) view.findViewById(R.id.showUserInfoImg);
        // Starts with the down-arrow background to match the collapsed state that
        // startAnima(false, 0) sets at the end of this method.
        showUserInfoImg.setBackgroundResource(R.mipmap.arrow_down_anim);
        showUserInfoImg.setOnClickListener(mOnClickListener);
        showUserInfoImg.setVisibility(View.VISIBLE);

        rl1 = (RelativeLayout) view.findViewById(R.id.rl1);
        rl2 = (RelativeLayout) view.findViewById(R.id.rl2);
        rl3 = (RelativeLayout) view.findViewById(R.id.rl3);
        rl4 = (LinearLayout) view.findViewById(R.id.rl4);
        // isShow is only assigned here; the expand logic uses isExpand.
        isShow = false;

        // 打开时显示的图片
        upDrawable = MeFragment.this.getActivity().getResources().getDrawable(R.mipmap.arrow_up);
        // 关闭时显示的图片
        downDrawable = MeFragment.this.getActivity().getResources().getDrawable(R.mipmap.arrow_down);

        //其下面有3个RelativeLayout和1个LinearLayout，它们又在ShowAllLayout下，这几个装载在一起成为一个显示用户信息的区域
        showAllLayout = (LinearLayout) view.findViewById(R.id.ShowAllLayout);

        locationTv = (TextView) view.findViewById(R.id.tv_location);
        userNameText = (TextView) view.findViewById(R.id.userNameText);
        introText = (TextView) view.findViewById(R.id.userInfoText);

        userIcon = (ImageView) view.findViewById(R.id.userIcon);
        // The placeholder icon stays until setUserInfo finds a non-empty avatar URL.
        userIcon.setImageResource(R.mipmap.icon_default);
        userIcon.setOnClickListener(mOnClickListener);
        //第一个RelativeLayout结束

        ///////////////////////////第二个RelativeLayout开始/////////////////////////////////////////////

        cleanCacheLayout = (RelativeLayout) view.findViewById(R.id.cleanCacheLayout);
        cleanCacheLayout.setOnClickListener(mOnClickListener);

        settingLayout = (RelativeLayout) view.findViewById(R.id.accountSettingLayout);
        settingLayout.setOnClickListener(mOnClickListener);

        //第二个RelativeLayout结束

        ///////////////////////////第三个RelativeLayout开始//////////////////////////////////////////

        loginOrNotText = (TextView) view.findViewById(R.id.loginOrNotText);

        feedBackLayout = (RelativeLayout) view.findViewById(R.id.feedBackLayout);
        feedBackLayout.setOnClickListener(mOnClickListener);

        helpCenterLayout = (RelativeLayout) view.findViewById(R.id.helpCenterLayout);
        helpCenterLayout.setOnClickListener(mOnClickListener);

        bindPhoneLayout = (RelativeLayout) view.findViewById(R.id.bindPhoneLayout);
        bindPhoneLayout.setOnClickListener(mOnClickListener);

        //第三个RelativeLayout结束

        ////////////////////////LinearLayout开始//////////////////////////////////////////////////
        noticeLayout = (RelativeLayout) view.findViewById(R.id.noticesLayout);
        noticeLayout.setOnClickListener(mOnClickListener);

        myValueCardLayout = (RelativeLayout) view.findViewById(R.id.myValueCardLayout);
        myValueCardLayout.setOnClickListener(mOnClickListener);

        buyValueCardLayout = (RelativeLayout) view.findViewById(R.id.buyValueCardLayout);
        buyValueCardLayout.setOnClickListener(mOnClickListener);

        toSendLayout = (RelativeLayout) view.findViewById(R.id.gotoSendLayout);
        toSendLayout.setOnClickListener(mOnClickListener);
        waitforSendingLayout = (RelativeLayout) view.findViewById(R.id.waitingForSendLayout);
        waitforSendingLayout.setOnClickListener(mOnClickListener);
        sendedLayout = (RelativeLayout) view.findViewById(R.id.sendedLayout);
        sendedLayout.setOnClickListener(mOnClickListener);
        myPackageLayout = (RelativeLayout) view.findViewById(R.id.myPackagesLayout);
        myPackageLayout.setOnClickListener(mOnClickListener);


        canceledLayout = (RelativeLayout) view.findViewById(R.id.canceledLayout);
        canceledLayout.setOnClickListener(mOnClickListener);

        payedLayout = (RelativeLayout) view.findViewById(R.id.payedLayout);
        payedLayout.setOnClickListener(mOnClickListener);

        toPayLayout = (RelativeLayout) view.findViewById(R.id.gotoPayLayout);
        toPayLayout.setOnClickListener(mOnClickListener);

        contactServiceLayout = (RelativeLayout) view.findViewById(R.id.contractServiceLayout);
        contactServiceLayout.setOnClickListener(mOnClickListener);

        //LinearLayout结束

        //红点
        toSendCountTv = (TextView) view.findViewById(R.id.toSendCountTV);
        toPayCountTv = (TextView) view.findViewById(R.id.toPayCountTV);
        noticeRedPointIv = (ImageView) view.findViewById(R.id.noticesRedPoint);

        couponLayout = (RelativeLayout) view.findViewById(R.id.couponLayout);
        couponLayout.setOnClickListener(mOnClickListener);

        versionTv = (TextView) view.findViewById(R.id.versionTv);
        // The version name from PackageManager gets a "v" prefix, so version name 1.2.0 is shown
        // as v1.2.0.
        versionTv.setText("v" + getVersionName(getActivity()));

        // Sets the starting state from AccountManager; later login and logout changes arrive as
        // bus events 10 and 11.
        if (AccountManager.getInstance().isLogin) {
            loginOrNotText.setText("已登录");
            //非手机用户，不显示绑定手机号按钮
            if (AccountManager.getInstance().type == 2) {
                // Type 2 hides the bind-phone row here, but setUserInfo makes it visible again,
                // and onResume, which runs after initView, sets its final visibility from the type
                // and the stored mobile number.
                bindPhoneLayout.setVisibility(View.GONE);
            }
            setUserInfo();
            setUserCount();
        } else {
            cleanUserInfo();
        }
        // Runs after setUserInfo or cleanUserInfo so that the four sections and the login prompt
        // match the login state.
        showOrHideUserInfoAll();
        setRedPoint();
        //收缩动画
        startAnima(false, 0);
        isExpand = false;

        return view;
    }

    /**
     * While logged out only the four sections and the login prompt change here; cleanUserInfo is
     * what hides userInfoLayout.
     */
    private void showOrHideUserInfoAll() {
        if (AccountManager.getInstance().isLogin) {

            userInfoLayout.setVisibility(View.VISIBLE);
            rl1.setVisibility(View.VISIBLE);
            rl2.setVisibility(View.VISIBLE);
            rl3.setVisibility(View.VISIBLE);
            rl4.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
        } else {
            rl1.setVisibility(View.GONE);
            rl2.setVisibility(View.GONE);
            rl3.setVisibility(View.GONE);
            rl4.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData() {

        // Reads the count already held by ShopCartManager; onResume asks it for a fresh count
        // afterwards.
        mShopCartCount = ShopCartManager.getInstance(SysApplication.getContext(), new SysApplication().getInstance()).mShopCartCount;

        //判断是否有商品，如果有的话，在导航栏进行展示
        if (mShopCartCount > 0) {
            mTv_in_title_bar_cart_red_note.setText("" + mShopCartCount);
            mTv_in_title_bar_cart_red_note.setVisibility(View.VISIBLE);

        } else {
            mTv_in_title_bar_cart_red_note.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        // Delivered on the main thread by EventBus, so these cases may touch views even when the
        // event was posted from a worker thread, as with event 86.
        switch (event.getType()) {
            // Login: shows the sections and the profile and makes userInfoLayout visible even if
            // it had been collapsed.
            case 10:
                loginOrNotText.setText("已登录");
                showOrHideUserInfoAll();
                setUserInfo();
                userInfoLayout.setVisibility(View.VISIBLE);
                break;

            // Logout: hides the sections and resets the profile fields and counters to their
            // logged-out text.
            case 11:
                showOrHideUserInfoAll();
                cleanUserInfo();
                break;

            // Counters were refreshed; they are copied from AccountManager into the five number
            // views.
            case 12:
                showOrHideUserInfoAll();
                setUserCount();
                break;
            // Cart quantity update: the same positive-only rule as initData applies, and the count
            // is also stored through SysApplication.setQtyCount.
            case 36:
                int count = event.getIntParam();

                if (count > 0) {
                    mTv_in_title_bar_cart_red_note.setText("" + event.getIntParam());
                    mTv_in_title_bar_cart_red_note.setVisibility(View.VISIBLE);

                } else {
                    mTv_in_title_bar_cart_red_note.setVisibility(View.GONE);
                }

                SysApplication.setQtyCount(count);
                break;

            // A new avatar URL is stored through UserManager with field code 1; the view itself is
            // updated only by event 55.
            case 54:
                String headIconUrl = event.getStrParam();
                UserManager.getInstance().setUserInfo(1, headIconUrl);
                break;

            case 55:
                setUserIcon(event.getStrParam());
                break;
            // Carries the JPEG written by setPicToView, which UpLoadManager then uploads.
            case 86:
                final File file = (File) event.getParam();
                UpLoadManager.getInstance().upLoaderToUpYun(file);
                break;
            case 50:
                setRedPoint();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the static counts of RedPointCountManager: the order count fills the to-pay badge, the
     * parcel count fills the to-send badge, and the notify count only toggles a dot.
     */
    public void setRedPoint() {

        KLog.a("order " + RedPointCountManager.redPointOrderCount
                + " notify " + RedPointCountManager.redPointNotifyCount
                + " parcel " + RedPointCountManager.redPointParcelCount);


        // Any non-zero count is shown, for example an order count of 3 shows "3"; zero makes the
        // badge INVISIBLE, so its space is kept, while the notice dot uses GONE.
        if (RedPointCountManager.redPointOrderCount != 0) {
            toPayCountTv.setText(RedPointCountManager.redPointOrderCount + "");
            toPayCountTv.setVisibility(View.VISIBLE);
        } else {
            toPayCountTv.setVisibility(View.INVISIBLE);
        }

        if (RedPointCountManager.redPointParcelCount != 0) {
            toSendCountTv.setText(RedPointCountManager.redPointParcelCount + "");
            toSendCountTv.setVisibility(View.VISIBLE);
        } else {
            toSendCountTv.setVisibility(View.INVISIBLE);
        }

        if (RedPointCountManager.redPointNotifyCount != 0) {
            noticeRedPointIv.setVisibility(View.VISIBLE);
        } else {
            noticeRedPointIv.setVisibility(View.GONE);
        }
    }

    /**
     * Each count is joined with an empty string because TextView.setText(int) would treat a bare
     * int as a string resource id.
     */
    public void setUserCount() {
        myPhotosNumberText.setText(AccountManager.getInstance().albumCount + "");
        myItemsNumberText.setText(AccountManager.getInstance().itemCount + "");
        likeNumberText.setText(AccountManager.getInstance().likeCount + "");
        myFollowingPhotosNumberText.setText(AccountManager.getInstance().followingAlbumCount + "");
        myFollowingShopsNumberText.setText(AccountManager.getInstance().followingShopCount + "");
    }

    public void setUserInfo() {
        userNameText.setText(AccountManager.getInstance().nikename);
        // An empty or null intro shows a placeholder text saying the user left nothing.
        if (TextUtils.isEmpty(AccountManager.getInstance().mIntro)) {
            introText.setText("这个人很懒，什么也没留下");
        } else {
            introText.setText(AccountManager.getInstance().mIntro);
        }

        //创建国家名
        CsBase.UserInfo userInfo = AccountManager.getInstance().userInfo;
        // The region text stays empty when AccountManager has no userInfo object.
        String regionName = "";
        if (userInfo != null) {
            regionName = userInfo.getFullRegionName();
        }
        locationTv.setText(regionName);
        // Visibility follows mRegion, not the regionName shown, so the two fields must stay in
        // step.
        if (TextUtils.isEmpty(AccountManager.getInstance().mRegion)) {
            locationTv.setVisibility(View.GONE);
        } else {
            locationTv.setVisibility(View.VISIBLE);
        }

        introText.setVisibility(View.VISIBLE);
        // Loading, empty-URL and failed loads all show the default icon; images fade in over 100
        // ms and are cached both in memory and on disk.
        options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).displayer(new FadeInBitmapDisplayer(100)).cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.mipmap.icon_default).showImageForEmptyUri(R.mipmap.icon_default).showImageOnFail(R.mipmap.icon_default).build();
        // With no avatar URL the current image is kept, which is the default icon after initView.
        if (!TextUtils.isEmpty(AccountManager.getInstance().avater)) {
            setUserIcon(AccountManager.getInstance().avater);
        }

        bindPhoneLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Relies on options having been built by setUserInfo, which event 55 expects to have run after
     * login.
     */
    public void setUserIcon(String url) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(url, userIcon, options);
    }

    /**
     * Counters are reset to "0" as strings, and the login prompt is shown; the avatar image is not
     * reset.
     */
    public void cleanUserInfo() {

        userNameText.setText("未登录");
        introText.setText("未登录");
        introText.setVisibility(View.GONE);
        userInfoLayout.setVisibility(View.GONE);
        myPhotosNumberText.setText("0");
        myItemsNumberText.setText("0");
        likeNumberText.setText("0");
        myFollowingPhotosNumberText.setText("0");
        myFollowingShopsNumberText.setText("0");
        loginOrNotText.setText("未登录");

        bindPhoneLayout.setVisibility(View.GONE);

        //展示固定布局
        KLog.i("show loginLayout");
        loginLayout.setVisibility(View.VISIBLE);

    }

    /**
     * 选择图片
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    public void chooseUserImg() {

        // The permission dispatcher calls chooseUserImg only once CAMERA is granted, then this
        // listener handles the three popup options.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.pop_cancel:
                        if (mPopWindow != null) {
                            mPopWindow.dismiss();
                        }
                        break;
                    case R.id.pop_photo:// 打开系统相册
                        // Picks an image from external media; the result returns as request 1, and
                        // onActivityResult sends its URI to the crop step.
                        Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
                        intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intentFromGallery, 1);
                        if (mPopWindow != null) {
                            mPopWindow.dismiss();
                        }
                        break;

                    case R.id.pop_camera:// 打开系統相机，注意加相机權限
                        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes the full image to head.jpg in the external storage
                        // root, and onActivityResult for request 2 reads that same path, so the
                        // two must match.
                        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head.jpg")));
                        startActivityForResult(intentFromCapture, 2);
                        if (mPopWindow != null) {
                            mPopWindow.dismiss();
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        // 加载选择图片的弹窗布局
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_photo, null);
        TextView photoText, cameraText, cancelText;

        photoText = (TextView) view.findViewById(R.id.pop_photo);
        cameraText = (TextView) view.findViewById(R.id.pop_camera);
        cancelText = (TextView) view.findViewById(R.id.pop_cancel);

        // POP注册监听事件
        cameraText.setOnClickListener(listener);
        cancelText.setOnClickListener(listener);
        photoText.setOnClickListener(listener);
        // The popup is full width and wraps its content height, and is focusable so that it takes
        // key events.
        mPopWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        View rootview = LayoutInflater.from(getActivity()).inflate(R.layout.activity_main, null);

        mPopWindow.setAnimationStyle(R.style.DiaLogBottom);
        mPopWindow.setFocusable(true);
        // A background drawable is set so that touches outside the popup and the back key can
        // dismiss it.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        // popup的背景變暗
        backgroundAlpha(0.6f);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes 1 and 2 both end in cropPhoto, and request 3 carries the cropped bitmap.
        switch (requestCode) {
            // 系統相簿回調
            case 1:
                // A cancelled picker does nothing; on success the picked image URI is taken from
                // data.
                if (resultCode == getActivity().RESULT_OK) {
                    Uri uri = data.getData();
                    cropPhoto(uri);
                }
                break;
            // 系統拍照回調
            case 2:
                if (resultCode == getActivity().RESULT_OK) {

                    // Must be the same file that was passed as EXTRA_OUTPUT when the camera was
                    // started.
                    File temp = new File(Environment.getExternalStorageDirectory() + "/head.jpg");
                    cropPhoto(Uri.fromFile(temp));
                }
                break;
            // 回傳處理好的的頭像
            case 3:
                // The crop result may come with no data or no extras, for example after a cancel,
                // so both are checked before the bitmap is read.
                if (data != null && data.getExtras() != null) {
                    Bundle extras = data.getExtras();
                    head = extras.getParcelable("data");
                    if (head != null) {
                        setPicToView(head);
                    }
                }
                break;
            default:
                break;
        }
        // super runs after the local handling, so the parent also sees every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes the bitmap to a cache file on a new thread and announces the file with event 86 only
     * after the stream is closed.
     */
    private void setPicToView(final Bitmap mBitmap) {

        String sdStatus = Environment.getExternalStorageState();
        // When external storage is not mounted, a toast asking the user to check the SD card is
        // shown and nothing is written.
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(SysApplication.getContext(), "请检查你的SD卡是否安装!", Toast.LENGTH_SHORT).show();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileOutputStream fileoutputStream = null;
                    // The name joins the cache dir, the user's uin, "headIcon" and the current
                    // millisecond time, so each crop goes to a new file.
                    File file = new File(FileUtils.getCacheDir() + AccountManager.getInstance().mUin + "headIcon" + System.currentTimeMillis() + "!140.jpg");
                    try {
                        fileoutputStream = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                    try {
                        // JPEG quality 100 keeps the full quality of the 140 by 140 crop.
                        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileoutputStream);

                    } finally {
                        // The event is posted only if flush and close succeed; an IOException here
                        // means no upload, and the error is only printed.
                        try {
                            fileoutputStream.flush();
                            fileoutputStream.close();
                            EventBus.getDefault().post(new BusEvent(86, file));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    // 剪切图片
    public void cropPhoto(Uri uri) {
        // Asks for a square 1:1 crop of 140 by 140 pixels returned inline in the result intent; at
        // 4 bytes per pixel that is 140 * 140 * 4 = 78400 bytes, small enough to pass through an
        // intent extra.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是寬高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是剪裁圖片的寬高
        intent.putExtra("outputX", 140);
        intent.putExtra("outputY", 140);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, 3);
    }

    // 添加相关的点击事件
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.userIcon:
                    // The generated dispatcher checks CAMERA first and calls chooseUserImg only
                    // when it is granted.
                    MeFragmentPermissionsDispatcher.chooseUserImgWithPermissionCheck(MeFragment.this);
                    break;

                case R.id.showUserInfoImg:
                    // isExpand true collapses and shows the down arrow, false expands and shows
                    // the up arrow; startAnima flips isExpand at the start, so a quick second tap
                    // reverses the direction.
                    if (isExpand) {
                        showUserInfoImg.setBackgroundResource(R.mipmap.arrow_down_anim);
                        startAnima(false);
                    } else {
                        showUserInfoImg.setBackgroundResource(R.mipmap.arrow_up_anim);
                        startAnima(true);
                    }
                    break;

                case R.id.myPhotosLayout:
                    toActivity(PersonInfoActivity.class, 0);
                    break;

                case R.id.myItemsLayout:
                    toActivity(PersonInfoActivity.class, 1);
                    break;

                case R.id.likesLayout:
                    toActivity(PersonInfoActivity.class, 2);
                    break;

                // Followed shops use STATE 3 and followed photos use STATE 4, the reverse of the
                // field order.
                case R.id.myFollowingShopsLayout:
                    toActivity(PersonInfoActivity.class, 3);
                    break;

                case R.id.myFollowingPhotosLayout:
                    toActivity(PersonInfoActivity.class, 4);
                    break;

                // Package states 1 to 3 go to MyPackageActivity with a login check;
                // myPackagesLayout uses state 0.
                case R.id.gotoSendLayout:
                    toPackageActivity(MyPackageActivity.class, 1, true);
                    break;

                case R.id.waitingForSendLayout:
                    toPackageActivity(MyPackageActivity.class, 2, true);
                    break;

                case R.id.sendedLayout:
                    toPackageActivity(MyPackageActivity.class, 3, true);
                    break;

                case R.id.contractServiceLayout:
                    //调用七鱼服务
                    String title = getString(R.string.app_name);
                    // Opens the customer service screen of the Unicorn SDK with the app name as
                    // its title; the three source values are passed unchanged.
                    ConsultSource source = new ConsultSource("123", "ddm", "custom information string");
                    Unicorn.openServiceActivity(mContext, title, source);
                    break;

                // 登陆
                case R.id.LoginButton:
                    toActivity(LoginActivity.class, false);
                    break;

                // 我的全部订单
                case R.id.myOrdersLayout:
                    // Order states 0 to 3 select all, to pay, paid and cancelled in
                    // MyOrderActivity, each behind the login gate.
                    toPackageActivity(MyOrderActivity.class, 0, true);
                    break;

                case R.id.gotoPayLayout:
                    toPackageActivity(MyOrderActivity.class, 1, true);
                    break;

                case R.id.payedLayout:
                    toPackageActivity(MyOrderActivity.class, 2, true);
                    break;

                case R.id.canceledLayout:
                    toPackageActivity(MyOrderActivity.class, 3, true);
                    break;

                case R.id.myPackagesLayout:
                    toPackageActivity(MyPackageActivity.class, 0, true);
                    break;

                case R.id.helpCenterLayout:
                    // The help URL is the H5 base plus "/m/help" plus the NO_TITLE suffix, and the
                    // H5head value is added only when logged in.
                    String url = Constants.WebWiewUrl.getH5Url() + "/m/help" + Constants.WebWiewUrl.NO_TITLE;
                    if (AccountManager.getInstance().isLogin) {
                        url += AccountManager.getInstance().H5head;
                    }
                    toH5Activity("我", "帮助中心", url, "HELP");
                    break;

                case R.id.buyValueCardLayout:
                    toActivity(GiftCardActivity.class, true);
                    break;

                case R.id.myValueCardLayout:
                    toActivity(MyGiftCardActivity.class, true);
                    break;

                case R.id.couponLayout:
                    toActivity(CouponsActivity.class, true);
                    break;

                case R.id.noticesLayout:
                    toActivity(NoticeActivity.class, true);
                    break;

                case R.id.accountSettingLayout:
                    // isUserLogin is checked first with the activity, and toActivity then applies
                    // its own login gate as well.
                    if (AccountManager.getInstance().isUserLogin(getActivity())) {
                        toActivity(AccountSettingActivity.class, true);
                    } else {
                        return;
                    }
                    break;

                case R.id.bindPhoneLayout:
                    toActivity(BindPhoneActivity.class, true);
                    break;

                case R.id.cleanCacheLayout:
                    cleanCache();
                    break;

                // Feedback is opened without a login check.
                case R.id.feedBackLayout:
                    toActivity(FeedBackActivity.class, false);
                    break;
            }

        }
    };

    // 设置窗口背景透明度
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the host activity's whole window; 1 is fully opaque, and the popup
        // uses 0.6.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    private void cleanCache() {
        KLog.i("清理缓存");
        // The actual clearing is done by AccountManager; this method only adds the feedback.
        AccountManager.getInstance().cleanCache(getActivity());

        // A success dialog is shown and then dismissed after 1000 ms through the host activity.
        mContext.showProgressDiaLog(SweetAlertDialog.SUCCESS_TYPE, "清除成功");

        mContext.dissMissProgressDiaLog(1000L);
    }

    @Override
    public void onResume() {
        super.onResume();

        //获取本地保存type
        AccountManager.getInstance().type = (Integer) SPUtils.get(getActivity(), "login_type", 1);
        //非手机用户，不显示绑定手机号按钮
        if (AccountManager.getInstance().isLogin && AccountManager.getInstance().type != 2 && TextUtils.isEmpty(AccountManager.getInstance().mMobile)) {
            bindPhoneLayout.setVisibility(View.VISIBLE);
        } else {
            bindPhoneLayout.setVisibility(View.GONE);
        }

        // Scales the base height by screen width, for example 1440 * 120 / 1080 = 160 pixels.
        height = UIUtils.getScreenWidthPixels(getActivity()) * size / 1080;
        showOrHideUserInfoAll();

        // Requests fresh counts from RedPointCountManager, whose static fields setRedPoint reads,
        // for example when event 50 arrives.
        RedPointCountManager.getOrderCount();

        ShopCartManager shopCartManager = ShopCartManager.getInstance(SysApplication.getContext(), new SysApplication().getInstance());
        // Asks ShopCartManager to refresh the cart count on every resume.
        shopCartManager.getSaleCartCount();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Walks up the parent chain to the topmost fragment; this needs a parent fragment to exist,
     * because the loop calls getParentFragment on the first result before checking it.
     */
    public Fragment getRootFragment() {
        Fragment fragment = getParentFragment();
        while (fragment.getParentFragment() != null) {
            fragment = fragment.getParentFragment();
        }
        return fragment;
    }

    public void startAnima(boolean open) {
        // The default duration for tap-driven toggles is 200 ms.
        startAnima(open, 200);
    }

    public void startAnima(boolean open, int time) {

        int minHeight = 0;
        // The open height is 40 dp in pixels, for example 120 pixels at density 3, and the closed
        // height is 0.
        int maxHeight = UIUtils.dip2px(getContext(), 40.0F);
        int startHeight;
        int endHeight;

        if (open) {
            isExpand = true;
            startHeight = minHeight;
            endHeight = maxHeight;
        } else {
            isExpand = false;
            startHeight = maxHeight;
            endHeight = minHeight;
        }

        // Each frame writes the animated int into userInfoLayout's height and pushes the new
        // params through the parent.
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
        animator.setDuration(time);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = userInfoLayout.getLayoutParams();
                int v = (Integer) animation.getAnimatedValue();
                params.height = v;
                userInfoLayout.setLayoutParams(params);
                // updateViewLayout on mLlparent applies the changed height, so mLlparent must be
                // userInfoLayout's direct parent.
                mLlparent.updateViewLayout(userInfoLayout, params);
            }

        });

        animator.start();
    }

    /**
     * 获取版本号名称
     */
    public static String getVersionName(Context context) {

        // Reads versionName from the PackageInfo that getPackageInfo looks up for this app's own
        // package.
        return getPackageInfo(context).versionName;

    }

    /**
     * 获取版本号
     */
    public static int getVersionCode(Context context) {

        return getPackageInfo(context).versionCode;

    }

    /**
     * 获取 - 包信息。
     *
     * @param context
     * @return
     */
    private static PackageInfo getPackageInfo(Context context) {

        // Looks up this app's own package; if the lookup throws, the exception is printed and the
        // method returns null.
        PackageInfo pi = null;

        try {

            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);

            return pi;

        } catch (Exception e) {

            e.printStackTrace();
        }

        return pi;

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // The only id handled here is the title bar cart icon; startDDMActivity gets true to
            // mark a cart launch.
            case R.id.iv_title_go_to_cart:
                boolean isShopCartActivity = true;
                mContext.startDDMActivity(NewShopCartActivity.class, isShopCartActivity);
                break;
        }
    }

    /**
     * onRequestPermissionsResult方法中需要调用生成类(MeFragmentPermissionsDispatcher)的onRequestPermissionsResult方法。
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant results to the generated dispatcher, which then calls chooseUserImg if
        // CAMERA was granted.
        MeFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

}
