/*
 * Asks the server whether a newer build exists by sending the device type and the installed
 * versionCode and versionName. If one exists, it shows a dialog whose confirm button starts
 * UpdateService with the download URL. The request callback runs on a network thread, so the
 * dialog is built in a task handed to UIUtils.postTaskSafely. Nothing is shown when the check
 * fails, when the server reports no new version, or when it gives no download URL.
 */
package com.belromex.app.model.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.belromex.app.R;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.service.UpdateService;
import com.belromex.app.ui.utils.LogUtils;
import com.belromex.app.ui.utils.UIUtils;

import cynonor.CsFeed;

/**
 * 检测更新: 把当前版本发给服务器, 服务器说有新版本时弹框询问, 用户同意后由 UpdateService 下载安装包.
 */
public class UpdateManager {
    private static final String TAG = "UpdateManager";

    /**
     * 请求新版本信息
     *
     * @param activity   弹出更新提示的界面
     * @param deviceType 设备类型, 1 安卓
     */
    public void getNewVersion(final Activity activity, int deviceType) {
        CsFeed.GetVersionInfoRequest.Builder builder = CsFeed.GetVersionInfoRequest.newBuilder();
        builder.setDeviceType(deviceType);
        // If the package lookup fails, the version fields are left unset and the request is still
        // sent.
        PackageInfo packageInfo = getPackageInfo(activity);
        if (packageInfo != null) {
            builder.setVersionCode(packageInfo.versionCode);
            // versionName can be null; protobuf setters reject null, so an empty string is sent
            // instead.
            builder.setVersionName(packageInfo.versionName == null ? "" : packageInfo.versionName);
        }
        NetEngine.postRequest(builder, new INetEngineListener<CsFeed.GetVersionInfoResponse>() {
            @Override
            public void onSuccess(final CsFeed.GetVersionInfoResponse response) {
                // 只有服务器说有新版本且给了下载地址时才提示
                if (!response.getHasNewVersion() || TextUtils.isEmpty(response.getDownloadUrl())) {
                    LogUtils.d(TAG, "no new version");
                    return;
                }
                // The dialog is not created on the network thread; it is handed off as a task
                // instead.
                UIUtils.postTaskSafely(new Runnable() {
                    @Override
                    public void run() {
                        showUpdateDialog(activity, response);
                    }
                });
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                LogUtils.d(TAG, "check version failed: " + ret + " " + errMsg);
            }
        });
    }

    /**
     * 询问是否下载新版本, 确定后启动下载服务
     */
    private void showUpdateDialog(final Activity activity, CsFeed.GetVersionInfoResponse response) {
        // The activity may have begun finishing while the request was in flight, and then no
        // dialog is shown on it.
        if (activity.isFinishing()) {
            return;
        }
        // Captured now so the click listener starts the download with this response's URL.
        final String url = response.getDownloadUrl();
        String message = response.getUpdateInfo();
        if (TextUtils.isEmpty(message)) {
            // Falls back to the app's default text when the server sends no update notes.
            message = activity.getString(R.string.start_update_default_info);
        }
        // The title string takes the server's version name as its format argument; "later" has no
        // listener and only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.start_update_title, response.getVersionName()))
                .setMessage(message)
                .setPositiveButton(R.string.start_update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog only passes the URL under UpdateService.DOWNLOAD_URL;
                        // downloading and installing are left to the service.
                        Intent intent = new Intent(activity, UpdateService.class);
                        intent.putExtra(UpdateService.DOWNLOAD_URL, url);
                        activity.startService(intent);
                    }
                })
                .setNegativeButton(R.string.start_update_later, null)
                .show();
    }

    /**
     * Returns null instead of throwing when the package manager cannot find this app;
     * getNewVersion then sends no version fields.
     */
    private static PackageInfo getPackageInfo(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
