// Stand-in for the ExoPlayer 2.4-2.11 API (com.google.android.exoplayer2.trackselection.TrackSelector), written for this project.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
