/*
 * Account settings screen: setInitView builds the title bar and list rows, wires them to one
 * shared click listener, and shows the cached avatar with a default head icon as fallback;
 * initView then asks the address and user-info managers to refresh. Row clicks open the detail,
 * password or address screens. The avatar row goes through the permission dispatcher so that
 * changeIcon runs only once CAMERA is held, and the logout button opens a bottom popup that dims
 * the window while it is shown. Results come back on the event bus: an uploaded avatar URL redraws
 * the head icon, and a successful address event is kept in mAddress.
 */
package com.belromex.app.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.model.AccountManager;
import com.belromex.app.model.UserAddressManager;
import com.belromex.app.ui.activity.address_manager.AddressManagerActivity;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import cynonor.CsAddress;

/**
 * 账号设置页面Activity
 */
@RuntimePermissions
public class AccountSettingActivity extends BaseActivity {
    private static final String TAG = "SettingActivity";
    public static String url = "https://www.baidu.com";
    //标题
    private ImageView leftIv;
    private ImageView rightIv;
    private TextView leftTv;
    private TextView centerTv;
    private TextView rigthTv;
    //列表项
    private RelativeLayout baseInfoLayout;
    private RelativeLayout changePwdLayout;
    private RelativeLayout changeIconLayout;
    private RelativeLayout changeEmailLayout;
    private RelativeLayout packageAddressLayout;
    private Button logoutButton;

    //选择退出登录对话框
    private PopupWindow mPopWindow;
    private TextView locationText;
    private TextView numberText;
    private Button getCodeBtn;
    private Button bindBtn;
    /**
     * Set only in onEventMainThread, and only when a type 58 event reports success.
     */
    private CsAddress.CustomerAddress mAddress;

    private ImageView mIv_in_account_setting_head_icon;
    //获取 图片加载实例
    private ImageLoader mInstance;
    //配置
    private DisplayImageOptions mDisplayOptions;

    @Override
    public View setInitView() {
        View view = View.inflate(this, R.layout.activity_accout_setting, null);
        leftIv = (ImageView) view.findViewById(R.id.iv_left);
        rightIv = (ImageView) view.findViewById(R.id.iv_right);
        leftTv = (TextView) view.findViewById(R.id.tv_left);
        centerTv = (TextView) view.findViewById(R.id.tv_center);
        rigthTv = (TextView) view.findViewById(R.id.tv_right);
        rigthTv.setVisibility(View.GONE);
        rightIv.setVisibility(View.GONE);
        leftIv.setOnClickListener(onClickListener);
        leftTv.setOnClickListener(onClickListener);
        leftTv.setText("我");
        centerTv.setText("账号设置");
        baseInfoLayout = (RelativeLayout) view.findViewById(R.id.baseInfoLayout);
        baseInfoLayout.setOnClickListener(onClickListener);
        // The id really is spelled changePwdLayhout, and the switch in onClickListener matches
        // that exact spelling.
        changePwdLayout = (RelativeLayout) view.findViewById(R.id.changePwdLayhout);
        changePwdLayout.setOnClickListener(onClickListener);
        changeIconLayout = (RelativeLayout) view.findViewById(R.id.changeIconLayout);
        changeIconLayout.setOnClickListener(onClickListener);
        packageAddressLayout = (RelativeLayout) view.findViewById(R.id.packageAddressLayout);
        packageAddressLayout.setOnClickListener(onClickListener);

        logoutButton = (Button) view.findViewById(R.id.logoutButton);
        logoutButton.setOnClickListener(onClickListener);

        mIv_in_account_setting_head_icon = (ImageView) view.findViewById(R.id.iv_in_account_setting_head_icon);

        // mInstance and mDisplayOptions are kept in fields because onEventMainThread reuses them
        // to redraw the avatar after an upload.
        mInstance = ImageLoader.getInstance();
        //给控件设置默认头像
        mDisplayOptions = ImageLoaderHelper.getInstance(this).getDisplayOptionsByDefultHeadIcon(3);
        //给控件设置头像
        mInstance.displayImage(AccountManager.getInstance().avater,mIv_in_account_setting_head_icon,mDisplayOptions);
        return view;
    }

    @Override
    public void initView() {
        // initData only fires the refresh requests; nothing here waits on their results.
        initData();
    }

