/*
 * Converts dp to pixels with the display metrics of the given context; adding 0.5 before the int
 * cast rounds, so 10dp at density 1.5 gives 15.
 */
package com.belromex.app.ui.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * 像素换算
 */
public class PixelUtil {

    private PixelUtil() {
    }

    /**
     * dp 转 px
     */
    public static int dp2px(Context context, float dpValue) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
