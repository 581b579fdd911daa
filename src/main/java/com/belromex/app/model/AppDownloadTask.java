/*
 * Downloads a file from a URL into a given directory and shows the percent done in a
 * notification's progress bar and text. When progress reaches 100% it starts installing the file.
 * downloadApk opens the connection and takes a file name from the response via getFileName. It
 * rejects names that isInsideDir finds outside the target directory, then copies the body in 16 KB
 * chunks. After each chunk it stores the fraction in the shared DownloadInfo and hands a percent
 * message straight to the handler, which redraws the notification only when the percent changes.
 */
package com.belromex.app.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.belromex.app.R;
import com.belromex.app.service.UpdateService;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.utils.CommonUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载类
 */
public class AppDownloadTask {
    private static final String TAG = "AppDownloadTask";
    private static final int BUFFER_SIZE = 1024 * 16; // 缓存区域的byte大小
    private final NotificationManager notificationManager;
    private final Notification notification;
    private String mUrl;// 需要下载的文件地址
    private DownloadInfo mDownloadInfo;// 当前下载的文件信息

    public AppDownloadTask(String url, NotificationManager notificationManager, Notification notification) {
        this.mUrl = url;
        this.mDownloadInfo = new DownloadInfo();
        this.notificationManager = notificationManager;
        this.notification = notification;
    }

    /**
     * 需要在非主线程中调用
     *
     * @param context 当前上下文对象
     * @param outDir  指定输出的文件夹目录
     */
    public void downloadApk(Context context, File outDir) {
        BufferedOutputStream bos = null;
        HttpURLConnection urlConn = null;
        try {
            URL url = new URL(mUrl);

            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setInstanceFollowRedirects(true);
            urlConn.connect();
            int fileLength = urlConn.getContentLength();
            Log.d(TAG, "Start downloading " + urlConn.getURL());
            Log.d(TAG, String.format("File size %.2f kb",  fileLength / 1024.0f));

            String saveName = getFileName(urlConn);

            File apkFile = new File(outDir, saveName);
            // A server-supplied name such as "../x.apk" would resolve outside outDir, so it is
            // refused before any file is created.
            if (!isInsideDir(outDir, apkFile)) {
                throw new IOException("Invalid file name: " + saveName);
            }
            mDownloadInfo.apkFile = apkFile;
            bos = new BufferedOutputStream(new FileOutputStream(mDownloadInfo.apkFile));

            Log.d(TAG, "Downloading apk into " + mDownloadInfo.apkFile);

            byte[] buff = new byte[BUFFER_SIZE];
            int count, now = 0;
            InputStream is = urlConn.getInputStream();
            while ((count = is.read(buff)) != -1) {
                bos.write(buff, 0, count);
                now += count;
                // The fraction of bytes received so far. If the server sends no length,
                // getContentLength returns -1 and this stays 0 for the whole loop. Example:
                // fileLength 32768, first read of 16384 bytes gives 0.5, sent as 50.
                mDownloadInfo.progress = now == 0 || fileLength <= 0 ? 0 : (float) now / fileLength;
                Message msg = handler.obtainMessage();
                msg.what = UPCODE;
                msg.obj = (int) (mDownloadInfo.progress * 100);
                // handleMessage is called directly rather than sent, so the notification update
                // and any install run synchronously on the download thread.
                handler.handleMessage(msg);
            }
            // With an unknown length the loop only ever reported 0. This final 100% message is
            // what sets progress to 1 and lets the handler start the install.
            if (fileLength <= 0) {
                bos.flush();
                mDownloadInfo.progress = 1;
                Message msg = handler.obtainMessage();
                msg.what = UPCODE;
                msg.obj = 100;
                handler.handleMessage(msg);
            }
        } catch (IOException ex) {
            // Any I/O failure, including a rejected file name, is only logged and the method
            // returns normally. apkFile is still null if the failure came before the name was
            // chosen.
            Log.e(TAG, String.format("Download: %s, %s", mDownloadInfo.apkFile, mUrl), ex);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ex) {

                }
            }
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
    }

    /**
     * 获取APK文件名:
     *
     * @param conn HTTP链接
     * @return APK文件名称
     */
    private String getFileName(HttpURLConnection conn) {
        // The name comes from the first non-empty source, in order: the attname query parameter of
        // the final URL after redirects, then filename="..." in Content-Disposition, then the last
        // path segment.
        Uri uri = Uri.parse(conn.getURL().toString());
        String saveName = uri.getQueryParameter("attname");
        if (TextUtils.isEmpty(saveName)) {
            String contentDispo = conn.getHeaderField("Content-Disposition");
            String pattern = "filename=\"";
            if (contentDispo != null) {
                int pos = contentDispo.indexOf(pattern);
                if (pos != -1) {
                    // Takes everything after filename=" up to the header's last character,
                    // dropping that character as the closing quote. For example, attachment;
                    // filename="app.apk" yields app.apk.
                    saveName = contentDispo.substring(pos + pattern.length(), contentDispo.length() - 1);
                }
            }
            if (TextUtils.isEmpty(saveName)) {
                saveName = uri.getLastPathSegment();
            }
        }
        return saveName;
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. The trailing
     * separator on the prefix stops /data/out from matching /data/outside/a.apk. A null dir is
     * treated as the current working directory.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = (dir != null ? dir : new File("")).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.startsWith(prefix);
    }

    DownloadInfo getDownloadInfo() {
        return mDownloadInfo;
    }

    static class DownloadInfo {

        File apkFile;

        // 下载任务状态：0未下载, 0 < progress < 1 表示下载中, progress == 1时下载完成
        float progress;
    }

    public static int UPCODE = 123456;
    private Handler handler = new Handler() {
        // The last percent shown. It starts at 0, so an initial 0% and any repeated percent skip
        // the notification update entirely.
        private int progress;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPCODE) {
                if(progress != (int) msg.obj){
                    progress = (int) msg.obj;
                    Log.d("progress", progress + "");
                    notification.contentView.setProgressBar(R.id.pb_update, 100,
                            progress, false);
                    notification.contentView.setTextViewText(R.id.tv_progress,
                            progress + "%");
                    notificationManager.notify(UpdateService.NOTIFI_ID, notification);
                    // Reached only on a percent change, so the install happens once: on the first
                    // message carrying 100 while the stored fraction is exactly 1.
                    if(mDownloadInfo.progress == 1){
                        CommonUtils.install(UIUtils.getContext(), Uri.fromFile(mDownloadInfo.apkFile));
                        notificationManager.cancel(UpdateService.NOTIFI_ID);
                    }
                }

            }
        }
    };
}
