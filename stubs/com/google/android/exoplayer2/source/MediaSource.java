// Stand-in for the ExoPlayer 2.4-2.11 API (com.google.android.exoplayer2.source.MediaSource), written for this project.
package com.google.android.exoplayer2.source;

/** Media a player can be prepared with. */
public interface MediaSource {
}
