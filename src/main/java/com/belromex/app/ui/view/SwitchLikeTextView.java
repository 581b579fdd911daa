/*
 * A like button that redraws itself from a status code and a count. setSwitchStatus forces a 23 dp
 * height and a shared background, then stores both values. For status 1 it draws the unlike icon
 * with a styled label and count; for status 0 it draws only the like icon. Other status values
 * change the background, height and stored state but leave icon and text as they were.
 */
package com.belromex.app.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.SysApplication;
import com.belromex.app.ui.utils.UIUtils;

/** 切换点赞和取消点赞用的TextView.
 * Class SwitchLikeTextView
 *
 */
public class SwitchLikeTextView extends TextView {

	private int switchStatus = 0; // 0为赞，1为取消赞。
	public int likeCount = 0;
	public SwitchLikeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SwitchLikeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwitchLikeTextView(Context context) {
		super(context);
	}

	/**
	 * 得到开关状态。
	 */
	public int getSwitchStatus() {
		return switchStatus;
	}

	/**
	 * 得到点赞的个数。
	 */
	public int getLikeCOunt() {
		return likeCount;
	}
	
	/**
	 * setBackground(Drawable) exists from API 16. The view must already have layout params, for
	 * example from its parent, because their height is set without a null check.
	 */
	@TargetApi(16)
	public void setSwitchStatus(int theSwitchStatus, int likeCount) {
		this.setBackground(getResources().getDrawable(R.drawable.shape_for_home_item_bg));
		ViewGroup.LayoutParams layout = this.getLayoutParams();
		int height = UIUtils.dip2px(SysApplication.getContext(), 23);
		layout.height = height;
		SwitchLikeTextView.this.setLayoutParams(layout);

		switchStatus = theSwitchStatus;
		SwitchLikeTextView.this.likeCount = likeCount;
		if (1 == switchStatus) {
			// 切换为“取消赞”。
			SwitchLikeTextView.this.setGravity(Gravity.CENTER_VERTICAL);
			// These padding values are raw pixels, unlike the height, which is converted from dp.
			SwitchLikeTextView.this.setPadding(10, 0, 10, 0);
			Drawable drawable = SwitchLikeTextView.this.getResources().getDrawable(R.mipmap.unlike);
			SwitchLikeTextView.this.setCompoundDrawablePadding(10);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			SwitchLikeTextView.this.setCompoundDrawables(drawable, null, null, null);
			String count = String.valueOf(likeCount);
			int countLength = count.length();
			String str = getResources().getString(R.string.String_for_home_item_unlike);
			int unLikeLength = str.length();
			SpannableString sp = new SpannableString(str + getResources().getString(R.string.empty_string) + count + getResources().getString(R.string.empty_string));
			// Span offsets come from the label and count lengths: with a 4-character label and a
			// count of 12, gray covers 4 to 6, black 0 to 3, and the 10 dp size span 0 to 7.
			sp.setSpan(new ForegroundColorSpan(0xff888888), unLikeLength, unLikeLength + countLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);		
			sp.setSpan(new ForegroundColorSpan(0xff000000), 0, unLikeLength - 1,  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new AbsoluteSizeSpan(10, true), 0, unLikeLength + countLength + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			SwitchLikeTextView.this.setText(sp);
		} else if (switchStatus == 0) {
			// 切换为“赞”。
			Drawable drawable = SwitchLikeTextView.this.getResources().getDrawable(R.mipmap.like);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			SwitchLikeTextView.this.setCompoundDrawables(drawable, null, null, null);
		}
	}
}
