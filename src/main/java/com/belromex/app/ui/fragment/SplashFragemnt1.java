/*
 * Presents two exclusive choices, store and consumer, each picked by its radio button or its
 * surrounding row. Picking one clears the other and shows the bottom text with a matching label.
 * Tapping that text moves WelcomeActivity to its second splash step for store, or finishes the
 * activity for consumer.
 */
package com.belromex.app.ui.fragment;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseFragment;
import com.belromex.app.ui.activity.WelcomeActivity;

public class SplashFragemnt1 extends BaseFragment {

	private View mRoot;
	private TextView mButtomText;
	private RadioButton mRbStore;
	private RadioButton mRbConsumer;
	
	@Override
	protected void initTitleBar() {

	}

	@Override
	public View initView() { 
		mRoot = View.inflate(getActivity(), R.layout.fragment_splash_fragemnt1, null);
		mRoot.findViewById(R.id.rl_consumer).setOnClickListener(this);
		mRoot.findViewById(R.id.rl_store).setOnClickListener(this);
		mButtomText =  (TextView) mRoot.findViewById(R.id.tv_buttom);
		mButtomText.setOnClickListener(this);
		mRbConsumer =  (RadioButton) mRoot.findViewById(R.id.rb_consumer);
		mRbConsumer.setOnClickListener(this);
		mRbStore = (RadioButton) mRoot.findViewById(R.id.rb_store);
		mRbStore.setOnClickListener(this);
		return mRoot;
	}

	@Override
	public void initData() {

	}
	
	
	

	@Override
	public void onClick(View v) {
		// The base class handles the click first.
		super.onClick(v);
		switch(v.getId()){
		case R.id.rb_store:
			checkStore();
			break;
		case R.id.rl_consumer:
			// A row tap checks its button in code, then follows the same path as tapping the
			// button.
			mRbConsumer.setChecked(true); 
			checkConsumer();
			break;
		case R.id.rb_consumer:
			checkConsumer();
			break;
		case R.id.rl_store:
			mRbStore.setChecked(true);
			checkStore();
			break;
		case R.id.tv_buttom:
			// If neither option is checked, the tap does nothing.
			if(mRbStore.isChecked()){
				// The cast requires the host activity to be WelcomeActivity.
				WelcomeActivity activity = (WelcomeActivity) getActivity();
				activity.toSplash2();
			}
			if(mRbConsumer.isChecked()){
				getActivity().finish();
			}
			break;
		
		}
	}




	private void checkStore() {
		// Acts only when store is checked, then clears consumer to keep the two exclusive.
		if(mRbStore.isChecked() ){
			mRbConsumer.setChecked(false);
			mButtomText.setText(getString(R.string.String_net_set));
			mButtomText.setVisibility(View.VISIBLE);
		}
	}

	private void checkConsumer() {
		if(mRbConsumer.isChecked() ){
			mRbStore.setChecked(false);
			mButtomText.setText(getString(R.string.String_out_purchase_in));
			mButtomText.setVisibility(View.VISIBLE);
		}
	}

}
