/*
 * Drives a custom navigation bar found in the host activity's layout: a left button, a title, a
 * second button that can show a cart count, and a right button that opens a dropdown menu. The
 * menu view is inflated once, and setPopWindowItem toggles its refresh, share, filter and home
 * items. Each right-button click wraps that same view in a new PopupWindow. The WebView handed to
 * setRightButtonAction is stored on click and later used by the refresh item and by initSharePopw,
 * which shows the share window over it.
 */
package com.belromex.app.ui.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.bean.ShareParam;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.fragment.HomeFragment;
import com.belromex.app.ui.utils.MyStringUtil;
import com.belromex.app.ui.utils.PixelUtil;

/**
 * 导航栏
 */
public class ActionBarView {

	private Activity context;
	private View customView;
	private ImageButton leftButton, rightButton;
	private RelativeLayout secondButton;// 购物车
	private ImageView secondIcon;
	private TextView titleView;
	private TextView shopCartNumber;// 购物车数量
	private SharePopupWindow sharePop;// 三方分享窗口
	private PopupWindow mPopupWindow;
	private View popWindowView;
	/**
	 * Set only when the menu is opened through setRightButtonAction; it stays null until then,
	 * which disables refresh and initSharePopw.
	 */
	private WebView mWebView;

	private RelativeLayout itemShare, itemRefresh, itemHome,itemFilter;
	private OnClickShareListener mOnClickShareListener = null;

	/**
	 * Views are looked up in the activity's current content, so the bar's layout must already be
	 * set as content; otherwise these fields stay null.
	 */
	public ActionBarView(Activity context) {
		this.context = context;
		customView = context.findViewById(R.id.actionview);
		leftButton = (ImageButton) context.findViewById(R.id.left_buttonview);
		rightButton = (ImageButton) context.findViewById(R.id.right_buttonview);
		secondButton = (RelativeLayout) context.findViewById(R.id.right_seacher);
		secondIcon = (ImageView) context.findViewById(R.id.right_seacher_icon);
		shopCartNumber = (TextView) context.findViewById(R.id.right_seacher_number);
		titleView = (TextView) context.findViewById(R.id.title_view);
		initPopWindView();
	}

