// Stand-in for the old UMeng socialize SDK (com.umeng.socialize.bean.SHARE_MEDIA), written for this project.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
