// Stand-in for the old UMeng socialize SDK (com.umeng.socialize.media.UMImage), written for this project.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String mImageUrl;

    public UMImage(Context context, String imageUrl) {
        mImageUrl = imageUrl;
    }
}
