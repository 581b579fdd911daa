/*
 * Builds the sliding side menu, where every fixed row and every expandable category child follows
 * the same pattern: close the SlidingMenu taken from MainActivity, then ask MainActivity to swap
 * in another fragment. onCreatedData must run first, because it caches the activity, the menu and
 * the views that every handler and public setter use. MainActivity calls setNickName, setOtherShow
 * and setNotificationMartShow to reflect login state. onResume re-derives the notification and
 * logout rows from the stored login flag each time the fragment returns.
 */
package com.belromex.app.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belromex.app.ConstantValue;
import com.belromex.app.R;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.adapter.ExpandableAdapter;
import com.belromex.app.ui.utils.PreferencesUtil;
import com.belromex.app.ui.view.MenuExpandableListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

public class LeftMenuListFragment extends
		BaseFragment<LeftMenuListFragment>
		implements View.OnClickListener {

	/**
	 * Cast from the base class's mActivity in onCreatedData, and every navigation goes through its
	 * swtichFragment.
	 */
	private MainActivity mainActivity;
	private MenuExpandableListView expand;
	private TextView loginNickName;
	/**
	 * Null when MainActivity has no sliding menu, and every tap handler then does nothing at all:
	 * it neither closes the menu nor navigates.
	 */
	private SlidingMenu slidingMenu;
	private ImageView notificationMarkIV;
	private LinearLayout notificationLL;
	private LinearLayout loginOutLL;

	@Override
	protected int getRootViewLayout() {
		return R.layout.fragment_left_menu;
	}

	@Override
	protected void onCreatedData(Bundle savedInstanceState) {
		// Requires the host to be MainActivity, because the cast throws ClassCastException for any
		// other activity.
		mainActivity = (MainActivity) mActivity;
		slidingMenu = mainActivity.getSlidingMenu();
		loginNickName = (TextView) findViewById(R.id.login_nickname);
		notificationLL = (LinearLayout) findViewById(R.id.notification_menu);
		loginOutLL = (LinearLayout) findViewById(R.id.login_out_menu);
		notificationMarkIV = (ImageView) findViewById(R.id.notification_menu_mark);

		// These two rows are kept as fields because setOtherShow later toggles their visibility,
		// while the other rows only need this listener.
		notificationLL.setOnClickListener(this);
		loginOutLL.setOnClickListener(this);

		findViewById(R.id.to_login_page).setOnClickListener(this);
		findViewById(R.id.home_menu).setOnClickListener(this);
		findViewById(R.id.market_menu).setOnClickListener(this);
		findViewById(R.id.collection_menu).setOnClickListener(this);
		findViewById(R.id.card_menu).setOnClickListener(this);
		findViewById(R.id.items_menu).setOnClickListener(this);
		findViewById(R.id.help_menu).setOnClickListener(this);
		findViewById(R.id.account_menu).setOnClickListener(this);

		expand = (MenuExpandableListView) findViewById(R.id.expand_menu);
		expand.setFocusable(false);
		expand.setAdapter(new ExpandableAdapter(mainActivity));
		expand.setGroupIndicator(null);
		expand.setChildDivider(mainActivity.getResources().getDrawable(R.drawable.expand_child_divide));

		expand.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				if (slidingMenu != null) {
					slidingMenu.toggle();
					// Both positions index ConstantValue.childrenUrls directly, so the table needs
					// one row per adapter group and at least as many entries per row as that group
					// has children, or the lookup throws ArrayIndexOutOfBoundsException.
					String loadUrl = ConstantValue.childrenUrls[groupPosition][childPosition];
					mainActivity.swtichFragment(	CollectionItemFragment.class
							, loadUrl, true);
				}
				// Returning false tells ExpandableListView the click was not consumed, but the
				// navigation above has already happened either way.
				return false;
			}
		});
		// 设置其中一个group展开的时候，关闭前一个打开的group .
		expand.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Walks every group on each expand, so with four groups, expanding group 2 calls
				// collapseGroup on 0, 1 and 3; calls on groups that are already closed change
				// nothing.
				for (int i = 0; i < expand.getExpandableListAdapter()
						.getGroupCount(); i++) {
					if (i != groupPosition) {
						expand.collapseGroup(i);
					}
				}
			}
		});
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden mark also gives up its layout space.
	 */
	public void setNotificationMartShow(boolean isShow) {
		if (isShow) {
			notificationMarkIV.setVisibility(View.VISIBLE);
		} else {
			notificationMarkIV.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id; every id registered in onCreatedData has a case here, and any
		// other id falls to default and is ignored.
		switch (v.getId()) {
		case R.id.to_login_page:
			loginItemEvent();
			break;
		case R.id.home_menu:
			homeItemEvent();
			break;
		case R.id.market_menu:
			marketItemEvent();
			break;
		case R.id.items_menu:
			itemsItemEvent();
			break;
		case R.id.collection_menu:
			collectionItemEvent();
			break;
		case R.id.card_menu:
			cardItemEvent();
			break;
		case R.id.help_menu:
			helpItemEvent();
			break;
		case R.id.notification_menu:
			notifyItemEvent();
			break;
		case R.id.account_menu:
			accountItemEvent();
			break;
		case R.id.login_out_menu:
			loginOutItemEcent();
			break;
		default:
			break;
		}

	}

	/**
	 * Closes the menu, has MainActivity remove the login fragment, then opens LoginOutFragment,
	 * whose page load performs the actual sign-out.
	 */
	private void loginOutItemEcent() {
		if (slidingMenu != null) {
			slidingMenu.toggle();
			mainActivity.removeLoginFragment();
			mainActivity.swtichFragment(LoginOutFragment.class, false);
		}
	}

	/**
	 * The stored login flag picks the target: a signed-in user gets MyFragment and anyone else
	 * gets LoginFragment. In this file the boolean passed to swtichFragment is false only for the
	 * login and logout screens.
	 */
	private void loginItemEvent() {
		if (slidingMenu != null) {
			slidingMenu.toggle();
			if (PreferencesUtil.getIsLogin()) {
				mainActivity.swtichFragment(MyFragment.class, true);
			} else {
				mainActivity.swtichFragment(LoginFragment.class, false);
			}
		}
	}

	private void homeItemEvent() {
		if (slidingMenu != null) {
			slidingMenu.toggle();
			mainActivity.swtichFragment(HomeFragment.class, true);
		}
	}

	private void marketItemEvent() {
		if (slidingMenu != null) {
			slidingMenu.toggle();
			mainActivity.swtichFragment(SeoulFragment.class, true);
		}
	}

	@SuppressWarnings("unused")
	private void crowOrderEvent() {
		if (slidingMenu != null) {
			slidingMenu.toggle();
			mainActivity.swtichFragment(CrowdOrderFragment.class, true);
		}
	}

	private void itemsItemEvent() {
		if (slidingMenu != null) {
			slidingMenu.toggle();
			mainActivity.swtichFragment(FashionFragment.class, true);
		}
	}

	private void collectionItemEvent() {
		if (slidingMenu != null) {
			slidingMenu.toggle();
			mainActivity.swtichFragment(CollectionFragment.class, true);
		}
	}

	private void cardItemEvent() {
		if (slidingMenu != null) {
			slidingMenu.toggle();
			mainActivity.swtichFragment(CardFragment.class, true);
		}
	}

	private void notifyItemEvent() {
		if (slidingMenu != null) {
			slidingMenu.toggle();
			mainActivity.swtichFragment(NotifyFragment.class, true);
		}
	}

	private void helpItemEvent() {
		if (slidingMenu != null) {
			slidingMenu.toggle();
			mainActivity.swtichFragment(HelpFragment.class, true);
		}
	}

	/**
	 * Same login gate as loginItemEvent, except that a signed-in user reaches AccountNewFragment.
	 */
	private void accountItemEvent() {
		if (slidingMenu != null) {
			slidingMenu.toggle();
			if (PreferencesUtil.getIsLogin()) {
				mainActivity.swtichFragment(AccountNewFragment.class, true);
			} else {
				mainActivity.swtichFragment(LoginFragment.class, false);
			}
		}
	}

	/**
	 * 根据当前的登录状态 设置 通知图标 和  登出图标的显示消失
	 * @param isShow 
	 */
	public void setOtherShow(boolean isShow) {
		// Both rows are always shown or hidden together, driven by onResume here and by
		// MainActivity after sign-in or sign-out.
		if (isShow) {
			notificationLL.setVisibility(View.VISIBLE);
			loginOutLL.setVisibility(View.VISIBLE);
		} else {
			notificationLL.setVisibility(View.GONE);
			loginOutLL.setVisibility(View.GONE);
		}
	}

	public void setNickName(String nickname) {
		// A null or empty nickname falls back to the login_in string resource, so the label is
		// never left blank.
		if (nickname != null && !"".equals(nickname)) {
			loginNickName.setText(nickname);
		} else {
			loginNickName.setText(mActivity.getString(R.string.login_in));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause so MobclickAgent can
		// pair the two calls.
		MobclickAgent.onPageStart("LeftMenuListFragment");
		//登录状态下显示通知和登出图标
		if (PreferencesUtil.getIsLogin()) {
			setOtherShow(true);
		} else {
			setOtherShow(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LeftMenuListFragment");
	}
}
