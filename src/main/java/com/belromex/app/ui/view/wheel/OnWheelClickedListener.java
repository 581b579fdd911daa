package com.belromex.app.ui.view.wheel;

/**
 * Only a WheelView overload is declared; there is no WheelViewForTimePick variant here.
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when current item clicked
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
