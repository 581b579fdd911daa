/*
 * A plain Activity, not a BaseActivity, that creates an album from a typed title. saveAlbum shows
 * an in-layout progress panel and posts a CreateAlbumRequest. The network callbacks only store the
 * returned id and send a message to mHandler, which either finishes with the result or shows the
 * failure text. mAlbumName and mAlbumId are written before the message is sent and read in the
 * handler, so that order must be kept.
 */
package com.belromex.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.utils.LogUtils;

import cynonor.CsAlbum;

/**
 * 新建图集：输入图集名称并保存。由个人页以 requestCode 1 启动，
 * 成功时 resultCode 8 带回 isCreat、albumId、albumName，取消时 resultCode 10。
 */
public class CreatAlbumListActivity extends Activity implements View.OnClickListener {

	/** 与 PersonInfoActivity / MeActivity 的 CREATE_ALBUM_SUCCESS、EDIT_CANCEL 一致 */
	public static final int CREATE_ALBUM_SUCCESS = 8;
	public static final int EDIT_CANCEL = 10;

	/**
	 * Private message codes for mHandler, kept separate from the public result codes above.
	 */
	private static final int CREATE_SUCCESS = 1;
	private static final int CREATE_FAIL = 2;

	private EditText nameEt;
	private TextView mTv_for_creat_album_note_entername;
	private RelativeLayout mRl_for_creat_album_progress;
	private TextView mTv_for_creat_album_progress;
	private ProgressBar mPb_for_creat_album_progress;
	private String mAlbumName;
	/**
	 * Filled from the server response just before CREATE_SUCCESS is sent.
	 */
	private long mAlbumId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.activity_creat_album, null);
		ImageView closeIv = (ImageView) view.findViewById(R.id.iv_close_for_add_albums_dialog);
		closeIv.setOnClickListener(this);
		Button cancelBtn = (Button) view.findViewById(R.id.btn_for_creat_album_cancle);
		cancelBtn.setOnClickListener(this);
		Button saveBtn = (Button) view.findViewById(R.id.btn_for_creat_album_save);
		saveBtn.setOnClickListener(this);
		nameEt = (EditText) view.findViewById(R.id.ed_album_name);
		mTv_for_creat_album_note_entername = (TextView) view.findViewById(R.id.tv_for_creat_album_note_entername);
		mRl_for_creat_album_progress = (RelativeLayout) view.findViewById(R.id.rl_for_fragment_home_02_creatalbum);
		mTv_for_creat_album_progress = (TextView) view.findViewById(R.id.tv_for_fragment_home_02_creatalbum);
		mPb_for_creat_album_progress = (ProgressBar) view.findViewById(R.id.pb_for_fragment_home_02_creatalbum);
		// The layout is inflated by hand and then set, so all the view fields above are bound
		// before the user can tap.
		setContentView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close_for_add_albums_dialog:
		case R.id.btn_for_creat_album_cancle:
			finishAndNull();
			break;
		case R.id.btn_for_creat_album_save:
			saveAlbum();
			break;
		default:
			break;
		}
	}

	/**
	 * The system back key returns the same cancel result as the close and cancel buttons.
	 */
	@Override
	public void onBackPressed() {
		finishAndNull();
	}

	public void finishAndNull() {
		Intent data = new Intent();
		// The isCreat extra set to false marks the result as a cancel for callers that check only
		// the extra.
		data.putExtra("isCreat", false);
		setResult(EDIT_CANCEL, data);
		finish();
	}

	/**
	 * An empty name sends nothing and shows the "enter a name" note instead.
	 */
	private void saveAlbum() {
		String title = nameEt.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			mTv_for_creat_album_note_entername.setVisibility(View.VISIBLE);
			return;
		}
		// Hides a note left over from an earlier empty attempt before the request goes out.
		mTv_for_creat_album_note_entername.setVisibility(View.GONE);
		mAlbumName = title;
		// The progress bar and the in-progress text are set before the panel is shown, so a panel
		// left in its failure state is reset.
		mPb_for_creat_album_progress.setVisibility(View.VISIBLE);
		mTv_for_creat_album_progress.setText(getString(R.string.String_creat_album_ing));
		mRl_for_creat_album_progress.setVisibility(View.VISIBLE);

		CsAlbum.CreateAlbumRequest.Builder builder = CsAlbum.CreateAlbumRequest.newBuilder();
		builder.setTitle(mAlbumName);
		NetEngine.postRequest(builder, new INetEngineListener<CsAlbum.CreateAlbumResponse>() {
			@Override
			public void onSuccess(CsAlbum.CreateAlbumResponse response) {
				LogUtils.e("创建图集成功 " + response.toString());
				// This runs on whichever thread NetEngine calls back on, so all UI work is left to
				// mHandler.
				mAlbumId = response.getAlbumId();
				mHandler.sendEmptyMessage(CREATE_SUCCESS);
			}

			@Override
			public void onFailure(int ret, String errMsg) {
				LogUtils.e("创建图集失败 " + errMsg);
				mHandler.sendEmptyMessage(CREATE_FAIL);
			}
		});
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so it binds to the
	 * main looper and handleMessage runs there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CREATE_SUCCESS:
				Intent data = new Intent();
				data.putExtra("isCreat", true);
				data.putExtra("albumId", mAlbumId);
				data.putExtra("albumName", mAlbumName);
				// Result code 8 carries isCreat true, the album id and the trimmed name.
				setResult(CREATE_ALBUM_SUCCESS, data);
				finish();
				break;
			case CREATE_FAIL:
				// The failure stays up for 2000 ms, then the form can be used again.
				mPb_for_creat_album_progress.setVisibility(View.GONE);
				mTv_for_creat_album_progress.setText(getString(R.string.String_creat_album_fail));
				// Only the panel is hidden after the delay; the typed name stays in the field for
				// another attempt.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						mRl_for_creat_album_progress.setVisibility(View.GONE);
					}
				}, 2000);
				break;
			}
		}
	};
}