    private void initData() {
        UserAddressManager.getInstance().getUserAddress();
        AccountManager.getInstance().getUserinfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Single listener shared by the title bar, the list rows and the logout button, dispatching on
     * view id; any unlisted id falls to default and does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.changeIconLayout: //头像
                    // The dispatcher runs changeIcon at once if CAMERA is already granted;
                    // otherwise it requests the permission and runs changeIcon from
                    // onRequestPermissionsResult once it is granted.
                    AccountSettingActivityPermissionsDispatcher.changeIconWithPermissionCheck(AccountSettingActivity.this);
                    break;
                case R.id.baseInfoLayout: //基本信息
                    startDDMActivity(UserDetailInfoActivity.class, true);
                    break;
                case R.id.changePwdLayhout:
                    startDDMActivity(ChangePassWordActivity.class, true);
                    break;
                case R.id.packageAddressLayout: //修改包裹地址
                    intent = new Intent(AccountSettingActivity.this, AddressManagerActivity.class);
                    startActivity(intent);
                    break;
                case R.id.logoutButton: //退出登录
                    logout();
                    break;
                case R.id.iv_left:
                    onBackPressed();
                    break;
                case R.id.tv_left:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };

    //选择图片
    @NeedsPermission(Manifest.permission.CAMERA)
    void changeIcon(){
        // Package-private so the dispatcher in the same package can call it once the CAMERA
        // permission is held.
        startDDMActivity(ChangeHeadIconActivity02.class, true);
    }


    /**
     * 退出登录
     */
    private void logout(){
        Log.i(TAG, "选择头像");
        // Logout confirmation: pop_logout clears the account through cleanCache and then
        // dismisses, while pop_cancel only dismisses; each dismissal fires the dismiss listener
        // set below, which restores the window alpha.
        View.OnClickListener itemsOnClick = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.pop_logout:
                        cleanCache();
                        if (mPopWindow != null) {
                            mPopWindow.dismiss();
                        }
                        break;
                    case R.id.pop_cancel:
                        if (mPopWindow != null) {
                            mPopWindow.dismiss();
                        }
                        break;
                    default:
                        break;
                }

            }
        };
        // 加载弹出框的布局
        View contentView = LayoutInflater.from(AccountSettingActivity.this).inflate(R.layout.dialog_logout, null);
        // 从列表项获取对象
        TextView logoutText = (TextView) contentView.findViewById(R.id.pop_logout);
        TextView cancelText = (TextView) contentView.findViewById(R.id.pop_cancel);
        cancelText.setOnClickListener(itemsOnClick);
        logoutText.setOnClickListener(itemsOnClick);

        // 声明一个弹出框对象
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 弹出框定位用的父视图
        View rootview = LayoutInflater.from(AccountSettingActivity.this).inflate(R.layout.activity_accout_setting, null);
        // Focusable is already passed as true to the constructor; together with the background
        // drawable set next, this lets Back dismiss the popup.
        mPopWindow.setFocusable(true);
        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        // 在底部显示
        mPopWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        // Dims the whole activity window to 60% opacity while the popup is open; the dismiss
        // listener puts it back to 1.0, and both buttons and Back all end in dismiss.
        backgroundAlpha(0.6f);

        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // popupWindow隐藏时恢复屏幕正常透明度

                backgroundAlpha(1.0f);
            }
        });
    }

    /**
     * Changes the activity window's alpha (0.0 is fully transparent, 1.0 is opaque); the change
     * only takes effect because the modified attributes are written back with setAttributes.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }



    /**
     * 清除数据
     */
    private void cleanCache(){
        Log.i(TAG, "清除数据");
        // AccountManager receives this activity as context for the logout, and then the screen
        // closes; the popup is dismissed by the caller after this returns, which resets the alpha.
        AccountManager.getInstance().logout(this);
        finish();
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        // The base class sees the event first; type 55 then carries the new avatar URL in its
        // string param, which is redrawn with the same default-icon options.
        super.onEventMainThread(event);
        switch (event.getType()) {
            /**
             * 图片上传成功，返回一个url
             */
            case 55:
                String newHeadIconUrl = event.getStrParam();
                mInstance.displayImage(newHeadIconUrl,mIv_in_account_setting_head_icon,mDisplayOptions);
                break;
            // The generic param is cast to CustomerAddress only when the boolean param is true; on
            // false, mAddress keeps its previous value.
            case 58:
                boolean isSuccess = event.getBooleanParam();
                if (isSuccess) {
                    mAddress = (CsAddress.CustomerAddress) event.getParam();
                }
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 将权限请求结果委托给权限框架处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher matches requestCode against its own code, so results of other requests
        // are ignored there.
        AccountSettingActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
