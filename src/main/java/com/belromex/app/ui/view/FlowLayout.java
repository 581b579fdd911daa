/*
 * Lays out children left to right and starts a new row when the next child would pass the
 * available width. onMeasure and onLayout apply the same wrapping rule, so a change to one must be
 * mirrored in the other. The spacing setters request a new layout so that both run again.
 */
package com.belromex.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子控件从左到右排列，一行放不下时换行
 */
public class FlowLayout extends ViewGroup {

	private int mHorizontalSpacing;
	private int mVerticalSpacing;

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHorizontalSpacing(int horizontalSpacing) {
		mHorizontalSpacing = horizontalSpacing;
		requestLayout();
	}

	public void setVerticalSpacing(int verticalSpacing) {
		mVerticalSpacing = verticalSpacing;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Width left for content after padding. It is ignored when the width mode is UNSPECIFIED;
		// in that case every child stays on one row.
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		boolean unlimited = widthMode == MeasureSpec.UNSPECIFIED;

		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int totalHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Width the current row would have with this child appended. The first child of a row
			// takes no leading spacing. Example: a row 100 wide, spacing 8 and a child 40 wide
			// give 148.
			int need = lineWidth == 0 ? w : lineWidth + mHorizontalSpacing + w;
			// An empty row never wraps, so a child wider than maxWidth still gets placed, alone on
			// its own row.
			if (!unlimited && lineWidth > 0 && need > maxWidth) {
				// 换行
				totalHeight += lineHeight + mVerticalSpacing;
				usedWidth = Math.max(usedWidth, lineWidth);
				lineWidth = w;
				lineHeight = h;
			} else {
				lineWidth = need;
				lineHeight = Math.max(lineHeight, h);
			}
		}
		// Closes the last row, because the loop only closes a row when it wraps.
		usedWidth = Math.max(usedWidth, lineWidth);
		totalHeight += lineHeight;

		// resolveSize lets an EXACTLY spec override the computed size and caps it under AT_MOST.
		int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Uses the same wrap rule as onMeasure, tested against the right edge inside the
			// padding. x greater than the left padding means the row already holds a child.
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + mVerticalSpacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + mHorizontalSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
