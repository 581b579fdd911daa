/*
 * Draws a horizontal bar with two text tabs and an arrow, inflated from view_switcher_hot_new. The
 * selected tab is the disabled one and shows its underline. A tab click updates that state and
 * then calls OnSwitchListener. An arrow click flips mIsOpen, swaps the arrow image and reports to
 * OnArrowStateListener together with the current side. A tab click always closes an open panel
 * before changing side, so the arrow listener hears (false, old side) before the switch listener
 * hears the new side, and the arrow stays hidden until setArrowEnable(true).
 */
package com.belromex.app.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belromex.app.R;

/**
 * 最热/最新（或 单品/关注者）两个标签的切换条，右侧带一个展开品类面板的箭头
 * Class SwitcherHotAndNew
 *
 */
public class SwitcherHotAndNew extends LinearLayout implements View.OnClickListener {
	/**
	 * A disabled tab marks the selected side, like SwitcherText. The line under each tab follows
	 * the selection.
	 */
	private TextView mLeft;
	private TextView mRight;
	private View mLeftLine;
	private View mRightLine;
	private ImageView mArrow;
	private OnSwitchListener mListener;
	private OnArrowStateListener mOnArrowStateListener;
	/** 品类面板是否展开 */
	private boolean mIsOpen;
	/**
	 * Side last selected, passed to OnArrowStateListener; it starts true to match the default left
	 * selection made in initView.
	 */
	private boolean mIsLeft = true;

	public SwitcherHotAndNew(Context context) {
		this(context, null);
	}

	public SwitcherHotAndNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(HORIZONTAL);
		View.inflate(context, R.layout.view_switcher_hot_new, this);
		mLeft = (TextView) findViewById(R.id.tv_switcher_left);
		mRight = (TextView) findViewById(R.id.tv_switcher_right);
		mLeftLine = findViewById(R.id.view_switcher_left_line);
		mRightLine = findViewById(R.id.view_switcher_right_line);
		mArrow = (ImageView) findViewById(R.id.iv_switcher_arrow);

		mLeft.setOnClickListener(this);
		mRight.setOnClickListener(this);
		mArrow.setOnClickListener(this);

		// 默认左侧选中，箭头不可用
		setLeftSlected();
		// mIsOpen is still false here, so this only hides and disables the arrow without calling
		// any listener.
		setArrowEnable(false);
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		mListener = listener;
	}

	public void setmOnArrowStateListener(OnArrowStateListener listener) {
		mOnArrowStateListener = listener;
	}

	@Override
	public void onClick(View v) {
		// The selected tab is disabled, and a disabled view does not deliver clicks, so tapping
		// the side already chosen never reaches these cases.
		switch (v.getId()) {
		case R.id.tv_switcher_left:
			// 切换时收起品类面板
			closeToast();
			// closeToast runs before this so an open panel is reported closed with isLeft still
			// naming the side being left, not the new one.
			setLeftSlected();
			if (mListener != null)
				mListener.switchLeft(this);
			break;
		case R.id.tv_switcher_right:
			closeToast();
			setRightSlected();
			if (mListener != null)
				mListener.switchRight(this);
			break;
		case R.id.iv_switcher_arrow:
			// The arrow is GONE while disabled, so this toggle only runs after
			// setArrowEnable(true).
			setToastOpen(!mIsOpen);
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the same state as a left click, but does not call the listener.
	 */
	public void setLeftSlected() {
		// Does not close the panel, so a caller that changes side this way while it is open leaves
		// it open and no arrow event is sent.
		mIsLeft = true;
		mLeft.setEnabled(false);
		mRight.setEnabled(true);
		mLeftLine.setVisibility(View.VISIBLE);
		mRightLine.setVisibility(View.INVISIBLE);
	}

	/**
	 * Sets the same state as a right click, but does not call the listener.
	 */
	public void setRightSlected() {
		mIsLeft = false;
		mLeft.setEnabled(true);
		mRight.setEnabled(false);
		mLeftLine.setVisibility(View.INVISIBLE);
		mRightLine.setVisibility(View.VISIBLE);
	}

	/**
	 * 左侧标签的文字和数量，数量为空时只显示文字。例如 ("单品", "12") 显示 "单品 12"
	 */
	public void setLeftTextAndCount(String text, String count) {
		mLeft.setText(join(text, count));
	}

	public void setRightTextCount(String text, String count) {
		mRight.setText(join(text, count));
	}

	private String join(String text, String count) {
		if (TextUtils.isEmpty(count)) {
			return text;
		}
		return text + " " + count;
	}

	/**
	 * 箭头不可用时隐藏，品类面板也一起收起
	 */
	public void setArrowEnable(boolean enable) {
		if (!enable) {
			closeToast();
		}
		mArrow.setEnabled(enable);
		mArrow.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * 收起品类面板；已经收起时什么也不做
	 */
	public void closeToast() {
		if (mIsOpen) {
			setToastOpen(false);
		}
	}

	private void setToastOpen(boolean open) {
		mIsOpen = open;
		mArrow.setImageResource(open ? R.mipmap.arrow_up_anim : R.mipmap.arrow_down_anim);
		if (mOnArrowStateListener != null) {
			mOnArrowStateListener.onSwitch(open, mIsLeft);
		}
	}

	/**
	 * 切换左右标签的监听
	 */
	public interface OnSwitchListener {
		void switchLeft(SwitcherHotAndNew view);

		void switchRight(SwitcherHotAndNew view);
	}

	/**
	 * 品类面板展开/收起的监听，isLeft 表示当时选中的是左侧标签
	 */
	public interface OnArrowStateListener {
		void onSwitch(boolean open, boolean isLeft);
	}
}
