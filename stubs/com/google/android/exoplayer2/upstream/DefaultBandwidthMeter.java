// Stand-in for the ExoPlayer 2.4-2.11 API (com.google.android.exoplayer2.upstream.DefaultBandwidthMeter), written for this project.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {
}
