/*
 * Drives a phone-based password reset screen: the user picks a country code, requests a
 * verification code for a phone number, then submits that code with a new password. setInitView
 * builds the views and a 60-second countdown, onResume refreshes the country display from the
 * shared AccountManager singleton, and two click handlers route taps to getCode and resetPwd.
 * getCode must succeed locally first, since it sets isGetCode, which resetPwd checks before
 * validating the three inputs. Both requests are CsLogin.AccountRequest builders posted through
 * NetEngine with the shared NetEngine.sRandomKey, and a successful reset logs the user in and
 * leaves the screen.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.model.AccountManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.ui.view.TitleBarNormal;
import com.belromex.app.utils.CountryNumberUtils;
import com.belromex.app.utils.MD5Util;

import cynonor.CsLogin;

public class FindPasswordActivity extends BaseActivity {
    private static final String TAG = "FindPasswordActivity";
    private TitleBarNormal mBarView;
    private RelativeLayout mTitleView;
    public TextView cancelText;
    public RelativeLayout chooseCountryLayout;
    public TextView countryNumberTv;
    public TextView countryNameTv;
    public EditText phoneCodeEt;
    public EditText phoneEt;
    public EditText pwdEt;
    public Button codeBtn;
    public Button resetBtn;
    /**
     * Filled by checkEditText from the three inputs; resetPwd reads these right after that call,
     * and its success callback reuses phoneStr and pwdStr for the login.
     */
    public String phoneStr;
    public String codeStr;
    public String pwdStr;
    /**
     * Counts down the wait before another code request on codeBtn; built once in setInitView and
     * started only by getCode.
     */
    private CountDownTimer timer;
    public TextView noticeTv;

    @Override
    public View setInitView() {
        View view = View.inflate(this, R.layout.activity_find_pwd, null);

        mBarView = new TitleBarNormal(view);
        mTitleView = mBarView.getCategoryTitle();
        mTitleView.findViewById(R.id.sw_category_hot_album);
        ((TextView) mTitleView.findViewById(R.id.tv_category_title)).setText("手机找回密码");
        mTitleView.findViewById(R.id.img_title_back).setVisibility(View.GONE);
        mTitleView.findViewById(R.id.img_title_back).setOnClickListener(this);
        mTitleView.findViewById(R.id.img_title_search).setVisibility(View.GONE);
        mTitleView.findViewById(R.id.img_title_filter).setVisibility(View.GONE);
        cancelText = (TextView) view.findViewById(R.id.textview_title_left);
        cancelText.setText("取消");
        cancelText.setVisibility(View.VISIBLE);
        // The cancel text goes through onClickListener, not through the activity's own onClick,
        // which handles only the back icon.
        cancelText.setOnClickListener(onClickListener);

        chooseCountryLayout = (RelativeLayout) view.findViewById(R.id.rl_for_login_choose_location);
        chooseCountryLayout.setOnClickListener(onClickListener);
        countryNumberTv = (TextView) view.findViewById(R.id.tv_for_login_in_rl_02); // 国家号码
        countryNameTv = (TextView) view.findViewById(R.id.tv_for_login_location);

        phoneCodeEt = (EditText) view.findViewById(R.id.ed_for_login_pwd);
        phoneEt = (EditText) view.findViewById(R.id.ed_for_login_phone_number);
        pwdEt = (EditText) view.findViewById(R.id.ed_for_login_phone_number_pwd);
        codeBtn = (Button) view.findViewById(R.id.getCodeBtn);
        codeBtn.setOnClickListener(onClickListener);
        resetBtn = (Button) view.findViewById(R.id.tv_login);
        resetBtn.setOnClickListener(onClickListener);
        noticeTv = (TextView) view.findViewById(R.id.noticeTv);

        // Runs 60000 ms in 1000 ms steps. Integer division truncates, so with 42500 ms left the
        // button reads "42S". The button stays unclickable while ticking, which keeps getCode from
        // restarting the timer until onFinish makes it clickable again.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                codeBtn.setText( l / 1000  + "S");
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

    private void setLocation() {
        // Empty values leave the views as they were, so the layout's defaults stay until
        // AccountManager holds a country.
        if (!TextUtils.isEmpty(AccountManager.getInstance().userCountry)) {
            countryNameTv.setText(AccountManager.getInstance().userCountry);
        }
        if (!TextUtils.isEmpty(AccountManager.getInstance().userNumber)) {
            countryNumberTv.setText("+" + AccountManager.getInstance().userNumber);
            // Here the notice names only the country code; getCode later replaces it with the full
            // phone number that was accepted.
            noticeTv.setText("验证码将发送到+"+AccountManager.getInstance().userNumber+"的手机上");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so values AccountManager holds after another activity, such as the
        // country chooser, was in front are shown on return.
        setLocation();
    }

    @Override
    public void onClick(View v) {
        // Only the title back icon is handled here; every other control on the screen uses
        // onClickListener.
        switch (v.getId()) {
            case R.id.img_title_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Shared by the cancel text, the country row, the code button and the reset button,
     * dispatching on view id.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textview_title_left:          // 取消
                    FindPasswordActivity.this.finish();
                    break;
                case R.id.rl_for_login_choose_location: // 选择国家
                    startActivity(new Intent(FindPasswordActivity.this, ChooseCountryActivity.class));
                    break;
                case R.id.getCodeBtn:                   // 获取验证码
                    getCode();
                    break;
                case R.id.tv_login:                     // 重置密码
                    resetPwd();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Checks phone, then code, then password, and toasts only the first problem found. Returns
     * true only when all three are present and the password has 6 to 12 characters inclusive, so 5
     * fails and 12 passes. Refreshes the three string fields as a side effect even when it fails.
     */
    public boolean checkEditText() {
        boolean flag = false;
        phoneStr = phoneEt.getText().toString();
        codeStr = phoneCodeEt.getText().toString();
        pwdStr = pwdEt.getText().toString();
        Log.i(TAG,"phoneStr = " + phoneStr + " codeStr = " + codeStr);
        if (TextUtils.isEmpty(phoneStr)) {
            mViewUtils.toast("请输入手机号");
        } else {
            if (TextUtils.isEmpty(codeStr)) {
                mViewUtils.toast("请输入手机验证码");
            } else {
                if (TextUtils.isEmpty(pwdStr)) {
                    mViewUtils.toast("请输入密码");
                }else{
                    if (pwdStr.length()<=12&&pwdStr.length()>=6){
                        flag=true;
                    }else{
                        mViewUtils.toast("密码长度不符合规则，请重新输入");
                    }
                }
            }
        }
        return flag;
    }

    /**
     * 重置密码
     */
    public void resetPwd() {
        // isGetCode is set once getCode accepts a number, before any server reply, and nothing
        // here clears it, so one code request unlocks every later reset attempt on this screen.
        if (!isGetCode){
            mViewUtils.toast("请先获取验证码");
        }else{
            // 检查输入内容
            if (checkEditText()) {
                final CsLogin.AccountRequest.Builder UserRegister = CsLogin.AccountRequest.newBuilder();
                UserRegister.setOperacode(9);
                UserRegister.setAccountType(2);
                UserRegister.setAccount(phoneStr);
                UserRegister.setRandomKey(NetEngine.sRandomKey);
                UserRegister.setVerifyCode(codeStr);
                // Only the lowercase MD5 hex digest of the new password goes into the request, not
                // the typed text.
                UserRegister.setPassword(MD5Util.getMD5(pwdStr).toLowerCase());
                if (phoneStr.startsWith("18")){
                    UserRegister.setAccountExtra(AccountManager.getInstance().userNumber);
                }else{
                    UserRegister.setAccountExtra(AccountManager.getInstance().userNumber);
                }

                Log.i(TAG,"phone =" + phoneStr + " code = " + codeStr);

                NetEngine.postRequest(UserRegister, new INetEngineListener<CsLogin.AccountResponse>() {
                    @Override
                    public void onSuccess(final CsLogin.AccountResponse response) {
                        Log.i(TAG,response.toString());
                        // The toast, login and navigation run inside a Runnable handed to
                        // UIUtils.postTaskSafely rather than directly in the network callback.
                        UIUtils.postTaskSafely(new Runnable() {
                            @Override
                            public void run() {
                                FindPasswordActivity.this.mViewUtils.toast("修改密码成功");
                                // Logs in with the plain password still held in pwdStr, then
                                // leaves the screen.
                                AccountManager.getInstance().login(CsLogin.AccountType.ACCOUNT_TYPE_PHONE,phoneStr,pwdStr,null,FindPasswordActivity.this);
                                onBackPressed();
                            }
                        });

                    }

                    @Override
                    public void onFailure(final int ret, String errMsg) {
                        Log.e(TAG,"failed ,ret=" + ret + ",errMsg " + errMsg);
                        UIUtils.postTaskSafely(new Runnable() {
                            @Override
                            public void run() {
                                // Only -2, -21 and -28 produce a toast; any other code appears
                                // only in the error log.
                                switch (ret){
                                    case -2:
                                        FindPasswordActivity.this.mViewUtils.toast("无效参数");
                                        break;
                                    case -21:
                                        FindPasswordActivity.this.mViewUtils.toast("账号已经被注册");
                                        break;
                                    case -28:
                                        FindPasswordActivity.this.mViewUtils.toast("验证码无效");
                                        break;
                                }
                            }
                        });
                    }
                });
            }
        }

    }

    public boolean isGetCode=false;
    /**
     * 获取验证码
     */
    public void getCode() {
        // This local hides the phoneStr field, so requesting a code leaves the field untouched;
        // resetPwd reads the input again through checkEditText.
        String phoneStr = phoneEt.getText().toString();
        // 检查是否为合法手机号码：
        if (TextUtils.isEmpty(phoneStr)) {
            mViewUtils.toast("请输入手机号");
        } else {
            // userNumber must parse as a decimal integer; a null, empty or non-numeric value makes
            // Integer.valueOf throw NumberFormatException before any request is built.
            int countryCode = Integer.valueOf(AccountManager.getInstance().userNumber);
            // The number is checked against the selected country code, so a number valid for one
            // country can be rejected after the user switches country.
            if (!TextUtils.isEmpty(phoneStr) && CountryNumberUtils.isNumberCurrect(countryCode, phoneStr)) {
                // Flag, notice text and countdown are set before the request is sent, so they stay
                // set even if the server rejects it.
                isGetCode=true;
                noticeTv.setText("验证码将发送到+"+phoneStr+"的手机上");
                timer.start();

                final CsLogin.AccountRequest.Builder UserRegister = CsLogin.AccountRequest.newBuilder();
                UserRegister.setOperacode(1);
                UserRegister.setAccountType(2);
                UserRegister.setAccount(phoneStr);
                UserRegister.setRandomKey(NetEngine.sRandomKey);
                UserRegister.setReserve("2");
                if (phoneStr.startsWith("18")){
                    UserRegister.setAccountExtra(AccountManager.getInstance().userNumber);
                }else{
                    UserRegister.setAccountExtra(AccountManager.getInstance().userNumber);
                }

                Log.i(TAG,"phone =" + phoneStr + " code = " + AccountManager.getInstance().userNumber);

                NetEngine.postRequest(UserRegister, new INetEngineListener<CsLogin.AccountResponse>() {
                    @Override
                    public void onSuccess(CsLogin.AccountResponse response) {
                        // Success only logs; the countdown already running is the feedback the
                        // user sees.
                        Log.i(TAG,response.toString());
                    }

                    @Override
                    public void onFailure(final int ret, String errMsg) {
                        Log.e(TAG,"failed ,ret=" + ret + ",errMsg " + errMsg);
                        UIUtils.postTaskSafely(new Runnable() {
                            @Override
                            public void run() {
                                // Unlike resetPwd, -28 has no toast here, so only -2 and -21 are
                                // shown to the user.
                                switch (ret){
                                    case -2:
                                        FindPasswordActivity.this.mViewUtils.toast("无效参数");
                                        break;
                                    case -21:
                                        FindPasswordActivity.this.mViewUtils.toast("账号已经被注册");
                                        break;
                                }
                            }
                        });
                    }
                });
            } else {
                mViewUtils.toast("输入的手机号不合法，请重新输入");
            }
        }
    }

}
