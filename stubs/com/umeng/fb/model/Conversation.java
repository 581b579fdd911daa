// Stand-in for UMeng feedback (com.umeng.fb.model.Conversation), written for this project.
// Keeps the user's replies in memory; sync() marks the unsent ones sent and reports them
// on the main thread. No developer replies ever arrive.
package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Conversation {

    private final List<Reply> mReplyList = new ArrayList<>();

    public synchronized void addUserReply(String content) {
        mReplyList.add(new Reply(content));
    }

    /** The conversation so far, oldest first (a copy). */
    public synchronized List<Reply> getReplyList() {
        return new ArrayList<>(mReplyList);
    }

    public void sync(final SyncListener listener) {
        final List<Reply> sent = new ArrayList<>();
        synchronized (this) {
            for (Reply reply : mReplyList) {
                if (!Reply.STATUS_SENT.equals(reply.status)) {
                    reply.status = Reply.STATUS_SENT;
                    sent.add(reply);
                }
            }
        }
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSendUserReply(sent);
                listener.onReceiveDevReply(Collections.<Reply>emptyList());
            }
        });
    }
}
