/*
 * Feeds the coupon screen's ViewPager with one page per currency. Each page is first requested
 * from the hosting CouponsActivity. A new CouponListFragment carrying the currency code and sign
 * is created only when the activity returns none.
 */
package com.belromex.app.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belromex.app.bean.CouponCurrencyInfoData;
import com.belromex.app.ui.activity.CouponsActivity;
import com.belromex.app.ui.fragment.CouponListFragment;

import java.util.List;

/**
 * 礼券页的 ViewPager: 每个币种一页。页面取自 CouponsActivity.getFragment, 标签文字为币种代码和符号
 */
public class CouponCurrencyDataAdapter extends FragmentPagerAdapter {
    private Context mContext;
    private List<CouponCurrencyInfoData> mDatas;

    public CouponCurrencyDataAdapter(FragmentManager fm, Context context, List<CouponCurrencyInfoData> datas) {
        super(fm);
        mContext = context;
        mDatas = datas;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Any other host skips straight to creating a new fragment from mDatas.
        if (mContext instanceof CouponsActivity) {
            fragment = ((CouponsActivity) mContext).getFragment(position);
        }
        if (fragment == null) {
            Bundle b = new Bundle();
            b.putString(CouponListFragment.CURRENCY_CODE, mDatas.get(position).currencyCode);
            b.putString(CouponListFragment.CURRENCY_SIGN, mDatas.get(position).currencySign);
            fragment = CouponListFragment.newInstance(b);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // A null list gives no pages.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Example: the code "USD" with the sign "$" gives "USD($)"; a null or empty sign shows
        // just "USD".
        CouponCurrencyInfoData data = mDatas.get(position);
        if (data.currencySign == null || data.currencySign.length() == 0) {
            return data.currencyCode;
        }
        return data.currencyCode + "(" + data.currencySign + ")";
    }
}
