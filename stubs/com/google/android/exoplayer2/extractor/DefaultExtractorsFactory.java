// Stand-in for the ExoPlayer 2.4-2.11 API (com.google.android.exoplayer2.extractor.DefaultExtractorsFactory), written for this project.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
