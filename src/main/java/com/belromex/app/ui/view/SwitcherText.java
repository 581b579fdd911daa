/*
 * A two-tab switcher: the selected tab is disabled and the line under it shown, mItemLine for the
 * left tab and mAlbumLine for the right. Taps update this state and then notify the
 * OnSwitchListener. setLeftSelected and setRightSelected apply the same state without notifying
 * it.
 */
package com.belromex.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belromex.app.R;

/**
 * 某一界面的切换按钮
 * Class SwitcherText
 *
 */
public class SwitcherText extends LinearLayout implements View.OnClickListener {
	private TextView mProduct;
	private TextView mAlbumColl;
	private View mAlbumLine;
	private View mItemLine;
	private OnSwitchListener mListener;

	public void setOnSwitchListener(OnSwitchListener listener) {
		mListener = listener;
	}

	public SwitcherText(Context context) {
		this(context, null);
	}
	
	public SwitcherText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * Mind the argument order: left goes to mProduct, right to mAlbumColl.
	 */
	public void setText(String left, String right){
		mAlbumColl.setText(right);
		mProduct.setText(left);
	}

	private void initView(Context context) {
		LinearLayout rootView = (LinearLayout) View.inflate(context,
				R.layout.view_switcher_layout, this);

		mProduct = (TextView) rootView.findViewById(R.id.tv_single_product);
		mAlbumColl = (TextView) rootView.findViewById(R.id.tv_album_coll);
		mAlbumLine = (View) rootView.findViewById(R.id.view_line_album);
		mItemLine = (View) rootView.findViewById(R.id.view_line_item);

		mProduct.setOnClickListener(this);
		mAlbumColl.setOnClickListener(this);

		// Starts with the left tab selected, but both lines keep the visibility the layout gives
		// them until the first switch.
		mProduct.setEnabled(false);
		mAlbumColl.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_single_product:
			// 点击左侧的东西的时候
			mProduct.setEnabled(false);
			mAlbumColl.setEnabled(true);
			mAlbumLine.setVisibility(View.INVISIBLE);
			mItemLine.setVisibility(View.VISIBLE);
			// The listener is optional; without one, taps still switch the visuals.
			if (mListener != null)
				mListener.switchLeft(this);
			break;
		case R.id.tv_album_coll:
			// 点击右侧的东西的时候
			mProduct.setEnabled(true);
			mAlbumColl.setEnabled(false);
			mAlbumLine.setVisibility(View.VISIBLE);
			mItemLine.setVisibility(View.INVISIBLE);
			if (mListener != null)
				mListener.switchRight(this);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Changes only the visuals, so calling it from inside a listener callback cannot cause a loop.
	 */
	public void setLeftSelected() {
		// 点击左侧的东西的时候
		mProduct.setEnabled(false);
		mAlbumColl.setEnabled(true);
		mAlbumLine.setVisibility(View.INVISIBLE);
		mItemLine.setVisibility(View.VISIBLE);
	}
	
	public void setRightSelected() {
		// 点击右侧的东西的时候
		mProduct.setEnabled(true);
		mAlbumColl.setEnabled(false);
		mAlbumLine.setVisibility(View.VISIBLE);
		mItemLine.setVisibility(View.INVISIBLE);
	}

	/**
	 * 切换左右影响的监听
	 */
	public interface OnSwitchListener {
		void switchLeft(SwitcherText sw);

		void switchRight(SwitcherText sw);
	}
}
