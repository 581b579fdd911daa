package com.belromex.app.ui.view.wheel;

import com.belromex.app.ui.view.wheel.wheeladapter.WheelViewForTimePick;

/**
 * Each event has one overload per wheel type, so an implementation must define all four methods
 * even when it is attached to only one kind of wheel.
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view whose state has changed.
	 */
    void onScrollingStarted(WheelView wheel);
    /**
     * WheelViewForTimePick 版本的 onScrollingStarted
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelViewForTimePick wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
    /**
     * WheelViewForTimePick 版本的 onScrollingFinished
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelViewForTimePick wheel);
    
}
