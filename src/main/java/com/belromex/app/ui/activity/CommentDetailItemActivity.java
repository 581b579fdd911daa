/*
 * Shows one item's comment thread and lets the user post, reply to and delete comments.
 * setInitView reads the CommentBean from the launching intent, fills the header and then calls
 * setCommentDetailBean, which fetches the thread and sets the list adapter. Tapping a row either
 * opens a delete popup for the user's own comment or prefills an @ mention, and the mention target
 * stays in atNickname and atCustomerId until sendComment builds its request. Successful sends and
 * deletes patch mCommentDetailBeans in place and notify the adapter rather than reloading. Network
 * failures are only logged.
 */
package com.belromex.app.ui.activity;

import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.bean.CommentBean;
import com.belromex.app.bean.CommentDetailBean;
import com.belromex.app.model.AccountManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.adapter.CommentDetailAdapter;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.utils.ClassUtil;
import com.belromex.app.utils.CommonUtils;
import com.belromex.app.utils.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

import cynonor.CsNotice;

public class CommentDetailItemActivity extends BaseActivity {

private ImageView leftIv,rightIv;
private TextView leftTv,centerTv,rigthTv;
private ListView mListView;
private EditText mEditText;
private PopupWindow mPopWindow;

public CommentBean mCommentBean;
public CommentDetailAdapter mCommentDetailAdapter;
public List<CommentDetailBean> mCommentDetailBeans;


public ImageView imgBig;         // 商品图片
public TextView sendTv;
public TextView titleTv,nicknameTv,pinNameTv; // 商品名 委托人 品项

/**
 * Review id of the comment last chosen as the reply target, set by a row tap or by setAtUser.
 */
long replyReviewId;
private String atNickname;
private String atCustomerId;

private DisplayImageOptions options;

/**
 * Used both as the name of the intent's bundle extra and as the key of the CommentBean inside that
 * bundle.
 */
public static final String COMMENT_BEAN = "comment_bean";


/**
 * Builds the screen view. The launching intent must carry a bundle under COMMENT_BEAN holding the
 * CommentBean, or the getBundleExtra chain fails on null. The list load starts last, after every
 * view it touches has been found.
 */
@Override
public View setInitView() {
	View view = View.inflate(this, R.layout.activity_item_comment_detail, null);
	ImageLoader imageLoader = ImageLoader.getInstance();
	options = new DisplayImageOptions.Builder()
	.resetViewBeforeLoading(true)
	.displayer(new FadeInBitmapDisplayer(100))// 图片加载好后渐入的动画时间
	.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
	.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
	.build();

	mCommentBean = (CommentBean) getIntent().getBundleExtra(COMMENT_BEAN).getSerializable(COMMENT_BEAN);

	leftIv = (ImageView) view.findViewById(R.id.iv_left);
	rightIv = (ImageView) view.findViewById(R.id.iv_right);
	leftTv = (TextView) view.findViewById(R.id.tv_left);
	centerTv = (TextView) view.findViewById(R.id.tv_center);
	rigthTv = (TextView) view.findViewById(R.id.tv_right);
	rightIv.setVisibility(View.GONE);
	leftIv.setOnClickListener(onClickListener);
	leftTv.setOnClickListener(onClickListener);
	rigthTv.setOnClickListener(onClickListener);
	// The right text is invisible, so it gets no taps, and the click switch has no case for it
	// either.
	rigthTv.setVisibility(View.INVISIBLE);
	leftTv.setText("商品评论");
	centerTv.setText("评论");


	imgBig = (ImageView) view.findViewById(R.id.itemIv);
	titleTv = (TextView) view.findViewById(R.id.itemNameTv);
	nicknameTv = (TextView) view.findViewById(R.id.itemAuthorTv);
	pinNameTv = (TextView) view.findViewById(R.id.pinNameTv);
	imageLoader.displayImage(mCommentBean.matchItemImage, imgBig, options);
	titleTv.setText(mCommentBean.matchItemName);
	nicknameTv.setText(mCommentBean.nickName);
	pinNameTv.setText(mCommentBean.pinName);

	mListView = (ListView) view.findViewById(R.id.mListView);
	mListView.setOnItemClickListener(mOnItemClickListener);

	mEditText = (EditText) view.findViewById(R.id.ed_album_name);

	mEditText.addTextChangedListener(mTextWatcher);

	sendTv = (TextView) view.findViewById(R.id.sendTv);
	sendTv.setOnClickListener(onClickListener);

	setCommentDetailBean();
	return view;
}



/**
 * Shared handler for the title bar and the send button. Both back controls call onBackPressed.
 */
private View.OnClickListener onClickListener = new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendTv:
			sendComment();
			break;
		case R.id.iv_left:
			onBackPressed();
			break;
		case R.id.tv_left:
			onBackPressed();
			break;
		default:
			break;
		}
		
	}
};


