/*
 * Shows a screen that previews the images in ShareLocalManager.urls in a banner and sends locally
 * downloaded image files to an external app. onCreate binds the views, hides every share row,
 * shows one group based on the IS_WECHAT extra, then fills the banner. A bus event of type 92
 * rebuilds the banner the same way. Each share row calls Share with a package and activity name.
 * Share checks that the package is installed, collects .png and .jpg files through getFiles, and
 * starts an explicit multi-image send intent. State is shared through ShareLocalManager's static
 * urls, desc and two flags that onDestroy resets.
 */
package com.belromex.app.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.model.ShareLocalManager;
import com.belromex.app.ui.controller.holderView.NetworkImageHolderView;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.utils.BusEvent;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class ShareLocalActivity extends BaseActivity implements View.OnClickListener{
    /**
     * ITEM_ID and IS_WECHAT are intent extra keys read in onCreate. WECHAT and QQ are the accepted
     * values of IS_WECHAT; they are compared with equals, so a missing extra matches neither.
     */
    public static final String ITEM_ID = "itemId";
    public static final String IS_WECHAT = "is_wechat";
    public static final String WECHAT = "Wechat";
    public static final String QQ = "QQ";
    @Bind(R.id.cancelTv)
    TextView mCancelTv;
    @Bind(R.id.convenientBanner)
    ConvenientBanner mConvenientBanner;
    @Bind(R.id.size_tv)
    TextView mSizeTv;
    @Bind(R.id.shareLayout)
    RelativeLayout mShareLayout;
    @Bind(R.id.wxShareFriendLayout)
    RelativeLayout mWxShareFriendLayout;
    @Bind(R.id.wxShareTimeLayout)
    RelativeLayout mWxShareTimeLayout;
    @Bind(R.id.wxAddFavLayout)
    RelativeLayout mWxAddFavLayout;
    @Bind(R.id.qqShareFriendLayout)
    RelativeLayout mQqShareFriendLayout;
    @Bind(R.id.qqShareQzoneLayout)
    RelativeLayout mQqShareQzoneLayout;


    /**
     * Item id from the ITEM_ID extra, 0 when absent; in this class it is only logged.
     */
    private long mItemId = 0L;
    /**
     * onCreate replaces this initial value with the IS_WECHAT extra, which can be null.
     */
    private String wechatStr=IS_WECHAT;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A touch outside the window bounds finishes the activity.
        setFinishOnTouchOutside(true);
        // Must come before hideShareLayout and any field access, because the @Bind fields are null
        // until bound.
        ButterKnife.bind(this);
        // All six share rows start hidden and at most one group of three is shown below. An extra
        // other than WECHAT or QQ leaves only cancel and the banner visible.
        hideShareLayout();
        mItemId = getIntent().getLongExtra(ITEM_ID,0);
        wechatStr=getIntent().getStringExtra(IS_WECHAT);
        // WECHAT shows the friend, timeline and favorite rows and tints cancel green.
        if(WECHAT.equals(wechatStr)){
            mWxAddFavLayout.setVisibility(View.VISIBLE);
            mWxShareFriendLayout.setVisibility(View.VISIBLE);
            mWxShareTimeLayout.setVisibility(View.VISIBLE);
            mCancelTv.setTextColor(UIUtils.getColor(R.color.share_green));
        }
        // QQ shows shareLayout plus the two qq rows and tints cancel blue.
        if(QQ.equals(wechatStr)){
            mShareLayout .setVisibility(View.VISIBLE);
            mQqShareQzoneLayout.setVisibility(View.VISIBLE);
            mQqShareFriendLayout.setVisibility(View.VISIBLE);
            mCancelTv.setTextColor(UIUtils.getColor(R.color.share_blue));
        }
        // Fills the banner from ShareLocalManager.urls as they are when the activity is created.
        setUrlList();
        KLog.i("id = "+mItemId);
    }

    @Override
    public View setInitView() {
        View view = View.inflate(this, R.layout.activity_share_local, null);
        return view;
    }

    /**
     * Example: urls [a.jpg, b.jpg!crowdorder] give the label 共2张, a gray/red page indicator, and
     * the pages a.jpg!crowdorder and b.jpg!crowdorder. An empty list gives 共0张 and no pages.
     */
    private void setUrlList(){
        mConvenientBanner.refreshDrawableState();
        mSizeTv.setText("共"+ ShareLocalManager.urls.size()+"张");
        // Looping is off in both branches. With zero or one image, auto-turning is also stopped
        // and no indicator is set, since there is nothing to page through.
        if(ShareLocalManager.urls.size()<=1){
            mConvenientBanner.stopTurning();
            mConvenientBanner.setCanLoop(false);
        }else {
            mConvenientBanner.setCanLoop(false);
            mConvenientBanner.setPageIndicator(new int[]{R.drawable.graypoint, R.drawable.redpoint});
        }
        List<String> url = new ArrayList<String>();
        // Every image url gets the "!crowdorder" style suffix once
        for (String str:ShareLocalManager.urls){
            if (!str.contains("!crowdorder")){
                str = str+"!crowdorder";
            }
           url.add(str);
        }
        // The creator builds a new NetworkImageHolderView for each holder. setPages returns the
        // banner, so the indicator alignment can be chained.
        mConvenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>(){
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        },url).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        // Only event type 92 is handled; any other type does nothing.
        switch (event.getType()){

            // Repeats the setUrlList steps in order, rebuilding the label, looping, indicator and
            // suffixed page list from the current ShareLocalManager.urls.
            case 92:
                mConvenientBanner.refreshDrawableState();
                mSizeTv.setText("共"+ ShareLocalManager.urls.size()+"张");
                if(ShareLocalManager.urls.size()<=1){
                    mConvenientBanner.stopTurning();
                    mConvenientBanner.setCanLoop(false);
                }else {
                    mConvenientBanner.setCanLoop(false);
                    mConvenientBanner.setPageIndicator(new int[]{R.drawable.graypoint, R.drawable.redpoint});
                }
                List<String> url = new ArrayList<String>();
                for (String str : ShareLocalManager.urls) {
                    if (!str.contains("!crowdorder")) {
                        str = str + "!crowdorder";
                    }
                    url.add(str);
                }
                mConvenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                    @Override
                    public NetworkImageHolderView createHolder() {
                        return new NetworkImageHolderView();
                    }
                }, url).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both flags are static and outlive this activity, so they are cleared here to keep a
        // later instance from seeing values set during this one.
        ShareLocalManager.downloadComplete = false;
        ShareLocalManager.shareNow = false;
    }
    /**
     * Scans every installed package in a loop for an exact, case-sensitive name match. Returns
     * false when the list is null or empty.
     */
    public static boolean isClintAvailable(Context context,String pageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals(pageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    @OnClick({R.id.cancelTv, R.id.shareLayout, R.id.wxShareFriendLayout, R.id.wxShareTimeLayout, R.id.wxAddFavLayout
    ,R.id.qqShareFriendLayout,R.id.qqShareQzoneLayout}
    )
    @Override
    public void onClick(View view) {
        // Each share row maps to a fixed package and activity pair passed to Share, and cancel
        // closes the screen. An id not listed here does nothing.
        switch (view.getId()){

            case R.id.cancelTv:
                finish();
                break;
            case R.id.wxShareFriendLayout:
                Share("com.tencent.mm","com.tencent.mm.ui.tools.ShareImgUI");
                break;
            case R.id.wxShareTimeLayout:
                Share("com.tencent.mm","com.tencent.mm.ui.tools.ShareToTimeLineUI");
                break;
            case R.id.wxAddFavLayout:
                Share("com.tencent.mm","com.tencent.mm.ui.tools.AddFavoriteUI");
                break;
            case R.id.qqShareFriendLayout:
                Share("com.tencent.mobileqq","com.tencent.mobileqq.activity.JumpActivity");
                break;
            case R.id.qqShareQzoneLayout:
                Share("com.qzone","com.qzonex.module.operation.ui.QZonePublishMoodActivity");
                break;
            // shareLayout is shown only in the QQ group and targets a different activity in the
            // same package as qqShareFriendLayout.
            case R.id.shareLayout:
                Share("com.tencent.mobileqq","cooperation.qqfav.widget.QfavJumpActivity");
                break;


        }
    }
    /**
     * The explicit ComponentName sends the intent to that one activity with no chooser. If the
     * package is not installed, the activity stays open and shows share_error_info instead.
     */
    private void Share(String packageName,String activityName){
        if (isClintAvailable(UIUtils.getContext(),packageName)) {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName(packageName, activityName);
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            // The same ShareLocalManager.desc text goes under both the Kdescription key and
            // EXTRA_TEXT, so a receiver reading either key finds it.
            intent.putExtra("Kdescription", ShareLocalManager.desc);
            intent.putExtra(Intent.EXTRA_TEXT, ShareLocalManager.desc);
            ArrayList<Uri> imageUris = new ArrayList<Uri>();
            // The files come from disk, not from urls, so the share sends whatever .png or .jpg
            // files are in the Downloads folder at click time.
            File[] files = getFiles();
            for (File f : files) {
                KLog.i(f.getName().toString());
                imageUris.add(Uri.fromFile(f));
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            KLog.i("shareToTimeLine");
            startActivity(intent);
            // The activity closes right after the hand-off, so a second share needs it opened
            // again.
            finish();
        }else {
            Toast toast = Toast.makeText(getApplicationContext(),getString(R.string.share_error_info),Toast.LENGTH_SHORT);
            toast.show();
        }
    }
    public File[] getFiles(){
        // Downloads folder inside this app's own external files directory.
        File root=getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        KLog.i("root.name = "+root.getAbsolutePath());


        File[] files = root.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // The suffix test is case-sensitive: photo.jpg passes, but photo.JPG and
                // photo.jpeg do not.
                return (pathname.getName().endsWith(".png") || pathname.getName().endsWith(".jpg")) ;
            }
        });
        for (File file:files){
                KLog.i("file.name=  "+file.getName());
        }
        return files;
    }
    /**
     * Uses GONE rather than INVISIBLE so the hidden rows take no layout space.
     */
    private void hideShareLayout(){
        mShareLayout .setVisibility(View.GONE);
        mWxShareFriendLayout.setVisibility(View.GONE);
        mWxShareTimeLayout.setVisibility(View.GONE);
        mWxAddFavLayout.setVisibility(View.GONE);
        mQqShareFriendLayout.setVisibility(View.GONE);
        mQqShareQzoneLayout.setVisibility(View.GONE);
    }
    public String getTitleString(int temp) {
        // For temp 3 and ten urls, this returns pictures_downing followed by 3/10. A null urls
        // list returns the literal text null.
        return ShareLocalManager.urls == null ? "null" : getString(R.string.pictures_downing) + temp + "/" + ShareLocalManager.urls.size();
    }
}
