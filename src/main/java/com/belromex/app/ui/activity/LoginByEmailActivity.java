/*
 * Email login screen: setInitView builds the title bar, an email field with domain suggestions, a
 * password field and the login, forgot-password and cancel controls. A login tap checks both
 * fields, shows the progress bar and passes the credentials to AccountManager. The outcome arrives
 * later as a BusEvent in onEventMainThread. Success stores the login in SPUtils and closes the
 * screen, and failure shows a message and then a toast. A shared TextWatcher rebuilds the
 * suggestion list as the email changes.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.model.AccountManager;
import com.belromex.app.ui.view.DDMProgressBar;
import com.belromex.app.ui.view.TitleBarNormal;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.MD5Util;
import com.belromex.app.utils.SPUtils;

import cynonor.CsLogin;

/***
 *
 * 邮箱登录
 *
 */
public class LoginByEmailActivity extends BaseActivity {
    private static final String TAG = "emailLogin";
    private TextView forgotTv;
    private Button loginBtn;
    private AutoCompleteTextView emailEdit;
    private EditText passwordEdit;
    private DDMProgressBar mDdmProgressBar;
    /**
     * Filled by emailLogin and read again by onEventMainThread when the success event arrives, so
     * they hold whatever was submitted last.
     */
    private String email;
    private String pwd;
    private ArrayAdapter<String> arrayAdapter;
    /**
     * Backing array for the suggestion adapter, with one slot per tips entry; its ten slots are
     * overwritten in place on each rebuild.
     */
    private String[] emails = new String[10];
    /**
     * Suffixes appended to the typed text in onTextChanged; the loop indexes emails by this
     * array's length, so it must not outgrow emails.
     */
    static final String[] tips = {"@qq.com", "@163.com", "@126.com", "@hotmail", "@gmail.com",
                                  "@sina.com",
                                  "@sohu.com", "@yahoo.com.hk", "@yahoo.com.tw", "@yahoo.com.cn"};
    String[] countries;
    private TextView cancelText;

    //----界面----------------------------------------------------------------
    private TitleBarNormal mBarView;
    private RelativeLayout  mTitleView;

    @Override
    public View setInitView() {
        View view = View.inflate(this, R.layout.activity_login_email, null);
        mBarView = new TitleBarNormal(view);
        mTitleView = mBarView.getCategoryTitle();
        mTitleView.findViewById(R.id.sw_category_hot_album);
        TextView tv = (TextView) mTitleView.findViewById(R.id.tv_category_title);
        tv.setText("邮箱登录");
        View img_but = mTitleView.findViewById(R.id.img_title_back);
        img_but.setVisibility(View.GONE);
        img_but = mTitleView.findViewById(R.id.img_title_search);
        img_but.setVisibility(View.GONE);
        img_but = mTitleView.findViewById(R.id.img_title_filter);
        img_but.setVisibility(View.GONE);
        cancelText = (TextView) view.findViewById(R.id.textview_title_left);
        cancelText.setText("取消");
        cancelText.setVisibility(View.VISIBLE);
        cancelText.setOnClickListener(onClickListener);
        emailEdit = (AutoCompleteTextView) view.findViewById(R.id.ed_for_login_email);
        emailEdit.addTextChangedListener(mTextWatcher);
        // Starts over the unfilled emails array; the text watcher swaps in a new adapter once
        // typing begins.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, emails);
        emailEdit.setAdapter(adapter);
        passwordEdit = (EditText) view.findViewById(R.id.ed_for_login_pwd);
        passwordEdit.addTextChangedListener(mTextWatcher);
        mDdmProgressBar = new DDMProgressBar(view);
        // Kept hidden until a login attempt is made.
        mDdmProgressBar.setGone();
        loginBtn = (Button) view.findViewById(R.id.tv_login);
        loginBtn.setOnClickListener(onClickListener);
        forgotTv = (TextView) view.findViewById(R.id.tv_for_login_forgetpwd);
        forgotTv.setOnClickListener(onClickListener);
        return view;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_login:
                    emailLogin();
                    break;
                case R.id.tv_for_login_forgetpwd:
                    Intent intent = new Intent(LoginByEmailActivity.this,
                            FindEmailPasswordActivity.class);
                    startActivity(intent);
                    break;
                case R.id.textview_title_left:
                    LoginByEmailActivity.this.finish();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Nothing is returned here: the result comes back through onEventMainThread. Text is not
     * trimmed, so a field with only spaces passes the empty check.
     */
    private void emailLogin() {
        email = emailEdit.getText().toString();
        pwd = passwordEdit.getText().toString();


        if ((TextUtils.isEmpty(email) || TextUtils.isEmpty(pwd))) {
            mViewUtils.toast("用户名或者密码为空，请重新输入");
            return;
        }
        mDdmProgressBar.setVisible();
        // Email account type with a null fourth argument; this activity is passed in as the last
        // argument.
        AccountManager.getInstance().login(CsLogin.AccountType.ACCOUNT_TYPE_EMAIL, email, pwd,
                null, this);

    }

    @Override
    public void onEventMainThread(BusEvent event) {
        // Type 10 is handled as success and 13 as failure; any other type is ignored.
        switch (event.getType()) {
            case 10:

                // Saves the email as typed, a salted hash of the password rather than the password
                // itself, and login type 1 for this email route.
                SPUtils.put(this, "login_name", email);
                SPUtils.put(this, "login_password", MD5Util.getSaltedHash(pwd));
                SPUtils.put(this, "login_type", 1);
                mDdmProgressBar.setGone();
                mViewUtils.toast("登陆成功");
                // 并退出当前Activity
                finish();
                break;
            case 13:
                mDdmProgressBar.getProgressTextView().setText("登录失败");
                // Keeps the failure text visible for 1000 ms; the delayed task then clears it,
                // hides the bar and shows the toast on the UI thread.
                loginBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDdmProgressBar.getProgressTextView().setText("");
                        mDdmProgressBar.setGone();
                        mViewUtils.toast("登录失败，用户名或者密码错误");
                    }
                }, 1000);
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume and replaces whatever is in the field whenever AccountManager holds
        // a non-empty email.
        if (!TextUtils.isEmpty(AccountManager.getInstance().emailStr)) {
            emailEdit.setText(AccountManager.getInstance().emailStr);
        }
    }


    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both fields go back to grey (102, 102, 102) when either field changes, since the
            // same watcher is on both.
            emailEdit.setTextColor(Color.rgb(102, 102, 102));
            passwordEdit.setTextColor(Color.rgb(102, 102, 102));
            if (emailEdit.getText() != null) {
                String temp = emailEdit.getText().toString();
                if (!temp.contains("@")) {
                    for (int i = 0; i < tips.length; i++) {
                        emails[i] = temp + tips[i];
                    }
                    // A new adapter is built on each rebuild because emails is reused in place.
                    arrayAdapter = new ArrayAdapter<String>(LoginByEmailActivity.this, R.layout
                            .list_item, emails);
                    emailEdit.setAdapter(arrayAdapter);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

}
