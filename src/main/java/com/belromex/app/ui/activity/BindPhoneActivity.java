/*
 * Binds a phone number to the logged-in account in two steps. getCode checks the number against
 * the selected dialing code, starts a 60-second countdown and sends a verification-code request;
 * bindPhone then sends the number together with the typed code. isGetCode and phoneStr tie the two
 * steps together, so binding needs a code request for the same number first. onResume shows the
 * country and dialing code kept in AccountManager, for example after returning from
 * ChooseCountryActivity. Server answers are handed to UIUtils.postTaskSafely before any views are
 * touched, and showError turns failure codes into messages.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.model.AccountManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.utils.CountryNumberUtils;

import cynonor.CsLogin;

/**
 * 绑定手机号（已登录的邮箱/第三方账号绑定一个手机号）
 */
public class BindPhoneActivity extends BaseActivity {
    private static final String TAG = "BindPhoneActivity";

    /**
     * 账号操作: 1-发送验证码, 6-当前账号绑定手机
     */
    private static final int OPERA_SEND_CODE = 1;
    private static final int OPERA_BIND_PHONE = 6;
    /**
     * 验证码用途: 3-绑定手机
     */
    private static final String CODE_FOR_BIND = "3";

    private ImageView leftIv;
    private TextView leftTv;
    private TextView centerTv;
    private RelativeLayout chooseCountryLayout;
    private TextView countryNameTv;
    private TextView countryNumberTv;
    private EditText phoneEt;
    private EditText codeEt;
    private Button codeBtn;
    private Button bindBtn;
    private TextView noticeTv;
    /**
     * Counts down the wait before another code can be requested; it is cancelled in onDestroy.
     */
    private CountDownTimer timer;
    /**
     * Set once a code request has been sent and never cleared, so a later bind only needs phoneStr
     * to match.
     */
    private boolean isGetCode = false;
    /**
     * The number the last code was requested for; bindPhone refuses a different one.
     */
    private String phoneStr;

    @Override
    public View setInitView() {
        View view = View.inflate(this, R.layout.activity_bind_phone, null);
        leftIv = (ImageView) view.findViewById(R.id.iv_left);
        leftTv = (TextView) view.findViewById(R.id.tv_left);
        centerTv = (TextView) view.findViewById(R.id.tv_center);
        leftIv.setOnClickListener(this);
        leftTv.setOnClickListener(this);
        leftTv.setText("我");
        centerTv.setText("绑定手机号");
        chooseCountryLayout = (RelativeLayout) view.findViewById(R.id.rl_for_login_choose_location);
        chooseCountryLayout.setOnClickListener(this);
        countryNameTv = (TextView) view.findViewById(R.id.tv_for_login_location);
        countryNumberTv = (TextView) view.findViewById(R.id.tv_for_login_in_rl_02);
        phoneEt = (EditText) view.findViewById(R.id.ed_for_login_phone_number);
        codeEt = (EditText) view.findViewById(R.id.ed_for_login_pwd);
        codeBtn = (Button) view.findViewById(R.id.getCodeBtn);
        codeBtn.setOnClickListener(this);
        bindBtn = (Button) view.findViewById(R.id.tv_login);
        bindBtn.setOnClickListener(this);
        noticeTv = (TextView) view.findViewById(R.id.noticeTv);
        // Runs for 60000 ms in 1000 ms ticks: with 42000 ms left the button reads 42S and stays
        // unclickable until onFinish restores it.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                codeBtn.setText(l / 1000 + "S");
                codeBtn.setClickable(false);
            }

