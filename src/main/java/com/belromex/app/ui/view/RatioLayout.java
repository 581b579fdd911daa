/*
 * FrameLayout that derives an exact height from the width-to-height ratio in the rl_ratio
 * attribute. The ratio is applied only when the width is exact.
 */
package com.belromex.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.belromex.app.R;

/**
 * 按宽高比决定高度的FrameLayout：宽度确定时，高度 = 宽度 / ratio。
 * ratio 来自布局属性 rl_ratio，为0时按普通FrameLayout测量。
 */
public class RatioLayout extends FrameLayout {

	private float mRatio;// 宽/高

	public RatioLayout(Context context) {
		this(context, null);
	}

	public RatioLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioLayout);
		mRatio = a.getFloat(R.styleable.RatioLayout_rl_ratio, 0f);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With no positive ratio, or with a non-exact width, the incoming specs pass through
		// unchanged.
		if (mRatio > 0 && widthMode == MeasureSpec.EXACTLY) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Rounded to the nearest pixel. Example: width 1000 and ratio 1.5 give 666.67 + 0.5,
			// which becomes 667.
			int height = (int) (width / mRatio + 0.5f);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
