/*
 * Downloads an install package on the IntentService worker thread while an ongoing notification
 * shows its progress. onHandleIntent reads the URL from the Intent and posts the notification with
 * its bar at 0 of 100. It then picks a download folder and hands the notification and its manager
 * to AppDownloadTask. The notification is cancelled once downloadApk returns. Intents are handled
 * one at a time, so two downloads never share the notification id at once.
 */
package com.belromex.app.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.RemoteViews;

import com.belromex.app.R;
import com.belromex.app.model.AppDownloadTask;

import java.io.File;

/**
 * 下载新版本安装包: 通知栏显示进度, 下载完成由 AppDownloadTask 打开安装界面.
 */
public class UpdateService extends IntentService {

    /**
     * 下载进度通知的id
     */
    public static final int NOTIFI_ID = 1001;
    /**
     * Intent 里安装包地址的key
     */
    public static final String DOWNLOAD_URL = "download_url";

    public UpdateService() {
        // Name of the worker thread that runs onHandleIntent.
        super("update_service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra(DOWNLOAD_URL);
        // Without a URL there is nothing to download, and no notification is posted.
        if (url == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_update);
        contentView.setProgressBar(R.id.pb_update, 100, 0, false);
        contentView.setTextViewText(R.id.tv_progress, "0%");
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker(getString(R.string.start_update_downloading))
                .setContent(contentView)
                .setOngoing(true)
                .build();
        notification.contentView = contentView;
        notificationManager.notify(NOTIFI_ID, notification);

        // getExternalFilesDir returns null when external storage is unavailable, so the app's
        // cache directory is the fallback.
        File outDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (outDir == null) {
            outDir = getCacheDir();
        }
        // The worker thread has a Looper, so the task's progress Handler can be created here.
        AppDownloadTask task = new AppDownloadTask(url, notificationManager, notification);
        // Runs synchronously on this worker thread, so the cancel below only happens after it
        // returns.
        task.downloadApk(this, outDir);
        // A failed download leaves no progress notification behind.
        notificationManager.cancel(NOTIFI_ID);
    }
}
