/*
 * Holder with no view of its own: initView returns null instead of inflating a layout.
 */
package com.belromex.app.ui.controller.holderView;

import android.app.Activity;
import android.view.View;

public class PackageDetailHeader extends BaseHolder {

    public PackageDetailHeader(Activity context) {
        super(context);
    }

    @Override
    public View initView() {
        return null;
    }

}
