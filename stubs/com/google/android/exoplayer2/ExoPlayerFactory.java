// Stand-in for the ExoPlayer 2.4-2.11 API (com.google.android.exoplayer2.ExoPlayerFactory), written for this project.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        // Ignores trackSelector, unlike ExoPlayer, whose player selects tracks with it.
        return new SimpleExoPlayer();
    }
}
