// Stand-in for UMeng feedback (com.umeng.fb.model.Reply), written for this project.
package com.umeng.fb.model;

public class Reply {

    public static final String STATUS_NOT_SENT = "not_sent";
    public static final String STATUS_SENT = "sent";

    public final String content;
    /** STATUS_NOT_SENT until a sync sends it, then STATUS_SENT. */
    public String status = STATUS_NOT_SENT;

    public Reply(String content) {
        this.content = content;
    }
}
