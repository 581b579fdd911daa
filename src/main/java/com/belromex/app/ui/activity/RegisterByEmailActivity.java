/*
 * Builds an email sign-up screen that checks the entered address and password, then sends an
 * account request through NetEngine. On success it logs in with the same credentials through
 * AccountManager. When AccountManager's needBind flag is set, it also binds the account and the
 * screen uses the bind wording. setInitView wires the submit button and both title-bar texts to
 * one shared listener, which sends the button to register. register relies on checkEditText to
 * fill emailStr and pwdStr before it builds the request. The screen closes itself when a bus event
 * of type 10 arrives.
 */
package com.belromex.app.ui.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.model.AccountManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.view.TitleBarNormal;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.CommonUtils;
import com.belromex.app.utils.MD5Util;

import cynonor.CsLogin;

public class RegisterByEmailActivity extends BaseActivity {
    private static final String TAG = "RegisterByEmail";
    private TitleBarNormal mBarView;
    private RelativeLayout mTitleView;
    public TextView cancelText;
    public EditText emailEt;
    public EditText pwdEt;
    public Button registerBtn;
    public CheckBox checkBox;
    public TextView emailTv;
    /**
     * emailStr and pwdStr are refreshed on every checkEditText call and read later by the
     * asynchronous success callback, so they hold the values from the last check.
     */
    public String emailStr;
    public String pwdStr;

    @Override
    public View setInitView() {
        View view = View.inflate(this, R.layout.activity_register_by_email, null);
        mBarView = new TitleBarNormal(view);
        mTitleView = mBarView.getCategoryTitle();
        mTitleView.findViewById(R.id.sw_category_hot_album);
        TextView mTextView = (TextView) mTitleView.findViewById(R.id.tv_category_title);
        // This title is replaced by the bind wording further down when needBind is set.
        mTextView.setText("邮箱注册");
        mTitleView.findViewById(R.id.img_title_back).setVisibility(View.GONE);
        mTitleView.findViewById(R.id.img_title_back).setOnClickListener(this);
        mTitleView.findViewById(R.id.img_title_search).setVisibility(View.GONE);
        mTitleView.findViewById(R.id.img_title_filter).setVisibility(View.GONE);
        emailTv = (TextView) view.findViewById(R.id.textview_title_right);
        emailTv.setVisibility(View.VISIBLE);
        emailTv.setText("手机注册");
        emailTv.setVisibility(View.GONE);
        emailTv.setTextSize(13);
        emailTv.setOnClickListener(onClickListener);
        cancelText = (TextView) view.findViewById(R.id.textview_title_left);
        cancelText.setText("取消");
        cancelText.setTextSize(13);
        cancelText.setVisibility(View.VISIBLE);
        cancelText.setOnClickListener(onClickListener);
        emailEt = (EditText) view.findViewById(R.id.ed_for_login_phone_number);
        pwdEt = (EditText) view.findViewById(R.id.ed_for_login_phone_number_pwd);
        checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        registerBtn = (Button) view.findViewById(R.id.tv_login);
        registerBtn.setOnClickListener(onClickListener);
        // The same needBind flag is read again in the success callback, so the wording shown here
        // matches whether a bind call follows registration.
        if (AccountManager.getInstance().needBind) {
            mTextView.setText("关联邮箱账号");
            registerBtn.setText("注册并绑定");
        }

        return view;
    }

    /**
     * One listener serves the submit button and both title-bar text views and dispatches by view
     * id; both title texts simply close the screen.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.tv_login:
                    register();
                    break;

                case R.id.textview_title_left:// 取消
                    finish();
                    break;
                case R.id.textview_title_right:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Nothing is sent unless checkEditText returns true, so the fields are always freshly read and
     * checked before the request is built.
     */
    public void register() {
        if (checkEditText()) {
            Log.i(TAG, "email = " + emailStr);
            CsLogin.AccountRequest.Builder builder = CsLogin.AccountRequest.newBuilder();
            // Operation code and account type are fixed values here; neither comes from user
            // input.
            builder.setOperacode(2);
            builder.setAccountType(1);
            builder.setAccount(emailStr);
            // Only the lowercase form of MD5Util's digest of the password goes into the request,
            // while the plain pwdStr is kept for the later login and bind calls.
            builder.setPassword(MD5Util.getMD5(pwdStr).toLowerCase());
            builder.setReserve("unnamed");
            // The static random key held by NetEngine is attached as it stands at the moment of
            // the call.
            builder.setRandomKey(NetEngine.sRandomKey);

            NetEngine.postRequest(builder, new INetEngineListener<CsLogin.AccountResponse>() {
                @Override
                public void onSuccess(CsLogin.AccountResponse response) {
                    Log.i(TAG, response.toString());
                    // Login reuses the plain password and passes this activity as the last
                    // argument; the screen itself closes only when a type 10 event reaches
                    // onEventMainThread.
                    AccountManager.getInstance().login(CsLogin.AccountType.ACCOUNT_TYPE_EMAIL, emailStr, pwdStr, null, RegisterByEmailActivity.this);// 邮箱方式登录
                    if (AccountManager.getInstance().needBind) {
                        // Binding happens only on the needBind path, with the fixed platform value
                        // 5 and the same credentials.
                        AccountManager.getInstance().bindThirdPlatform(5, emailStr, pwdStr);
                    }
                }

                @Override
                public void onFailure(int ret, String errMsg) {
                    Log.e(TAG, "failed ,ret=" + ret + ",errMsg " + errMsg + " " + CommonUtils.getErrMsg(ret));
                    // The failure toast is posted through runOnUiThread so it is shown from the UI
                    // thread whichever thread the callback runs on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mViewUtils.toast("注册失败：" + CommonUtils.getErrMsg(ret));
                        }
                    });
                }
            });

        }

    }

    /**
     * Reads both fields, then returns true only when every check passes in order: non-empty,
     * agreement box ticked, valid email, password length. Only the first failing check shows a
     * toast. Example: a valid email, a ticked box and the password "abc" fail at the length check
     * because 3 is below 6.
     */
    public boolean checkEditText() {
        boolean fullfill = false;
        emailStr = emailEt.getText().toString();
        pwdStr = pwdEt.getText().toString();
        if (!TextUtils.isEmpty(emailStr) && !TextUtils.isEmpty(pwdStr)) {
            // A missing checkbox view only writes a log line and leaves the result false, so
            // registration is blocked with no toast.
            if (checkBox == null) {
                Log.i("check", "nulll");
            } else if (!checkBox.isChecked()) {
                mViewUtils.toast("您必须同意协议才能注册");
            } else if (!CommonUtils.checkEmail(emailStr)) {
                mViewUtils.toast("请确认输入合法的邮箱地址");
            } else if (pwdStr.length() > 12 || pwdStr.length() < 6) {
                mViewUtils.toast("密码长度不符合要求");
            } else {
                fullfill = true;
            }
        } else {
            mViewUtils.toast("密码或者用户名为空，请重新输入");
        }

        return fullfill;

    }

    @Override
    public void onEventMainThread(BusEvent mEvent) {
        super.onEventMainThread(mEvent);
        // super sees every event first; this screen only reacts to type 10 by closing, whatever
        // triggered that event.
        switch (mEvent.getType()) {
            case 10:// 登录
                finish();
                break;
            default:
                break;
        }
    }
}
