/*
 * Downloads a set of share images into the app's external Downloads folder with the system
 * DownloadManager, then sends them to a timeline share screen in another app. setBaseActivity must
 * come first, because downloadImages and the receiver use mBaseActivity for the progress dialog.
 * init then trims each URL and starts the batch: it shows the dialog, registers a receiver,
 * empties the folder and enqueues one download per URL, keeping each id in mIds. The receiver
 * removes each completed id and updates the progress. When none remain, it sets downloadComplete,
 * posts BusEvent 92 and opens SelectShareActivity. shareNow later sends every .jpg or .png file in
 * the folder in one multi-image intent. All state is static.
 */
package com.belromex.app.model;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.bean.ShareBean;
import com.belromex.app.ui.activity.SelectShareActivity;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.DataCleanManager;
import com.socks.library.KLog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享到本地

 */
public class ShareLocalManager {
    /**
     * Activity class of the target package that receives the ACTION_SEND_MULTIPLE intent.
     */
    public static final String WEIXIN_METHOD="com.tencent.mm.ui.tools.ShareToTimeLineUI";
    public static final String WEIXIN_PACKAGE="com.tencent.mm";
    /**
     * Trimmed image URLs; replaced by each init(ShareBean) and used as the total in the progress
     * text.
     */
    public static List<String> urls;
    private static List<String> displayUrls;
    public static DownloadManager downManager;
    /**
     * Ids enqueued and not yet reported complete; the receiver treats an empty list as the whole
     * batch done.
     */
    public static List<Long> mIds;
    public static BaseActivity mBaseActivity;
    private static DownLoadCompleteReceiver receiver;
    /**
     * Text sent with the images as the Kdescription extra.
     */
    public static String desc = "";
    public static boolean shareNow = false;
    /**
     * This class only ever sets it to true, when the last download of a batch finishes.
     */
    public static boolean downloadComplete = false;

    public static void init(long itemId){
    }
    /**
     * Downloads start only when the bean and its url list are non-null; otherwise urls stays empty
     * and nothing is enqueued.
     */
    public static void init(ShareBean shareBean){
        urls = new ArrayList<>();
        displayUrls = new ArrayList<>();
        if(shareBean!=null&& shareBean.urls!=null){
            for (String str: shareBean.urls){
                // cut the url right after ".jpg"; keep it whole when there is none
                int jpgIndex = str.indexOf(".jpg");
                urls.add(jpgIndex >= 0 ? str.substring(0,jpgIndex+4) : str);
            }
            downloadImages(shareBean.text);
        }

        for (String url: urls){
            displayUrls.add(url);
        }

    }

    public static void setBaseActivity(BaseActivity activity) {
        mBaseActivity = activity;
    }


    /**
     * The first progress text always shows 0 done, e.g. "...0/3" for three URLs. Each call
     * registers a new receiver.
     */
    public static void downloadImages(String desc) {
        mBaseActivity.showProgressDiaLog(SweetAlertDialog.PROGRESS_TYPE,getTitleString(urls.size()-urls.size()));
        ShareLocalManager.desc = desc;
        downManager = (DownloadManager) UIUtils.getContext()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        receiver = new DownLoadCompleteReceiver();
        UIUtils.getContext().registerReceiver(receiver, intentFilter);
        // The folder is emptied before enqueuing, so the later file listing finds only images from
        // this batch.
        DataCleanManager.deleteFilesByDirectory(UIUtils.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
        for (String url: urls){
            downImages(url);
        }
    }

    //开始下载
    public static void  downImages(String url){
        DownloadManager.Request mRqRequest=new DownloadManager.Request(Uri.parse(url));
        mRqRequest.allowScanningByMediaScanner();
        mRqRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        mRqRequest.setTitle("下载中");
        // Saved under the URL's last path segment.
        mRqRequest.setDestinationInExternalFilesDir(UIUtils.getContext(), Environment.DIRECTORY_DOWNLOADS, getFileName(url));
        mRqRequest.allowScanningByMediaScanner();
        // The returned id is the one the completion broadcast carries, which is how the receiver
        // matches it.
        long downloadId=downManager.enqueue(mRqRequest);
        if(mIds == null) mIds = new ArrayList<>();
        mIds.add(downloadId);
        KLog.i("downloadId = "+downloadId);
    }

    private static class DownLoadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // A missing extra gives -1, which is never in mIds, so the broadcast is ignored.
                long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (mIds.contains(downId)) {
                    // downId is a long, so this resolves to remove(Object) and removes the id by
                    // value, not by index.
                    mIds.remove(downId);
                    // Done count is total minus pending, e.g. 3 URLs with 1 pending shows
                    // "...2/3".
                    mBaseActivity.showProgressDiaLog(SweetAlertDialog.PROGRESS_TYPE,getTitleString(urls.size()-mIds.size()));
                    if(mIds.size()==0){
                        downloadComplete = true;
                        EventBus.getDefault().post(new BusEvent(92,null));
                        mBaseActivity.mSweetAlertDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        mBaseActivity.dissMissProgressDiaLog(500);
                        mBaseActivity.startActivity(new Intent(mBaseActivity, SelectShareActivity.class));
                    }
                    KLog.i("mBaseActivity下载完毕");
                }
            } else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {

            }
        }
    }

    public static String getFileName(String url){
        return url.substring(url.lastIndexOf("/")+1);
    }

    public static void shareNow(){
        shareToTimeLine();
    }

    static private void shareToTimeLine(){
        File root = UIUtils.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        KLog.i("root.name = " + root.getAbsolutePath());
        // Matches by file name ending only, so any .png or .jpg left in the folder is shared as
        // well.
        File[] files = root.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().endsWith(".png") || file.getName().endsWith(".jpg");
            }
        });
        shareMultiplePictureToTimeLine(files);
    }

    private static void shareMultiplePictureToTimeLine(File[] files) {
        Intent intent =new Intent();
        ComponentName comp=new ComponentName(WEIXIN_PACKAGE,WEIXIN_METHOD);
        intent.setComponent(comp);
        intent.setAction(Intent. ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putExtra("Kdescription", desc);
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (File f : files) {
            KLog.i(f.getName().toString());
            // Each image is passed as a file URI built from its path.
            imageUris.add(Uri.fromFile(f));
        }
        intent.putParcelableArrayListExtra(Intent. EXTRA_STREAM, imageUris);
        // Lets startActivity run from UIUtils.getContext() rather than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        KLog.i("shareToTimeLine");
        UIUtils.getContext().startActivity(intent);
    }

    /**
     * Returns "null" while urls is unset; otherwise the pictures_downing string followed by count
     * and total, e.g. count 2 of 5 gives the text then "2/5".
     */
    public static String getTitleString(int count){
        if(urls==null) return "null";
        return mBaseActivity.getString(R.string.pictures_downing)+count+"/"+urls.size();
    }
}