private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter exists only after the first successful load, so taps before then do nothing.
		if (mCommentDetailAdapter != null) {
			final CommentDetailBean mCommentDetailBean = (CommentDetailBean) mCommentDetailAdapter.getItem(position);
			// Rows written by the signed-in user, whose reviewerId equals AccountManager's mUin,
			// open the delete popup. Any other row becomes the reply target.
			if (mCommentDetailBean.reviewerId == AccountManager.getInstance().mUin) {
				showDeleteDialog(mCommentDetailBean.matchReviewId);
			}else{
				// 可以@用戶 和 回复
				atNickname = mCommentDetailBean.reviewer;
				mEditText.setText("@" + atNickname + " ");
				// Moves the cursor to the end so typing continues after "@name ".
				mEditText.setSelection(mEditText.getText().length());
				// The @ name takes the reviewer nickname and the customer id takes the reviewer id.
				atCustomerId = String.valueOf(mCommentDetailBean.reviewerId);
				replyReviewId = mCommentDetailBean.matchReviewId;

			}
		}
	}
};


/**
 * Requests the whole thread for mCommentBean.matchItemId. On success the response list is
 * converted to beans. The adapter is built from that list on the first success only, and the
 * setAdapter call goes through UIUtils.postTaskSafely. On failure the list keeps no adapter.
 */
public void setCommentDetailBean(){
	CsNotice.GetSysNoticeCommentdetailsRequest.Builder builder = CsNotice.GetSysNoticeCommentdetailsRequest.newBuilder();
	builder.setMatchItemId(mCommentBean.matchItemId);
	NetEngine.postRequest(builder, new INetEngineListener<CsNotice.GetSysNoticeCommentdetailsResponse>() {

		@Override
		public void onSuccess(
				CsNotice.GetSysNoticeCommentdetailsResponse response) {
			KLog.i(response.toString());
			mCommentDetailBeans = ClassUtil.conventCommentDetailDataList2CommentDetailBeanList(response.getCommentdetailsList());
			if (mCommentDetailAdapter == null) {
				mCommentDetailAdapter = new CommentDetailAdapter(CommentDetailItemActivity.this, mCommentDetailBeans,mCommentBean.matchItemId);
			}
			UIUtils.postTaskSafely(new Runnable() {
				
				@Override
				public void run() {
					mListView.setAdapter(mCommentDetailAdapter);
				}
			});
		}

		@Override
		public void onFailure(int ret, String errMsg) {
			KLog.e(CommonUtils.getErrMsg(ret)+ " err = " + errMsg+ " ret = " + ret);

		}
	});
}

/**
 * Sends the edit box text as a new comment on mCommentBean.matchItemId. Empty text is not checked
 * here.
 */
