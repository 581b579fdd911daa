// Stand-in for the ExoPlayer 2.4-2.11 API (com.google.android.exoplayer2.ui.SimpleExoPlayerView), written for this project:
// a FrameLayout holding a platform VideoView that the player plays into, with a
// PlaybackControlView that a touch on the video shows or hides.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {

    private final VideoView mVideoView;
    private final PlaybackControlView mController;
    private SimpleExoPlayer mPlayer;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        // Layout attributes are not read, unlike ExoPlayer's view, which takes its options from
        // them.
        super(context, attrs);
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        mController = new PlaybackControlView(context);
        mVideoView.setMediaController(mController);
    }

    public void setPlayer(SimpleExoPlayer player) {
        if (mPlayer == player) {
            return;
        }
        if (mPlayer != null) {
            mPlayer.setVideoSurfaceView(null);
        }
        mPlayer = player;
        if (player != null) {
            player.setVideoSurfaceView(mVideoView);
        }
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
        mController.setVisibilityListener(listener);
    }

    public void hideController() {
        mController.hide();
    }
}
