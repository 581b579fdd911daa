package com.belromex.app.ui.view.wheel;

import com.belromex.app.ui.view.wheel.wheeladapter.WheelViewForTimePick;

/**
 * Each event has one overload per wheel type, so every implementation must define both methods
 * even if it serves only one kind of wheel.
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed
	 * 
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue the old value of current item
	 * @param newValue the new value of current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
	/**
	 * WheelViewForTimePick 版本的 onChanged
	 * 
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue the old value of current item
	 * @param newValue the new value of current item
	 */
	void onChanged(WheelViewForTimePick wheel, int oldValue, int newValue);
}
