/*
 * Static helpers for display formatting and small platform tasks: error text for return codes,
 * date and money strings, email and version checks, and launching the package installer. None of
 * them keeps state apart from the precompiled email pattern.
 */
package com.belromex.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.belromex.app.net.NetEngine;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 通用工具: 金额/日期格式化, 邮箱校验, 错误码说明, 版本号, 安装 apk
 */
public class CommonUtils {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    private CommonUtils() {
    }

    /**
     * 服务器返回码 (CsPdu ret) 和本地网络错误码的说明
     */
    public static String getErrMsg(int ret) {
        // Codes not listed, including positive ones other than 1000, fall through to the
        // unknown-error text.
        switch (ret) {
            case 0:
                return "成功";
            case -2:
                return "无效参数";
            case NetEngine.RET_NETWORK_ERROR:
                return "网络不通";
            case NetEngine.RET_PROTOCOL_ERROR:
                return "协议错误";
            case -21:
                return "账号已经被注册";
            case -28:
                return "验证码无效";
            case 1000:
                return "网络请求失败且没有本地缓存";
            default:
                return "未知错误";
        }
    }

    /**
     * 毫秒时间戳显示为 "yyyy-MM-dd HH:mm"
     */
    public static String getFormatDate(long timeMillis) {
        // A new SimpleDateFormat per call, because instances are not meant to be shared between
        // threads. The default time zone applies, so the same millis can print differently on
        // devices set to other zones.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return format.format(new Date(timeMillis));
    }

    /**
     * 金额按分进位: 先去掉 float 换算带来的尾差 (保留 6 位), 再向上取到两位小数, 例如 12.301 得 12.31
     */
    public static double carry(double money) {
        // The first rounding strips float noise so it is not rounded up: 12.3000001 becomes
        // 12.300000 and stays 12.30, where going straight to CEILING would give 12.31. CEILING
        // rounds toward positive infinity, so -1.234 gives -1.23.
        return BigDecimal.valueOf(money)
                .setScale(6, RoundingMode.HALF_UP)
                .setScale(2, RoundingMode.CEILING)
                .doubleValue();
    }

    /**
     * 是否是合法的邮箱地址
     */
    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /**
     * 保留一位小数, 小数为 0 时去掉, 例如 5.0 得 "5", 7.5 得 "7.5"
     */
    public static String formatFloat(Context context, float value) {
        // Locale.US keeps a dot as the separator, so the ".0" check works in any language; 2.96
        // rounds to "3.0" and is cut to "3".
        String sNum = String.format(Locale.US, "%.1f", value);
        if (sNum.endsWith(".0")) {
            sNum = sNum.substring(0, sNum.length() - 2);
        }
        return sNum;
    }

    /**
     * 韩元金额, 千位加逗号, 例如 12345 得 "₩12,345"
     */
    public static String formatMoenyWidthCommaKrw(int won) {
        return "₩" + new DecimalFormat("#,##0").format(won);
    }

    /**
     * 商品原币种 (非韩元) 的金额, 按当前语言的习惯千位分隔, 保留两位小数, 例如 12345.5 得 "12,345.50"
     */
    public static String formatMoenyWidthCommaLocal(double money, Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        NumberFormat format = NumberFormat.getNumberInstance(locale);
        format.setGroupingUsed(true);
        // Always two fraction digits with NumberFormat's default half-even rounding, so 2.125
        // gives "2.12"; under a German locale 12345.5 shows as "12.345,50".
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        return format.format(money);
    }

    /**
     * 当前应用的版本名 (AndroidManifest 的 versionName); 取不到时返回空字符串
     */
    public static String getVersionName(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 打开系统安装界面安装 apk
     */
    public static void install(Context context, Uri apkUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // Needed because context may not be an Activity, and starting an activity from such a
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
