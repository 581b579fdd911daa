// Stand-in for the old UMeng socialize SDK (com.umeng.socialize.weixin.media.CircleShareContent), written for this project.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
