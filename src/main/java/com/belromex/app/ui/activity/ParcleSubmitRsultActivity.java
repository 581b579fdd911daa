/*
 * Confirmation screen shown after a parcel is submitted. The title detail text is formatted with
 * the "title_name" extra, and the back arrow or left text closes the screen. "Continue sending"
 * posts BusEvent(82, 2) to the default EventBus before finishing, so subscribers are told before
 * this screen closes.
 */
package com.belromex.app.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.utils.BusEvent;

import de.greenrobot.event.EventBus;

public class ParcleSubmitRsultActivity extends BaseActivity {

	private View mRootView;
	public static String TITLE_NAME="title_name";
	@Override
	public View setInitView() {
		mRootView = View.inflate(this, R.layout.activity_parcle_submit_rsult, null);
		initData();
		return mRootView;
	}

	private void initData() {
		String stringParcleId=getIntent().getStringExtra(TITLE_NAME);
		// The parcle id from the extra is formatted into the package_submit_sucess message, shown
		// as the detail line under the title.
		initTitel(getString(R.string.package_submit_sucess_btn),getString(R.string.package_submit_sucess,stringParcleId));
		mRootView.findViewById(R.id.tv_to_send_continue).setOnClickListener(this);
		
	}

	/**
	 * Hides both right-side title controls and blanks the left text while keeping it clickable, so
	 * the arrow and the left label both close the screen.
	 */
	private void initTitel(String string, String title2) {
		mRootView.findViewById(R.id.iv_left).setOnClickListener(this);
		mRootView.findViewById(R.id.tv_right).setVisibility(View.GONE);
		mRootView.findViewById(R.id.iv_right).setVisibility(View.GONE);
		TextView titledetail = (TextView) mRootView.findViewById(R.id.tv_tile);
		titledetail.setText(title2);
		TextView title = (TextView) mRootView.findViewById(R.id.tv_center);
		View lefttv=mRootView.findViewById(R.id.tv_left);
		lefttv.setOnClickListener(this);
		((TextView) lefttv).setText("  ");
		title.setText(string);
		
	
	}

	@Override
	public void onClick(View v) {
		// BaseActivity's click handling runs first, before this screen's own cases.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_left:
		case R.id.tv_left:
			finish();
			break;
		case R.id.tv_to_send_continue:
			
			EventBus.getDefault().post(new BusEvent(82, 2));	
			finish();
			break;
		default:
			break;
		}
		
		
	}

}
