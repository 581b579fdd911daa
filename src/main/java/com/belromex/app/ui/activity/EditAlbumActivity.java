/*
 * Lets the user edit one album passed in the launching intent: rename it, delete it, or switch it
 * between stopped and active. The layout is inflated and its views are bound in onCreate, and then
 * initData fills them from the album. Network callbacks for rename and delete do not touch views
 * themselves. Instead they send message codes to mHandler, which updates the progress overlay or
 * finishes the screen with a result code and extras for MeActivity. Closing, cancelling or
 * touching outside the window finishes with the EDIT_CANCEL result.
 */
package com.belromex.app.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.bean.AlbumBean;
import com.belromex.app.model.AlbumManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.utils.LogUtils;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.ui.view.CollIcon;
import com.belromex.app.ui.view.ConfirmDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.socks.library.KLog;

import cynonor.CsAlbum;

public class EditAlbumActivity extends Activity implements View.OnClickListener {

	/**
	 * Used twice: as the name of the bundle extra in the intent, and as the key of the serialized
	 * AlbumBean inside that bundle.
	 */
	public static final String EDIT_ALBUM_NAME = "editAlbumName";
	public String mAlbumName;
	private AlbumBean mAlbum;
	private CollIcon mIcon;
	private FrameLayout fl_stop_mask;
	/**
	 * True when the album's state equals 1. It drives the toggle's label and icon and whether the
	 * stop mask covers the album.
	 */
	private boolean mState;

	public ImageView closeIv;
	public ImageView deleteIv;
	public TextView deleteTv;
	public TextView mTv_for_creat_album_note_entername;
	public Button cancelBtn;
	public Button saveBtn;
	public EditText nameEt;
	public ImageView deleteTxtIv;
	public ImageView headIv;

	private RelativeLayout mRl_for_fragment_home_02_creatalbum;
	private TextView mTv_for_fragment_home_02_creatalbum;
	private ProgressBar mPb_for_fragment_home_02_creatalbum;

	ImageLoader mImageLoader;
	DisplayImageOptions options02;

