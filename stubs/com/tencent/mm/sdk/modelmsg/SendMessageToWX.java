// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.modelmsg.SendMessageToWX), written for this project.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    /** Shares message; scene 0 is a chat, 1 is Moments. */
    public static class Req extends BaseReq {
        public WXMediaMessage message;
        public int scene;
    }
}
