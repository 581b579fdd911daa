// Stand-in for the old UMeng socialize SDK (com.umeng.socialize.media.QZoneShareContent), written for this project.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
