/*
 * Sets a product title on a TextView. With no item, or a crowd id of zero or less, the view gets
 * plain text. Otherwise it gets a span builder that starts with the tag and continues with the
 * title.
 */
package com.belromex.app.utils;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import cynonor.CsCart;

/**
 * 商品标题: 拼单商品在标题前加红色的 "[拼单]" 标签
 */
public class TextSpannable {

    public static final String CROWD_TAG = "[拼单] ";

    public static void setTitle(String title, TextView textView, CsCart.SalesCartItem item) {
        if (title == null) {
            title = "";
        }
        if (item == null || item.getCrowdId() <= 0) {
            textView.setText(title);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(CROWD_TAG);
        // The color span covers only the tag's five characters, 0 to 5. EXCLUSIVE_EXCLUSIVE keeps
        // the appended title outside the span, so the title keeps the view's own color.
        builder.setSpan(new ForegroundColorSpan(Color.RED), 0, CROWD_TAG.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(title);
        textView.setText(builder);
    }
}
