/*
 * Wraps the Umeng social SDK for third-party login, the share panel and sharing to a single
 * platform. Each instance is tied to one activity and builds its controller on construction,
 * registering SSO handlers for Sina, WeChat moments, WeChat chat, QZone and QQ. login stores the
 * caller's Handler and starts OAuth. On success it fetches the platform profile, folds it into a
 * UserInfo and posts it to that Handler, while failures post an empty message with what 0. The
 * hosting activity must pass its onActivityResult through so SSO logins can finish.
 */
package com.belromex.app.ui.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.belromex.app.bean.UserInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;
import java.util.Set;

/**
 * 友盟分享及登录
 */
public class UMShareAndLoginUtil {

	private Activity mActivity;// 上下文
	private UMSocialService mController = null;// 友盟控制器
	/**
	 * Set only by login and read from the auth and profile callbacks, so login must run before
	 * those callbacks can report anything.
	 */
	private Handler mHandler;

	/**
	 * Descriptor passed to UMServiceFactory.getUMSocialService to obtain the controller.
	 */
	public static String share = "com.umeng.share";
	private static UMShareAndLoginUtil mInstance = null;

	/**
	 * The instance is rebuilt whenever a different Activity is passed in, so calls run against the
	 * most recent activity while the controller stays the same.
	 */
	public static UMShareAndLoginUtil getInstance(Activity mActivity) {
		if (mInstance == null || mInstance.mActivity != mActivity) {
			mInstance = new UMShareAndLoginUtil(mActivity);
		}
		return mInstance;
	}

	private UMShareAndLoginUtil(Activity activity) {
		mActivity = activity;
		initialUM();// 初始化友盟控制器
	}

	/**
	 * 初始化所有友盟配置
	 */
	private void initialUM() {
		mController = UMServiceFactory.getUMSocialService(share);

		// 设置SSO凭证
		SocializeConfig config = mController.getConfig();
		// 新浪微博
		config.setSsoHandler(new SinaSsoHandler());

		// 添加微信朋友圈
		UMWXHandler wxHandler1 = new UMWXHandler(mActivity, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
		wxHandler1.setRefreshTokenAvailable(false);
		// Marks this first WeChat handler as the moments target; the second handler below leaves
		// this unset and serves chat.
		wxHandler1.setToCircle(true);
		wxHandler1.addToSocialSDK();
		config.setSsoHandler(wxHandler1);

		// 添加微信平台
		UMWXHandler wxHandler2 = new UMWXHandler(mActivity, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
		wxHandler2.setRefreshTokenAvailable(false);
		wxHandler2.addToSocialSDK();
		config.setSsoHandler(wxHandler2);

		// 添加QZone平台
		config.setSsoHandler(new QZoneSsoHandler(mActivity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY"));

		// 添加QQ支持
		config.setSsoHandler(new UMQQSsoHandler(mActivity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY"));

		// Fixes the order of these four platforms in the panel opened by share.
		config.setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN,SHARE_MEDIA.QZONE,SHARE_MEDIA.QQ);
		config.closeToast();// 关闭友盟提示框
	}

	/**
	 * 获取用户信息
	 * 
	 * @param extroInfo 授权返回的信息
	 */
	private void getUserInfo(SHARE_MEDIA platform, final Bundle extroInfo) {
		mController.getPlatformInfo(mActivity, platform, new SocializeListeners.UMDataListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				if (info != null) {
					UserInfo thirdUser = new UserInfo();
					Set<String> keys = info.keySet();
					for (String key : keys) {
						// Keys map onto UserInfo fields by name across platforms. When a map holds
						// both access_token and unionid, whichever the map's iteration yields last
						// becomes the access token.
						String value = info.get(key).toString();
						if (key.equals("screen_name") | key.equals("nickname")) {
							thirdUser.setNickname(value); // 用户昵称
						}
						if (key.equals("figureurl_qq_1") | key.equals("headimgurl") | key.equals("profile_image_url")) {
							thirdUser.setFigureurl(value); // 用户头像路径
						}
						if (key.equals("access_token") | key.equals("unionid")) {
							thirdUser.setAccessToken(value); // QQ AccessToken
						}
						if (key.equals("uid")) {
							thirdUser.setUid(value); // 新浪微博uid
						}
						if (key.equals("openid")) {
							thirdUser.setOpenid(value); // QQopenid
						}
						if (key.equals("expiresIn")) {
							thirdUser.setExpiresIn(value); // 过期时间
						}
					}

					Message msg = Message.obtain();
					Bundle infoBundle = new Bundle();

					// For QQ the values from the authorization Bundle overwrite those read from
					// the profile map. what encodes the platform as 1 QQ, 2 Sina and 3 WeChat. Any
					// other platform keeps the 0 from Message.obtain, the same code used for
					// failures, though the bundle is still attached.
					if (platform == SHARE_MEDIA.QQ) {
						thirdUser.setOpenid(extroInfo.getString("openid"));
						thirdUser.setAccessToken(extroInfo.getString("access_token"));
						thirdUser.setExpiresIn(extroInfo.getString("expires_in"));
						msg.what = 1;
					}
					if (platform == SHARE_MEDIA.SINA) {
						msg.what = 2;
					}
					if (platform == SHARE_MEDIA.WEIXIN) {
						msg.what = 3;
					}
					
					infoBundle.putSerializable("ThirdUserInfo", thirdUser);
					msg.setData(infoBundle);
					mHandler.sendMessage(msg);

				} else {
					// A null profile map is reported like a failed login: an empty message with
					// what 0.
					Log.d("TestData", "发生错误：" + status);
					mHandler.sendEmptyMessage(0);
				}
			}
		});
	}

	/**
	 * 第三方登录
	 * 
	 * @param platform
	 */
	public void login(SHARE_MEDIA platform, Handler handler) {
		mHandler = handler;
		mController.doOauthVerify(mActivity, platform, new SocializeListeners.UMAuthListener() {

			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// Successful authorization chains into the profile request, passing the auth
				// Bundle along for the QQ overrides.
				getUserInfo(platform, value);
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				mHandler.sendEmptyMessage(0);
			}

		});
		
	}

	/**
	 * 分享
	 * 
	 * @param content 分享内容
	 * @param imgUrl 图片链接
	 */
	public void share(String content, String imgUrl) {
		// 设置分享文字
		mController.setShareContent(content);
		// 设置分享图片
        mController.setShareMedia(new UMImage(mActivity, imgUrl));
		// 打开分享面板
		mController.openShare(mActivity, false);
	}

	/**
	 * 独立分享平台
	 * 
	 * @param platform
	 */
	public void shareSingle(SHARE_MEDIA platform, BaseShareContent baseShareContent) {
		// 设置分享内容
		mController.setShareMedia(baseShareContent);
		// 分享到平台
		mController.postShare(mActivity, platform, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// Only error code -101 is shown to the user; other failures and successes give no
				// feedback.
				if (eCode != 200) {
					if (eCode == -101) {
						String eMsg = "没有授权";
						Toast.makeText(mActivity, "分享失败," + eMsg, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * 登出
	 */
	public void loginOut(SHARE_MEDIA shareMedia) {
		// Clears the stored authorization for the platform; the completion status is not examined.
		mController.deleteOauth(mActivity, shareMedia, new SocializeListeners.SocializeClientListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int status, SocializeEntity entity) {
			}
		});
	}

	/**
	 * 授权登录回调
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Finds the SSO handler registered for this request code. Codes with no handler are
		// ignored, so results meant for other parts of the activity pass through untouched.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
