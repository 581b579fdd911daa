/*
 * Shows coupons grouped by currency, one pager page per currency with a sliding tab strip above
 * it, under a title bar whose left items go back and whose right item opens the exchange screen.
 * Each onResume calls CouponDataManager.getCouponDataList(1). When a bus event of type 101
 * arrives, initData builds one CouponListFragment per currency entry, attaches the adapter and the
 * tabs, and picks a page. onPause saves the shown currency code in the static sCurrentCode so that
 * the next build opens on the same currency.
 */
package com.belromex.app.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.bean.CouponCurrencyInfoData;
import com.belromex.app.model.CouponDataManager;
import com.belromex.app.ui.adapter.CouponCurrencyDataAdapter;
import com.belromex.app.ui.fragment.CouponListFragment;
import com.belromex.app.ui.view.SlidingTabLayout;
import com.belromex.app.utils.BusEvent;

import java.util.ArrayList;
import java.util.List;

public class CouponsActivity extends BaseActivity{
    private List<String> mStrings;
    private List<Fragment> mFragments = new ArrayList<>();

    /**
     * Returns null rather than throwing for a position outside 0..size-1, for example pos 3 when
     * there are two fragments.
     */
    public Fragment getFragment(int pos) {
        if (mFragments != null && mFragments.size() > pos && pos >= 0) {
            return mFragments.get(pos);
        }
        return null;
    }

    @Bind(R.id.tab)
    SlidingTabLayout mTab;
    @Bind(R.id.pager)
    ViewPager mPager;
    @Bind(R.id.title_iv_left)
    ImageView mTitleIvLeft;
    @Bind(R.id.title_tv_left)
    TextView mTitleTvLeft;
    @Bind(R.id.title_tv_center)
    TextView mTitleTvCenter;
    @Bind(R.id.title_tv_right)
    TextView mTitleTvRight;
    //当前活动
    public static String sCurrentCode = "";

    @Override
    public View setInitView() {
        View view = View.inflate(this, R.layout.activity_coupons, null);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        init();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The pager is not built here; that happens in initData once the event of type 101 is
        // received.
        CouponDataManager.getInstance().getCouponDataList(1);
    }

    //设置title
    public void init() {
        mTitleTvLeft.setText(getString(R.string.String_for_me_title));
        mTitleTvLeft.setVisibility(View.VISIBLE);

        mTitleTvRight.setText(getString(R.string.exchange));
        mTitleTvRight.setVisibility(View.VISIBLE);

        mTitleTvCenter.setText(getString(R.string.coupon));
        mTitleIvLeft.setVisibility(View.VISIBLE);

    }

    private void initData() {
        //活动的fragment
        if (CouponDataManager.getInstance().getDatas() != null) {
            for (int i = 0; i < CouponDataManager.getInstance().getDatas().size(); i++) {

                // Each fragment gets its currency's code and sign as arguments under the keys
                // Currency_code and Currency_sign.
                Bundle b = new Bundle();
                b.putString("Currency_code", CouponDataManager.getInstance().getDatas().get(i).currencyCode);
                b.putString("Currency_sign", CouponDataManager.getInstance().getDatas().get(i).currencySign);
                CouponListFragment couponListFragment = CouponListFragment.newInstance(b);
                if (mFragments == null) {
                    mFragments = new ArrayList<>();
                }
                mFragments.add(i, couponListFragment);
            }
            mPager.setAdapter(new CouponCurrencyDataAdapter(getSupportFragmentManager(), this, CouponDataManager.getInstance().getDatas()));
            mTab.setTabTitleTextSize(12);
            mTab.setTitleTextColor(Color.BLACK, Color.GRAY);
            // Color.alpha(0) is 0, which is a fully transparent color, so no selection indicator
            // is drawn.
            mTab.setSelectedIndicatorColors(Color.alpha(0));

            if (CouponDataManager.getInstance().getDatas().size() < 4)
                mTab.setDistributeEvenly(true);
            mTab.setViewPager(mPager);

            // Runs after setAdapter and setViewPager, so the chosen page exists and the tab strip
            // follows the selection.
            mPager.setCurrentItem(getIndexByCode());
        }
    }

    //根据上一次退出此页面的当前活动，来确定当前要显示的活动
    private int getIndexByCode() {
        // Returns the position of the entry whose currencyCode equals sCurrentCode, or 0 when the
        // code is empty, the list is null or no entry matches; for example, codes [A, B, C] with
        // sCurrentCode B give 1.
        if (TextUtils.isEmpty(sCurrentCode)) {
            return 0;
        }

        List<CouponCurrencyInfoData> actlist = CouponDataManager.getInstance().getDatas();
        if (actlist != null) {
            for (int i = 0; i < actlist.size(); i++) {
                if (actlist.get(i).currencyCode.equals(sCurrentCode)) {
                    return i;
                }
            }

            return 0;
        }
        return 0;
    }

    @OnClick({R.id.title_tv_left, R.id.title_iv_left, R.id.title_tv_right
    })
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_iv_left:
                onBackPressed();
                break;
            case R.id.title_tv_left:
                onBackPressed();
                break;
            case R.id.title_tv_right:
                startDDMActivity(CouponExchangeActivity.class, true);
                break;
        }
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        super.onEventMainThread(event);

        // Only event type 101 rebuilds the pager; every other type is left to the superclass call
        // above.
        switch (event.getType()) {
            case 101:
                initData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        //当前选的类别
        if (mPager != null) {
            int pos = mPager.getCurrentItem();
            // The bounds check stops a stale pager position from indexing past a shorter list;
            // when the check fails, sCurrentCode keeps its earlier value.
            if (CouponDataManager.getInstance().getDatas() != null && pos >= 0 && pos < CouponDataManager.getInstance().getDatas().size()) {
                CouponsActivity.sCurrentCode = CouponDataManager.getInstance().getDatas().get(pos).currencyCode;
            }
        }
    }
}
