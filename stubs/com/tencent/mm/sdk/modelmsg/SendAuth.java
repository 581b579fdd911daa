// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.modelmsg.SendAuth), written for this project.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    /** Asks WeChat to sign the user in. */
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    /** On success code is the auth code to trade for a token; state is the request's. */
    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}
