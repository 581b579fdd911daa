// Stand-in for the ExoPlayer 2.4-2.11 API (com.google.android.exoplayer2.trackselection.TrackSelection), written for this project.
package com.google.android.exoplayer2.trackselection;

/** Which track of a stream plays; the platform player decides here. */
public interface TrackSelection {

    interface Factory {
    }
}
