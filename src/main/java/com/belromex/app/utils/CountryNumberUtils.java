/*
 * Validates a phone number against a regex chosen by the dialing code. Only 86 and 82 have their
 * own rules, and every other code falls back to a digit-length check.
 */
package com.belromex.app.utils;

import java.util.regex.Pattern;

/**
 * 按国家区号校验手机号码
 */
public class CountryNumberUtils {
    /**
     * 中国大陆: 11 位, 1 开头, 第二位 3-9
     */
    private static final Pattern CHINA = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * 韩国: 010/011/016/017/018/019 开头的 10-11 位 (前面的 0 可以省略)
     */
    private static final Pattern KOREA = Pattern.compile("^0?1[016789]\\d{7,8}$");
    /**
     * 其他地区: 只要求 5-15 位数字 (E.164 号码最长 15 位)
     */
    private static final Pattern OTHER = Pattern.compile("^\\d{5,15}$");

    private CountryNumberUtils() {
    }

    /**
     * 手机号码是否符合区号 countryNumber 所在国家的格式
     *
     * @param countryNumber 国际区号, 例如 86
     * @param phone         不带区号的手机号码
     */
    public static boolean isNumberCurrect(int countryNumber, String phone) {
        if (phone == null) {
            return false;
        }
        // Only the ends are trimmed, so inner dashes, spaces or a leading + still fail every
        // pattern, e.g. "010-1234-5678" under 82.
        String number = phone.trim();
        switch (countryNumber) {
            case 86:
                return CHINA.matcher(number).matches();
            case 82:
                return KOREA.matcher(number).matches();
            default:
                return OTHER.matcher(number).matches();
        }
    }
}
