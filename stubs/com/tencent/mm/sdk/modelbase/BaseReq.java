// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.modelbase.BaseReq), written for this project.
package com.tencent.mm.sdk.modelbase;

/** A request sent to WeChat; transaction comes back in the response. */
public abstract class BaseReq {

    public String transaction;
}
