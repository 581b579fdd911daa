// Stand-in for the ExoPlayer 2.4-2.11 API (com.google.android.exoplayer2.ui.PlaybackControlView), written for this project:
// the platform MediaController, reporting when it shows or hides.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.View;
import android.widget.MediaController;

public class PlaybackControlView extends MediaController {

    public interface VisibilityListener {
        /** visibility is View.VISIBLE or View.GONE. */
        void onVisibilityChange(int visibility);
    }

    private VisibilityListener mVisibilityListener;

    public PlaybackControlView(Context context) {
        super(context);
    }

    public void setVisibilityListener(VisibilityListener listener) {
        mVisibilityListener = listener;
    }

    @Override
    public void show(int timeout) {
        boolean wasShowing = isShowing();
        super.show(timeout);
        if (!wasShowing && isShowing() && mVisibilityListener != null) {
            mVisibilityListener.onVisibilityChange(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        boolean wasShowing = isShowing();
        super.hide();
        if (wasShowing && !isShowing() && mVisibilityListener != null) {
            mVisibilityListener.onVisibilityChange(View.GONE);
        }
    }
}
