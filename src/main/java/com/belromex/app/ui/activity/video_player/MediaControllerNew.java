/*
 * Extends the platform media controller so that one extra view is made VISIBLE after each show and
 * GONE after each hide, keeping the two in step.
 */
package com.belromex.app.ui.activity.video_player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MediaController;

public class MediaControllerNew extends MediaController {
    private View anotherView;
    public MediaControllerNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaControllerNew(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    public MediaControllerNew(Context context) {
        super(context);
    }

    /**
     * The view is kept until replaced; passing null ends the pairing, since both overrides skip a
     * null view.
     */
    public void setIsShowAnotherView(View view){
        anotherView = view;
    }

    @Override
    public void show() {
        super.show();
        if(anotherView!=null)
            anotherView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        super.hide();
        if(anotherView!=null)
            anotherView.setVisibility(View.GONE);
    }
}
