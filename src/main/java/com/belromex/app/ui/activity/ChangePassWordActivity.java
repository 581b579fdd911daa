/*
 * Lets the user change the login password. The form's three fields are checked locally, then
 * AccountManager is asked to make the change. The outcome arrives later as a BusEvent of type 56,
 * handled in onEventMainThread. The loading indicator shown when the request goes out is dismissed
 * only in that handler.
 */
package com.belromex.app.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.model.AccountManager;
import com.belromex.app.utils.BusEvent;

/**
 * 修改密码
 */
public class ChangePassWordActivity extends BaseActivity {
    private static final String TAG = "ChangePassWordActivity";
    private ImageView leftIv;
    private TextView leftTv;
    private TextView centerTv;
    private EditText oldPwdEt;
    private EditText newPwdEt;
    private EditText confirmPwdEt;
    private Button saveBtn;

    /**
     * Builds the content view for BaseActivity. The back arrow, the left title text and the save
     * button all route to this activity's onClick.
     */
    @Override
    public View setInitView() {
        View view = View.inflate(this, R.layout.activity_change_password, null);
        leftIv = (ImageView) view.findViewById(R.id.iv_left);
        leftTv = (TextView) view.findViewById(R.id.tv_left);
        centerTv = (TextView) view.findViewById(R.id.tv_center);
        leftIv.setOnClickListener(this);
        leftTv.setOnClickListener(this);
        leftTv.setText("账号设置");
        centerTv.setText("修改密码");
        oldPwdEt = (EditText) view.findViewById(R.id.ed_old_pwd);
        newPwdEt = (EditText) view.findViewById(R.id.ed_new_pwd);
        confirmPwdEt = (EditText) view.findViewById(R.id.ed_confirm_pwd);
        saveBtn = (Button) view.findViewById(R.id.btn_change_pwd);
        saveBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.tv_left:
                onBackPressed();
                break;
            case R.id.btn_change_pwd:
                changePassWord();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order, and only the first one that fails is toasted. The request goes out only
     * when the old password is non-empty, the new one is 6 to 12 characters long and the
     * confirmation matches it exactly.
     */
    private void changePassWord() {
        String oldPwd = oldPwdEt.getText().toString();
        String newPwd = newPwdEt.getText().toString();
        String confirmPwd = confirmPwdEt.getText().toString();
        if (TextUtils.isEmpty(oldPwd)) {
            mViewUtils.toast("请输入原密码");
        } else if (TextUtils.isEmpty(newPwd)) {
            mViewUtils.toast("请输入新密码");
        } else if (newPwd.length() > 12 || newPwd.length() < 6) {
            mViewUtils.toast("密码长度不符合规则，请重新输入");
        } else if (!newPwd.equals(confirmPwd)) {
            mViewUtils.toast("两次输入的新密码不一致");
        } else {
            showLoading();
            AccountManager.getInstance().changePassWord(oldPwd, newPwd);
        }
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        // The base handler runs first for every event; only type 56 is handled here.
        super.onEventMainThread(event);
        switch (event.getType()) {
            case 56: // 修改密码结果
                closeLoading();
                // On success the screen closes. On failure it stays open with the entered text, so
                // the user can correct the old password and retry.
                if (event.getBooleanParam()) {
                    mViewUtils.toast("修改密码成功");
                    finish();
                } else {
                    mViewUtils.toast("修改密码失败，请检查原密码");
                }
                break;
            default:
                break;
        }
    }
}
