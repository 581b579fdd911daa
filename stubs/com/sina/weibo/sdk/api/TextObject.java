// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.TextObject), written for this project.
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}
