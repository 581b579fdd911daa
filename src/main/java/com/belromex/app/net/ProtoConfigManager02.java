/*
 * Eager singleton holding a fixed table of ProtoConfig entries that getProtoConfig searches by the
 * class of the object passed in.
 */
package com.belromex.app.net;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsFeed;
import cynonor.CsMsgid;

public class ProtoConfigManager02 {
    private static ProtoConfigManager02 ourInstance = new ProtoConfigManager02();

    public static ProtoConfigManager02 getInstance() {
        return ourInstance;
    }
    private List<ProtoConfig> mProtoConfigList ;
    public ProtoConfig getProtoConfig(Object obj) {

       ProtoConfig protoConfig = null ;
        for (ProtoConfig config : mProtoConfigList) {
            // Matches when the argument's class equals the entry's builder class or is a supertype
            // of it; the first match wins, and null comes back when none matches.
            if (obj.getClass().isAssignableFrom(config.mRequestBuilderClazz)) {
                protoConfig = config ;
                break;
            }
        }
        return protoConfig;
    }

    private ProtoConfigManager02() {
        mProtoConfigList = new ArrayList<>() ;
        // The single entry ties the feed-list message id to its request builder and response
        // classes.
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_FEED_LIST_REQUEST,
                CsFeed.GetFeedListRequest.Builder.class, CsFeed.GetFeedListResponse.class));

    }
}
