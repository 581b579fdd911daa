/*
 * Lets a user request a password-reset email. setInitView builds the title bar and the form, and
 * wires the cancel text, the clear icon and the main button to one listener. The main button
 * validates the address through checkEdit, then sends an account request through NetEngine. On
 * success the form is swapped for a notice, and the flag isSend turns the same button into a way
 * back. The entered address is kept in emailStr and copied into AccountManager so that other
 * screens can read it.
 */
package com.belromex.app.ui.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.model.AccountManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.ui.view.TitleBarNormal;
import com.belromex.app.utils.CommonUtils;

import cynonor.CsLogin;

public class FindEmailPasswordActivity extends BaseActivity {
    private TitleBarNormal mBarView;
    private RelativeLayout mTitleView;
    private TextView cancelText;
    private EditText emailEt;
    private ImageView deleteIv;
    private Button saveBtn;
    /**
     * Filled by checkEdit from the text box on each attempt, so the success callback reads the
     * address that was validated for that request.
     */
    private String emailStr;
    private LinearLayout noticeLayout;
    private RelativeLayout emailLayout;
    /**
     * Starts false and is set true only after the server accepts the request; the main button's
     * click branch reads it to choose between sending and going back.
     */
    private boolean isSend = false;

    @Override
    public View setInitView() {
        View view = View.inflate(this, R.layout.activity_find_email_pwd, null);
        mBarView = new TitleBarNormal(view);
        mTitleView = mBarView.getCategoryTitle();
        mTitleView.findViewById(R.id.sw_category_hot_album);
        ((TextView) mTitleView.findViewById(R.id.tv_category_title)).setText("邮箱找回密码");
        mTitleView.findViewById(R.id.img_title_back).setVisibility(View.GONE);
        mTitleView.findViewById(R.id.img_title_back).setOnClickListener(this);
        mTitleView.findViewById(R.id.img_title_search).setVisibility(View.GONE);
        mTitleView.findViewById(R.id.img_title_filter).setVisibility(View.GONE);
        cancelText = (TextView) view.findViewById(R.id.textview_title_left);
        cancelText.setText("取消");
        cancelText.setVisibility(View.VISIBLE);
        cancelText.setOnClickListener(onClickListener);

        deleteIv = (ImageView) view.findViewById(R.id.iv_close_for_add_albums_dialog);
        deleteIv.setOnClickListener(onClickListener);

        emailEt = (EditText) view.findViewById(R.id.ed_for_login_phone_number);

        saveBtn = (Button) view.findViewById(R.id.tv_login);
        saveBtn.setOnClickListener(onClickListener);

        noticeLayout = (LinearLayout) view.findViewById(R.id.noticeLayout);
        noticeTv = (TextView) view.findViewById(R.id.noticeTv);
        emailLayout = (RelativeLayout) view.findViewById(R.id.emailLayout);

        return view;
    }

    private TextView noticeTv;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                onBackPressed();
                break;
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textview_title_left:          // 取消
                    FindEmailPasswordActivity.this.finish();
                    break;

                case R.id.iv_close_for_add_albums_dialog:       // 删除内容
                    emailEt.setText("");
                    break;
                case R.id.tv_login:
                    // After a successful send the button is relabelled as a return action, so a
                    // second press leaves the screen instead of sending another email.
                    if (isSend){
                        onBackPressed();
                    }else{
                        findPwdByEmail();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns true only for a non-empty string that CommonUtils.checkEmail accepts; an empty box
     * and a malformed address each show their own toast and return false. It also stores the text
     * in emailStr as a side effect, which findPwdByEmail relies on when it builds the request.
     */
    public boolean checkEdit() {
        boolean flag = false;
        emailStr = emailEt.getText().toString();
        if (TextUtils.isEmpty(emailStr)) {
            mViewUtils.toast("邮箱为空，请重新输入");
        } else {
            if (CommonUtils.checkEmail(emailStr)) {
                flag = true;
            } else {
                mViewUtils.toast("邮箱不符合规则，请重新输入");
            }
        }
        return flag;
    }

    public void findPwdByEmail(){
        if (checkEdit()) {
            final CsLogin.AccountRequest.Builder accountRequest = CsLogin.AccountRequest.newBuilder();
            accountRequest.setOperacode(3);      // 阐述操作类型
            accountRequest.setAccountType(1);    // 邮箱登录
            accountRequest.setAccount(emailStr);
            // Sends the session key held in NetEngine.sRandomKey along with the request.
            accountRequest.setRandomKey(NetEngine.sRandomKey);

            NetEngine.postRequest(accountRequest, new INetEngineListener<CsLogin.AccountResponse>() {
                @Override
                public void onSuccess(CsLogin.AccountResponse response) {
                    Log.i("AccountManager", response.toString());
                    // The view changes are routed through UIUtils.postTaskSafely rather than made
                    // directly inside the network callback.
                    UIUtils.postTaskSafely(new Runnable() {
                        @Override
                        public void run() {
                            isSend=true;
                            noticeLayout.setVisibility(View.VISIBLE);
                            AccountManager.getInstance().emailStr = emailStr;
                            saveBtn.setText("返回登录");
                            noticeTv.setText("已发送重置密码邮件到"+emailStr+"的邮箱中");
                            // Hiding the email row leaves only the notice and the relabelled
                            // button visible.
                            emailLayout.setVisibility(View.GONE);
                        }
                    });

                }

                @Override
                public void onFailure(int ret, String errMsg) {
                    // A failure is only logged: no toast is shown, isSend stays false and the form
                    // stays editable, so pressing the button again retries the request.
                    Log.e("Biz", "failed ,ret=" + ret + ",errMsg" + errMsg);
                }
            });
        }
    }
}
