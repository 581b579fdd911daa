/*
 * Last page of the splash flow, with no title bar and no data to load. Its only control is the
 * start button, which hands control to the hosting WelcomeActivity through toMain.
 */
package com.belromex.app.ui.fragment;

import android.view.View;

import com.belromex.app.R;
import com.belromex.app.base.BaseFragment;
import com.belromex.app.ui.activity.WelcomeActivity;

/**
 * Second splash page, reached from SplashFragemnt1 after the store choice. Its button goes on to
 * the main screen, which also clears the first-launch flag.
 */
public class SplashFragemnt2 extends BaseFragment {

	private View mRoot;

	@Override
	protected void initTitleBar() {

	}

	@Override
	public View initView() {
		mRoot = View.inflate(getActivity(), R.layout.fragment_splash_fragemnt2, null);
		mRoot.findViewById(R.id.tv_splash_start).setOnClickListener(this);
		return mRoot;
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		// The base class gets the click first; only the start button is handled here, and other
		// ids fall through.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_splash_start:
			// 进入主界面
			WelcomeActivity activity = (WelcomeActivity) getActivity();
			activity.toMain();
			break;
		}
	}

}
