/*
 * Popup window for choosing a photo: its constructor takes the host activity and a click listener,
 * gets the layout inflater service from the activity and inflates the photo-selection dialog
 * layout into mMenuView.
 */
package com.belromex.app.ui.PopupWindow;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.belromex.app.R;

public class SelectPhotoPopupWindow extends PopupWindow {
    private Button btn_cancel, btn_take_photo, btn_pick_photo;
    private View mMenuView;

    public SelectPhotoPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
         LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         mMenuView = inflater.inflate(R.layout.dialog_select_photo, null);
    }
}
