// Stand-in for the old UMeng socialize SDK (com.umeng.socialize.media.QQShareContent), written for this project.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
