/*
 * Phone-number login screen: it shows the chosen country and dialling code, checks the typed
 * number against that code, starts the login through AccountManager and closes itself when a
 * success event arrives. onCreate binds the views and sets up the title bar, and onClick routes
 * the four clickable views to the country picker, login, back and register. onResume reads the
 * country and code again from the AccountManager singleton each time the screen comes to the
 * front. The login result comes back later through onEventMainThread, which closes the loading
 * indicator that login opened.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.model.AccountManager;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.CountryNumberUtils;
import com.socks.library.KLog;

import cynonor.CsLogin;

public class LoginBYYISSActivity extends BaseActivity {


    @Bind(R.id.iv_left)
    ImageView mIvLeft;
    @Bind(R.id.iv_right)
    ImageView mIvRight;
    @Bind(R.id.tv_center)
    TextView mTvCenter;
    @Bind(R.id.tv_right)
    TextView mTvRight;
    @Bind(R.id.tv_for_login_in_rl_01)
    TextView mTvForLoginInRl01;
    @Bind(R.id.tv_for_login_location)
    TextView mTvForLoginLocation;
    @Bind(R.id.rl_for_login_choose_location)
    RelativeLayout mRlForLoginChooseLocation;
    @Bind(R.id.tv_for_login_in_rl_02)
    TextView mTvForLoginInRl02;
    @Bind(R.id.ed_for_login_phone_number)
    EditText mEdForLoginPhoneNumber;
    @Bind(R.id.tv_for_login_in_rl_03)
    TextView mTvForLoginInRl03;
    @Bind(R.id.ed_for_login_pwd)
    EditText mEdForLoginPwd;
    @Bind(R.id.tv_login)
    Button mTvLogin;
    @Bind(R.id.tv_for_login_forgetpwd)
    TextView mTvForLoginForgetpwd;
    @Bind(R.id.tv_left)
    TextView mTvLeft;

    /**
     * 登陆页面
     */
    @Override
    public View setInitView() {
        View view = View.inflate(this, R.layout.activity_loign_yiss, null);
        return view;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bind(this) searches the activity's window, so it has to run after super.onCreate. By
        // then the view from setInitView must already be in place, or the lookups throw for the
        // missing ids.
        ButterKnife.bind(this);
        // The back arrow and the register text on the right are shown, and the left text and right
        // icon are hidden. The title is a fixed string, not a resource.
        mTvCenter.setVisibility(View.VISIBLE);
        mIvLeft.setVisibility(View.VISIBLE);
        mTvLeft.setVisibility(View.GONE);
        mIvRight.setVisibility(View.GONE);
        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setText(R.string.tv_for_register);
        mTvCenter.setText("衣时尚帐户登录");
    }


    @OnClick({R.id.rl_for_login_choose_location, R.id.tv_login, R.id.iv_left, R.id.tv_right})
    @Override
    public void onClick(View v) {

        // Only the four ids listed in @OnClick reach this method, and each has one case; the
        // binder registers the same four.
        switch (v.getId()) {

            case R.id.rl_for_login_choose_location://选择地区按钮
                startActivity(new Intent(this, ChooseCountryActivity.class));//跳转到选择区号页面
                break;
            case R.id.tv_login://登陆按钮
                login();
                break;
            case R.id.iv_left://返回上一个页面
                onBackPressed();
                break;
            case R.id.tv_right://跳转到注册界面
                startActivity(new Intent(this, RegisterActivity.class));//跳转到手机号注册页面
                break;
        }
    }

    /**
     * 点击登陆按钮的方法
     */
    private void login() {
        String phone_number = mEdForLoginPhoneNumber.getText().toString();//拿到手机号码
        String phone_password = mEdForLoginPwd.getText().toString();

        // The dialling code is read fresh on every tap, so a code changed on the country screen
        // applies to the next check.
        int countryNumber = Integer.valueOf(AccountManager.getInstance().userNumber);

        //判断手机号是否为空,并且是否符合国际规范
        if (TextUtils.isEmpty(phone_number) || !CountryNumberUtils.isNumberCurrect(countryNumber, phone_number)) {
            // An empty number is caught here first, so it gets the phone error toast and never the
            // login_error toast below.
            mViewUtils.toast(getString(R.string.String_phone_error));
            return;//手机格式不正确
        }
        //判断手机号和密码是否为空
        if (!TextUtils.isEmpty(phone_number) && !TextUtils.isEmpty(phone_password)) {
            // This is reached only when the password is also non-empty, because the number was
            // already checked above. The loading indicator shown next stays up until
            // onEventMainThread gets event 10 or 13.
            KLog.i("phone = " + phone_number);
            showLoading();
            //登录的方法
            AccountManager.getInstance().login(CsLogin.AccountType.ACCOUNT_TYPE_PHONE, phone_number, phone_password, null, this);
        } else {
            // With the number already valid, this branch is taken only for an empty password, and
            // AccountManager is not called.
            mViewUtils.toast(getString(R.string.login_error));
        }


    }

    /**
     * 完成地区切换界面回退的时候来到这里
     */
    @Override
    protected void onResume() {
        super.onResume();
        //从区号选择界面回到这个界面设置区号
        mTvForLoginLocation.setText(AccountManager.getInstance().userCountry);
        // The labels are refreshed on every resume; a code of 44 in AccountManager shows as +44.
        mTvForLoginInRl02.setText("+" + AccountManager.getInstance().userNumber);


        // If an account is already logged in when the screen comes back, the screen closes instead
        // of offering login again.
        if (AccountManager.getInstance().isLogin) {
            this.finish();
            return;
        }
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        // Only types 10 and 13 are handled; any other event leaves the loading indicator showing.
        // Type 10 closes the indicator, shows the success message and finishes. Type 13 closes it
        // and shows the failure message, keeping the screen open for another try.
        switch (event.getType()) {
            case 10:
                closeLoading();
                mViewUtils.toast(getString(R.string.login_success));
                // 并退出当前Activity
                finish();
                break;
            case 13:
                closeLoading();
                mViewUtils.toast(getString(R.string.login_failure));
                break;
        }
    }


}
