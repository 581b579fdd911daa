// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.WeiboMessage), written for this project.
package com.sina.weibo.sdk.api;

/** One Weibo post; the app only posts text. */
public class WeiboMessage {

    public TextObject mediaObject;
}