public void sendComment(){
	CsNotice.GetSysNoticeCommentReviewRequest.Builder builder = CsNotice.GetSysNoticeCommentReviewRequest.newBuilder();
	builder.setMatchItemId(mCommentBean.matchItemId);
	String content = mEditText.getText().toString();
	// With a reply target, the @nickname is cut out and the id form is put in front. For example,
	// atNickname "Ann", atCustomerId "42" and text "@Ann hi" give content " hi" and server text
	// "@42  hi". Without a target, the text goes as typed with an empty at-customer id.
	if (atNickname != null) {
		content = content.replace("@" + atNickname, "");
		builder.setAtCustomerId(atCustomerId);
		builder.setContent("@" + atCustomerId + " " +content);
	}else{
		builder.setAtCustomerId("");
		builder.setContent(content);
	}
	// content1 keeps the stripped text without any @ prefix. The local entry shows it, while
	// atNickNames carries the mention.
	final String content1 = content;
	KLog.i("match = " + replyReviewId+" customerId= "+atCustomerId+" nicke= "+atNickname+" uin= "+ AccountManager.getInstance().mUin + " content= " + content);
	NetEngine.postRequest(builder, new INetEngineListener<CsNotice.GetSysNoticeCommentReviewResponse>() {

		@Override
		public void onSuccess(CsNotice.GetSysNoticeCommentReviewResponse response) {
			KLog.i(response.toString());
			KLog.i("评论成功");
			final CommentDetailBean mCommentDetailBean = new CommentDetailBean();
			mCommentDetailBean.reviewer = AccountManager.getInstance().nikename;
			// The system time is divided by 1000, so getDateStyle receives seconds, not
			// milliseconds.
			mCommentDetailBean.reviewTime = TimeUtils.getDateStyle(System.currentTimeMillis()/1000);
			// The new local entry takes the id the server gave the new comment. A later delete of
			// this entry sends that id.
			mCommentDetailBean.matchReviewId = response.getMatchReviewId();
			mCommentDetailBean.reviewerId = AccountManager.getInstance().mUin;
			mCommentDetailBean.reverContent = content1;
			mCommentDetailBean.deleteCommentFlag = true;
			mCommentDetailBean.reviewerIconUrl = AccountManager.getInstance().
					avater;
			if (!TextUtils.isEmpty(atNickname)) {
				List<String> l = new ArrayList<String>();
				l.add(atNickname);
				mCommentDetailBean.atNickNames = l;
			}

			// The new entry goes in at index 0 so it shows first. It is only added once the list
			// has been loaded by setCommentDetailBean.
			UIUtils.postTaskSafely(new Runnable() {

				@Override
				public void run() {
					// The success popup closes after 1000 ms. The edit box is cleared even when
					// the list never loaded and the new entry is dropped.
					showProgressDiaLog(SweetAlertDialog.SUCCESS_TYPE, "回复成功");
					dissMissProgressDiaLog(1000L);
					if (mCommentDetailBeans != null && mCommentDetailAdapter != null) {
						mCommentDetailBeans.add(0, mCommentDetailBean);
						mCommentDetailAdapter.notifyDataSetChanged();
					}
					mEditText.setText("");
				}
			});
		}

		@Override
		public void onFailure(int ret, String errMsg) {
			KLog.e(CommonUtils.getErrMsg(ret) + " err = " + errMsg + " ret = " + ret);
		}
	});
}

/**
 * Opens a bottom popup with delete and cancel buttons for the given review id. Both buttons
 * dismiss it first, and only delete calls deleteMyComment. The popup replaces any earlier one in
 * mPopWindow. The window stays dimmed to 0.5 alpha until the dismiss listener restores it to 1.
 */
public void showDeleteDialog(final long id){
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.deleteBtn:
				if (mPopWindow != null) {
					mPopWindow.dismiss();
				}
				deleteMyComment(id);
				break;
			case R.id.cancelBtn:
				if (mPopWindow != null) {
					mPopWindow.dismiss();
				}
				break;

			default:
				break;
			}
		}
	};

	View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_delete_confim, null);
	Button deleteBtn = (Button) contentView.findViewById(R.id.deleteBtn);
	Button cancelBtn = (Button) contentView.findViewById(R.id.cancelBtn);
	deleteBtn.setOnClickListener(onClickListener);
	cancelBtn.setOnClickListener(onClickListener);
	mPopWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
			LayoutParams.WRAP_CONTENT, true);
	View rootview = LayoutInflater.from(this).inflate(R.layout.activity_item_comment_detail, null);
	mPopWindow.setFocusable(true);
	// A background drawable is set so the focusable popup can be dismissed by an outside touch or
	// by Back.
	mPopWindow.setBackgroundDrawable(new BitmapDrawable());
	mPopWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
	backgroundAlpha(0.5f);
	mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	});
}

