/*
 * Compound like control inflated from its own layout, holding an icon, a label and a count.
 * switchState maps the four state constants to an icon and label pair; the button starts in the
 * unliked state. The other setters overwrite the label, icon or count directly. A later
 * switchState call puts back the icon and label of that state.
 */
package com.belromex.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belromex.app.R;

/**
 * 喜欢按钮：图标 + 文字 + 数量
 * 状态 0：已喜欢（显示取消喜欢），1：正在喜欢，2：未喜欢（显示喜欢），3：正在取消喜欢
 */
public class LikeButton extends LinearLayout {

	public static final int STATE_LIKED = 0;
	public static final int STATE_LIKING = 1;
	public static final int STATE_UNLIKED = 2;
	public static final int STATE_UNLIKING = 3;

	private ImageView mImg;
	private TextView mText;
	private TextView mNumber;

	public LikeButton(Context context) {
		this(context, null);
	}

	public LikeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		View.inflate(context, R.layout.view_like_button, this);
		mImg = (ImageView) findViewById(R.id.img_like_button);
		mText = (TextView) findViewById(R.id.tv_like_button_text);
		mNumber = (TextView) findViewById(R.id.tv_like_button_number);
		// The button looks unliked until a caller sets another state.
		switchState(STATE_UNLIKED);
	}

	/**
	 * The pending states 1 and 3 keep the icon of the state the request started from, and only the
	 * text says the change is under way.
	 */
	public void switchState(int state) {
		switch (state) {
		case STATE_LIKED:
			mImg.setImageResource(R.mipmap.unlike);
			mText.setText(getResources().getString(R.string.String_for_home_item_unlike));
			break;
		case STATE_LIKING:
			mImg.setImageResource(R.mipmap.like);
			mText.setText(getResources().getString(R.string.String_for_home_item_liking));
			break;
		case STATE_UNLIKED:
			mImg.setImageResource(R.mipmap.like);
			mText.setText(getResources().getString(R.string.String_for_home_item_like));
			break;
		case STATE_UNLIKING:
			mImg.setImageResource(R.mipmap.unlike);
			mText.setText(getResources().getString(R.string.String_for_home_item_unliking));
			break;
		// Any other value leaves both the icon and the text unchanged.
		default:
			break;
		}
	}

	/**
	 * 本人的单品：图标换成编辑
	 */
	public void setmImgEdit(Context context) {
		// Replaces only the icon; the label and count are untouched. The next switchState call
		// restores the state icon.
		mImg.setImageDrawable(context.getResources().getDrawable(R.mipmap.edit_red));
	}

	public void setmText(String text) {
		mText.setText(text);
	}

	public void setNumber(String number) {
		mNumber.setText(number);
	}
}
