/*
 * Minus, number and plus control whose count starts at 1 and is clamped to a range set by init.
 * setNumber clamps any value into the range and redraws. Clicks step the count by one and tell the
 * listener only when the count actually changed; setNumber and init never call the listener.
 * showNumber keeps the text and the enabled state of both buttons in step with the count.
 */
package com.belromex.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belromex.app.R;

/**
 * 数量加减控件: 数量限制在 init 给出的最小值和最大值之间。
 * 只有数量真的改变时才回调 OnCounterClickListener。
 */
public class NumberCounter2 extends LinearLayout implements View.OnClickListener {

    private TextView mMinus;
    private TextView mPlus;
    private TextView mNumber;
    private int mMin = 1;
    /**
     * There is no practical upper bound until init is called.
     */
    private int mMax = Integer.MAX_VALUE;
    private int mCurrentNumber = 1;
    private OnCounterClickListener mListener;

    public interface OnCounterClickListener {
        void onPlusClick(NumberCounter2 view);

        void onMinusClick(NumberCounter2 view);
    }

    public NumberCounter2(Context context) {
        this(context, null);
    }

    public NumberCounter2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_number_counter2, this);
        mMinus = (TextView) findViewById(R.id.nc2_minus);
        mPlus = (TextView) findViewById(R.id.nc2_plus);
        mNumber = (TextView) findViewById(R.id.nc2_number);
        mMinus.setOnClickListener(this);
        mPlus.setOnClickListener(this);
        showNumber();
    }

    /**
     * 设置范围; 最大值小于最小值时按最小值
     */
    public void init(int min, int max) {
        mMin = min;
        mMax = max < min ? min : max;
        // Re-clamps the current count into the new range instead of resetting it. Example: a count
        // of 2 followed by init(3, 10) becomes 3.
        setNumber(mCurrentNumber);
    }

    public void setNumber(int number) {
        // Example with range 1..5: 0 becomes 1, 9 becomes 5 and 3 stays 3.
        if (number < mMin) {
            number = mMin;
        }
        if (number > mMax) {
            number = mMax;
        }
        mCurrentNumber = number;
        showNumber();
    }

    /**
     * Same as setNumber, clamping included.
     */
    public void setNumberText(int number) {
        setNumber(number);
    }

    public int getCurrentNumber() {
        return mCurrentNumber;
    }

    public void setOnCounterClickListener(OnCounterClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == mPlus) {
            if (mCurrentNumber < mMax) {
                mCurrentNumber++;
                showNumber();
                // Called after the new number is shown, so getCurrentNumber inside the callback
                // returns the stepped value.
                if (mListener != null) {
                    mListener.onPlusClick(this);
                }
            }
        } else if (v == mMinus) {
            if (mCurrentNumber > mMin) {
                mCurrentNumber--;
                showNumber();
                if (mListener != null) {
                    mListener.onMinusClick(this);
                }
            }
        }
    }

    private void showNumber() {
        mNumber.setText(String.valueOf(mCurrentNumber));
        mMinus.setEnabled(mCurrentNumber > mMin);
        mPlus.setEnabled(mCurrentNumber < mMax);
    }
}