/**
 * Changes the alpha of the whole activity window. 0.5 dims it behind a popup and 1 restores full
 * opacity.
 */
public void backgroundAlpha(float bgAlpha) {
	WindowManager.LayoutParams lp = getWindow().getAttributes();
	lp.alpha = bgAlpha;
	getWindow().setAttributes(lp);
}

/**
 * Asks the server to delete the review with this id. On success the first local entry with that id
 * is dropped and the adapter refreshes. On failure nothing changes locally.
 */
public void deleteMyComment(final long id){
	CsNotice.DeleSysNoticeCommentReviewRequest.Builder builder = CsNotice.DeleSysNoticeCommentReviewRequest.newBuilder();
	builder.setMatchReviewId(id);
	NetEngine.postRequest(builder, new INetEngineListener<CsNotice.DeleSysNoticeCommentReviewResponse>() {

		@Override
		public void onSuccess(
				CsNotice.DeleSysNoticeCommentReviewResponse response) {
			KLog.i(response.toString());
			UIUtils.postTaskSafely(new Runnable() {
				@Override
				public void run() {
					// Removed on the UI thread, since the adapter holds the list. The loop breaks
					// right after remove, so the list is never iterated once changed. Only the first
					// entry with this id is removed.
					for (CommentDetailBean mCommentDetailBean : mCommentDetailBeans) {
						if (mCommentDetailBean.matchReviewId == id) {
							mCommentDetailBeans.remove(mCommentDetailBean);
							break;
						}
					}
					// The adapter is notified even when no entry matched, which leaves the list as
					// it was.
					mCommentDetailAdapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public void onFailure(int ret, String errMsg) {
			KLog.e(CommonUtils.getErrMsg(ret) + " err = " + errMsg + " ret = " + ret);
		}
	});
}


/**
 * Removes the fixed phrase from the box whenever it appears. setText calls onTextChanged again.
 * Each pass shortens the text, so the repeats end once no copy of the phrase is left, and the
 * cursor goes to the end.
 */
private TextWatcher mTextWatcher = new TextWatcher() {
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (mEditText != null && mEditText.getText() != null) {
			String str = mEditText.getText().toString();
			if (str.contains("点此回复")) {
				str = str.replace("点此回复", "");
				mEditText.setText(str);
				mEditText.setSelection(str.length());
			}
		}
	}
	// Left empty; only onTextChanged is needed, but TextWatcher requires all three callbacks.
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
};

public void setAtUser(long id,String reviewer,String nickName) {
	KLog.i("id = "+id+"reviewer= "+reviewer+"nickname"+nickName);
	replyReviewId = id;
	atCustomerId = reviewer;
	atNickname = nickName;
	String str = "@" + nickName + " ";
	mEditText.setText(str);
	mEditText.setSelection(str.length());
}

public void showAtUserDialog(final long id,final String reviewer,final String nickName){
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.deleteBtn:
				if (mPopWindow != null) {
					mPopWindow.dismiss();
				}
				setAtUser(id, reviewer, nickName);
				break;
			case R.id.cancelBtn:
				if (mPopWindow != null) {
					mPopWindow.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_delete_confim, null);
	Button deleteBtn = (Button) contentView.findViewById(R.id.deleteBtn);
	Button cancelBtn = (Button) contentView.findViewById(R.id.cancelBtn);
	deleteBtn.setOnClickListener(onClickListener);
	// Only the label changes; the button keeps its deleteBtn id, which is what the switch above
	// matches.
	deleteBtn.setText("@" + nickName);
	cancelBtn.setOnClickListener(onClickListener);
	mPopWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
			LayoutParams.WRAP_CONTENT, true);
	View rootview = LayoutInflater.from(this).inflate(R.layout.activity_item_comment_detail, null);
	mPopWindow.setFocusable(true);
	mPopWindow.setBackgroundDrawable(new BitmapDrawable());
	mPopWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
	backgroundAlpha(0.5f);
	mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	});
}

}
