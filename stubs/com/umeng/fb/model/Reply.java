// Stand-in for UMeng feedback (com.umeng.fb.model.Reply), written for this project.
package com.umeng.fb.model;

public class Reply {

    public static final String STATUS_NOT_SENT = "not_sent";
    public static final String STATUS_SENT = "sent";
    public static final String TYPE_USER_REPLY = "user_reply";
    public static final String TYPE_DEV_REPLY = "dev_reply";

    public final String content;
    /** STATUS_NOT_SENT until a sync sends it, then STATUS_SENT. */
    public String status = STATUS_NOT_SENT;
    /** Who wrote it: TYPE_USER_REPLY for the user's own replies (the only kind kept here). */
    public String type = TYPE_USER_REPLY;

    public Reply(String content) {
        this.content = content;
    }
}