            @Override
            public void onFinish() {
                codeBtn.setText("获取验证码");
                codeBtn.setClickable(true);
            }
        };
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从区号选择界面回来时刷新区号
        if (!TextUtils.isEmpty(AccountManager.getInstance().userCountry)) {
            countryNameTv.setText(AccountManager.getInstance().userCountry);
        }
        if (!TextUtils.isEmpty(AccountManager.getInstance().userNumber)) {
            countryNumberTv.setText("+" + AccountManager.getInstance().userNumber);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.tv_left:
                onBackPressed();
                break;
            case R.id.rl_for_login_choose_location:
                startActivity(new Intent(this, ChooseCountryActivity.class));
                break;
            case R.id.getCodeBtn:
                getCode();
                break;
            case R.id.tv_login:
                bindPhone();
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        String phone = phoneEt.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            mViewUtils.toast("请输入手机号");
            return;
        }
        // The selected dialing code is parsed as a number so that the phone number can be checked
        // against that country's rules.
        int countryNumber = Integer.valueOf(AccountManager.getInstance().userNumber);
        if (!CountryNumberUtils.isNumberCurrect(countryNumber, phone)) {
            mViewUtils.toast("输入的手机号不合法，请重新输入");
            return;
        }
        // The state and the countdown are set before sending; a failed send only shows a toast and
        // does not stop the timer.
        isGetCode = true;
        phoneStr = phone;
        noticeTv.setText("验证码将发送到+" + AccountManager.getInstance().userNumber + " " + phone + "的手机上");
        timer.start();
        CsLogin.AccountRequest.Builder builder = CsLogin.AccountRequest.newBuilder();
        builder.setOperacode(OPERA_SEND_CODE);
        builder.setAccountType(CsLogin.AccountType.ACCOUNT_TYPE_PHONE.getNumber());
        builder.setAccount(phone);
        // The account extra carries the dialing code alongside the bare number, in both this
        // request and the bind request.
        builder.setAccountExtra(AccountManager.getInstance().userNumber);
        builder.setReserve(CODE_FOR_BIND);
        builder.setRandomKey(NetEngine.sRandomKey);
        NetEngine.postRequest(builder, new INetEngineListener<CsLogin.AccountResponse>() {
            @Override
            public void onSuccess(CsLogin.AccountResponse response) {
                Log.i(TAG, response.toString());
            }

            @Override
            public void onFailure(final int ret, String errMsg) {
                Log.e(TAG, "failed ,ret=" + ret + ",errMsg " + errMsg);
                UIUtils.postTaskSafely(new Runnable() {
                    @Override
                    public void run() {
                        showError(ret);
                    }
                });
            }
        });
    }

    /**
     * 提交验证码，绑定到当前账号
     */
    private void bindPhone() {
        // A code must have been requested on this screen, and for the number typed now.
        if (!isGetCode) {
            mViewUtils.toast("请先获取验证码");
            return;
        }
        final String phone = phoneEt.getText().toString();
        String code = codeEt.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            mViewUtils.toast("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            mViewUtils.toast("请输入手机验证码");
            return;
        }
        if (!phone.equals(phoneStr)) {
            mViewUtils.toast("手机号已修改，请重新获取验证码");
            return;
        }
        showLoading();
        CsLogin.AccountRequest.Builder builder = CsLogin.AccountRequest.newBuilder();
        builder.setOperacode(OPERA_BIND_PHONE);
        builder.setAccountType(CsLogin.AccountType.ACCOUNT_TYPE_PHONE.getNumber());
        builder.setAccount(phone);
        builder.setAccountExtra(AccountManager.getInstance().userNumber);
        builder.setVerifyCode(code);
        builder.setRandomKey(NetEngine.sRandomKey);
        NetEngine.postRequest(builder, new INetEngineListener<CsLogin.AccountResponse>() {
            @Override
            public void onSuccess(CsLogin.AccountResponse response) {
                Log.i(TAG, response.toString());
                UIUtils.postTaskSafely(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        // Stores the new number locally and calls getExtraInfo before closing the
                        // screen.
                        AccountManager.getInstance().mMobile = phone;
                        AccountManager.getInstance().getExtraInfo();
                        mViewUtils.toast("绑定手机号成功");
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(final int ret, String errMsg) {
                Log.e(TAG, "failed ,ret=" + ret + ",errMsg " + errMsg);
                UIUtils.postTaskSafely(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        showError(ret);
                    }
                });
            }
        });
    }

    /**
     * Maps the server's return codes to messages for both steps; any other code gets the generic
     * bind-failure text.
     */
    private void showError(int ret) {
        switch (ret) {
            case -2:
                mViewUtils.toast("无效参数");
                break;
            case -21:
                mViewUtils.toast("该手机号已经被注册");
                break;
            case -28:
                mViewUtils.toast("验证码无效");
                break;
            default:
                mViewUtils.toast("绑定手机号失败");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks stop touching the buttons after the activity is
        // destroyed.
        timer.cancel();
    }
}
