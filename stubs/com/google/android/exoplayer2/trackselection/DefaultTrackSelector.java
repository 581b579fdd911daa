// Stand-in for the ExoPlayer 2.4-2.11 API (com.google.android.exoplayer2.trackselection.DefaultTrackSelector), written for this project.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {

    /**
     * Ignores the factory, which ExoPlayer selects tracks with.
     */
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
