/*
 * Shows a web page in a WebView under a title bar of text and icons, all driven by intent extras:
 * the URL, the left and centre labels, and a tag whose absence hides the more icon. Links followed
 * inside the page are reloaded in the same WebView with a decorator parameter added. The Back key
 * walks back through the page history before leaving the activity. The more icon opens
 * HelpCenterMorePop with the starting URL.
 */
package com.belromex.app.ui.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.ui.view.HelpCenterMorePop;
import com.socks.library.KLog;

public class HelpCenterActivity extends BaseActivity{
    private View view;
    private TextView leftTv;
    private TextView centerTv;
    private TextView rigthTv;
    private ImageView leftIv;
    private ImageView rightIv;

    @Override
    public View setInitView() {
        view = View.inflate(this, R.layout.activity_help_center, null);

        String leftStr=getIntent().getStringExtra(H5_Left);
        String centerStr=getIntent().getStringExtra(H5_Center);
        // Kept in a field because showMenu passes this starting URL, not the page currently shown,
        // to the pop-up.
        urlStr = getIntent().getStringExtra(H5_URL);

        KLog.i("url=  "+urlStr);

        String TAGStr=getIntent().getStringExtra(H5_TAG);

        leftIv = (ImageView) view.findViewById(R.id.iv_left);
        rightIv = (ImageView) view.findViewById(R.id.iv_right);
        leftTv = (TextView) view.findViewById(R.id.tv_left);
        centerTv = (TextView) view.findViewById(R.id.tv_center);
        rigthTv = (TextView) view.findViewById(R.id.tv_right);
        rigthTv.setVisibility(View.GONE);
        rightIv.setImageResource(R.mipmap.more);
        rightIv.setOnClickListener(onClickListener);
        leftIv.setOnClickListener(onClickListener);
        leftTv.setOnClickListener(onClickListener);
        leftTv.setText(leftStr);
        centerTv.setText(centerStr);

        // When the tag extra is missing or empty, the more icon is hidden and showMenu cannot be
        // reached.
        if (TextUtils.isEmpty(TAGStr)){
            rightIv.setVisibility(View.GONE);
        }

        webView = (WebView) view.findViewById(R.id.webView);

        // 获取设置对象
        WebSettings settings = webView.getSettings();

        // 设置js支持
        settings.setJavaScriptEnabled(true);

        // 链接在当前WebView中打开
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Adds decorator=empty unless the URL already contains "decorator" anywhere, and
                // the separator depends on whether a query exists: "a/help" becomes
                // "a/help?decorator=empty", while "a/help?id=3" becomes
                // "a/help?id=3&decorator=empty". The first page loaded in setInitView does not go
                // through this hook, so it opens exactly as passed.
                if (!url.contains("decorator")) {
                    url+=(url.contains("?") ? "&" : "?") + "decorator=empty";
                }

                //当前页面访问页面
                view.loadUrl(url);
                // 返回true
                return true;
            }
        });

        //加载网页--URL
        webView.loadUrl(urlStr);
        KLog.i(urlStr);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                onBackPressed();
                break;
        }
    }
    // 事件监听接口
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The left text and the left icon both go back; the right icon opens the menu anchored
            // to itself.
            switch (v.getId()) {
                case R.id.tv_left:
                    onBackPressed();
                    break;
                case R.id.iv_left:
                    onBackPressed();
                    break;
                case R.id.iv_right:
                    showMenu(v);
                    break;
            }
        }
    };

    // 显示menu
    public void showMenu(View view){
        HelpCenterMorePop pop = new HelpCenterMorePop(this,urlStr);
        pop.showPopupWindow(view);
    }

    private WebView webView;

    private String urlStr;

    /**
     * Extra keys a caller must use when starting this activity so that setInitView can find the
     * URL and the labels.
     */
    public static final String H5_URL="H5_url";
    public static final String H5_TAG="";
    public static final String H5_Left="H5_LeftTV";
    public static final String H5_Center="H5_CenterTv";


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }
}
