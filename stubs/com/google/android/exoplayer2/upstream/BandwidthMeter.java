// Stand-in for the ExoPlayer 2.4-2.11 API (com.google.android.exoplayer2.upstream.BandwidthMeter), written for this project.
package com.google.android.exoplayer2.upstream;

/** Measures the bandwidth of loads; this stand-in measures nothing. */
public interface BandwidthMeter {
}
