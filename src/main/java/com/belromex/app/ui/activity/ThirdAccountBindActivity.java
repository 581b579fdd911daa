/*
 * Lets a user who came in through a third-party platform either register a new account or bind an
 * existing phone account. AccountManager supplies the title platform, the third-party nickname and
 * the avatar. Registering sets AccountManager.needBind and opens RegisterActivity with a "tobind"
 * extra. Binding opens BindPhoneAccountActivity. The screen finishes when AccountManager.isLogin
 * is true on resume or when bus event 10 arrives. Event 38 re-reads the nickname and avatar, so
 * values that arrive late still appear.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.model.AccountManager;
import com.belromex.app.utils.BusEvent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * 第三方账号绑定
 */
public class ThirdAccountBindActivity extends BaseActivity {

	
	private static final String TAG = "thirdAccount";
	private TextView leftTv, centerTv, rigthTv, nicknameTv;
	private ImageView leftIv, rightIv, iconIv;
	private Button registerBtn,  bindBtn;
	
	
	
	/**
	 * Clears the ImageView before each load, fades the bitmap in over 100 ms, and caches it in
	 * memory and on disk.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
            .displayer(new FadeInBitmapDisplayer(100)).cacheInMemory(true).cacheOnDisk(true).build();

    final ImageLoader loader = ImageLoader.getInstance();

    
    
    /**
     * Coming back here from the register or bind screen after a login has completed closes this
     * screen right away.
     */
    @Override
	protected void onResume() {
    	super.onResume();
    	if(AccountManager.isLogin){
    	    finish();
    	}
    }
	@Override
	public View setInitView() {
		View view = View.inflate(this, R.layout.activity_third_account_bind, null);
		leftIv = (ImageView)view.findViewById(R.id.iv_left);
		rightIv = (ImageView)view.findViewById(R.id.iv_right);
		leftTv = (TextView)view.findViewById(R.id.tv_left);
		centerTv = (TextView)view.findViewById(R.id.tv_center);
		rigthTv = (TextView)view.findViewById(R.id.tv_right);
		rigthTv.setVisibility(View.GONE);
		rightIv.setVisibility(View.GONE);
		leftIv.setVisibility(View.GONE);
		rightIv.setVisibility(View.GONE);
		rigthTv.setOnClickListener(onClickListener);
		leftIv.setOnClickListener(onClickListener);
		leftTv.setOnClickListener(onClickListener);
		
		leftTv.setText("取消");
		leftTv.setOnClickListener(onClickListener);
		centerTv.setText("第三方登录");
		
		// Each platform sets its own title. Any other value keeps "第三方登录".
		switch (AccountManager.getInstance().thirdPlatfrom) {
		case AccountManager.THIRD_PLATFROM_WX:
			centerTv.setText("微信登录");
			break;
		case AccountManager.THIRD_PLATFROM_QQ:
			centerTv.setText("QQ登录");
			break;
		case AccountManager.THIRD_PLATFROM_WB:
			centerTv.setText("微博登录");
			break;
		default:
			break;
		}
		
		nicknameTv = (TextView) view.findViewById(R.id.userNameText);
		iconIv = (ImageView) view.findViewById(R.id.userIcon);
		// An empty nickname or avatar URL leaves what the layout already shows.
		if(!TextUtils.isEmpty(AccountManager.getInstance().thridNickname)){
		    nicknameTv.setText(AccountManager.getInstance().thridNickname);
		}
		if(!TextUtils.isEmpty(AccountManager.getInstance().thridUserIcon)){
		    loader.displayImage(AccountManager.getInstance().thridUserIcon, iconIv, options);
		}
		
		
		
		
		// The register button has the id tv_login, and the click switch dispatches on that id.
		registerBtn = (Button) view.findViewById(R.id.tv_login);
		registerBtn.setOnClickListener(onClickListener);
		bindBtn = (Button) view.findViewById(R.id.bindBtn);
		bindBtn.setOnClickListener(onClickListener);
		
		return view;
	}
	

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_left:
				onBackPressed();
				break;
			case R.id.tv_left:
				onBackPressed();
				break;
			case R.id.tv_login:
			    // The flag is set before RegisterActivity starts, so it is already in place when
			    // that screen runs.
			    AccountManager.getInstance().needBind = true;
			    Intent intent = new Intent(ThirdAccountBindActivity.this, RegisterActivity.class);
	            intent.putExtra("tobind", true);
	            startActivity(intent);
				break;
			case R.id.bindBtn:
				toActivity(BindPhoneAccountActivity.class);
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Event 38 repeats the checks from setInitView. A profile that loads after this screen opens
	 * replaces the layout defaults, and empty values still change nothing.
	 */
	@Override
	public void onEventMainThread(BusEvent event) {
		super.onEventMainThread(event);
		switch (event.getType()) {
		case 10: // login succeeded
			finish();
			break;
		case 38: // third-party profile refreshed
		    if(!TextUtils.isEmpty(AccountManager.getInstance().thridNickname)){
	              nicknameTv.setText(AccountManager.getInstance().thridNickname);
	        }
	        if(!TextUtils.isEmpty(AccountManager.getInstance().thridUserIcon)){
	            loader.displayImage(AccountManager.getInstance().thridUserIcon, iconIv, options);
	        }
	        break;
		default:
			break;
		}
	}

	/**
	 * Starts the target activity with no extras and keeps this screen on the stack.
	 */
	private void toActivity(Class target) {
		Intent intent = new Intent(this, target);
		startActivity(intent);
	}

	

}
