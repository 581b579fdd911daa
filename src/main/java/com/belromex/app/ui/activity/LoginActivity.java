/*
 * Runs the login screen: phone-and-password login checked against the country code held in
 * AccountManager, sign-in through WeChat, QQ and Weibo, and links to registration, email login,
 * password recovery and country choice. Clicks on the screen's views go through one shared
 * listener into the login methods. These show the progress bar and hand credentials to
 * AccountManager, passing this activity as the callback target. Outcomes arrive as bus events in
 * onEventMainThread, and QQ tokens with their expiry are kept through SPUtils so a later tap can
 * skip the authorization dialog.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.model.AccountManager;
import com.belromex.app.ui.view.DDMProgressBar;
import com.belromex.app.ui.view.TitleBarNormal;
import com.belromex.app.utils.AccessTokenKeeper;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.CountryNumberUtils;
import com.belromex.app.utils.SPUtils;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.socks.library.KLog;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import cynonor.CsLogin;

/**
 * 登陆的ACTIVITY
 */
public class LoginActivity extends BaseActivity
		implements IWeiboHandler.Response, IWXAPIEventHandler {
	private static final String TAG = "LoginActivity";

	/**
	 * 地区的内容TEXTVIEW的内容
	 */
	private TextView locationText;

	/**
	 * 地区号码的TEXTVIEW
	 */
	private TextView numberText;

	/**
	 * 地区内容的整个布局
	 */
	private RelativeLayout chooseLocationLayout;

	////////////成为一个联合的标准头布局
	private TitleBarNormal mBarView;

	/**
	 * Title bar container taken from TitleBarNormal; setInitView relabels it and hides its icons.
	 */
	private RelativeLayout mTitleView;
	/**
	 * 取消的TEXT选项
	 */
	private TextView cancelText;

	/**
	 * 注册的TEXT选项
	 */
	private TextView registerText;

	/**
	 * 登陆按钮
	 */
	private Button loginButton;

	/**
	 * 忘记密码TEXT
	 */
	private TextView forgotTv;

	/**
	 * 邮箱登陆的TEXTVIEW
	 */
	private TextView emailLoginText;

	/**
	 * 微博登陆的TEXT
	 */
	private TextView weiboLoginText;

	/**
	 * 微信登陆的TEXT
	 */
	private TextView wechatLoginText;

	/**
	 * QQ登陆的TEXT
	 */
	private TextView QQLoginText;

	/**
	 * phone登陆的EDITTEXT
	 */
	private EditText phoneText;

	/**
	 * 密码登陆的EDITTEXT
	 */
	private EditText passwordText;

	/**
	 * QQ相关
	 */
	private Tencent mTencent;

	/**
	 * Created and registered in setInitView, so wechatLogin only works after the view has been
	 * built.
	 */
	private IWXAPI api;

	/**
	 * 微信登陆标识符 其他登陆和这个是分开的变量
	 */
	public static boolean WX_LOGIN = false;


	/**
	 * mAccessToken is filled by WbAuthListener; mSsoHandler stays null until weiboLogin runs,
	 * which is why onActivityResult checks it.
	 */
	private IWeiboShareAPI mWeiboShareApi;
	private AuthInfo mAuthInfo;
	private Oauth2AccessToken mAccessToken;
	private SsoHandler mSsoHandler;

	private QQAuth mQQAuth;
	private UserInfo userInfo;

	/**
	 * 输入的号码和密码
	 */
	private String phone_number, phone_password;

	/**
	 * In-memory copies of the QQ values stored through SPUtils; QQ_endTime is an absolute time in
	 * milliseconds, not a duration.
	 */
	private String QQ_openid = "";
	private String QQ_access_token = "";
	private long QQ_expires_in = 0;
	private long QQ_endTime = 0;

	/**
	 * Only assigned on the fresh-authorization path of QQLogin, when no usable cached token
	 * exists.
	 */
	private IUiListener iUiListener;

	/**
	 * Shown while a phone login is in flight; it takes the place of the showAnotherLogin layout.
	 */
	private DDMProgressBar mDdmProgressBar;

	/**
	 *进度条要显示，就隐藏这个
	 */
	private LinearLayout showAnotherLogin;


	/**
	 * Inflates the layout, rebuilds the title bar with text actions on both sides, routes every
	 * clickable view to onClickListener, and registers the WeChat app. It returns the inflated
	 * root view.
	 */
	@Override
	public View setInitView() {
		View mView = View.inflate(this, R.layout.activity_login, null);
			//******************************************//////////

			//标题布局 引用出来，要做操作，建议使用这种
			mBarView = new TitleBarNormal(mView);
			mTitleView = mBarView.getCategoryTitle();
			mTitleView.findViewById(R.id.sw_category_hot_album);
			((TextView)mTitleView.findViewById(R.id.tv_category_title)).setText("登录");
			// Back, search and filter icons are hidden, so the left and right text views are the
			// title bar's only actions.
			mTitleView.findViewById(R.id.img_title_back).setVisibility(View.GONE);
			mTitleView.findViewById(R.id.img_title_search).setVisibility(View.GONE);
			mTitleView.findViewById(R.id.img_title_filter).setVisibility(View.GONE);


		//************************////////////////////////前提的头部的控件

		//注册的TEXT
		registerText = (TextView) mView.findViewById(R.id.textview_title_right);
		// The title's right text slot is reused as the register entry.
		registerText.setVisibility(View.VISIBLE);
		registerText.setText("注册");
		registerText.setTextSize(13);
		registerText.setOnClickListener(onClickListener);

		cancelText = (TextView) mView.findViewById(R.id.textview_title_left);
		cancelText.setText("取消");
		cancelText.setTextSize(13);
		cancelText.setVisibility(View.VISIBLE);
		cancelText.setOnClickListener(onClickListener);

		// 地区选择布局
		chooseLocationLayout = (RelativeLayout) mView.findViewById(R.id.rl_for_login_choose_location);
		chooseLocationLayout.setOnClickListener(onClickListener);
		// 地区内容的数据
		locationText = (TextView) mView.findViewById(R.id.tv_for_login_location);
		// 地区电话的数据
		numberText = (TextView) mView.findViewById(R.id.tv_for_login_in_rl_02);

		//显示登陆进度条的控制
		showAnotherLogin = (LinearLayout) mView.findViewById(R.id.showAnotherLoginMethon);
		// Start state: login options visible, progress hidden; login() swaps them and the failure
		// event swaps them back.
		showAnotherLogin.setVisibility(View.VISIBLE);
		//登陆进度条显示
		mDdmProgressBar = new DDMProgressBar(mView);
		mDdmProgressBar.setGone();

		// 手机号码登陆方式的EditText选项
		phoneText = (EditText) mView.findViewById(R.id.ed_for_login_phone_number);


		// 手机密码登陆方式的EditText选项
		passwordText = (EditText) mView.findViewById(R.id.ed_for_login_pwd);

		// 登陆按钮
		loginButton = (Button) mView.findViewById(R.id.tv_login);
		loginButton.setOnClickListener(onClickListener);

		//邮箱登陆
		emailLoginText = (TextView) mView.findViewById(R.id.tv_for_login_email);
		emailLoginText.setOnClickListener(onClickListener);
		//微信登陆
		wechatLoginText = (TextView) mView.findViewById(R.id.tv_for_login_wx);
		wechatLoginText.setOnClickListener(onClickListener);
		//QQ登陆
		QQLoginText = (TextView) mView.findViewById(R.id.tv_for_login_qq);
		QQLoginText.setOnClickListener(onClickListener);
		//微博登陆选项
		weiboLoginText = (TextView) mView.findViewById(R.id.tv_for_login_sina);
		weiboLoginText.setOnClickListener(onClickListener);

		// 忘记密码
		forgotTv = (TextView) mView.findViewById(R.id.tv_for_login_forgetpwd);
		forgotTv.setOnClickListener(onClickListener);

		/**********************************************第三方登陆界面JDSK的地方**************************************************/
		//微信登陆（相对简单的就是微信分享和微信登陆API调用的方式两个都是一样的）
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		// Registration uses the same app id as createWXAPI above.
		api.registerApp("YOUR_WX_APP_ID");

		return mView;
	}

	/**
	 * Reacts only to the title back icon; every other view is wired to onClickListener instead.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_title_back:
				onBackPressed();
				break;
			default:
				break;
		}
	}

	/**************************************************定义全局的CLICK LISTENER***************************************/
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		// Dispatches by view id; ids not listed fall through to default and do nothing. The Weibo
		// entry starts LoginBYYISSActivity.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_login:
					Log.i(TAG, "去登陆");
					login();
					break;
				case R.id.tv_for_login_email:
					emailLogin();
					break;
				case R.id.tv_for_login_wx:
					wechatLogin();
					break;
				case R.id.tv_for_login_qq:
					QQLogin();
					break;
				case R.id.tv_for_login_sina:
					toActivity(LoginBYYISSActivity.class);
					break;
				case R.id.rl_for_login_choose_location:
					startActivity(new Intent(LoginActivity.this, ChooseCountryActivity.class));
					break;
				case R.id.tv_for_login_forgetpwd:
					Intent intent1 = new Intent(LoginActivity.this,FindPasswordActivity.class);
					startActivity(intent1);
					break;
				// Cancel closes the screen without logging in.
				case R.id.textview_title_left:
					finish();
					break;
				case R.id.textview_title_right:
					register();
					break;
				default:
					break;
			}
		}
	};

	/**********************************各种方法定义的地方*********************************/

	/**
	 * 跳过去注册界面的地方
	 */
	private void register() {
		Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
		startActivity(intent);
	}

	/**
	 * 执行登陆的地方
	 */
	private void login() {
		// Validates the phone number with the current country code, then starts an asynchronous
		// phone login whose outcome comes back through onEventMainThread.
		Log.i(TAG, "登录");
		phone_number = phoneText.getText().toString();
		phone_password = passwordText.getText().toString();
		// userNumber is the country code as text, e.g. "86" becomes 86 for isNumberCurrect; a null
		// or non-numeric value throws NumberFormatException before any check runs.
		int number = Integer.valueOf(AccountManager.getInstance().userNumber);
		if (!TextUtils.isEmpty(phone_number) && CountryNumberUtils
				.isNumberCurrect(number, phone_number)) {//校验手机号码的合法性
			// The phone is already known non-empty here, so an empty password is what reaches the
			// else toast.
			if (!TextUtils.isEmpty(phone_number) && !TextUtils.isEmpty(phone_password)) {
				Log.i(TAG, "phone = " + phone_number);
				//如果有登陆的进度条，就隐藏选择登陆的方式
				showAnotherLogin.setVisibility(View.GONE);
				// Progress is shown before the call so the user sees activity; the event handler
				// for type 10 or 13 undoes this.
				mDdmProgressBar.setVisible();
				showLoading();
				// Phone account type with a null fourth argument; this activity is passed as the
				// callback target.
				AccountManager.getInstance().login(CsLogin.AccountType.ACCOUNT_TYPE_PHONE, phone_number,
						phone_password, null, this);
			} else {
				mViewUtils.toast("用户名或者密码为空，请重新输入");
			}

		} else {
			// Reached for an empty phone or one that fails the country-code check.
			mViewUtils.toast("输入的手机号不合法，请重新输入");
		}
	}

	/**
	 * 邮箱登陆的方法
	 */
	private void emailLogin() {
		Log.i(TAG, "邮箱登录");
		Intent intent = new Intent(LoginActivity.this, LoginByEmailActivity.class);
		startActivity(intent);
	}

	/**
	 * 微信登陆的方式
	 */
	private void wechatLogin() {
		KLog.i(TAG, "微信登录");
		// Raised before the request is sent; it is public static so code outside this activity can
		// see that a WeChat login is under way.
		WX_LOGIN = true;
		// Asks WeChat for authorization with the snsapi_userinfo scope; the reply is delivered to
		// onResp.
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		api.sendReq(req);

	}

	/**
	 * QQ登陆的地方
	 */
	private void QQLogin() {
		Log.i(TAG, "QQ登录");
		// Missing keys yield "" or 0L; the casts to String and Long assume the stored values have
		// those types.
		QQ_access_token = (String) SPUtils.get(this, "QQ_access_token", "");
		QQ_openid = (String) SPUtils.get(this, "QQ_openid", "");
		QQ_expires_in = (Long) SPUtils.get(this, "QQ_expires_in", 0L);
		QQ_endTime = (Long) SPUtils.get(this, "QQ_end_time", 0L);
		//之前登陆过，有token，直接保存，下次直接登陆
		//如果token过期，则重新获取token
		if (!TextUtils.isEmpty(QQ_access_token) && !TextUtils.isEmpty(QQ_openid)
				&& QQ_endTime >= System.currentTimeMillis() && QQ_expires_in != 0) {
			//保存token，重新登陆
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
			// The cached token is reused only if token and openid are present, the end time is not
			// yet past and expires_in is nonzero. expires_in is passed as text, e.g. 7776000
			// becomes "7776000".
			mTencent.setAccessToken(QQ_access_token, QQ_expires_in + "");
			mTencent.setOpenId(QQ_openid);
			//进行登陆
			AccountManager.getInstance().loginByThirdPlatform(AccountManager.THIRD_PLATFROM_QQ,
					QQ_access_token, QQ_openid, LoginActivity.this);
			//重新登陆之后，直接获取昵称和头像
			String nickname = (String) SPUtils.get(this, "third_nickname", "");
			String userIcon = (String) SPUtils.get(this, "third_icon", "");
			// If either the nickname or the icon is missing, both are fetched again from QQ;
			// otherwise the stored pair is reused.
			if (TextUtils.isEmpty(nickname) || TextUtils.isEmpty(userIcon)) {
				//没有保存过，重新获取
				getQQUserInfo();
			} else {
				//已保存过，直接设置
				AccountManager.getInstance().thridNickname = nickname;
				AccountManager.getInstance().thridUserIcon = userIcon;
				// Event type 38 is posted on both paths once the third-party nickname and icon are
				// set.
				EventBus.getDefault().post(new BusEvent(38, null));
			}
		} else {
			// Fresh authorization: the listener stores the returned credentials, then logs in with
			// them.
			iUiListener = new IUiListener() {
				@Override
				public void onComplete(Object arg) {
					Log.i(TAG, "QQ auth complete");
					JSONObject jsonObject = (JSONObject) arg;
					//保存token,openid,超时时间
					Log.i(TAG, "success");
					try {
						// getString and getLong throw JSONException for a missing key; the catch
						// below then skips every later step, including the login.
						QQ_access_token = jsonObject.getString("access_token");
						SPUtils.put(LoginActivity.this, "QQ_access_token", QQ_access_token);
						QQ_openid = jsonObject.getString("openid");
						SPUtils.put(LoginActivity.this, "QQ_openid", QQ_openid);
						QQ_expires_in = jsonObject.getLong("expires_in");
						SPUtils.put(LoginActivity.this, "QQ_expires_in", QQ_expires_in);
						// End time is now plus expires_in seconds in milliseconds, e.g. expires_in
						// 7776000 adds 7,776,000,000 ms.
						SPUtils.put(LoginActivity.this, "QQ_end_time", System.currentTimeMillis() + QQ_expires_in * 1000);
						saveThirdLoginInfo(AccountManager.THIRD_PLATFROM_QQ, QQ_access_token, QQ_openid);
						// mTencent was assigned just before login was triggered, so getQQUserInfo
						// has a token to use here.
						getQQUserInfo();
						//执行登陆操作
						AccountManager.getInstance().loginByThirdPlatform(AccountManager.THIRD_PLATFROM_QQ, QQ_access_token,
								QQ_openid, LoginActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(UiError uiError) {

				}

				@Override
				public void onCancel() {

				}
			};
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
			// If the new instance already reports a valid session, no login dialog opens and
			// nothing further happens on this path.
			if (!mTencent.isSessionValid()) {
				mTencent.login(this, "all", iUiListener);//进行登陆
			}
		}
	}

	/**
	 * 微博登陆的方式
	 */
	private void weiboLogin() {
		Log.i(TAG, "微博登录");
		// Builds Weibo auth info from the app key, redirect address and requested scope list;
		// authorize reports to WbAuthListener.
		mAuthInfo = new AuthInfo(LoginActivity.this, "YOUR_WEIBO_APP_KEY", "http://app.example/",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(LoginActivity.this, mAuthInfo);
		mSsoHandler.authorize(new WbAuthListener());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Static flag shared across the app; it is cleared in onDestroy, not in onPause.
		mOnResume = true;
		// isLogin is static, so a login completed on another screen also closes this one when it
		// comes back to the front.
		if (AccountManager.isLogin) {
			finish();
		} else {
			// Picks up a country chosen meanwhile in ChooseCountryActivity through
			// AccountManager's fields.
			SetLocation();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mOnResume = false;
	}

	@Override
	public void onEventMainThread(BusEvent event) {
		switch (event.getType()) {
			case 10:
				// Type 10 is handled as success: progress hidden, a toast shown and the screen
				// closed.
				mDdmProgressBar.setGone();
				closeLoading();
				mViewUtils.toast("登陆成功");
				finish();
				break;
			case 13:
				closeLoading();
				mDdmProgressBar.getProgressTextView().setText("登录失败");
				// The failure text stays for 1000 ms, then the progress area is cleared and the
				// login options return.
				loginButton.postDelayed(new Runnable() {
					@Override
					public void run() {
						mDdmProgressBar.getProgressTextView().setText("");
						mDdmProgressBar.setGone();
						showAnotherLogin.setVisibility(View.VISIBLE);
						mViewUtils.toast("登录失败，用户名或者密码错误");
					}
				}, 1000);

				break;
			default:
				break;
		}
		// Logs every event type, including ones the switch ignores.
		Log.d(TAG, "onEventMainThread收到了消息：" + event.getType());
	}

	/**
	 * Fields with an empty value leave the current text as it is; a userNumber of "86" shows as
	 * "+86".
	 */
	private void SetLocation() {
		if (!TextUtils.isEmpty(AccountManager.getInstance().userCountry)) {
			locationText.setText(AccountManager.getInstance().userCountry);
		}
		if (!TextUtils.isEmpty(AccountManager.getInstance().userNumber)) {
			numberText.setText("+" + AccountManager.getInstance().userNumber);
		}
	}

	/**
	 * 跳转到另一个ACtivity的地方
	 */

	private void toActivity(Class<?> cls) {
		Intent intent = new Intent(LoginActivity.this, cls);
		startActivity(intent);
	}

	/**
	 * Handles the outcome of the Weibo authorization started in weiboLogin.
	 */
	class WbAuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// The token is parsed from the returned bundle; an invalid session means authorization
			// failed, and any returned code is shown in the toast.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			Log.i(TAG, "mAccessToken uid = " + mAccessToken.getUid());
			if (mAccessToken.isSessionValid()) {
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(LoginActivity.this, mAccessToken);
				Toast.makeText(LoginActivity.this, R.string.weibosdk_demo_toast_auth_success, Toast.LENGTH_SHORT).show();
				saveThirdLoginInfo(AccountManager.THIRD_PLATFROM_WB, mAccessToken.getToken(), mAccessToken.getUid());
				//执行登陆
				AccountManager.getInstance().loginByThirdPlatform(AccountManager.THIRD_PLATFROM_WB,
						mAccessToken.getToken(), mAccessToken.getUid(), LoginActivity.this);
			} else {
				String code = values.getString("code");
				String message = getString(R.string.weibosdk_demo_toast_auth_failed);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(LoginActivity.this, R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Log.i(TAG, "exception WB");
			Toast.makeText(LoginActivity.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void getQQUserInfo() {
		//获取用户的昵称和头像
		userInfo = new UserInfo(this, mTencent.getQQToken());
		IUiListener mIUiLister = new IUiListener() {

			@Override
			public void onError(UiError uiError) {

			}

			@Override
			public void onComplete(Object o) {
				Log.i(TAG, "object " + o.toString());
				JSONObject mJsonObject = (JSONObject) o;
				//nickname / figureurl_qq_2
				try {
					// A missing nickname or figureurl_qq_2 key throws, so nothing is stored and no
					// event 38 is posted.
					String nickname = mJsonObject.getString("nickname"); //昵称
					SPUtils.put(LoginActivity.this, "third_nickname", nickname);
					AccountManager.getInstance().thridNickname = nickname;
					String userIcon = mJsonObject.getString("figureurl_qq_2");//用户头像
					SPUtils.put(LoginActivity.this, "third_icon", userIcon);
					AccountManager.getInstance().thridUserIcon = userIcon;
					Log.i(TAG, "nickname = " + nickname);
					Log.i(TAG, "userIcon = " + userIcon);
					EventBus.getDefault().post(new BusEvent(38, null));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCancel() {

			}
		};
		userInfo.getUserInfo(mIUiLister);
	}

	//         ////////////////////////////////////微信登陆的传回的结果
	@Override
	public void onResp(BaseResp arg0) {

	}

	//微信登陆
	@Override
	public void onReq(BaseReq arg0) {
	}

	//微博登陆
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Null responses are ignored; codes 0, 1 and 2 map to success, cancel and failure toasts,
		// and other codes show nothing.
		if (baseResp != null) {
			switch (baseResp.errCode) {
				case 0:
					Toast.makeText(this, "success", Toast.LENGTH_LONG).show();
					break;
				case 1:
					Toast.makeText(this, "cancel", Toast.LENGTH_LONG).show();
					break;
				case 2:
					Toast.makeText(this, "failedError Message: " + baseResp.errMsg,
							Toast.LENGTH_LONG).show();
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**
		 * 通过SsoHandler获取授权结果，在调用authorize(AuthListener listener)方法时，
		 * 若设备装有微博客户端，则优先使用SSO（单点登陆）方式授权，否则使用Web授权。
		 */
		/**
		 * 当设备上安装了微博客户端的情况下, 如果使用 SSO 授权, 则需要在 onActivityResult 中调用 SsoHandler#authorizeCallBack() 方法.
		 *  当使用disableSSOWhenInstalledWeiBoApp()方法屏蔽了客户端 SSO授权的情况下, 可以不调用这个方法。
		 */
		if (mSsoHandler != null) {
			// Weibo single sign-on returns through this activity result, so it must be forwarded
			// to the handler or the auth listener never fires.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Records a third-party login: login_type 3, the platform constant, then token and openid,
	 * e.g. THIRD_PLATFROM_QQ with the QQ token and openid.
	 */
	public void saveThirdLoginInfo(int type, String access_token, String openId) {
		//type 登陆方式  token openId
		SPUtils.put(this, "login_type", 3);
		SPUtils.put(this, "third_platform", type);
		SPUtils.put(this, "third_access_token", access_token);
		SPUtils.put(this, "third_openid", openId);
	}

	/**
	 * True from onResume until onDestroy; kept static so other classes can read it.
	 */
	public static boolean mOnResume;
}
