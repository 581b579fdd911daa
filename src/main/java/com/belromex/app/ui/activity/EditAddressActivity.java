/*
 * Shows the web form for editing one delivery address inside a WebView, with a progress bar and
 * title-bar actions to go back or reload. The page URL is built once from the address id passed in
 * the Intent plus the account's uin and H5 ticket, and that same URL is reused for reloads and for
 * deciding when to close. Any navigation the page tries toward a different URL closes the activity
 * instead of loading it.
 */
package com.belromex.app.ui.activity;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.conf.Constants;
import com.belromex.app.model.AccountManager;
import com.belromex.app.ui.view.TitleBarView;

public class EditAddressActivity extends BaseActivity {
    private View rootView;
    private RelativeLayout titleBarLayout;
    private WebView editAddressWv;
    private TextView packageAddressTv,refreshTv;
    private ProgressBar mPb;
    /**
     * Built once in setInitView and read by both onClick and the URL check in init.
     */
    private String editUrl;

    @Override
    public View setInitView() {
        rootView= LayoutInflater.from(EditAddressActivity.this).inflate(R.layout.edit_address_h5,null);
        TitleBarView titleBarView=new TitleBarView(rootView);
        titleBarLayout=titleBarView.getCommonTitle();
        mPb = (ProgressBar) rootView.findViewById(R.id.edit_address_pb);
        editAddressWv = (WebView) rootView.findViewById(R.id.edit_address_wv);
        packageAddressTv=titleBarView.getPackageAddressTv();
        packageAddressTv.setOnClickListener(EditAddressActivity.this);
        // The right-hand icon is hidden so the text refresh action in the same title bar is the
        // only right-side control.
        titleBarLayout.findViewById(R.id.img_title_right).setVisibility(View.GONE);
        TextView title = (TextView) titleBarLayout.findViewById(R.id.tv_title);
        title.setText("编辑收货地址");
        refreshTv = (TextView) titleBarLayout.findViewById(R.id.tv_title_right);
        refreshTv.setVisibility(View.VISIBLE);
        refreshTv.setOnClickListener(EditAddressActivity.this);
        refreshTv.setText(getResources().getString(R.string.String_refresh));
        AccountManager accountManager=AccountManager.getInstance();
        // A missing "addressID" extra falls back to -1, giving for example customerAddressId=-1 in
        // the query.
        editUrl = Constants.WebWiewUrl.getUrl(Constants.WebWiewUrl.EDIT_ADDRESS)
                + "?decorator=empty&customerAddressId=" + getIntent().getIntExtra("addressID",-1)
                + "&uin=" + accountManager.mUin + "&ticket=" + accountManager.mH5Ticket;
        editAddressWv.loadUrl(editUrl);
        init(editUrl);
        // Key handling is attached to the WebView, so it only sees keys while the WebView has
        // focus.
        editAddressWv.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (keyCode == KeyEvent.KEYCODE_BACK && editAddressWv.canGoBack()) {
                       finish();
                        return true;
                    }

                }

                // Returning false lets other key events reach the default handling.
                return false;
            }
        });
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.package_address_tv:
                finish();
                break;
            case R.id.tv_title_right:
                // Refresh reloads the original URL rather than whatever page is currently shown.
                editAddressWv.loadUrl(editUrl);
                break;
        }
    }

    /**
     * Installs both clients: the WebViewClient decides navigation and shows or hides the progress
     * bar, and the WebChromeClient feeds load progress to it.
     */
    public void init(final String editUrl) {
        editAddressWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("AddNew", "--------------url: " + url);
                // A null URL or the edit URL itself keeps the activity open; every other URL
                // finishes it.
                if (url != null && !url.equals(editUrl)) {
                    finish();
                }
                // Returning true in every case means the WebView never loads the requested URL
                // itself.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mPb.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mPb.setVisibility(View.INVISIBLE);
                super.onPageFinished(view, url);
            }
        });

        editAddressWv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs 0 to 100, matching the bar's default maximum.
                mPb.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
    }
}
