// Stand-in for the ExoPlayer 2.4-2.11 API (com.google.android.exoplayer2.source.ExtractorMediaSource), written for this project.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

/** A single media file at a uri. */
public final class ExtractorMediaSource implements MediaSource {

    /** Load events; this stand-in reports none. */
    public interface EventListener {
    }

    private final Uri mUri;

    /** The only constructor, so that (uri, factory, extractors, null, null) stays unambiguous. */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
                                ExtractorsFactory extractorsFactory, Handler eventHandler,
                                EventListener eventListener) {
        // The factories, handler and listener are ignored, unlike ExoPlayer, which loads and
        // reports through them.
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }
}