	private DisplayImageOptions mImageOptions;
	private TextView tv_stop_or_recover_album;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close_for_add_albums_dialog:
			finishAndNull();
			break;
		case R.id.btn_for_creat_album_cancle:
			finishAndNull();
			break;
		case R.id.btn_for_creat_album_save:
			saveAlbum();
			break;
		case R.id.delete_img:
			showAlertDialog();
			break;
		case R.id.delete_tv:
			showAlertDialog();
			break;
		case R.id.delete_txt_img:
			nameEt.setText("");
			break;
		case R.id.tv_stop_or_recover_album://停用与恢复图集
			// The album id is narrowed to int for this call. Local state changes only in
			// onSuccess; a failure leaves the label, icon and mask as they were.
			AlbumManager.getInstance().stopOrRecoverAlbum((int) mAlbum.getAlbumId(), new AlbumManager.AlbumManagerNoteInterFace() {

				@Override
				public void onSuccess() {
					UIUtils.postTaskSafely(new Runnable() {
						@Override
						public void run() {
							// Flipping first means switchState and the mask both see the new
							// state. Active hides the mask and stopped shows it.
							mState=!mState;

							fl_stop_mask.setVisibility(mState ? View.GONE : View.VISIBLE);
							switchState(mState);
						}
					});
				}

				@Override
				public void onFail(String errMsg) {
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获得窗体范围
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		// Together with FLAG_NOT_TOUCH_MODAL above, this makes Android report taps outside the
		// window to onTouchEvent as ACTION_OUTSIDE, which closes the screen as a cancel.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		// The layout is inflated by hand so its views can be found and filled before
		// setContentView.
		View view = View.inflate(EditAlbumActivity.this,
				R.layout.dialogfragment_edit_album, null);
		closeIv = (ImageView) view.findViewById(R.id.iv_close_for_add_albums_dialog);
		closeIv.setOnClickListener(this);

		deleteIv = (ImageView) view.findViewById(R.id.delete_img);
		deleteIv.setOnClickListener(this);

		deleteTv = (TextView) view.findViewById(R.id.delete_tv);
		deleteTv.setOnClickListener(this);

		nameEt = (EditText) view.findViewById(R.id.ed_album_name);

		cancelBtn = (Button) view.findViewById(R.id.btn_for_creat_album_cancle);
		cancelBtn.setOnClickListener(this);

		deleteTxtIv = (ImageView) view.findViewById(R.id.delete_txt_img);
		deleteTxtIv.setOnClickListener(this);

		saveBtn = (Button) view.findViewById(R.id.btn_for_creat_album_save);
		saveBtn.setOnClickListener(this);

		mTv_for_creat_album_note_entername = (TextView) view.findViewById(R.id.tv_for_creat_album_note_entername);

		mRl_for_fragment_home_02_creatalbum = (RelativeLayout) view.findViewById(R.id.rl_for_fragment_home_02_creatalbum);
		mTv_for_fragment_home_02_creatalbum = (TextView) view.findViewById(R.id.tv_for_fragment_home_02_creatalbum);
		mPb_for_fragment_home_02_creatalbum = (ProgressBar) view.findViewById(R.id.pb_for_fragment_home_02_creatalbum);

		mIcon = (CollIcon) view.findViewById(R.id.coll_icon_album);
		tv_stop_or_recover_album = (TextView) view.findViewById(R.id.tv_stop_or_recover_album);
		tv_stop_or_recover_album.setOnClickListener(this);
		fl_stop_mask = (FrameLayout) view.findViewById(R.id.fl_stop_mask);
		// Must run after every findViewById above, because initData writes into mIcon, nameEt,
		// fl_stop_mask and the toggle label.
		initData();

		setContentView(view);
	}

	public void initData() {
		Intent intent = getIntent();
		Bundle bd = intent.getBundleExtra(EDIT_ALBUM_NAME);
		// Precondition: the intent carries this bundle holding an AlbumBean. Without it the next
		// lines throw a NullPointerException.
		mAlbum = (AlbumBean) bd.getSerializable(EDIT_ALBUM_NAME);

		// The cover is a comma-separated list, so "a.jpg,b.jpg" gives two icons. A null cover
		// gives one empty entry.
		String[] icon = {""};
		if (mAlbum.getCover() != null) {
			icon = mAlbum.getCover().split(",");
		}
		mIcon.setIcon(icon);
		// Because of the string concatenation, a null title shows as the text null.
		nameEt.setText(""+mAlbum.getTitle());
		nameEt.requestFocus();
		// Only state 1 counts as active. Any other value shows the recover option with the mask
		// visible.
		mState = 1==mAlbum.getState();
		switchState(mState);
		if(!mState){
			fl_stop_mask.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * true gives the stop label and icon, false gives the recover ones. setCompoundDrawables draws
	 * a drawable only within its bounds, so setBounds must come first.
	 */
	private void switchState(boolean state) {
		tv_stop_or_recover_album.setText(state?"停用":"恢复");

		Drawable drawable;
		if(state){
			drawable = getResources().getDrawable(R.mipmap.edit_stop);
		}else{
			drawable = getResources().getDrawable(R.mipmap.edit_recover);
		}
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_stop_or_recover_album.setCompoundDrawables(drawable, null, null,  null);
	}


	/**
	 * Shared cancel path, used by the close button, the cancel button and outside touches.
	 */
	public void finishAndNull() {
		Intent data = new Intent();
		data.putExtra("isCreat", false);
		setResult(MeActivity.EDIT_CANCEL, data);
		finish();
	}

	/**
	 * Message codes used only between the network callbacks and mHandler. They are separate from
	 * the MeActivity result codes with similar names.
	 */
	private static final int EDIT_ALBUM_SUCCESS = 1;
	private static final int FAIL_TO_EDIT_ALBUM = 2;
	private static final int DELETE_ALBUM_SUCCESS = 3;
	private static final int DELETE_ALBUM_FAILURE = 4;

	/**
	 * An album that still holds items (total above zero) is not sent for deletion. A notice shows
	 * for 500 ms, then the screen finishes with the cancel result.
	 */
	public void deleteAlbum() {
		if (mAlbum.getTotal() > 0) {
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.show();
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.dialog_notice);
			TextView tv_title = (TextView) window.findViewById(R.id.tv_dialog_message);
			TextView tv_message = (TextView) window.findViewById(R.id.tv_dialog_message01);
			tv_title.setText("图集内有单品");
			tv_message.setText("无法删除");
			// closeIv serves only as a View on which to post the delayed close.
			closeIv.postDelayed(new Runnable() {
				@Override
				public void run() {
					alertDialog.hide();
					Intent data = new Intent();
					data.putExtra("isCreat", false);
					setResult(MeActivity.EDIT_CANCEL, data);
					finish();
				}
			}, 500);

		} else {
			CsAlbum.DeleteAlbumRequest.Builder builder = CsAlbum.DeleteAlbumRequest.newBuilder();
			builder.setAlbumId(mAlbum.getAlbumId());
			// Both callbacks only send a message code, leaving all view changes to mHandler.
			NetEngine.postRequest(builder, new INetEngineListener<CsAlbum.DeleteAlbumResponse>() {
				@Override
				public void onSuccess(CsAlbum.DeleteAlbumResponse response) {
					KLog.a("删除成功" + response.toString());
					Message m = Message.obtain();
					m.what = DELETE_ALBUM_SUCCESS;
					mHandler.sendMessage(m);
				}

				@Override
				public void onFailure(int ret, String errMsg) {
					KLog.a("删除失败" + errMsg);
					Message m = Message.obtain();
					m.what = DELETE_ALBUM_FAILURE;
					mHandler.sendMessage(m);
				}
			});
		}
	}

	public void saveAlbum() {
		checkEditext();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void checkEditext() {
		// 获取edittext内容
		String title = nameEt.getText().toString().trim();
		// The text is trimmed first, so "   " counts as empty. That shows the hint and the prompt
		// and sends no request.
		if (TextUtils.isEmpty(title)) {
			mTv_for_creat_album_note_entername.setVisibility(View.VISIBLE);
			nameEt.setHint("请输入图集标题");
		} else {
			// Stored before the request because the builder reads this field and editAlbumSuccess
			// returns it to the caller.
			mAlbumName = title;
			sendEditAlbumRequest(title);
		}
	}

	// 向服务器发送编辑图集的请求
	private void sendEditAlbumRequest(String albumName) {
		// 设置可见
		mRl_for_fragment_home_02_creatalbum.setVisibility(View.VISIBLE);

		CsAlbum.EditAlbumRequest.Builder builder = CsAlbum.EditAlbumRequest
				.newBuilder();
		builder.setAlbumId(mAlbum.getAlbumId());
		builder.setTitle(mAlbumName);

		NetEngine.postRequest(builder,
				new INetEngineListener<CsAlbum.EditAlbumResponse>() {
					@Override
					public void onSuccess(
							CsAlbum.EditAlbumResponse response) {
						LogUtils.e("这是编辑图集成功的请求应答!" + response.toString());
						Message m = Message.obtain();
						m.what = EDIT_ALBUM_SUCCESS;
						mHandler.sendMessage(m);
					}

					@Override
					public void onFailure(int ret, String errMsg) {
						LogUtils.e("这是编辑图集失败了!" + errMsg);
						Message m = Message.obtain();
						m.what = FAIL_TO_EDIT_ALBUM;
						mHandler.sendMessage(m);

					}
				});
	}

	/**
	 * Created as a field with no Looper argument, so it binds to the looper of the thread that
	 * constructs the activity.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case EDIT_ALBUM_SUCCESS:
				// 设置view不可操作
				mPb_for_fragment_home_02_creatalbum.setVisibility(View.GONE);
				// The success text is set, but editAlbumSuccess finishes the screen right after.
				mTv_for_fragment_home_02_creatalbum.setText("创建图集成功!");
				mRl_for_fragment_home_02_creatalbum.setVisibility(View.VISIBLE);
				editAlbumSuccess();
				break;
			case FAIL_TO_EDIT_ALBUM:
				// 设置view不可操作
				mPb_for_fragment_home_02_creatalbum.setVisibility(View.GONE);
				mTv_for_fragment_home_02_creatalbum.setText("创建图集失败!");
				mRl_for_fragment_home_02_creatalbum.setVisibility(View.VISIBLE);
				// On failure the overlay stays for 2000 ms and then hides, so the user can edit
				// the name and save again.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mRl_for_fragment_home_02_creatalbum.setVisibility(View.GONE);
					}
				}, 2000);
				break;
			case DELETE_ALBUM_SUCCESS:
				deleteAlbumSuccess();
				break;
			case DELETE_ALBUM_FAILURE:
				// Finishes without calling setResult, so the caller receives the default cancelled
				// result.
				finish();
				break;
			}
		};
	};

	public boolean onTouchEvent(MotionEvent event) {
		// Only reaches here because of the window flags set in onCreate.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			finishAndNull();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Returns the deleted album's id so the caller can remove that album from its own list.
	 */
	public void deleteAlbumSuccess() {
		Intent data = new Intent();
		data.putExtra("isDelete", true);
		data.putExtra("albumId", mAlbum.getAlbumId());
		setResult(MeActivity.DELETE_ALBUM_SUCCESS, data);
		finish();
	}

	public void editAlbumSuccess() {
		Intent data = new Intent();
		// isCreat is true even though this is an edit. albumName is the trimmed title that was
		// sent to the server.
		data.putExtra("isCreat", true);
		data.putExtra("albumId", mAlbum.getAlbumId());
		data.putExtra("albumName", mAlbumName);
		setResult(MeActivity.EDIT_ALBUM_SUCCESS, data);
		finish();
	}

	/**
	 * Only the positive button calls deleteAlbum. Turning off cancel on outside touch means a
	 * stray tap cannot dismiss the dialog.
	 */
	public void showAlertDialog() {
		ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
		builder.setTitle("  确定删除图集？  ");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 调用删除图集的方法
				deleteAlbum();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
