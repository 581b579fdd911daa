/*
 * Category tab: initStateBar makes this controller the click listener of the title bar's search
 * field, and a click there opens SearchActivity with a horizontal slide animation. The body is a
 * centered placeholder TextView.
 */
package com.belromex.app.ui.controller;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.TabController;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.activity.SearchActivity;
import com.belromex.app.ui.view.SerachEditText;

/**
 * Title: (分类页面)<br>
 */
public class SelectTabController extends TabController {

	private SerachEditText mEd_serach_edittext;

	public SelectTabController(Context context) {
		super(context);
	}

	@Override
	public void initStateBar() {
		// Unlike the other tabs, no title text is set; only the search field is wired.
		mEd_serach_edittext = mTitleBarView.getSerachEditText();
		mEd_serach_edittext.setOnClickListener(this);
	}

	@Override
	public View initContentView(Context context) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setText("分类页面");
		return textView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ed_title_bar_serached:
			Intent intent=new Intent(mContext,SearchActivity.class);
			// overridePendingTransition must follow startActivity to apply to this launch, and
			// mContext must be a MainActivity or the cast throws ClassCastException.
			mContext.startActivity(intent);
			((MainActivity)mContext).overridePendingTransition(R.anim.activity_translate_x_in, R.anim.activity_translate_x_out);
			break;
		}
	}

}
