/*
 * Wraps an included progress row found inside a given content view: it shows or hides that row and
 * hands out its text view so callers can set the message. It must be built after that view is
 * inflated.
 */
package com.belromex.app.ui.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belromex.app.R;

/**
 * 登录进度条
 * 页面里 include 了 layout_ddm_progress 的一条进度布局（转圈 + 文字），这里只负责显示、隐藏和取文字控件
 */
public class DDMProgressBar {

	private final LinearLayout mRootLayout;
	private final TextView mProgressText;

	public DDMProgressBar(View contentView) {
		mRootLayout = (LinearLayout) contentView.findViewById(R.id.ll_ddm_progress);
		mProgressText = (TextView) contentView.findViewById(R.id.tv_ddm_progress);
	}

	public void setVisible() {
		mRootLayout.setVisibility(View.VISIBLE);
	}

	public void setGone() {
		mRootLayout.setVisibility(View.GONE);
	}

	public TextView getProgressTextView() {
		return mProgressText;
	}
}
