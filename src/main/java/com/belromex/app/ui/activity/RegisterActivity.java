/*
 * Runs phone-number registration: the user picks a country, enters a phone number, requests a
 * verification code and then submits the code with a password. Clicks go through the
 * onClickListener field to getCode and register. Each of these builds a CsLogin.AccountRequest,
 * sends it with NetEngine.postRequest and turns known failure codes into toasts. register only
 * proceeds after getCode has run, because checkCode refuses until isGetCode is set. checkCode also
 * fills the phoneStr, codeStr and pwdStr fields that register sends. When the TO_BIND extra is
 * true, the screen relabels itself and a successful registration binds the account instead of
 * logging in.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.belromex.app.ui.view.TitleBarNormal;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.CountryNumberUtils;
import com.belromex.app.utils.MD5Util;

import cynonor.CsLogin;

public class RegisterActivity extends BaseActivity{

    private TitleBarNormal mBarView;
    private RelativeLayout mTitleView;
    public RelativeLayout chooseCountryLayout;
    public TextView countryNumberTv;
    public TextView countryNameTv;
    public EditText phoneCodeEt;
    public EditText phoneEt;
    public EditText pwdEt;
    public Button codeBtn;
    public Button registerBtn;
    /**
     * Snapshots of the inputs taken by checkCode, with phoneStr also taken by getCode; register
     * and its callbacks use these copies, not the live field text.
     */
    public String phoneStr;
    public String codeStr;
    public String pwdStr;
    /**
     * Set by getCode and never cleared, so one code request unlocks checkCode for the rest of this
     * screen's life.
     */
    public boolean isGetCode = false;
    /**
     * Read from the TO_BIND intent extra; it decides the labels and whether success calls
     * bindThirdPlatform or login.
     */
    public boolean isBind = false;
    public CheckBox checkBox;
    public TextView cancelText;
    private ImageView deleteImg;
    private CountDownTimer timer;
    public TextView emailTv;
    /**
     * Intent extra key read with a default of false, so callers that omit it get plain
     * registration.
     */
    public static final String TO_BIND = "tobind";


    @Override
    public View setInitView() {
        View view = View.inflate(this,R.layout.activity_register,null);
        // The bind flag is read before any view is labelled, because the isBind block further down
        // overrides the default texts.
        isBind =  getIntent().getBooleanExtra(TO_BIND,false);
        mBarView = new TitleBarNormal(view);
        mTitleView = mBarView.getCategoryTitle();
        mTitleView.findViewById(R.id.sw_category_hot_album);
        TextView mTextView = (TextView) mTitleView.findViewById(R.id.tv_category_title);
        mTextView.setText("注册");
        mTitleView.findViewById(R.id.img_title_back).setVisibility(View.GONE);
        mTitleView.findViewById(R.id.img_title_back).setOnClickListener(this);
        mTitleView.findViewById(R.id.img_title_search).setVisibility(View.GONE);
        mTitleView.findViewById(R.id.img_title_filter).setVisibility(View.GONE);
        emailTv = (TextView) view.findViewById(R.id.textview_title_right);
        emailTv.setVisibility(View.VISIBLE);
        emailTv.setText("邮箱注册");
        emailTv.setVisibility(View.GONE);
        emailTv.setTextSize(13);
        emailTv.setOnClickListener(onClickListener);
        cancelText = (TextView) view.findViewById(R.id.textview_title_left);
        cancelText.setText("取消");
        cancelText.setTextSize(13);
        cancelText.setVisibility(View.VISIBLE);
        cancelText.setOnClickListener(onClickListener);
        chooseCountryLayout = (RelativeLayout) view.findViewById(R.id.rl_for_login_choose_location);
        chooseCountryLayout.setOnClickListener(onClickListener);
        countryNumberTv = (TextView)view.findViewById(R.id.tv_for_login_in_rl_02);
        countryNameTv = (TextView)view.findViewById(R.id.tv_for_login_location);
        phoneCodeEt = (EditText) view.findViewById(R.id.ed_for_login_pwd);
        phoneEt = (EditText) view.findViewById(R.id.ed_for_login_phone_number);
        pwdEt = (EditText) view.findViewById(R.id.ed_for_login_phone_number_pwd);
        codeBtn = (Button) view.findViewById(R.id.getCodeBtn);
        codeBtn.setOnClickListener(onClickListener);
        registerBtn = (Button) view.findViewById(R.id.tv_login);
        registerBtn.setOnClickListener(onClickListener);
        checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        deleteImg = (ImageView) view.findViewById(R.id.iv_close_for_add_albums_dialog);
        deleteImg.setOnClickListener(onClickListener);
        // Sixty-second lockout on the code button, ticking once a second; getCode starts it before
        // the request is sent, so the button stays locked even if the request fails.
        timer = new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining time is shown in whole seconds by integer division; for example,
                // 45300 ms displays as "45S".
                codeBtn.setText(millisUntilFinished / 1000 + "S");
                codeBtn.setClickable(false);
                Log.e("CountDown",millisUntilFinished + "");
            }
            @Override
            public void onFinish() {
                // Restores the original button label and makes the button clickable again, so a
                // new code can be requested.
                codeBtn.setText("获取验证码");
                codeBtn.setClickable(true);
            }
        };
        // Runs after the default texts are set so the bind-mode labels replace them.
        if(isBind){
            mTextView.setText("关联手机账号");
            emailTv.setText("关联邮箱");
            registerBtn.setText("注册并绑定");
        }
        initView();
        return view;
    }

    @Override
    public void initView() {
    }

    /**
     * Copies the country name and calling code from AccountManager into the two labels, adding a
     * "+" prefix to the code; each label is left unchanged when its value is empty.
     */
    private void SetLocation() {
        if(!TextUtils.isEmpty(AccountManager.getInstance().userCountry)){
            countryNameTv.setText(AccountManager.getInstance().userCountry);
        }
        if(!TextUtils.isEmpty(AccountManager.getInstance().userNumber)){
            countryNumberTv.setText("+"+AccountManager.getInstance().userNumber);
        }
    }
    /**
     * Shared handler for every control except the title back image, which uses the activity's own
     * onClick.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.getCodeBtn:
                    String phone = phoneEt.getText().toString();
                    if(TextUtils.isEmpty(phone)){
                        mViewUtils.toast("您输入的手机号为空，请重新输入");
                        return;
                    }
                    // The calling code stored as a string in AccountManager is parsed to an int so
                    // CountryNumberUtils.isNumberCurrect can validate the phone against it before
                    // any request is sent.
                    int countryNumber = Integer.valueOf(AccountManager.getInstance().userNumber);
                    if(CountryNumberUtils.isNumberCurrect(countryNumber,phone)){
                        getCode();
                    }else{
                        mViewUtils.toast("您输入的手机不合法，请重新输入");
                    }
                    break;
                case R.id.tv_login:
                    register();
                    break;
                case R.id.iv_close_for_add_albums_dialog:
                    phoneEt.setText("");
                    break;
                case R.id.rl_for_login_choose_location:
                    // The chosen country is not returned here; onResume re-reads AccountManager
                    // when this screen comes back to the front.
                    startActivity(new Intent(RegisterActivity.this, ChooseCountryActivity.class));
                    break;
                case R.id.textview_title_left:
                    finish();
                    break;
                case R.id.textview_title_right:
                    Intent intent =  new Intent(RegisterActivity.this, RegisterByEmailActivity.class);
                    startActivity(intent);
                    break;

            }
        }
    };

    /**
     * Requests a verification code for the typed phone number; a success response is only logged,
     * so the user gets no confirmation toast.
     */
    public void getCode(){
        // The flag is raised before the empty check, so even an empty number counts as having
        // asked for a code.
        isGetCode = true;
        phoneStr = phoneEt.getText().toString();
        if(TextUtils.isEmpty(phoneStr)){
            mViewUtils.toast("请输入手机号");
        }else{
            timer.start();
            CsLogin.AccountRequest.Builder builder = CsLogin.AccountRequest.newBuilder();
            builder.setOperacode(1);
            builder.setAccountType(2);
            builder.setAccount(phoneStr);
            builder.setRandomKey(NetEngine.sRandomKey);
            builder.setReserve("1");
            if(phoneStr.startsWith("18")){
                builder.setAccountExtra(AccountManager.getInstance().userNumber);
            }else{
                builder.setAccountExtra(AccountManager.getInstance().userNumber);
            }
            Log.i(TAG,"phone ="+phoneStr+" code = "+AccountManager.getInstance().userNumber);
            // ret is captured by the nested Runnable, so the switch below reads the failure code
            // passed to onFailure.
            NetEngine.postRequest(builder, new INetEngineListener<CsLogin.AccountResponse>() {
                @Override
                public void onSuccess(CsLogin.AccountResponse response) {
                    Log.i(TAG,response.toString());

                }

                @Override
                public void onFailure(int ret, String errMsg) {
                    Log.e(TAG,"failed ,ret="+ret+",errMsg "+errMsg);
                    UIUtils.postTaskSafely(new Runnable() {
                        @Override
                        public void run() {
                            // Only -21 (already registered) and -2 (invalid parameter) show a
                            // toast; any other code is only logged.
                            switch (ret){
                                case -21:
                                    mViewUtils.toast("账号已经被注册");
                                    break;
                                case -2:
                                    mViewUtils.toast("无效参数");
                                    break;
                            }
                        }
                    });

                }

            });
        }
    }

    /**
     * Submits the registration after agreement and input checks; a null checkBox is only logged
     * and does not block registration.
     */
    public void register(){
        if(checkBox == null){
            Log.i(" chekc","= null");
        }else if(!checkBox.isChecked()){
            mViewUtils.toast("您必须同意协议才能注册");
            return;
        }
        // checkCode must run first: it fills phoneStr, codeStr and pwdStr, which the builder
        // reads, and the && short-circuits, so checkEditText runs only when checkCode passes.
        if(checkCode() && checkEditText()){
            CsLogin.AccountRequest.Builder builder = CsLogin.AccountRequest.newBuilder();
            builder.setOperacode(2);
            builder.setAccountType(2);
            builder.setAccount(phoneStr);
            builder.setRandomKey(NetEngine.sRandomKey);
            builder.setVerifyCode(codeStr);
            // The password goes to the server as the lower-cased output of MD5Util.getMD5, while
            // the later login or bind call receives the plain pwdStr.
            builder.setPassword(MD5Util.getMD5(pwdStr).toLowerCase());
            builder.setAccountExtra(AccountManager.getInstance().userNumber);
            Log.i(TAG,"phone ="+phoneStr);
            NetEngine.postRequest(builder, new INetEngineListener<CsLogin.AccountResponse>() {
                @Override
                public void onSuccess(CsLogin.AccountResponse response) {
                    Log.i(TAG, response.toString());
                    // UI work from the network callback is wrapped in a Runnable and handed to
                    // UIUtils.postTaskSafely instead of touching views directly.
                    UIUtils.postTaskSafely(new Runnable() {
                        @Override
                        public void run() {
                            mViewUtils.toast("注册成功");
                            // After a successful registration, bind mode passes the new phone
                            // account to bindThirdPlatform; otherwise it logs in with it, which
                            // lets onResume close this screen once AccountManager.isLogin is set.
                            if(isBind){
                                AccountManager.getInstance().bindThirdPlatform(4,phoneStr,pwdStr);
                            }else{
                                AccountManager.getInstance().login(CsLogin.AccountType.ACCOUNT_TYPE_PHONE, phoneStr, pwdStr, null, RegisterActivity.this);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int ret, String errMsg) {
                    Log.e(TAG, "failed ,ret=" + ret + ",errMsg " + errMsg);
                    UIUtils.postTaskSafely(new Runnable() {
                        @Override
                        public void run() {
                            // Adds -28 (invalid verification code) to the codes getCode handles;
                            // unlisted codes produce no toast.
                            switch (ret) {
                                case -28:
                                    mViewUtils.toast("验证码无效");
                                    break;
                                case -21:
                                    mViewUtils.toast("账号已经被注册");
                                    break;
                                case -2:
                                    mViewUtils.toast("无效参数");
                                    break;
                            }
                        }
                    });

                }

            });
        }
    }
    /**
     * Checks only that the phone and password inputs are non-empty; the first empty one gets a
     * toast and makes the result false.
     */
    public boolean checkEditText(){
        boolean result = false;
        String tempPhone =  phoneEt.getText().toString();
        String tempPwd = pwdEt.getText().toString();
        if(TextUtils.isEmpty(tempPhone)){
            mViewUtils.toast("请输入手机号");
        }else if(TextUtils.isEmpty(tempPwd)){
            mViewUtils.toast("请输入密码");
        }else{
            result = true;
        }
        return result;
    }

    /**
     * Reads all three inputs into fields, then applies its checks in order, and only the first
     * failing check shows a toast.
     */
    public boolean checkCode(){
        boolean result = false;
        phoneStr = phoneEt.getText().toString();
        codeStr = phoneCodeEt.getText().toString();
        pwdStr = pwdEt.getText().toString();
        if(!isGetCode){
            mViewUtils.toast("请先获取验证码");
        }else if(TextUtils.isEmpty(codeStr)){
            mViewUtils.toast("请输入验证码");
        }else if(TextUtils.isEmpty(pwdStr)){
            mViewUtils.toast("密码为空，请重新输入");
        }else if(pwdStr.length()> 12 || pwdStr.length() <6 ){
            mViewUtils.toast("密码长度不符合规则，请重新输入");
        }else{
            result = true;
        }
        return result;
    }

    /**
     * Runs each time the screen returns to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the country labels so a change made on another screen shows up.
        SetLocation();
        // Closes the screen once a login is in effect, for example after the login started by a
        // successful registration.
        if(AccountManager.isLogin){
            finish();
        }
    }

    /**
     * Handles only the title back image, whose listener is this activity; that image is hidden in
     * setInitView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                onBackPressed();
                break;
        }
    }
    @Override
    public void onEventMainThread(BusEvent e) {
        super.onEventMainThread(e);
        switch (e.getType()) {
            // Only events of type 10 are handled, and they close this screen; all other types are
            // left to the base class call above.
            case 10:
                finish();
                break;
        }
    }
    public static final String TAG = "RegisterActivity";
}
