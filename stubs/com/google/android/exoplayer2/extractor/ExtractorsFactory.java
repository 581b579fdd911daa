// Stand-in for the ExoPlayer 2.4-2.11 API (com.google.android.exoplayer2.extractor.ExtractorsFactory), written for this project.
package com.google.android.exoplayer2.extractor;

/** Chooses the container formats a media source can read; the platform player decides here. */
public interface ExtractorsFactory {
}
