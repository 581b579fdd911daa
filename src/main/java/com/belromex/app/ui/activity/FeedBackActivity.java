/*
 * Collects a suggestion and sends it through the Umeng feedback agent's default conversation; the
 * title bar leads back or to the feedback history screen. An empty suggestion shows a prompt
 * instead of submitting. Otherwise the text is added as a user reply, a sync is started and the
 * screen finishes without waiting. Toasts for replies marked "sent" come from the sync callback.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {
	private ImageView leftIv;
	private ImageView rightIv;
	private TextView leftTv;
	private TextView centerTv;
	private TextView rigthTv;

	private Button submitBtn;
	/**评论内容*/
	private EditText suggestEd;
	/**评论电话号码*/
	private EditText phoneEd;
	private Conversation mComversation;
	/**
	 * Routes the submit button, both back controls and the history icon. These views are wired to
	 * this listener in setInitView, not to the activity's own onClick.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_login:// 提交
				feedBack();
				break;
			case R.id.iv_left:// 返回
				onBackPressed();
				break;
			case R.id.tv_left:// 我
				onBackPressed();
				break;
			case R.id.iv_right:// 历史记录
				Intent intent=new Intent(FeedBackActivity.this,FeedBackHistoryActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}

		}
	};

	@Override
	public View setInitView() {
		View inflate = View.inflate(this, R.layout.activity_feedback, null);
		leftIv = (ImageView) inflate.findViewById(R.id.iv_left);
		rightIv = (ImageView) inflate.findViewById(R.id.iv_right);
		leftTv = (TextView) inflate.findViewById(R.id.tv_left);
		centerTv = (TextView) inflate.findViewById(R.id.tv_center);
		rigthTv=(TextView) inflate.findViewById(R.id.tv_right);
		// The title's right text is hidden, so only the clock icon leads to the history screen.
		rigthTv.setVisibility(View.GONE);
		rightIv.setImageResource(R.mipmap.clock);
		leftIv.setOnClickListener(onClickListener);
		leftTv.setOnClickListener(onClickListener);
		rightIv.setOnClickListener(onClickListener);

		leftTv.setText("我");
		centerTv.setText("意见反馈");
		
		// The conversation is fetched once here and reused by every submit.
		mComversation = new FeedbackAgent(this).getDefaultConversation();
		submitBtn = (Button) inflate.findViewById(R.id.tv_login);
		submitBtn.setOnClickListener(onClickListener);
		suggestEd = (EditText) inflate.findViewById(R.id.add_content);
		phoneEd = (EditText) inflate.findViewById(R.id.add_contact);

		return inflate;
	}

	private void feedBack() {
		String content = suggestEd.getText().toString();
		String phone = phoneEd.getText().toString();//联系电话
		// An empty suggestion stops the submit with a prompt; the contact field is not checked.
		if (TextUtils.isEmpty(content)) {
			mViewUtils.toast("请输入您的建议");
		} else {
			
			mComversation.addUserReply(content);
			mComversation.sync(new SyncListener() {

				@Override
				public void onSendUserReply(List<Reply> replyList) {
					// Shows one toast for each reply that the sync reports with status "sent".
					for (Reply reply : replyList) {
						if ("sent".equals(reply.status)) {
							Toast.makeText(FeedBackActivity.this, getString(R.string.feedback_msg), Toast.LENGTH_SHORT).show();
							}
						}
				}

				@Override
				public void onReceiveDevReply(List<Reply> replyList) {
					if (replyList != null && replyList.size() < 1) {

					}
				}
			});
			
			// Closes the screen right after the sync is started, before any of its callbacks run.
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:

			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

}
