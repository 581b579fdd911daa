/*
 * Collects an email address and password and hands them to AccountManager.bindThirdPlatform with
 * the type code 5, after a non-empty check on both. setInitView inflates the layout, relabels the
 * shared title bar and attaches one shared click listener to the cancel text, the confirm button
 * and the forgot-password link. The listener routes each tap by view id: cancel closes the screen,
 * confirm runs emailLogin, and forgot-password opens FindEmailPasswordActivity.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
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
 * 关联邮箱账号
 */
public class BindEmailAccountActivity extends BaseActivity {

    private static final String TAG = "BindEmailAccount";
    private EditText emailEdit;
    private EditText passwordEdit;
    private Button loginBtn;
    private TextView forgotTv;
    /**
     * Hold the most recent values read by emailLogin; each confirm tap overwrites them.
     */
    private String email;
    private String pwd;
    private TitleBarNormal mBarView;
    private TextView cancelText;
    private RelativeLayout mTitleView;


    @Override
    public View setInitView() {
        View view = View.inflate(this, R.layout.activity_login_email, null);
        mBarView = new TitleBarNormal(view);
        mTitleView = mBarView.getCategoryTitle();
        mTitleView.findViewById(R.id.sw_category_hot_album);
        ((TextView) mTitleView.findViewById(R.id.tv_category_title)).setText("关联邮箱账号");
        // The back, search and filter icons are hidden, so the left-hand cancel text is the only
        // visible way out of the title bar.
        mTitleView.findViewById(R.id.img_title_back).setVisibility(View.GONE);
        mTitleView.findViewById(R.id.img_title_search).setVisibility(View.GONE);
        mTitleView.findViewById(R.id.img_title_filter).setVisibility(View.GONE);
        // The cancel text is looked up in the page view, not in mTitleView.
        cancelText = (TextView) view.findViewById(R.id.textview_title_left);
        cancelText.setText("取消");
        cancelText.setVisibility(View.VISIBLE);
        cancelText.setOnClickListener(onClickListener);
        emailEdit = (EditText) view.findViewById(R.id.ed_for_login_email);
        passwordEdit = (EditText) view.findViewById(R.id.ed_for_login_pwd);
        loginBtn = (Button) view.findViewById(R.id.tv_login);
        loginBtn.setOnClickListener(onClickListener);
        loginBtn.setText("确定并登录");
        forgotTv = (TextView) view.findViewById(R.id.tv_for_login_forgetpwd);
        forgotTv.setOnClickListener(onClickListener);
        return view;
    }

    /**
     * Dispatches by view id; a view with any other id reaches default and does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textview_title_left:
                    // Closes the screen without calling bindThirdPlatform.
                    finish();
                    break;
                case R.id.tv_login:
                    emailLogin();
                    break;
                case R.id.tv_for_login_forgetpwd:
                    Intent findPassword = new Intent(BindEmailAccountActivity.this , FindEmailPasswordActivity.class);
                    startActivity(findPassword);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The text is read at tap time, so edits made after an earlier tap are used. TextUtils.isEmpty
     * only rejects "" (or null), so a password of " " passes the check and is sent. Nothing here
     * reads a result back from bindThirdPlatform.
     */
    private void emailLogin() {
        email = emailEdit.getText().toString();
        pwd = passwordEdit.getText().toString();
        //登陆划分
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(pwd)) {
            mViewUtils.toast("用户名或者密码为空，请重新输入");
        } else {
            // The phone-binding screen passes 4 to the same call.
            AccountManager.getInstance().bindThirdPlatform(5, email, pwd);
        }
    }


}
