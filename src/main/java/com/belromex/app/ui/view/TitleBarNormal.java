/*
 * Holds the views of a shared title bar found inside a given content view. Each getter makes its
 * view VISIBLE before returning it, so a screen shows a part of the bar simply by asking for it,
 * and setTitle does the same for the title text. The public fields give direct access without that
 * visibility change.
 */
package com.belromex.app.ui.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;

/**
 * 标题栏  普通
 * Class TitleBarNormal
 *
 */
public class TitleBarNormal {

	private final TextView mTv_title_titletext;
	private final TextView mTextview_title_left;
	private final TextView mTextview_title_right;
	public ImageView mIv_title_search;
	public ImageView mIv_title_back;
	public EditText mEd_title_bar_serach;
	public SerachEditText mEd_title_bar_serached;
	/** 首页Category标题。 */
	private final RelativeLayout mCategoryTitleRoot;
	/** item标题。 */
	private final RelativeLayout mItemTitleRoot;

	/**
	 * Each id is looked up once here; an id absent from contentView leaves its field null, and the
	 * matching getter would then throw.
	 */
	public TitleBarNormal(View contentView) {
		mTv_title_titletext = (TextView) contentView.findViewById(R.id.tv_title_titletext);
		mIv_title_search = (ImageView) contentView.findViewById(R.id.iv_title_search);
		mIv_title_back = (ImageView) contentView.findViewById(R.id.iv_title_back);
		mEd_title_bar_serach = (EditText) contentView.findViewById(R.id.ed_title_bar_serach);
		mEd_title_bar_serached = (SerachEditText) contentView.findViewById(R.id.ed_title_bar_serached);
		mTextview_title_left = (TextView) contentView.findViewById(R.id.textview_title_left);
		mTextview_title_right = (TextView) contentView.findViewById(R.id.textview_title_right);
		mCategoryTitleRoot = (RelativeLayout) contentView.findViewById(R.id.rl_for_category_title);
		mItemTitleRoot = (RelativeLayout) contentView.findViewById(R.id.rl_item_detail_title);
	}

	public void setTitle(String title) {
		mTv_title_titletext.setVisibility(View.VISIBLE);
		mTv_title_titletext.setText(title);
	}

	public TextView getTextViewLeft() {
		mTextview_title_left.setVisibility(View.VISIBLE);
		return mTextview_title_left;
	}

	public TextView getTextViewRight() {
		mTextview_title_right.setVisibility(View.VISIBLE);
		return mTextview_title_right;
	}

	/**
	 * Returns, and shows, the view found under iv_title_search.
	 */
	public ImageView getImageViewRright() {
		mIv_title_search.setVisibility(View.VISIBLE);
		return mIv_title_search;
	}


	/**
	 * Returns, and shows, the view found under iv_title_back.
	 */
	public ImageView getImageViewLeft() {
		mIv_title_back.setVisibility(View.VISIBLE);
		return mIv_title_back;
	}

	public EditText getEditTextSerach() {
		mEd_title_bar_serach.setVisibility(View.VISIBLE);
		return mEd_title_bar_serach;
	}

	/**
	 * Unlike getEditTextSerach, this returns the view under ed_title_bar_serached, typed as
	 * SerachEditText.
	 */
	public SerachEditText getSerachEditText() {
		mEd_title_bar_serached.setVisibility(View.VISIBLE);
		return mEd_title_bar_serached;
	}

	/**
	 * Nothing in this class hides a part again, so visibility set by any getter lasts until the
	 * caller changes it.
	 */
	public RelativeLayout getCategoryTitle() {
		mCategoryTitleRoot.setVisibility(View.VISIBLE);
		return mCategoryTitleRoot;
	}

	public RelativeLayout getItemTitleTitle() {
		mItemTitleRoot.setVisibility(View.VISIBLE);
		return mItemTitleRoot;
	}
}
