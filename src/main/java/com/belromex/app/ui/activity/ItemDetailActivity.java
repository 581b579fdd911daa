/*
 * Shows a product's detail web page, taken from the url extra, in a WebView with JavaScript
 * enabled. Every followed link stays in the same view, so the system Back key can walk back
 * through them.
 */
package com.belromex.app.ui.activity;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.socks.library.KLog;

/**
 * 商品的图文详情（H5 页面），地址由启动者放在 URL 里
 */
public class ItemDetailActivity extends BaseActivity {

    public static final String URL = "url";

    private View mRootView;
    private WebView mWebView;
    private ImageView mLeftIv;
    private TextView mCenterTv;

    @Override
    public View setInitView() {
        mRootView = View.inflate(this, R.layout.activity_item_detail, null);
        mLeftIv = (ImageView) mRootView.findViewById(R.id.iv_left);
        mCenterTv = (TextView) mRootView.findViewById(R.id.tv_center);
        mRootView.findViewById(R.id.iv_right).setVisibility(View.GONE);
        mRootView.findViewById(R.id.tv_left).setVisibility(View.GONE);
        mRootView.findViewById(R.id.tv_right).setVisibility(View.GONE);
        mCenterTv.setText(getString(R.string.String_item_detail_title));
        mLeftIv.setOnClickListener(this);

        mWebView = (WebView) mRootView.findViewById(R.id.wv_item_detail);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // 链接在当前WebView中打开
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        String url = getIntent().getStringExtra(URL);
        KLog.i("item detail url = " + url);
        // Without the extra the view stays blank, but the title and back arrow still work.
        if (url != null) {
            mWebView.loadUrl(url);
        }
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the left arrow is wired. It closes the screen at once, unlike the Back key,
            // which first goes back through the pages.
            case R.id.iv_left:
                finish();
                break;
        }
    }

    /**
     * Back walks the page history first and leaves the screen only from the first page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
