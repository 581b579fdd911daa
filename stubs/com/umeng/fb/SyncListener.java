// Stand-in for UMeng feedback (com.umeng.fb.SyncListener), written for this project.
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {

    /** The user's replies that this sync sent. */
    void onSendUserReply(List<Reply> replyList);

    /** Replies from the developer received by this sync. */
    void onReceiveDevReply(List<Reply> replyList);
}
