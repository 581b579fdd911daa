// Stand-in for the ExoPlayer 2.4-2.11 API (com.google.android.exoplayer2.upstream.DefaultDataSourceFactory), written for this project.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final String mUserAgent;

    /** listener is told about transfers; here the meter is passed as that listener. */
    public DefaultDataSourceFactory(Context context, String userAgent, BandwidthMeter listener) {
        // Ignores context and listener, which ExoPlayer builds its sources with.
        mUserAgent = userAgent;
    }
}
