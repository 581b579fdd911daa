// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.modelbase.BaseResp), written for this project.
package com.tencent.mm.sdk.modelbase;

/** WeChat's answer to a BaseReq. */
public class BaseResp {

    /** Result codes; compile-time constants so that they can stand in case labels. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String transaction;
}
