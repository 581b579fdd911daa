/*
 * Builds a title bar with only the left back controls, reads the notice id from the intent and
 * asks the server for that notice. The returned HTML is then shown in a WebView with JavaScript
 * on. Links inside the page open in the same WebView, and the hardware back key walks that
 * WebView's history before leaving the screen.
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
import com.belromex.app.conf.Constants;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.utils.CommonUtils;
import com.socks.library.KLog;

import cynonor.CsNotice;

/**
 * 系统通知（订单消息）的H5页面。通知列表点一条通知打开，CSID 是通知的 coreMsgId；
 * 向服务器取这条通知的内容（服务器同时记为已读），在 WebView 里显示
 */
public class MyOrderH5Activity extends BaseActivity {

    /**
     * Long extra; when it is missing the id is 0 and the request is still sent with it.
     */
    public static final String CSID = "csid";

    private ImageView leftIv, rightIv;
    private TextView leftTv, centerTv, rightTv;
    private WebView webView;
    private long mCoreMsgId;

    @Override
    public View setInitView() {
        View view = View.inflate(this, R.layout.activity_my_order_h5, null);
        mCoreMsgId = getIntent().getLongExtra(CSID, 0);

        leftIv = (ImageView) view.findViewById(R.id.iv_left);
        rightIv = (ImageView) view.findViewById(R.id.iv_right);
        leftTv = (TextView) view.findViewById(R.id.tv_left);
        centerTv = (TextView) view.findViewById(R.id.tv_center);
        rightTv = (TextView) view.findViewById(R.id.tv_right);
        // INVISIBLE, unlike GONE, keeps the right-side controls' space in the bar.
        rightIv.setVisibility(View.INVISIBLE);
        rightTv.setVisibility(View.INVISIBLE);
        leftIv.setOnClickListener(onClickListener);
        leftTv.setOnClickListener(onClickListener);
        leftTv.setText("通知");
        centerTv.setText("系统通知");

        webView = (WebView) view.findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // 页面里的链接在当前WebView中打开
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView, so
                // each followed link adds a history entry that onKeyDown can go back through.
                view.loadUrl(url);
                return true;
            }
        });

        // The request is sent from setInitView, before the view is returned; the WebView is filled
        // only when the response is posted back.
        getNoticeContent(mCoreMsgId);
        return view;
    }

    /**
     * 取通知内容，成功后显示在 WebView 里；失败时提示
     */
    public void getNoticeContent(long id) {
        showLoading();
        CsNotice.GetSysNoticeMsgDetailsRequest.Builder builder = CsNotice.GetSysNoticeMsgDetailsRequest.newBuilder();
        builder.setCoreMsgId(id);
        NetEngine.postRequest(builder, new INetEngineListener<CsNotice.GetSysNoticeMsgDetailsResponse>() {
            @Override
            public void onSuccess(CsNotice.GetSysNoticeMsgDetailsResponse response) {
                // The whole response is logged before its content is read.
                KLog.i(response.toString());
                final String content = response.getContent();
                UIUtils.postTaskSafely(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        // 内容是HTML片段，相对地址按H5服务器解析
                        webView.loadDataWithBaseURL(Constants.WebWiewUrl.getH5Url(), content,
                                "text/html", "utf-8", null);
                    }
                });
            }

            @Override
            public void onFailure(final int ret, final String errMsg) {
                // The log carries the mapped message, the server text and the code, while the user
                // only sees the mapped message from CommonUtils.getErrMsg.
                KLog.e(CommonUtils.getErrMsg(ret) + " err = " + errMsg + " ret = " + ret);
                UIUtils.postTaskSafely(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        mViewUtils.toast(CommonUtils.getErrMsg(ret));
                    }
                });
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                case R.id.tv_left:
                    // The title-bar controls call onBackPressed directly, so unlike the hardware
                    // back key they leave the screen without stepping back through web history.
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Other keys, and the back key once the WebView has no history, fall through to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键先在网页里后退
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
