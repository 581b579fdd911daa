// Stand-in for the ExoPlayer 2.4-2.11 API (com.google.android.exoplayer2.SimpleExoPlayer), written for this project.
// Plays through the platform VideoView that SimpleExoPlayerView hands it; without one it only
// keeps its state.
package com.google.android.exoplayer2;

import android.net.Uri;
import android.view.SurfaceView;
import android.widget.VideoView;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

public class SimpleExoPlayer {

    private VideoView mVideoView;
    private Uri mUri;
    private boolean mPlayWhenReady;

    SimpleExoPlayer() {
    }

    /** The view to play into; null detaches the current one. */
    public void setVideoSurfaceView(SurfaceView surfaceView) {
        // Any SurfaceView that is not a VideoView is dropped, unlike ExoPlayer, which renders into
        // any SurfaceView.
        mVideoView = surfaceView instanceof VideoView ? (VideoView) surfaceView : null;
        load();
    }

    public void prepare(MediaSource mediaSource) {
        // Only an ExtractorMediaSource gives something to play, unlike ExoPlayer, which plays any
        // MediaSource.
        mUri = mediaSource instanceof ExtractorMediaSource
                ? ((ExtractorMediaSource) mediaSource).getUri() : null;
        load();
    }

    /** true plays as soon as the media is ready, false pauses. */
    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayWhenReady = playWhenReady;
        if (mVideoView != null && mUri != null) {
            if (playWhenReady) {
                mVideoView.start();
            } else {
                mVideoView.pause();
            }
        }
    }

    public void release() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        mVideoView = null;
        mUri = null;
    }

    private void load() {
        if (mVideoView != null && mUri != null) {
            mVideoView.setVideoURI(mUri);
            if (mPlayWhenReady) {
                mVideoView.start();
            }
        }
    }
}
