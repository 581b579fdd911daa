/*
 * Lists the coupons of one currency; each row shows the coupon name, its discount amount and the
 * currency code given to the constructor.
 */
package com.belromex.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.SimpleBaseAdapter;

import java.util.List;
import java.util.Locale;

import cynonor.CsUser;

/**
 * 一个币种的礼券列表: 每行礼券名称和抵扣金额 (带币种代码)
 */
public class CouponAdapter extends SimpleBaseAdapter<CsUser.CouponList> {
    /**
     * Shared by all rows. The constructor turns a null code into an empty string, so the text view
     * never receives null.
     */
    private String mCurrencyCode;

    public CouponAdapter(Context context, List<CsUser.CouponList> data, String currencyCode) {
        super(context, data);
        mCurrencyCode = currencyCode == null ? "" : currencyCode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating against the parent with attachToRoot set to false keeps the layout's own
            // row parameters without adding the view to the parent twice.
            convertView = LayoutInflater.from(mContent).inflate(R.layout.item_coupon, parent, false);
            holder = new ViewHolder();
            holder.amountTv = (TextView) convertView.findViewById(R.id.coupon_item_amount_tv);
            holder.currencyTv = (TextView) convertView.findViewById(R.id.coupon_item_currency_tv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.coupon_item_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CsUser.CouponList coupon = getItem(position);
        // Locale.US keeps a dot as the decimal separator whatever the device locale, and two
        // decimals are always shown; for example, 3.0 becomes "3.00" and 1.5 becomes "1.50".
        holder.amountTv.setText(String.format(Locale.US, "%.2f", coupon.getDiscountamount()));
        holder.currencyTv.setText(mCurrencyCode);
        holder.nameTv.setText(coupon.getShippingcouponname());
        return convertView;
    }

    class ViewHolder {
        TextView amountTv;
        TextView currencyTv;
        TextView nameTv;
    }
}
