/*
 * Browse tab: initStateBar sets the title and makes this controller the click listener of the
 * bar's right-hand image, whose click opens SearchActivity with a horizontal slide animation.
 * initContentView returns a centered placeholder TextView.
 */
package com.belromex.app.ui.controller;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.TabController;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.activity.SearchActivity;

/**
 * Title: (逛一逛页面)<br>
 */
public class StoreTabController extends TabController {

	private ImageView mIv_title_bar_serach_icon;

	public StoreTabController(Context context) {
		super(context);
	}

	@Override
	public void initStateBar() {
		mTitleBarView.setTitle("逛");
		mIv_title_bar_serach_icon = mTitleBarView.getImageViewRright();
		// Clicks reach onClick only after this registration has run.
		mIv_title_bar_serach_icon.setOnClickListener(this);
	}

	@Override
	public View initContentView(Context context) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setText("逛一逛页面");
		return textView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_search:
			Intent intent=new Intent(mContext,SearchActivity.class);
			// overridePendingTransition must follow startActivity to apply to this launch;
			// mContext must be a MainActivity or the cast throws ClassCastException.
			mContext.startActivity(intent);
			((MainActivity)mContext).overridePendingTransition(R.anim.activity_translate_x_in, R.anim.activity_translate_x_out);
			break;
		}
	}

}
