/*
 * An EditText that never takes focus, shows no cursor and ignores long presses. It keeps the look
 * of an input field while a tap acts only as a plain click.
 */
package com.belromex.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 标题栏里的搜索框样式：外观是输入框，但不获取焦点、不弹键盘，点击后由页面跳转到搜索页。
 */
public class SerachEditText extends EditText {

	public SerachEditText(Context context) {
		super(context);
		init();
	}

	public SerachEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SerachEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setFocusable(false);
		setFocusableInTouchMode(false);
		setCursorVisible(false);
		setLongClickable(false);
	}
}
