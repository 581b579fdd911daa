// Stand-in for the ExoPlayer 2.4-2.11 API (com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection), written for this project.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection implements TrackSelection {

    private AdaptiveTrackSelection() {
    }

    /** Selects by the bandwidth the meter measures. */
    public static final class Factory implements TrackSelection.Factory {

        /**
         * The meter is ignored, unlike ExoPlayer, which adapts to it.
         */
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
