/*
 * Shows a web page inside the activity, below a title bar set to 通知 with its search and filter
 * icons hidden. Links open in the same WebView. The back key steps back through the WebView's
 * history before falling back to normal back handling.
 */
package com.belromex.app.ui.activity;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.ui.view.TitleBarNormal;

public class ContactServiceActivity extends BaseActivity {

    private TitleBarNormal mBarView;

    private RelativeLayout mTitleView;

    private WebView webView;

    @Override
    public View setInitView () {
        View view = View.inflate(this, R.layout.activity_help_center, null);
        mBarView = new TitleBarNormal(view);
        mTitleView = mBarView.getCategoryTitle();
        mTitleView.findViewById(R.id.sw_category_hot_album);
        ((TextView) mTitleView.findViewById(R.id.tv_category_title)).setText("通知");
        mTitleView.findViewById(R.id.img_title_back).setVisibility(View.VISIBLE);
        // The back arrow calls onBackPressed directly, so it skips the WebView history that the
        // back key walks through.
        mTitleView.findViewById(R.id.img_title_back).setOnClickListener(this);
        mTitleView.findViewById(R.id.img_title_search).setVisibility(View.GONE);
        mTitleView.findViewById(R.id.img_title_filter).setVisibility(View.GONE);
        webView = (WebView) view.findViewById(R.id.webView);
        // Returning true after loadUrl keeps link navigation inside this WebView rather than
        // passing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl("https://www.baidu.com");
        return view;
    }

    @Override
    public void onClick (View v) {

        switch (v.getId()) {

            case R.id.img_title_back:
                onBackPressed();
                break;

            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        boolean isCanGoback = false;
        // For example, after following two links, two back presses return through the pages, and a
        // third press reaches super.onKeyDown.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); //goBack()表示返回webView的上一页面
            isCanGoback = true;
        } else {
            isCanGoback = super.onKeyDown(keyCode, event);
        }
        return isCanGoback;
    }
}
