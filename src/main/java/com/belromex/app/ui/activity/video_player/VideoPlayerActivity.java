/*
 * Plays a video from the URL passed in the launching intent, using an ExoPlayer bound to the
 * layout's player view, with a back bar that appears and disappears with the player controls.
 * setInitView must run first, because it inflates rootView and finds video_back, and both
 * initExoView and the visibility listener use them. initView then reads the URL and builds,
 * prepares and starts the player. The back button finishes the activity, and the player is
 * released in finish, or in onDestroy when the activity is destroyed without finishing. The
 * VideoView only receives a controller here and is never given a video source.
 */
package com.belromex.app.ui.activity.video_player;

import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.ui.utils.LogUtils;
import com.belromex.app.ui.utils.UIUtils;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class VideoPlayerActivity extends BaseActivity {
    /**
     * Intent extra key whose string value must be the video URL; initData reads it.
     */
    public static final String KEY_VIDEO_URL = "VIDEO_URL";
    private VideoView videoView;
    private SimpleExoPlayer player;
    private View rootView;
    private RelativeLayout video_back;
    @Override
    public View setInitView() {
        rootView = View.inflate(this, R.layout.activity_vedio_player, null);
        videoView = (VideoView) rootView.findViewById(R.id.vp_play);
        MediaControllerNew mediaController = new MediaControllerNew(this);
        videoView.setMediaController(mediaController);
        video_back = (RelativeLayout) rootView.findViewById(R.id.video_back);
        // Clicks go to this activity's onClick, where the iv_back id finishes the activity.
        video_back.findViewById(R.id.iv_back).setOnClickListener(this);
        mediaController.setIsShowAnotherView(video_back);
        return rootView;
    }

    @Override
    public void initView() {
        initData();

    }

    private void initExoView(Uri url){
        SimpleExoPlayerView exoPlayerView = (SimpleExoPlayerView) rootView.findViewById(R.id.exo_player_view);

        Handler mainHandler = new Handler();
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Adaptive selection chooses video tracks from the bandwidth estimates of this meter.
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);

        exoPlayerView.setPlayer(player);
        exoPlayerView.setControllerVisibilityListener(listener);
        /**
         * 设置视频Url，封装到MediaSource里面
         */
        DefaultBandwidthMeter dfbandwidthMeter = new DefaultBandwidthMeter();
        // Reads the URI with the given user agent, over the network or from local storage, and
        // reports transfers to its own bandwidth meter.
        DataSource.Factory dataSourceFactory =
                new DefaultDataSourceFactory(this,
                        Util.getUserAgent(this, "yourApplicationName"), dfbandwidthMeter);
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // With the null handler and listener, this source reports no load events.
        MediaSource videoSource = new ExtractorMediaSource(url,dataSourceFactory, extractorsFactory, null, null);
        /**
         * 设置视频源
         */
        player.prepare(videoSource);
        /**
         * 开始播放
         */
        player.setPlayWhenReady(true);
        // Playback starts with the controls hidden; when they appear again, their visibility
        // drives the back bar through listener.
        exoPlayerView.hideController();
    }


    /**
     * The controller's visibility value is passed unchanged to video_back, so the bar takes the
     * same visibility state as the controls; the change goes through UIUtils.postTaskSafely rather
     * than being applied in the callback.
     */
    PlaybackControlView.VisibilityListener listener = new PlaybackControlView.VisibilityListener() {
        @Override
        public void onVisibilityChange(final int visibility) {
            LogUtils.e("Visibility:" + visibility);
            UIUtils.postTaskSafely(new Runnable() {
                @Override
                public void run() {
                    video_back.setVisibility(visibility);
                }
            });
        }
    };

    private void initData() {

        String url = getIntent().getStringExtra(KEY_VIDEO_URL);
        // Uri.parse throws on a null string, so the intent must carry KEY_VIDEO_URL.
        Uri uri = Uri.parse(url);
        initExoView(uri);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The player exists only after initExoView has run, so finish must not be reached before
     * initView.
     */
    @Override
    public void finish() {
        super.finish();
        player.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroyed without finish, as on rotation or when the system reclaims the screen: the
        // player is released here, since finish did not run.
        if (!isFinishing()) {
            player.release();
        }
    }
}
