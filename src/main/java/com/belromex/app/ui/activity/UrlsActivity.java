/*
 * Picks the server environment. It shows the error responses NetEngine has collected and checks
 * the radio button for the current Constants.urlIndex. A click stores the new index, calls
 * Constants.switchPostUrl and toasts a re-login notice. It then logs the account out and closes.
 */
package com.belromex.app.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belromex.app.R;
import com.belromex.app.conf.Constants;
import com.belromex.app.model.AccountManager;
import com.belromex.app.net.NetEngine;

public class UrlsActivity extends AppCompatActivity {

    @Bind(R.id.test)
    RadioButton mTest;
    @Bind(R.id.pre)
    RadioButton mPre;
    @Bind(R.id.official)
    RadioButton mOfficial;
    @Bind(R.id.tv_errors)
    TextView mTvErrors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_urls);
        // Binding must follow setContentView, because the fields used below are filled only from
        // the inflated layout.
        ButterKnife.bind(this);

        // Each recorded error goes on its own line, and an empty list leaves the text blank.
        String errors = "";
        for (String error : NetEngine.mErrorResponse) {
            errors += (error + "\n");
        }
        mTvErrors.setText(errors);

        // Index 0 maps to test, 1 to pre and 2 to official. Any other value leaves no button
        // checked.
        switch (Constants.urlIndex) {
            case 0:
                mTest.setChecked(true);
                break;
            case 1:
                mPre.setChecked(true);
                break;
            case 2:
                mOfficial.setChecked(true);
                break;
        }
    }

    @OnClick({R.id.test, R.id.pre, R.id.official})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.test:
                Constants.urlIndex = 0;
                Constants.switchPostUrl();
                Toast.makeText(this, "已切换至测试环境，请重新登陆", Toast.LENGTH_SHORT).show();
                break;
            case R.id.pre:
                Constants.urlIndex = 1;
                Constants.switchPostUrl();
                Toast.makeText(this, "已切换至预发布环境，请重新登陆", Toast.LENGTH_SHORT).show();
                break;
            case R.id.official:
                Constants.urlIndex = 2;
                Constants.switchPostUrl();
                Toast.makeText(this, "已切换至正式环境，请重新登陆", Toast.LENGTH_SHORT).show();
                break;
        }
        // Logout and finish follow any of the three clicks, including re-selecting the current
        // environment, so the session is always dropped after a choice.
        AccountManager accountManager = AccountManager.getInstance();
        accountManager.logout(this);
        finish();
    }
}
