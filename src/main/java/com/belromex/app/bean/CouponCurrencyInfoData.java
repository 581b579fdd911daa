/*
 * A pair of currency code and sign, set in the constructor. The fields are public and not final,
 * so callers can still reassign them.
 */
package com.belromex.app.bean;

/**
 * 礼券的一个币种, 礼券页每个币种一个标签
 */
public class CouponCurrencyInfoData {
    /**
     * 币种代码, 例如 "CNY"
     */
    public String currencyCode;

    /**
     * 币种符号, 例如 "¥"
     */
    public String currencySign;

    public CouponCurrencyInfoData(String currencyCode, String currencySign) {
        this.currencyCode = currencyCode;
        this.currencySign = currencySign;
    }
}