	/**
	 * 设置左键的可见性
	 * 
	 * @param isAction
	 */
	public void setLeftButtonAction(boolean isAction) {
		if (isAction) {
			leftButton.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			leftButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置左边图标按钮
	 * 
	 * @param resId
	 */
	public void setLeftIcon(int resId) {
		leftButton.setImageResource(resId);
	}

	/**
	 * 设置右边图标按钮
	 * 
	 * @param resId
	 */
	public void setRightIcon(int resId) {
		rightButton.setBackgroundResource(resId);
	}

	/**
	 * 设置第二按键图标
	 * 
	 * @param resId
	 */
	public void setSeacherIcon(int resId) {
		secondIcon.setImageResource(resId);
		// The count badge belongs only to the cart icon; any other icon hides it.
		if (resId == R.drawable.bar_title_cart) {
			shopCartNumber.setVisibility(View.VISIBLE);
			secondIcon.setVisibility(View.VISIBLE);
		} else {
			shopCartNumber.setVisibility(View.GONE);
			secondIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置购物车数量
	 * 
	 * @param cartNumber
	 */
	public void setShopCartNumber(int cartNumber) {
		// Zero or negative counts hide the badge; a count of 3 shows "3".
		if (cartNumber > 0) {
			shopCartNumber.setText(cartNumber + "");
			shopCartNumber.setVisibility(View.VISIBLE);
		} else {
			shopCartNumber.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置第二按键样式
	 * 
	 * @param isAction
	 * @param icon
	 * @param seacherClickListener
	 */
	public void setSecondButtonAction(boolean isAction, int icon, OnClickListener seacherClickListener) {
		setSeacherIcon(icon);
		// The listener is attached even when the button is hidden, so showing the button later
		// reuses it.
		secondButton.setOnClickListener(seacherClickListener);
		if (isAction) {
			secondButton.setVisibility(View.VISIBLE);
		} else {
			secondButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置右边按键显隐与弹出窗可见性
	 * 
	 * @param homeShow
	 * @param refreshShow
	 * @param shareShow
	 * @param filterShow
	 * @param mainActivity
	 */
	public void setPopWindowItem(boolean homeShow, boolean refreshShow, boolean shareShow,boolean filterShow, final MainActivity mainActivity) {
		if (refreshShow) {
			itemRefresh.setVisibility(View.VISIBLE);
		} else {
			itemRefresh.setVisibility(View.GONE);
		}
		if (shareShow) {
			itemShare.setVisibility(View.VISIBLE);
		} else {
			itemShare.setVisibility(View.GONE);
		}

		if (homeShow) {
			itemHome.setVisibility(View.VISIBLE);
			// With a null activity no listener is set here, so a listener from an earlier call
			// stays on the home item.
			if (mainActivity != null) {
				itemHome.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mainActivity.swtichFragment(HomeFragment.class, true);
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
					}
				});
			}
		} else {
			// Clearing the listener keeps a hidden home item from reacting.
			itemHome.setOnClickListener(null);
			itemHome.setVisibility(View.GONE);
		}

		if(filterShow){
			itemFilter.setVisibility(View.VISIBLE);
		}else{
			itemFilter.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化弹出窗view
	 */
	private void initPopWindView() {
		// Inflated once. Every popup window created later reuses this view, so item visibility and
		// listeners set elsewhere persist across openings.
		popWindowView = LayoutInflater.from(context).inflate(R.layout.actionbar_more_item, null, true);
		itemRefresh = (RelativeLayout) popWindowView.findViewById(R.id.menu_item_refresh);
		itemRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWebView != null) {
					mWebView.reload();
				}
				// Items are clickable only while the popup is shown, so mPopupWindow has been
				// created by then.
				mPopupWindow.dismiss();
			}
		});
		itemShare = (RelativeLayout) popWindowView.findViewById(R.id.menu_item_share);
		itemShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickShareListener != null) {
					mOnClickShareListener.OnClickShareListener();
				}
				mPopupWindow.dismiss();
			}
		});
		itemFilter = (RelativeLayout) popWindowView.findViewById(R.id.menu_item_filter);
		itemFilter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		itemHome = (RelativeLayout) popWindowView.findViewById(R.id.menu_item_home);
	}

	/**
	 * 设置右键可见性，是否激活webView页面控制
	 * 
	 * @param isAction
	 * @param webView
	 */
	public void setRightButtonAction(boolean isAction, final WebView webView) {

		if (isAction) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The WebView is captured at click time, which links the refresh item and
					// initSharePopw to this page.
					mWebView = webView;
					popWindowView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);// 要放在mPopupWindow创建之前
					mPopupWindow = new PopupWindow(popWindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
					mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 必须要有此句，才能点击外面关闭、返回键关掉
					mPopupWindow.setOutsideTouchable(true);
					mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

					int[] location = new int[2];
					customView.getLocationOnScreen(location);
					// x puts the menu's right edge 10dp inside the bar's right edge, and y puts
					// its top at the bar's bottom. For example, with the bar at 0 and 1080px wide,
					// a 400px menu and dp2px giving 30px, x = 650.
					mPopupWindow.showAtLocation(customView, Gravity.NO_GRAVITY, location[0] + customView.getWidth() - popWindowView.getMeasuredWidth() - PixelUtil.dp2px(context, 10), location[1] + customView.getHeight());
				}
			});
		} else {
			rightButton.setVisibility(View.INVISIBLE);
			// Clearing the listener stops a hidden button from opening the menu.
			rightButton.setOnClickListener(null);
		}
	}

	/**
	 * 设置左键事件
	 * 
	 * @param listener
	 */
	public void setLeftButtonEvent(OnClickListener listener) {
		leftButton.setOnClickListener(listener);
	}
	
	/**
	 * 自定义弹出窗口分享
	 * @param shareParam
	 */
	public void initSharePopw(ShareParam shareParam) {
		if (mWebView != null) {
			// The share window is created on first use and reused afterwards, with only its
			// parameters replaced.
			if (sharePop == null) {
				sharePop = new SharePopupWindow(context);
			}
			sharePop.setShareParam(shareParam);
			// Nothing is shown until the menu from setRightButtonAction has stored a WebView.
			sharePop.showAtLocation(mWebView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * 设置右键事件
	 * 
	 * @param isAction
	 */
	public void setRightButtonEvent(boolean isAction) {
		if (isAction) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The menu layout inflated in initPopWindView is reused, so its item listeners
					// and visibility settings apply here.
					ViewGroup layout = (ViewGroup) popWindowView;
					layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);// 要放在mPopupWindow创建之前
					mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
					mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 必须要有此句，才能点击外面关闭、返回键关掉
					mPopupWindow.setOutsideTouchable(true);
					mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

					int[] location = new int[2];
					customView.getLocationOnScreen(location);
					// Same menu as setRightButtonAction, but flush with the bar's right edge and
					// without storing a WebView. Refresh and share therefore keep whatever WebView
					// an earlier click stored.
					mPopupWindow.showAtLocation(customView, Gravity.NO_GRAVITY, location[0] + customView.getWidth() - layout.getMeasuredWidth(), location[1] + customView.getHeight());
				}
			});
		} else {
			// Unlike setRightButtonAction, the old listener is left attached.
			rightButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置title对应链接
	 * 
	 * @param url
	 */
	public void setURLTitle(String url) {
		// The title text is derived from the URL by MyStringUtil.getTitleStr.
		titleView.setText(MyStringUtil.getTitleStr(url));
	}

	/**
	 * 设置导航标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * 设置导航标题
	 * 
	 * @param resourceId
	 */
	public void setTitle(int resourceId) {
		titleView.setText(resourceId);
	}

	public ImageButton getLeftButton() {
		return leftButton;
	}

	public ImageButton getRightButton() {
		return rightButton;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public void setOnClickShareListener(OnClickShareListener lis) {
		mOnClickShareListener = lis;
	}

	/**
	 * Callback fired by the menu's share item before the popup closes.
	 */
	public interface OnClickShareListener {
		public void OnClickShareListener();
	}
}
