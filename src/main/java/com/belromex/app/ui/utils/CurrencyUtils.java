/*
 * Formats amounts for display by prefixing the yuan sign to a two-decimal string; Locale.US keeps
 * the decimal point a dot whatever the device locale.
 */
package com.belromex.app.ui.utils;

import java.util.Locale;

/**
 * 金额显示: 包裹运费、余额、优惠券都以人民币结算
 */
public class CurrencyUtils {
    /**
     * 人民币符号 (半角, 和运输方式说明里替换后的符号一致)
     */
    private static final String CURRENCY_SIGN = "¥";

    private CurrencyUtils() {
    }

    /**
     * 带货币符号、保留两位小数的金额, 例如 12.5 显示为 "¥12.50"
     */
    public static String getCurrency(float money) {
        return CURRENCY_SIGN + String.format(Locale.US, "%.2f", money);
    }
}
