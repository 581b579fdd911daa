/*
 * Network checks. checkNet reports whether either Wi-Fi or mobile data is connected. canOpenIntent
 * tells whether any installed activity can handle an Intent before it is started.
 */
package com.belromex.app.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

public class NetUtil {

	/**
	 * 判断网络
	 */
	public static boolean checkNet(Context cxt) {
		boolean isWIFI = isWIFIConnection(cxt);
		boolean isMobile = isMobileConnection(cxt);
		if (isWIFI || isMobile) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断GPRS
	 */
	private static boolean isMobileConnection(Context cxt) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager cm = (ConnectivityManager) cxt
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取网络连接管理的对象
		NetworkInfo info = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// getNetworkInfo returns null when the device has no network of this type, and that case
		// counts as not connected.
		if (info != null) {
			return info.isConnected();
		} else {
			return false;
		}
	}

	/**
	 * 判断WI-FI
	 */
	private static boolean isWIFIConnection(Context cxt) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager cm = (ConnectivityManager) cxt
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取网络连接管理的对象
		NetworkInfo info = cm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (info != null) {
			return info.isConnected();
		} else {
			return false;
		}
	}
	

	public static boolean canOpenIntent(Context mContext, Intent mIntent) {

		boolean hasIntent = false;
		PackageManager packageManager = mContext.getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(
				mIntent, 0);
		// Flag 0 queries all matching activities. An empty list means no activity would receive
		// the Intent, and starting it would throw ActivityNotFoundException.
		hasIntent = activities.size() > 0 ? true : false;

		return hasIntent;

	}


}
