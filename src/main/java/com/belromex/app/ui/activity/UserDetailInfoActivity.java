/*
 * Shows the account's details and lets the user edit birthday and home page. The nickname comes
 * straight from AccountManager. initView asks UserManager for the rest, and event 57 fills the
 * fields from that manager's values. save sends only the fields whose trimmed text differs from
 * the manager's values, keyed by field type numbers, and event 85 reports the outcome. On success
 * the saved text is written back into UserManager and the screen closes.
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
import com.belromex.app.model.UserManager;
import com.belromex.app.utils.BusEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * 基本信息：查看账号信息，修改生日和个人主页
 */
public class UserDetailInfoActivity extends BaseActivity {
    private static final String TAG = "UserDetailInfoActivity";

    /**
     * 用户配置字段类型
     */
    private static final int FIELD_BIRTHDAY = 6;
    /**
     * These are the keys of the map passed to setUserInfo, one entry per changed field.
     */
    private static final int FIELD_HOME_PAGE = 17;

    private ImageView leftIv;
    private TextView leftTv;
    private TextView centerTv;
    private TextView nicknameTv;
    private TextView emailTv;
    private TextView mobileTv;
    private TextView memberEndTv;
    private EditText birthdayEt;
    private EditText homePageEt;
    private Button saveBtn;

    @Override
    public View setInitView() {
        View view = View.inflate(this, R.layout.activity_user_detail_info, null);
        leftIv = (ImageView) view.findViewById(R.id.iv_left);
        leftTv = (TextView) view.findViewById(R.id.tv_left);
        centerTv = (TextView) view.findViewById(R.id.tv_center);
        leftIv.setOnClickListener(this);
        leftTv.setOnClickListener(this);
        leftTv.setText("账号设置");
        centerTv.setText("基本信息");
        nicknameTv = (TextView) view.findViewById(R.id.tv_user_detail_nickname);
        emailTv = (TextView) view.findViewById(R.id.tv_user_detail_email);
        mobileTv = (TextView) view.findViewById(R.id.tv_user_detail_mobile);
        memberEndTv = (TextView) view.findViewById(R.id.tv_user_detail_member_end);
        birthdayEt = (EditText) view.findViewById(R.id.ed_user_detail_birthday);
        homePageEt = (EditText) view.findViewById(R.id.ed_user_detail_home_page);
        saveBtn = (Button) view.findViewById(R.id.btn_user_detail_save);
        saveBtn.setOnClickListener(this);
        nicknameTv.setText(AccountManager.getInstance().nikename);
        return view;
    }

    @Override
    public void initView() {
        // 详情字段经事件 57 返回
        UserManager.getInstance().getUserDetailInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.tv_left:
                onBackPressed();
                break;
            case R.id.btn_user_detail_save:
                save();
                break;
            default:
                break;
        }
    }

    /**
     * 保存修改过的字段，结果经事件 85 返回
     */
    private void save() {
        Map<Integer, String> paramMap = new HashMap<Integer, String>();
        String birthday = birthdayEt.getText().toString().trim();
        String homePage = homePageEt.getText().toString().trim();
        // A null stored value counts as empty, so an untouched empty field is not sent: with
        // mHomePage null and the field blank, the comparison is "" against "" and nothing is
        // added.
        if (!birthday.equals(nullToEmpty(UserManager.getInstance().mBrithday))) {
            paramMap.put(FIELD_BIRTHDAY, birthday);
        }
        if (!homePage.equals(nullToEmpty(UserManager.getInstance().mHomePage))) {
            paramMap.put(FIELD_HOME_PAGE, homePage);
        }
        // With nothing changed the screen closes without any request, so no event 85 will come for
        // this screen.
        if (paramMap.isEmpty()) {
            finish();
            return;
        }
        showLoading();
        UserManager.getInstance().setUserInfo(paramMap);
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    private void showUserDetail() {
        UserManager manager = UserManager.getInstance();
        emailTv.setText(nullToEmpty(manager.mEmail));
        // The mobile number falls back to AccountManager's when UserManager's is null or empty.
        mobileTv.setText(TextUtils.isEmpty(manager.mMobile) ? AccountManager.getInstance().mMobile : manager.mMobile);
        memberEndTv.setText(nullToEmpty(manager.mMemberEnd));
        birthdayEt.setText(nullToEmpty(manager.mBrithday));
        homePageEt.setText(nullToEmpty(manager.mHomePage));
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        super.onEventMainThread(event);
        switch (event.getType()) {
            case 57: // 获取详情
                // On failure the fields keep whatever they showed before, and only a toast is
                // given.
                if (event.getBooleanParam()) {
                    showUserDetail();
                } else {
                    mViewUtils.toast("获取用户信息失败");
                }
                break;
            case 85: // 保存详情
                // closeLoading runs on both outcomes to end the showLoading started in save.
                closeLoading();
                if (event.getBooleanParam()) {
                    // Writing the saved text back keeps the manager in step with what was just
                    // saved, so a later comparison in save sees these values as unchanged.
                    UserManager.getInstance().mBrithday = birthdayEt.getText().toString().trim();
                    UserManager.getInstance().mHomePage = homePageEt.getText().toString().trim();
                    mViewUtils.toast("保存成功");
                    finish();
                } else {
                    // On failure the screen stays open with the user's edits intact, so the save
                    // can be tried again.
                    mViewUtils.toast("保存失败");
                }
                break;
            default:
                break;
        }
    }
}
