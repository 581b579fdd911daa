/*
 * Shows a full-screen share popup with four targets (QQ, QQ Zone, WeChat Moments and WeChat) and,
 * on a tap, builds the matching Umeng share content from the stored ShareParam and passes it to
 * UMShareAndLoginUtil. The constructor inflates the layout, routes each button's clicks to
 * onClick, and adds a touch handler that closes the popup when a touch ends above the share panel.
 * setShareParam must be called before a tap, or the tap only closes the popup. The share helper is
 * fetched on the first tap and then reused. Both WeChat targets first ask SysApplication whether
 * WeChat is installed.
 */
package com.belromex.app.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.belromex.app.R;
import com.belromex.app.base.SysApplication;
import com.belromex.app.bean.ShareParam;
import com.belromex.app.ui.utils.UMShareAndLoginUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 分享POP
 */
public class SharePopupWindow extends PopupWindow implements OnClickListener {
    private View mMenuView;

    /**
     * Holds the constructor's Context cast to Activity, so the popup must be built from an
     * Activity. It is used for the Toasts and the UMImage objects.
     */
    private Activity mContext;
    private LinearLayout qqBT, circleBT, wxBT, zoneBT;
    private ShareParam mShareParam;
    /**
     * Stays null until the first tap, then holds the helper for later taps.
     */
    private UMShareAndLoginUtil umShare;

    @SuppressWarnings("deprecation")
    public SharePopupWindow(Context context) {
        super(context);
        // Throws ClassCastException here if the Context is not an Activity.
        mContext = (Activity) context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.layout_share, null);
        qqBT = (LinearLayout) mMenuView.findViewById(R.id.share_item_qq);
        zoneBT = (LinearLayout) mMenuView.findViewById(R.id.share_item_qq_zone);
        circleBT = (LinearLayout) mMenuView.findViewById(R.id.share_item_wx_circle);
        wxBT = (LinearLayout) mMenuView.findViewById(R.id.share_item_wx);

        qqBT.setOnClickListener(this);
        zoneBT.setOnClickListener(this);
        circleBT.setOnClickListener(this);
        wxBT.setOnClickListener(this);
        this.setContentView(mMenuView);
        // Filling the whole window in both directions makes the transparent area above the panel
        // the tap-to-close zone.
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        // Color value 0 is fully transparent, so the screen behind shows through above the panel.
        ColorDrawable cd = new ColorDrawable(0);
        this.setBackgroundDrawable(cd);
        mMenuView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both the panel's top and event.getY() are measured in mMenuView's coordinates.
                // With the panel top at 1200 and a release at y 800, the check below dismisses the
                // popup. The handler returns true, so it consumes every touch event.
                int height = mMenuView.findViewById(R.id.layout_share_pop)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

    @Override
    public void onClick(View v) {
        if(umShare == null) {
            umShare = UMShareAndLoginUtil.getInstance(mContext);
        }
        // With no ShareParam nothing is shared, but the popup still closes below.
        if (mShareParam != null) {
            switch (v.getId()) {
                case R.id.share_item_qq_zone:
                    // Each case fills the same four fields (description, link, title and an image
                    // from the ShareParam's image URL) into a platform-specific content object. It
                    // then passes that object with the matching SHARE_MEDIA value.
                    QZoneShareContent qzone = new QZoneShareContent();
                    qzone.setShareContent(mShareParam.getDescContent());
                    qzone.setTargetUrl(mShareParam.getShareLink());
                    qzone.setTitle(mShareParam.getShareTitle());
                    qzone.setShareImage(new UMImage(mContext, mShareParam.getImgUrl()));
                    umShare.shareSingle(SHARE_MEDIA.QZONE, qzone);
                    break;
                case R.id.share_item_qq:
                    QQShareContent qqShareContent = new QQShareContent();
                    qqShareContent.setShareContent(mShareParam.getDescContent());
                    qqShareContent.setTitle(mShareParam.getShareTitle());
                    qqShareContent.setShareImage(new UMImage(mContext, mShareParam.getImgUrl()));
                    qqShareContent.setTargetUrl(mShareParam.getShareLink());
                    umShare.shareSingle(SHARE_MEDIA.QQ, qqShareContent);
                    break;
                case R.id.share_item_wx_circle:
                    // If WeChat is missing, a Toast asks the user to install it and nothing is
                    // shared.
                    if (SysApplication.getInstance().checkWxInstall()) {
                        CircleShareContent circleMedia = new CircleShareContent();
                        circleMedia.setShareContent(mShareParam.getDescContent());
                        circleMedia.setTitle(mShareParam.getShareTitle());
                        circleMedia.setShareImage(new UMImage(mContext, mShareParam.getImgUrl()));
                        circleMedia.setTargetUrl(mShareParam.getShareLink());
                        umShare.shareSingle(SHARE_MEDIA.WEIXIN_CIRCLE, circleMedia);
                    } else {
                        Toast.makeText(mContext, "请先安装微信", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.share_item_wx:
                    if (SysApplication.getInstance().checkWxInstall()) {
                        WeiXinShareContent weixinContent = new WeiXinShareContent();
                        weixinContent.setShareContent(mShareParam.getDescContent());
                        weixinContent.setTitle(mShareParam.getShareTitle());
                        weixinContent.setTargetUrl(mShareParam.getShareLink());
                        weixinContent.setShareImage(new UMImage(mContext, mShareParam.getImgUrl()));
                        umShare.shareSingle(SHARE_MEDIA.WEIXIN, weixinContent);
                    } else {
                        Toast.makeText(mContext, "请先安装微信", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
        // Runs after every tap, even with no ShareParam or an unmatched id, so choosing any target
        // closes the popup.
        dismiss();
    }

    /**
     * Replaces any earlier value and is read on the next tap. A null value makes taps only close
     * the popup.
     */
    public void setShareParam(ShareParam param) {
        this.mShareParam = param;
    }
}
