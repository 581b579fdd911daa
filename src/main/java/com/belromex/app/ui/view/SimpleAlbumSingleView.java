/*
 * A list row implementing Checkable that shows the checked state with a visible flag, black name
 * text and a gray_03 background, and the unchecked state with a hidden flag, gray text and a white
 * background.
 */
package com.belromex.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belromex.app.R;

/** View for choose album of single item.
*/
public class SimpleAlbumSingleView extends LinearLayout implements Checkable {

	private boolean mChecked;
	private TextView mTvFlag;
	private TextView mTvName;

	public SimpleAlbumSingleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public SimpleAlbumSingleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SimpleAlbumSingleView(Context context) {
		super(context);
		initView(context);
	}
	/**
	 * 初始化UI
	 */
	private void initView(Context context){
		// With attachToRoot true, the returned view is this layout itself, so the lookups search
		// the freshly inflated children.
		View v = LayoutInflater.from(context).inflate(R.layout.item_single_view, this, true);
		mTvFlag = (TextView) v.findViewById(R.id.tv_flag);
		mTvName = (TextView) v.findViewById(R.id.tv_name);
	}

	@Override
	public void setChecked(boolean checked) {
		mChecked = checked;
		if(checked){
			mTvFlag.setVisibility(View.VISIBLE);
			mTvName.setTextColor(0xff000000);
			setBackgroundResource(R.color.gray_03);
		}else {
			// INVISIBLE rather than GONE keeps the flag's space, so the name does not shift when
			// the row changes state.
			mTvFlag.setVisibility(View.INVISIBLE);
			mTvName.setTextColor(Color.rgb(0x66, 0x66, 0x66)); 
			setBackgroundColor(0xffffffff);
		}
	}

	@Override
	public boolean isChecked() {
		// Reports the last value given to setChecked; nothing else changes mChecked.
		return mChecked;
	}

	@Override
	public void toggle() {
	}

	public void setTitle(String text){
		mTvName.setText(text);
	}
}
