/*
 * Serializable system notice: title, message id, send-time text and read flag.
 */
package com.belromex.app.bean;

import java.io.Serializable;

public class SysNoticeBean implements Serializable{
    public String title;
    public long coreMsgId;
    public String sendTimeStr;
    public int isRead;
}
