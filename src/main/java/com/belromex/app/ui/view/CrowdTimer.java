/*
 * Counts down to a group order's end time by reposting mTick on the view's own message queue every
 * second. initTime resets the countdown. showTime renders one frame and schedules the next.
 * onDetachedFromWindow stops the loop.
 */
package com.belromex.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import cynonor.CsCrowd;

/**
 * 拼单倒计时: 每秒刷新一次距结束的时间, 结束后显示"拼单已结束"。
 * 结束时间为 0 的拼单不显示倒计时。
 */
public class CrowdTimer extends TextView {
    private long mEndTime;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            showTime();
        }
    };

    public CrowdTimer(Context context) {
        this(context, null);
    }

    public CrowdTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(14);
        setTextColor(0xFFE8383D);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }

    public void initTime(CsCrowd.Crowd crowd) {
        // Cancelling first keeps a view reused for another group order from running two tick loops
        // at once.
        removeCallbacks(mTick);
        mEndTime = crowd.getEndTime();
        if (mEndTime <= 0) {
            setText("");
            return;
        }
        showTime();
    }

    private void showTime() {
        // The end time is compared with System.currentTimeMillis, so it is treated as epoch
        // milliseconds.
        long left = mEndTime - System.currentTimeMillis();
        if (left <= 0) {
            setText("拼单已结束");
            return;
        }
        long seconds = left / 1000;
        // Example: 90061000 ms left is 90061 s, shown as 1天 01:01:01.
        long days = seconds / 86400;
        long hours = seconds % 86400 / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        setText(String.format("距结束还有 %d天 %02d:%02d:%02d", days, hours, minutes, secs));
        // Once the end is reached nothing is reposted, so the loop stops by itself.
        postDelayed(mTick, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }
}
