/*
 * Shows a small drop-down menu with a share row and a home row. The constructor inflates the
 * layout, sizes the window to its content, gives it a transparent background, and makes it
 * focusable and closable by a touch outside it. showPopupWindow then opens or closes it against an
 * anchor view. onClick either starts ShareActivity with a share payload built from the URL passed
 * to the constructor, or returns to the main screen, and it closes the popup in both cases.
 */
package com.belromex.app.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.belromex.app.R;
import com.belromex.app.bean.ShareBean;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.activity.ShareActivity;

/**
 * popwindow
 */

public class HelpCenterMorePop extends PopupWindow implements View.OnClickListener {
    private View rootView;
    private LinearLayout shareLayout;//分享
    private LinearLayout homeLayout;//首页
    private Context mContext;
    private int width;//屏幕宽度
    private String urlStr;

    public HelpCenterMorePop(Context context, String url) {
        mContext = context;
        urlStr = url;
        //设置布局文件
        rootView = LayoutInflater.from(mContext).inflate(R.layout.help_center_popwindow, null);
        shareLayout = (LinearLayout) rootView.findViewById(R.id.help_center_share_layout);
        homeLayout = (LinearLayout) rootView.findViewById(R.id.help_center_home_layout);
        //获取屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // This is the screen width from the display metrics. The cast just above needs the context
        // to be an Activity, so passing an application context fails here.
        width = dm.widthPixels;
        int height = dm.heightPixels;
        //设置宽度与高度
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //载入布局文件
        this.setContentView(rootView);
        this.update();
        //设置背景
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
        //设置PopupWindow可获得焦点
        this.setFocusable(true);
        //设置PopupWindow是否可被点击框外消失
        this.setOutsideTouchable(true);

        //设置子控件的监听
        shareLayout.setOnClickListener(this);
        homeLayout.setOnClickListener(this);

    }

    /**
     * 显示PopupWindow
     *
     * @param view 参考控件
     */
    public void showPopupWindow(View view) {
        //判断是否显示
        if (!this.isShowing()) {
            // This anchors the popup below the view, shifted 260 pixels left of the view's left
            // edge. A second call while it is showing closes it.
            this.showAsDropDown(view, -260, 0);
        } else {
            this.dismiss();
        }
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.help_center_share_layout:
                Intent intent = new Intent(mContext, ShareActivity.class);
                Bundle bundle = new Bundle();
                // The payload carries the URL given to the constructor. ShareActivity has to read
                // it from the Bundle under the intent extra "share_body", and then from the entry
                // keyed "share_body" inside that Bundle.
                ShareBean bean = new ShareBean(1, "帮助中心", "", urlStr, null, null, null);
                intent.putExtra("image", 0);
                bundle.putSerializable("share_body", bean);
                intent.putExtra("share_body", bundle);
                mContext.startActivity(intent);
                dismiss();
                break;
            // Brings MainActivity forward on its home tab and closes the popup.
            case R.id.help_center_home_layout:
                Log.d("sss", "home click");
                dismiss();
                MainActivity.goHome(mContext);//回到主页
                break;
        }
    }
}
