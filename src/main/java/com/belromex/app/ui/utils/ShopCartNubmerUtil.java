/*
 * Refreshes the cart and message indicators from the server's head info. Each request method sends
 * the stored session id through BasicFactory.headInfo. It acts only when the response body
 * contains "nickname" and parses to a CommonInfo with status code "200"; failures and other
 * responses change nothing. notifyShopCart also keeps the badge views in static fields, which
 * setShopCartShow later toggles, so setShopCartShow needs notifyShopCart to have run first.
 */
package com.belromex.app.ui.utils;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belromex.app.bean.CommonInfo;
import com.belromex.app.net.BasicFactory;
import com.belromex.app.net.OnResponseHandler;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.view.ActionBarView;

public class ShopCartNubmerUtil {

	private static TextView mShopCartNumberTV;
	private static FrameLayout mShopCartView;

	public static void notifyShopCart(TextView shopCartNumberTV,
			FrameLayout mShopCartView2) {
		mShopCartView = mShopCartView2;
		mShopCartNumberTV = shopCartNumberTV;

		// Read at call time, so the request uses whichever session id was stored last.
		final String sessionId = PreferencesUtil.getSessionId();

		BasicFactory.getInstance().headInfo(sessionId, new OnResponseHandler() {
			@Override
			public void onSuccess(String statusLine, int recode, String data) {

				// The "nickname" substring check gates the JSON parse, so bodies without it are
				// ignored.
				if (data.contains("nickname")) {
					CommonInfo product = JSON.parseObject(data,
							CommonInfo.class);
					if (product.getStatusCode().equals("200")) {
						int cartProductQty = product.getCartProductQty();
						// A count of 0 hides the whole badge. Any other count shows it with the
						// number as text; for example, 3 shows "3".
						if (cartProductQty == 0) {
							mShopCartView.setVisibility(View.GONE);
						} else {
							mShopCartView.setVisibility(View.VISIBLE);
 							mShopCartNumberTV.setText(product
									.getCartProductQty() + "");
						}
					}
				}
			}

			@Override
			public void onFailure(String statusLine, int recode) {

			}
		});
	}

	public static void notifySystemMsg(final MainActivity mainActivity) {
		final String sessionId = PreferencesUtil.getSessionId();
		BasicFactory.getInstance().headInfo(sessionId, new OnResponseHandler() {
			@Override
			public void onSuccess(String statusLine, int recode, String data) {
				if (data.contains("nickname")) {
					CommonInfo product = JSON.parseObject(data,
							CommonInfo.class);
					if (product.getStatusCode().equals("200")) {
						// Any positive unread count turns the notification mark on; 0 turns it
						// off.
						if (product.getNewMsgCount() > 0) {
							mainActivity.setNotificationMartShow(true);
						} else {
							mainActivity.setNotificationMartShow(false);
						}
					}
				}
			}

			@Override
			public void onFailure(String statusLine, int recode) {
			}
		});
	}

	public static void setCartShopNumber(final ActionBarView appActionBar) {
		final String sessionId = PreferencesUtil.getSessionId();

		BasicFactory.getInstance().headInfo(sessionId, new OnResponseHandler() {
			@Override
			public void onSuccess(String statusLine, int recode, String data) {

				if (data.contains("nickname")) {
					CommonInfo product = JSON.parseObject(data,
							CommonInfo.class);
					if (product.getStatusCode().equals("200")) {
						// Uses the gift-card cart quantity, not the product quantity that
						// notifyShopCart uses.
						appActionBar.setShopCartNumber(product
								.getCartGiftCardQty());
					}
				}
			}

			@Override
			public void onFailure(String statusLine, int recode) {

			}
		});
	}

	public static void setShopCartShow(boolean isShow) {
		if (isShow) {
			// mShopCartView is null here unless notifyShopCart has already been called.
			mShopCartView.setVisibility(View.VISIBLE);
		} else {
			mShopCartView.setVisibility(View.GONE);
		}
	}
}
