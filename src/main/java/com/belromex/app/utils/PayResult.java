/*
 * Splits the payment result string at semicolons and keeps the value of each of the three known
 * key={value} parts. Parts with any other key are ignored. A null or empty input leaves all three
 * fields null, and toString then rebuilds the layout with the text "null" in each value.
 */
package com.belromex.app.utils;

import android.text.TextUtils;

/**
 * 支付宝支付结果, 由 PayTask.pay 返回的字符串解析而来:
 * resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            // The tests include the '{', so a "resultStatus={" part never matches the "result={"
            // test. If a key appears twice, the later part overwrites the earlier one.
            if (resultParam.startsWith("resultStatus={")) {
                resultStatus = gatValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result={")) {
                result = gatValue(resultParam, "result");
            } else if (resultParam.startsWith("memo={")) {
                memo = gatValue(resultParam, "memo");
            }
        }
    }

    /**
     * 取出 key={value} 中的 value
     */
    private String gatValue(String content, String key) {
        String prefix = key + "={";
        // Returns null unless the part is wrapped exactly. For "memo={ok}" the prefix "memo={" has
        // length 6, so the value runs from index 6 to one before the closing brace, giving "ok".
        if (!content.startsWith(prefix) || !content.endsWith("}")) {
            return null;
        }
        return content.substring(prefix.length(), content.length() - 1);
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    /**
     * 9000 支付成功, 8000 确认中, 6001 用户取消, 其他为失败
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}
