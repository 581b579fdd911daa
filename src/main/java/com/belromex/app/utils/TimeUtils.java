/*
 * Formats second-based timestamps for display and gives the current time in seconds.
 */
package com.belromex.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具, 服务器的时间都以秒为单位
 */
public class TimeUtils {

    private TimeUtils() {
    }

    /**
     * 秒级时间戳显示为 "yyyy-MM-dd HH:mm", 例如订单日期、评论时间
     */
    public static String getDateStyle(long timeSeconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // Seconds are multiplied by 1000 for Date, so 60 becomes 60000 ms. The result is printed
        // in the device's default time zone.
        return format.format(new Date(timeSeconds * 1000));
    }

    /**
     * 当前时间的秒级时间戳
     */
    public static long getTodayTimeLongValue() {
        // Integer division drops the milliseconds, so 1500 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }
}
