// Stand-in for the ExoPlayer 2.4-2.11 API (com.google.android.exoplayer2.upstream.DataSource), written for this project.
package com.google.android.exoplayer2.upstream;

/** Where media bytes come from; the platform player loads them here. */
public interface DataSource {

    interface Factory {
    }
}
