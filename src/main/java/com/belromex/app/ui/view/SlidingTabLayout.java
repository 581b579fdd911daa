/*
 * Tab strip for a ViewPager, built inside a horizontal scroller. setViewPager clears the strip,
 * builds one TextView per adapter page and registers a page listener. That listener passes each
 * scroll position and offset to TabStrip, which draws the moving indicator. It also scrolls the
 * bar to keep the current tab near the middle. The even-distribution flag is read only when tabs
 * are built. Text size and colours are also applied to tabs that already exist.
 */
package com.belromex.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签条: 每页一个标签 (文字为 PagerAdapter.getPageTitle), 点击标签翻到该页,
 * 翻页时选中的标签换颜色, 下面画一条指示线, 标签多时可横向滚动
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private TabStrip mTabStrip;
    private ViewPager mViewPager;
    /**
     * Size in sp. It is used for tabs built later, and its setter also applies it to existing
     * tabs.
     */
    private int mTitleTextSize = 14;
    private int mSelectedTextColor = Color.BLACK;
    private int mNormalTextColor = Color.GRAY;
    private boolean mDistributeEvenly;
    /**
     * 16 dp converted to pixels during construction, applied on both sides of each tab.
     */
    private int mTabPadding;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the full width when the tabs are narrower than the scroller,
        // which even distribution depends on.
        setFillViewport(true);
        mTabPadding = (int) (16 * getResources().getDisplayMetrics().density);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * 标签文字大小 (sp)
     */
    public void setTabTitleTextSize(int size) {
        mTitleTextSize = size;
        // The casts rely on every strip child being a TextView, which populateTabStrip guarantees.
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            ((TextView) mTabStrip.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * 选中和未选中标签的文字颜色
     */
    public void setTitleTextColor(int selectedColor, int normalColor) {
        mSelectedTextColor = selectedColor;
        mNormalTextColor = normalColor;
        updateTabColors();
    }

    /**
     * 指示线颜色, 第几个标签用第几个颜色 (循环使用); 透明色时不显示
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setIndicatorColors(colors);
    }

    /**
     * true 时各标签平分整条宽度
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        // Read only in populateTabStrip, so it must be set before setViewPager to take effect.
        mDistributeEvenly = distributeEvenly;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are dropped first so the strip reflects only the current adapter. A null pager
        // leaves the strip empty.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PageListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        // Without an adapter no tabs are built; tabs are only rebuilt by calling setViewPager
        // again.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = new TextView(getContext());
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitleTextSize);
            tabView.setPadding(mTabPadding, 0, mTabPadding, 0);
            CharSequence title = adapter.getPageTitle(i);
            // A null title becomes an empty tab, so every page still gets a tab.
            tabView.setText(title == null ? "" : title);
            LinearLayout.LayoutParams params;
            if (mDistributeEvenly) {
                // Zero width with weight 1 splits the strip width equally among the tabs.
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            } else {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
            }
            // A final copy of the index, for use by the click listener.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tabView, params);
        }
        // Places the indicator under the pager's current page before any scroll event arrives.
        mTabStrip.onPageScrolled(mViewPager.getCurrentItem(), 0);
        updateTabColors();
    }

    private void updateTabColors() {
        // With no pager, the first tab is treated as selected.
        int selected = mViewPager != null ? mViewPager.getCurrentItem() : 0;
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            ((TextView) mTabStrip.getChildAt(i)).setTextColor(i == selected ? mSelectedTextColor : mNormalTextColor);
        }
    }

    private void scrollToTab(int position, float offset) {
        View tab = mTabStrip.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Target point between this tab and the next as the page moves. Example: a tab at left
        // 300, width 200 and offset 0.5 give 400.
        int x = tab.getLeft() + (int) (offset * tab.getWidth());
        // 选中的标签尽量留在中间
        x -= (getWidth() - tab.getWidth()) / 2;
        scrollTo(Math.max(0, x), 0);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Called on every frame of a swipe, with the offset toward the next page.
            mTabStrip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            mTabStrip.onPageScrolled(position, 0);
            scrollToTab(position, 0);
            // Text colours switch only when a page becomes selected, not during the drag.
            updateTabColors();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * 放标签的横条, 在选中标签下方画指示线
     */
    private static class TabStrip extends LinearLayout {
        private final Paint mPaint = new Paint();
        private final int mIndicatorHeight;
        /**
         * Red until colours are set.
         */
        private int[] mIndicatorColors = {Color.RED};
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // LinearLayout skips onDraw by default; this turns drawing on so the indicator
            // appears.
            setWillNotDraw(false);
            // 2 dp converted to pixels.
            mIndicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
        }

        void setIndicatorColors(int... colors) {
            // A null or empty array falls back to red, so onDraw always has a colour to pick.
            mIndicatorColors = colors != null && colors.length > 0 ? colors : new int[]{Color.RED};
            invalidate();
        }

        void onPageScrolled(int position, float offset) {
            mSelectedPosition = position;
            mSelectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Nothing is drawn before tabs exist, or when the position is past the last tab.
            if (getChildCount() == 0 || mSelectedPosition >= getChildCount()) {
                return;
            }
            View selected = getChildAt(mSelectedPosition);
            int left = selected.getLeft();
            int right = selected.getRight();
            // Colours cycle by tab index. Example: with three colours, tab 4 uses colour 4 % 3 =
            // 1.
            int color = mIndicatorColors[mSelectedPosition % mIndicatorColors.length];
            // 滑动时指示线从当前标签移向下一个标签
            if (mSelectionOffset > 0f && mSelectedPosition < getChildCount() - 1) {
                View next = getChildAt(mSelectedPosition + 1);
                // Blends the edges of the two tabs linearly. Example: current tab 0..200, next tab
                // 200..350 and offset 0.4 give left 80 and right 260.
                left = (int) (mSelectionOffset * next.getLeft() + (1.0f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * next.getRight() + (1.0f - mSelectionOffset) * right);
            }
            mPaint.setColor(color);
            // Drawn along the bottom edge, as tall as the indicator height.
            canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mPaint);
        }
    }
}
