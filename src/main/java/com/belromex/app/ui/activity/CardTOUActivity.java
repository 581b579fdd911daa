/*
 * Shows the gift-card terms page in a WebView, with a back icon and a refresh text button in the
 * title bar. setInitView builds the title bar and assembles the page address from a configured
 * base plus decorator, uin and ticket query parameters. It loads that address and calls init to
 * attach clients that drive the progress bar and intercept navigation. The url field is shared by
 * the refresh button and the navigation check, so it must be assigned before init runs.
 */
package com.belromex.app.ui.activity;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.conf.Constants;
import com.belromex.app.model.AccountManager;
import com.belromex.app.ui.utils.LogUtils;
import com.belromex.app.ui.view.TitleBarView;

public class CardTOUActivity extends BaseActivity {

    private RelativeLayout titleBarLayout;
    private View rootView;
    private TextView refreshTv;
    private WebView TOUWv;
    /**
     * Full address of the terms page, query parameters included. It is set once in setInitView,
     * reloaded by refresh, and compared against each navigation request in init.
     */
    private String url;
    /**
     * Shown while a page loads and filled with the 0–100 progress the chrome client reports.
     */
    private ProgressBar mPb;

    @Override
    public View setInitView() {
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_card_tou, null);
        TitleBarView titleBarView = new TitleBarView(rootView);
        titleBarLayout = titleBarView.getCommonTitle();
        ImageView toBackIv = (ImageView) titleBarLayout.findViewById(R.id.img_title_left);
        View right = titleBarLayout.findViewById(R.id.img_title_right);
        right.setVisibility(View.GONE);
        TextView title = (TextView) titleBarLayout.findViewById(R.id.tv_title);
        title.setText("使用条款");
        refreshTv = (TextView) titleBarLayout.findViewById(R.id.tv_title_right);
        refreshTv.setVisibility(View.VISIBLE);
        // The refresh text and the back icon both route to this activity's onClick, which tells
        // them apart by view id.
        refreshTv.setOnClickListener(this);
        refreshTv.setText(getResources().getString(R.string.String_refresh));
        mPb = (ProgressBar) rootView.findViewById(R.id.card_tou_pb);
        TOUWv = (WebView) rootView.findViewById(R.id.card_tou_wv);
        AccountManager accountManager = AccountManager.getInstance();
        // The account's uin and ticket are read from AccountManager at the moment the screen is
        // built, so later account changes do not reach this address.
        url = Constants.WebWiewUrl.getUrl(Constants.WebWiewUrl.GIFT_CARD_TERMS_AND_CONDITIONS) + "?decorator=empty" +
                "&uin=" + accountManager.mUin + "&ticket=" + accountManager.mH5Ticket;
        TOUWv.loadUrl(url);
        TOUWv.getSettings().setJavaScriptEnabled(true);
        // Receives the same url that was loaded, so the navigation check compares against exactly
        // that string.
        init(url);

        TOUWv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Acts only on key-down, so one press is not handled twice. Back closes the
                // activity only when the WebView has history; otherwise false is returned and the
                // default back handling runs.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && TOUWv.canGoBack()) {
                        finish();
                        result = true;
                    }
                }
                return result;
            }
        });

        toBackIv.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_left:
                finish();
                break;
            case R.id.tv_title_right:
                // Reloads the original address rather than calling reload on whatever page is
                // showing.
                TOUWv.loadUrl(url);
                break;
            default:
                break;
        }
    }

    /**
     * The view client intercepts navigation and shows or hides the progress bar; the chrome client
     * feeds the bar its percentage.
     */
    public void init(final String url) {
        TOUWv.setWebViewClient(new WebViewClient() {
                                   @Override
                                   public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
                                       LogUtils.d("--------------url: " + urlString);
                                       // Leaving the terms page closes the screen
                                       if (urlString != null && !urlString.equals(url)) {
                                           finish();
                                       }
                                       // Returning true means the WebView never follows a link
                                       // itself, so a request for the same url is swallowed
                                       // without a reload.
                                       return true;
                                   }

                                   @Override
                                   public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                       mPb.setVisibility(View.VISIBLE);
                                       super.onPageStarted(view, url, favicon);
                                   }

                                   @Override
                                   public void onPageFinished(WebView view, String url) {
                                       // INVISIBLE rather than GONE keeps the bar's space in the
                                       // layout.
                                       mPb.setVisibility(View.INVISIBLE);
                                       super.onPageFinished(view, url);
                                   }
                               }
        );

        TOUWv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mPb.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
    }

}
