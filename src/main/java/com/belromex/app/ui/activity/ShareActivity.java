/*
 * Shows a share sheet pinned to the bottom of the screen and sends one ShareBean to WeChat, Weibo,
 * QQ or QZone. It can also copy the bean's link to the clipboard or hand the bean to
 * ShareLocalManager. setInitView reads the bean and an image flag from the launching intent,
 * starts a background thumbnail fetch into image2WX, and picks which target list the grid shows. A
 * tap goes through onItemClickListener to a share method, which builds its title and text with
 * getQQShare from the bean's category. SDK replies come back through onNewIntent (WeChat, Weibo),
 * onActivityResult (QQ) and the listener callbacks, which only toast or log. A download receiver
 * is registered in initview and unregistered in onDestroy.
 */
package com.belromex.app.ui.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.bean.ShareBean;
import com.belromex.app.bean.ShareItemBean;
import com.belromex.app.model.ShareLocalManager;
import com.belromex.app.model.ShareManager;
import com.belromex.app.ui.adapter.ShareListAdapter;
import com.belromex.app.utils.AccessTokenKeeper;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.socks.library.KLog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements both the WeChat event handler and the Weibo response interface, so one activity
 * receives the results of both SDKs.
 */
public class ShareActivity extends BaseActivity implements IWXAPIEventHandler,
		IWeiboHandler.Response {

	/**
	 * The category picks which title and content templates getQQShare uses; a null category leaves
	 * both null.
	 */
	public enum CategoryShare {
		ALBUM, ITEM, CROWD_ITEM, CROWD, SHOP
	}

	public static final String TAG = "ShareActivity";
	/**
	 * Holds the id returned by enqueue in downImages; the receiver compares broadcast ids against
	 * it, so only this activity's download shows the done toast.
	 */
	private long downloadTaskId;
	public IWXAPI iwxapi;
	/** 分享数据类 */
	public ShareBean shareBean;
	/**
	 * Used twice: as the name of the Bundle extra on the intent and as the key of the serializable
	 * ShareBean inside that Bundle.
	 */
	public static final String FLAG_SHARE_BODY = "share_body";
	public static final String FLAG_HAS_IMAGE = "image";

	public RelativeLayout cancelLayhout;
	public List<ShareItemBean> itemBeans;

	public GridView gridView;
	public ShareListAdapter shareListAdapter;
	DownloadManager downManager;
	/** 1为有图片 */
	public int flag = 0;
	/**
	 * Written by the background thread started in setInitView and read by share2WX on the UI
	 * thread; it stays null until that fetch ends and also when the fetch fails, and WeChat then
	 * gets no thumbnail.
	 */
	private byte[] image2WX;
	private DownLoadCompleteReceiver receiver;
	// qq
	private Tencent mTencent;
	/**
	 * Passed to every Tencent.createInstance call made by the two QQ share methods.
	 */
	private String APP_ID = "YOUR_QQ_APP_ID";

	// weibo
	private IWeiboShareAPI mWeiboShareApi;

	// wechat result
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 接收微信返回的数据并作下一步处理
		setIntent(intent);
		if (iwxapi != null) {
			iwxapi.handleIntent(intent, this);
		}

		// weibo
		if (mWeiboShareApi != null) {
			mWeiboShareApi.handleWeiboResponse(intent, this);
		}
	}

	@Override
	public View setInitView() {
		View rootView = View.inflate(this, R.layout.activity_share, null);

		iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true); // 创建微信接口
		iwxapi.registerApp("YOUR_WX_APP_ID"); // 初始化到微信
		// Passing the launch intent as well lets a WeChat result that starts this activity reach
		// onResp.
		iwxapi.handleIntent(getIntent(), this);

		flag = getIntent().getIntExtra(FLAG_HAS_IMAGE, 0);
		// Precondition: the caller must put a Bundle under FLAG_SHARE_BODY that holds a ShareBean
		// under the same key, or this line throws.
		shareBean = (ShareBean) getIntent().getBundleExtra(FLAG_SHARE_BODY)
				.getSerializable(FLAG_SHARE_BODY);
		// Android does not allow network access on the main thread, so the thumbnail bytes are
		// fetched on a plain thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				image2WX = loadRawDataFromURL(shareBean.imageUrl);
			}
		}).start();

		gridView = (GridView) rootView.findViewById(R.id.gview);
		gridView.setOnItemClickListener(onItemClickListener);
		cancelLayhout = (RelativeLayout) rootView
				.findViewById(R.id.cancelLayout);
		cancelLayhout.setOnClickListener(onClickListener);

		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Gravity BOTTOM plus a minimum width of mWidthPixels makes the sheet sit at the bottom
		// edge, spanning the width.
		lp.gravity = Gravity.BOTTOM;
		rootView.setMinimumWidth(mWidthPixels);
		window.setAttributes(lp);

		initview();
		return rootView;
	}

	public void initview() {
		// The two lists are static in ShareManager, so they are built once and reused by later
		// instances of this activity.
		if (ShareManager.items == null || ShareManager.itemsWithoutDown == null) {
			ShareManager.createItems(this);
		}

		if (flag == 1) {
			itemBeans = ShareManager.items;
		} else {
			itemBeans = ShareManager.itemsWithoutDown;
		}

		shareListAdapter = new ShareListAdapter(this, itemBeans);
		gridView.setAdapter(shareListAdapter);

		downManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		receiver = new DownLoadCompleteReceiver();
		// This registration is undone in onDestroy; without that the receiver would outlive the
		// activity.
		registerReceiver(receiver, filter);

	}

	/**
	 * Does nothing when shareBean is null. Each call makes a new Tencent instance and keeps it in
	 * mTencent, so onActivityResult can pass the QQ result back to the BaseUiListener given here.
	 */
	public void share2QQF() {
		if (shareBean != null) {
			mTencent = Tencent.createInstance(APP_ID, getApplicationContext());
			final Bundle params = new Bundle(); // 初始化QQ的Bundle
			params.putInt("req_type", 1);

			String[] shars = getQQShare();
			params.putString("title", shars[0]);
			params.putString("summary", shars[1]);
			params.putString("targetUrl", shareBean.targetUrl);
			params.putString("imageUrl", shareBean.imageUrl);
			params.putString("appName", shareBean.app_name);
			mTencent.shareToQQ(this, params, new BaseUiListener());
		}
	}

	/**
	 * Same flow as share2QQF, but uses shareToQzone with the "cflag" key and passes the bean's url
	 * list as the image list.
	 */
	public void share2QQZ() {
		if (shareBean != null) {

			mTencent = Tencent.createInstance(APP_ID, getApplicationContext());

			final Bundle params = new Bundle();
			params.putInt("cflag", 1);

			String[] shars = getQQShare();
			
			params.putString("title", shars[0]);
			params.putString("summary", shars[1]);
			params.putString("targetUrl", shareBean.targetUrl);
			ArrayList<String> shareUrllist = new ArrayList<String>();
			shareUrllist = shareBean.urls;
			params.putStringArrayList("imageUrl", shareUrllist);
			mTencent.shareToQzone(this, params, new BaseUiListener());

		}
	}

	/**
	 * Sends only the bean's text as a Weibo text object. The saved token is used, or an empty
	 * string if none is stored. AuthInfo lets the SDK run authorization, and onComplete then
	 * stores the new token through AccessTokenKeeper for later shares.
	 */
	public void share2WB() {
		mWeiboShareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareApi.registerApp(); // 注册到新浪微博

		AuthInfo mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
				"http://share.example/",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		Oauth2AccessToken mAccessToken = AccessTokenKeeper
				.readAccessToken(getApplicationContext());
		String token = "";
		if (mAccessToken != null) {
			token = mAccessToken.getToken();
		}

		// 加载Text文本
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// The current time in milliseconds serves as the request's transaction id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		// 用transaction唯一标识一个请求
		
		WeiboMessage weiboMessage = new WeiboMessage();
		TextObject mTextObject = new TextObject();
		mTextObject.text =shareBean.text;
		weiboMessage.mediaObject = mTextObject;
		request.message = weiboMessage;

		mWeiboShareApi.sendRequest(this, request, mAuthInfo, token,
				new WeiboAuthListener() {
					@Override
					public void onWeiboException(WeiboException arg0) {
					}

					@Override
					public void onComplete(Bundle bundle) {
						Oauth2AccessToken newToken = Oauth2AccessToken
								.parseAccessToken(bundle);
						AccessTokenKeeper.writeAccessToken(
								getApplicationContext(), newToken);
						Toast.makeText(getApplicationContext(),
								"onAuthorizeComplete token = "
										+ newToken.getToken(),
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onCancel() {
					}
				});
	}

	/**
	 * i is the WeChat scene: the click listener passes 0 for the WXF item and 1 for the WXM item.
	 * Title and description come from getQQShare, so they match the QQ share.
	 */
	public void share2WX(int i) {
		String[] shars = getQQShare();
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareBean.targetUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		if (image2WX != null) {
			msg.thumbData = image2WX;
		}
		msg.title = shars[0];
		msg.description = shars[1];

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = i;
		iwxapi.sendReq(req);
	}

	/**
	 * No-op when shareBean is null; otherwise the link replaces the primary clip as plain text.
	 */
	public void copyUrl() {
		// 将商品链接放入剪切板
		ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		if (shareBean != null) {
			ClipData clip = ClipData.newPlainText("simple text",
					shareBean.targetUrl);
			cmb.setPrimaryClip(clip);
		}
	}

	public void downImages() {
		// The file is saved under the app's own external Downloads folder, named after the last
		// path segment of the image URL.
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(shareBean.imageUrl));
		request.allowScanningByMediaScanner();
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		// 在通知栏中显示，默认就是显示的
		request.setTitle("下载中");
		request.setDescription("正在下载");
		request.setDestinationInExternalFilesDir(this,
				Environment.DIRECTORY_DOWNLOADS, getFileName(shareBean.imageUrl));
		// The returned id is stored so DownLoadCompleteReceiver can tell this download's
		// completion broadcast apart from others.
		downloadTaskId = downManager.enqueue(request);
	}

	/**
	 * 获得文件名
	 */
	public static String getFileName(String str) {
		return str.substring(str.lastIndexOf("/") + 1);
	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancelLayout:
				onBackPressed();
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (shareListAdapter != null) {
				ShareItemBean shareItemBean = shareListAdapter
						.getItem(position);
				// 1 微信好友, 2 朋友圈, 3 微博, 4 QQ好友, 5 QQ空间, 6 下载, 7 复制链接
				switch (shareItemBean.shareTarget) {
				case ShareManager.WXF:
					share2WX(0);
					break;
				case ShareManager.WXM:
					share2WX(1);
					break;
				case ShareManager.WB:
					share2WB();
					break;
				case ShareManager.QQ:
					share2QQF();
					break;
				case ShareManager.QQZone:
					share2QQZ();
					break;
				case ShareManager.DOWN:
					// The activity is set before init is given the bean, and the sheet then closes
					// itself.
					ShareLocalManager.setBaseActivity(ShareActivity.this);
					ShareLocalManager.init(shareBean);
					finish();
					break;
				case ShareManager.COPY:
					copyUrl();
					break;
				default:
					break;
				}

			}
		}
	};

	/**
	 * Shared by both QQ share methods; onComplete casts the response to JSONObject.
	 */
	public class BaseUiListener implements IUiListener {

		protected void doComplete(JSONObject values) {
			Log.i(TAG, "onComplete " + values.toString());
		}

		@Override
		public void onComplete(Object response) {
			Log.e(TAG, "---------------111111");
			Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_LONG)
					.show();
			Log.i(TAG, "onComplete " + response.toString());
			doComplete((JSONObject) response);
		}

		@Override
		public void onError(UiError e) {
			Log.i(TAG,
					"code:" + e.errorCode + ", msg:" + e.errorMessage
							+ ", detail:" + e.errorDetail);
		}

		@Override
		public void onCancel() {
			Log.i(TAG, "cacel");
		}

	}

	private class DownLoadCompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				// The id extra defaults to -1 when absent.
				long downloadId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				if (downloadTaskId == downloadId) {
					mViewUtils.toast("图片已下载完毕");
				}
			} else if (DownloadManager.ACTION_NOTIFICATION_CLICKED
					.equals(action)) {
				Toast.makeText(ShareActivity.this, "别瞎点！！！",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering is only logged, so teardown goes on.
		try {
			if (receiver != null) {
				unregisterReceiver(receiver);
			}
		} catch (Exception e) {
			KLog.i(e.toString());
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		System.out.println("&&&&&&&&&&&&&");
		System.out.println("resp=" + resp.errCode);
		// Auth denied and every unlisted code show the same failure text; only ERR_OK and
		// ERR_USER_CANCEL get their own messages.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(this, "分享被取消", Toast.LENGTH_LONG).show();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
			break;
		default:
			Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
			break;
		}

	}

	// weibo

	@Override
	public void onResponse(BaseResponse baseResp) {
		if (baseResp != null) {
			// 0 成功, 1 取消, 2 失败
			switch (baseResp.errCode) {
			case 0:
				Toast.makeText(this, "success", Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(this, "cancel", Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(this,
						"failedError Message: " + baseResp.errMsg,
						Toast.LENGTH_LONG).show();
				break;
			}
		}

	}

	// qq

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mTencent != null) {
			// Passing the result to the SDK is what triggers BaseUiListener; mTencent is null
			// unless a QQ share was started here.
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Runs on every finish, including the DOWN branch, so the sheet always leaves with the
		// dialog exit animation.
		overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
	}

	public static String formatString(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}

		if (url.contains(".jpg")) {
			return url.substring(0, url.indexOf(".jpg") + 4) + "!dplist";
		}

		return "";
	}

	/**
	 * 从网络地址读取图片数据, 失败时返回null
	 */
	public static byte[] loadRawDataFromURL(String u) {
		byte[] b = null;
		try {
			URL url = new URL(formatString(u));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[2048];
			int c = 0;
			while ((c = bis.read(buf)) != -1) {
				baos.write(buf, 0, c);
			}
			conn.disconnect();
			is.close();
			b = baos.toByteArray();
			baos.flush();
		} catch (Exception e) {
		}
		return b;
	}

	/**
	 * In each template the marker "%@" is swapped for shareBean.text by getQQShare; String.replace
	 * swaps every occurrence of it.
	 */
	String YIShare_TencentAlbumTitle = "东大门时尚精品图集-%@, 100%韩国正品, 快来看看吧~";
	String YIShare_TencentShopTitle = "逛逛东大门好店-%@, 100%档口实拍, 手机轻松购!";
	String YIShare_TencentItemTitle = "推荐韩国东大门时尚新款, 100%档口实拍, 100%韩国直邮!";
	String YIShare_TencentAlbumContent = "精选时尚图集, 汇集女装、箱包配饰、化妆品等时尚新品, 手机轻松购, 韩国直邮!";
	String YIShare_TencentShopContent = "猜你一定会喜欢, 这家店商品很给力, 100%韩国正品, 100%韩国直邮!";
	String YIShare_TencentItemContent = "手机轻松购：%@";

	String YIShare_WeiboAlbumContent = "%@：首尔热门新品图集, 汇集女装、鞋包、化妆品等时尚新品, 品牌正品, 韩国直邮!快来看看吧~%@";
	String YIShare_WeiboShopContent = "猜你一定会喜欢, %@-这家店商品很给力, 100%韩国正品, 韩国直邮!%@";
	String YIShare_WeiboItemContent = "推荐韩国首尔时尚单品-%@，手机轻松购，赶紧戳链接：%@";

	String YIShare_WebViewHelpTitle = "东大门采购入门, 足不出户逛遍东大门! 手机轻松购!";
	String YIShare_WebViewHelpContent = "随时随地逛遍东大门, 每天上新, 100%韩国直邮, 时尚一站购齐!";
	String YIShare_WebViewAboutTitle = "姐妹, 买韩国女装, 就上东大门!";
	String YIShare_WebViewAboutContent = "随时随地逛遍东大门, 每天上新, 100%韩国直邮, 时尚一站购齐!";

	String YIShare_CrowdTitle = "赶紧来拼单：";
	String YIShare_CrowdContent = "这个拼单真划算！100%海外正品，100%海外直邮！实惠又放心！";
	String YIShare_CrowdItemTitle = "赶紧来拼单：";
	String YIShare_CrowdItemContent = "这个拼单真划算！100%海外正品，100%海外直邮！实惠又放心！   %@";

	/**
	 * Returns {title, content}, both null when the category is null. For example, ALBUM with text
	 * "Spring" gives the album title template with "%@" replaced by "Spring" and the fixed album
	 * content. shareBean must be non-null.
	 */
	String[] getQQShare() {
		String[] shars = new String[2];
		String title = null, content = null;
		// This if has no braces, so it guards only the switch; the array is filled and returned in
		// every case.
		if (shareBean.mCategoryShare != null)
		switch (shareBean.mCategoryShare) {
		case ALBUM:
			title = YIShare_TencentAlbumTitle.replace("%@", shareBean.text);
			content = YIShare_TencentAlbumContent;
			break;
		case ITEM:
			title = YIShare_TencentItemTitle;
			content = YIShare_TencentItemContent.replace("%@", shareBean.text);
			break;
		case CROWD_ITEM:
			title = YIShare_CrowdItemTitle;
			content = YIShare_CrowdItemContent.replace("%@", shareBean.text);
			break;
		case CROWD:
			title = YIShare_CrowdTitle;
			content = YIShare_CrowdContent;
			break;
		case SHOP:
			title = YIShare_TencentShopTitle.replace("%@", shareBean.text);
			content = YIShare_TencentShopContent;
			break;
		default:
			break;
		}
		shars[0] = title;
		shars[1] = content;
		return shars;
	}
}
