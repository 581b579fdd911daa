/*
 * Minus, number and plus control that keeps a count within an inclusive range. init sets the range
 * and resets the count to its lower bound. Clicks step the count by one inside the range. refresh
 * redraws the number and disables a button once its bound is reached.
 */
package com.belromex.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belromex.app.R;

/**
 * 购买数量选择：减号 数量 加号，数量限制在 [min, max]
 */
public class MyNumberCounter extends LinearLayout implements View.OnClickListener {

	private TextView mTvMinus;
	private TextView mTvNumber;
	private TextView mTvPlus;
	private int mMin;
	private int mMax;
	private int mCurrentNumber;

	public MyNumberCounter(Context context) {
		this(context, null);
	}

	public MyNumberCounter(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		View.inflate(context, R.layout.view_number_counter, this);
		mTvMinus = (TextView) findViewById(R.id.tv_counter_minus);
		mTvNumber = (TextView) findViewById(R.id.tv_counter_number);
		mTvPlus = (TextView) findViewById(R.id.tv_counter_plus);
		mTvMinus.setOnClickListener(this);
		mTvPlus.setOnClickListener(this);
		// The default range is 1..1, which shows 1 with both buttons disabled until a caller
		// widens it.
		init(1, 1);
	}

	/**
	 * Sets the bounds and starts at the lower one. Example: init(1, 4) shows 1 and allows 1..4;
	 * init(0, 0) shows 0 with both buttons off.
	 */
	public void init(int min, int max) {
		mMin = min;
		// A max below min collapses the range to the single value min.
		mMax = max < min ? min : max;
		mCurrentNumber = mMin;
		refresh();
	}

	public int getCurrentNumber() {
		return mCurrentNumber;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_counter_minus:
			if (mCurrentNumber > mMin) {
				mCurrentNumber--;
			}
			break;
		case R.id.tv_counter_plus:
			if (mCurrentNumber < mMax) {
				mCurrentNumber++;
			}
			break;
		default:
			break;
		}
		// Runs even when the count did not move, so the display always matches the stored count.
		refresh();
	}

	private void refresh() {
		mTvNumber.setText(String.valueOf(mCurrentNumber));
		mTvMinus.setEnabled(mCurrentNumber > mMin);
		mTvPlus.setEnabled(mCurrentNumber < mMax);
	}
}
