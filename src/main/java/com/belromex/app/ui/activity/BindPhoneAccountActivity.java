/*
 * Collects a phone number and password and passes them to AccountManager.bindThirdPlatform with
 * the type code 4 once both fields are non-empty. setInitView relabels the title bar, wires every
 * clickable view to one shared listener and returns the page view. The listener routes taps by id:
 * cancel runs the normal back handling, the location row opens ChooseCountryActivity, confirm runs
 * login, and forgot-password opens FindPasswordActivity. A right-hand title text labelled "关联邮箱"
 * also leads, through emailLogin, to BindEmailAccountActivity, but setInitView hides it.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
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
import com.belromex.app.ui.view.TitleBarNormal;

/**
 * 关联手机账号
 */
public class BindPhoneAccountActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";
    private TextView registerText;
    private TextView cancelText;
    private RelativeLayout chooseLocationLayout;
    private TextView locationText;
    private TextView numberText;

    private EditText phoneText;
    private EditText passwordText;
    private Button loginButton;
    private TextView forgotTv;
    /**
     * Overwritten by every login call with the current field contents.
     */
    private String phone_number;
    private String phone_password;

    private TextView emailLoginText;
    private TextView QQLoginText;
    private TextView wechatLoginText;
    private TextView weiboLoginText;
    private TitleBarNormal mBarView;
    private RelativeLayout mTitleView;


    @Override
    public View setInitView() {
        View view = View.inflate(this, R.layout.activity_bind_phone_account, null);
        mBarView = new TitleBarNormal(view);
        mTitleView = mBarView.getCategoryTitle();
        mTitleView.findViewById(R.id.sw_category_hot_album);
        ((TextView) mTitleView.findViewById(R.id.tv_category_title)).setText("关联手机账号");
        mTitleView.findViewById(R.id.img_title_back).setVisibility(View.GONE);
        mTitleView.findViewById(R.id.img_title_search).setVisibility(View.GONE);
        mTitleView.findViewById(R.id.img_title_filter).setVisibility(View.GONE);
        registerText = (TextView) view.findViewById(R.id.textview_title_right);
        registerText.setText("关联邮箱");
        // The right-hand text gets a listener but starts out GONE, so the textview_title_right
        // case is reached only after this visibility is changed.
        registerText.setVisibility(View.GONE);
        registerText.setTextSize(13);
        registerText.setOnClickListener(onClickListener);
        // The left text is taken from the page view and turned into a visible 13sp "取消" button.
        cancelText = (TextView) view.findViewById(R.id.textview_title_left);
        cancelText.setText("取消");
        cancelText.setTextSize(13);
        cancelText.setVisibility(View.VISIBLE);
        cancelText.setOnClickListener(onClickListener);
        chooseLocationLayout = (RelativeLayout) view.findViewById(R.id
                .rl_for_login_choose_location);
        chooseLocationLayout.setOnClickListener(onClickListener);
        locationText = (TextView) view.findViewById(R.id.tv_for_login_location);
        numberText = (TextView) view.findViewById(R.id.tv_for_login_in_rl_02);
        phoneText = (EditText) view.findViewById(R.id.ed_for_login_phone_number);
        passwordText = (EditText) view.findViewById(R.id.ed_for_login_pwd);
        loginButton = (Button) view.findViewById(R.id.tv_login);
        loginButton.setOnClickListener(onClickListener);
        loginButton.setText("确定并登陆");
        forgotTv = (TextView) view.findViewById(R.id.tv_for_login_forgetpwd);
        forgotTv.setOnClickListener(onClickListener);
        return view;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            	case R.id.textview_title_left:
            		// Uses onBackPressed rather than finish, so any back handling defined in
            		// BaseActivity runs as well.
            		onBackPressed();
            		break;
                case R.id.textview_title_right:
                    emailLogin();
                    break;
                case R.id.rl_for_login_choose_location:
                    // Started with startActivity, not for a result, so no selection returned by
                    // that screen arrives in this activity's result callback.
                    Intent intent = new Intent(BindPhoneAccountActivity.this,ChooseCountryActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_login:

                    Log.i(TAG, "去登陆");
                    //登陆请求
                    login();

                    break;
                case R.id.tv_for_login_forgetpwd:
                    // The phone flow opens FindPasswordActivity, while the email screen opens
                    // FindEmailPasswordActivity.
                    Intent findPassword = new Intent(BindPhoneAccountActivity.this,FindPasswordActivity.class);
                    startActivity(findPassword);
                    break;
                default:
                    break;
            }
        }
    };




    /**
     * Reads both fields fresh on every tap, logs the attempt and either shows a toast or starts
     * the bind. TextUtils.isEmpty rejects "" but not whitespace, so a phone number of " " passes
     * and is sent. The phone number is written to the log before the call.
     */
    private void login(){

        Log.i(TAG,"登录");
        phone_number = phoneText.getText().toString();
        phone_password = passwordText.getText().toString();

        //登陆划分
        if (TextUtils.isEmpty(phone_number) || TextUtils.isEmpty(phone_password)) {
            mViewUtils.toast("用户名或者密码为空，请重新输入");
        } else {
            Log.i(TAG, "phone = " + phone_number);
            // Type code 4 here against 5 on the email screen is the only difference in how the two
            // screens call bindThirdPlatform.
            AccountManager.getInstance().bindThirdPlatform(4, phone_number, phone_password);
        }
    }

    /**
     * Only navigates; this activity stays on the back stack, so cancelling on the email screen
     * returns here.
     */
    private void emailLogin(){

        Log.i(TAG,"邮箱登录");

        Intent intent = new Intent(BindPhoneAccountActivity.this,BindEmailAccountActivity.class);
        startActivity(intent);
    }
}
