/*
 * Shows the Umeng feedback default conversation as a list of replies, covering both the user's
 * messages and the support side's. setInitView sets up the adapter, fills the list once from what
 * is already stored, then starts a sync whose callbacks refill it. Every refill goes through
 * refreshReplies, which copies the conversation's reply list into mReplies, the list the adapter
 * reads.
 */
package com.belromex.app.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈记录：默认反馈会话里到目前为止的对话（我的建议和客服的回复）。
 * 打开时同步一次，把没发出的建议发出去、把客服的新回复取回来
 */
public class FeedBackHistoryActivity extends BaseActivity {

    private ImageView leftIv, rightIv;
    private TextView leftTv, centerTv, rightTv;
    private ListView mListView;
    private TextView mEmptyTv;

    /**
     * Obtained once in setInitView; refreshReplies reads its reply list each time it runs.
     */
    private Conversation mComversation;
    /**
     * A copy of the conversation's replies, not the conversation's own list; it is refilled on
     * each refresh.
     */
    private List<Reply> mReplies = new ArrayList<Reply>();
    private ReplyAdapter mAdapter;

    @Override
    public View setInitView() {
        View view = View.inflate(this, R.layout.activity_feedback_history, null);
        leftIv = (ImageView) view.findViewById(R.id.iv_left);
        rightIv = (ImageView) view.findViewById(R.id.iv_right);
        leftTv = (TextView) view.findViewById(R.id.tv_left);
        centerTv = (TextView) view.findViewById(R.id.tv_center);
        rightTv = (TextView) view.findViewById(R.id.tv_right);
        rightIv.setVisibility(View.GONE);
        rightTv.setVisibility(View.GONE);
        leftIv.setOnClickListener(this);
        leftTv.setOnClickListener(this);
        leftTv.setText("意见反馈");
        centerTv.setText("反馈记录");

        mListView = (ListView) view.findViewById(R.id.lv_feedback_history);
        mEmptyTv = (TextView) view.findViewById(R.id.tv_feedback_empty);
        // The adapter reads mReplies directly, so it must exist before the first refreshReplies
        // call.
        mAdapter = new ReplyAdapter();
        mListView.setAdapter(mAdapter);

        mComversation = new FeedbackAgent(this).getDefaultConversation();
        // Shows stored replies right away, before the sync finishes.
        refreshReplies();
        // Both callbacks rebuild the whole list from the conversation; the reply lists passed to
        // them are not used directly.
        mComversation.sync(new SyncListener() {
            @Override
            public void onSendUserReply(List<Reply> replyList) {
                refreshReplies();
            }

            @Override
            public void onReceiveDevReply(List<Reply> replyList) {
                refreshReplies();
            }
        });
        return view;
    }

    /**
     * 按会话当前的内容刷新列表，没有记录时显示提示
     */
    private void refreshReplies() {
        mReplies.clear();
        mReplies.addAll(mComversation.getReplyList());
        mAdapter.notifyDataSetChanged();
        // The empty text is shown only when the conversation has no replies at all.
        mEmptyTv.setVisibility(mReplies.isEmpty() ? View.VISIBLE : View.GONE);
        if (!mReplies.isEmpty()) {
            // Scrolls to the last entry, so the end of the conversation is visible.
            mListView.setSelection(mReplies.size() - 1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.tv_left:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Rows are recycled, but the three views are looked up again on every call.
     */
    private class ReplyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mReplies.size();
        }

        @Override
        public Reply getItem(int position) {
            return mReplies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(FeedBackHistoryActivity.this, R.layout.item_for_feedback_reply, null);
            }
            TextView fromTv = (TextView) convertView.findViewById(R.id.tv_reply_from);
            TextView contentTv = (TextView) convertView.findViewById(R.id.tv_reply_content);
            TextView statusTv = (TextView) convertView.findViewById(R.id.tv_reply_status);
            Reply reply = getItem(position);
            // Any reply whose type is not the developer-reply type is shown as the user's own
            // message.
            boolean isDev = Reply.TYPE_DEV_REPLY.equals(reply.type);
            fromTv.setText(isDev ? R.string.feedback_service : R.string.feedback_me);
            contentTv.setText(reply.content);
            // 客服的回复没有发送状态
            if (isDev) {
                statusTv.setVisibility(View.GONE);
            } else {
                statusTv.setVisibility(View.VISIBLE);
                // Any status other than STATUS_SENT, including null, is shown as not sent.
                statusTv.setText(Reply.STATUS_SENT.equals(reply.status) ? "已发送" : "未发送");
            }
            return convertView;
        }
    }
}
