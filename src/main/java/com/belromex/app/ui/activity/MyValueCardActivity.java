/*
 * Gift card menu screen. Three rows open GiftCardAccountActivity, MyGiftCardOrderActivity and
 * BindingGiftCardActivity through startDDMActivity, and the back arrow or its "我" label goes back.
 * toH5Activity starts HelpCenterActivity with the header texts and address it is given.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;

public class MyValueCardActivity extends BaseActivity {

    //控件
    private ImageView leftIv;
    private ImageView rightIv;
    private TextView leftTv;
    private TextView centerTv;
    private TextView rigthTv;

    /**
     * Field names and layout ids differ: valueCardLayhout is baseInfoLayout, valueCardSelectLayout
     * is changePwdLayhout and bindValueCardLayout is changeEmailLayout. onClickListener dispatches
     * on these ids.
     */
    private RelativeLayout valueCardLayhout;
    private RelativeLayout valueCardSelectLayout;
    private RelativeLayout bindValueCardLayout;

    @Override
    public View setInitView() {
        View view = View.inflate(MyValueCardActivity.this, R.layout.activity_my_value_card, null);
        leftIv = (ImageView) view.findViewById(R.id.iv_left);
        rightIv = (ImageView) view.findViewById(R.id.iv_right);
        leftTv = (TextView) view.findViewById(R.id.tv_left);
        centerTv = (TextView) view.findViewById(R.id.tv_center);
        rigthTv = (TextView) view.findViewById(R.id.tv_right);

        valueCardLayhout = (RelativeLayout) view.findViewById(R.id.baseInfoLayout);
        valueCardLayhout.setOnClickListener(onClickListener);
        valueCardSelectLayout = (RelativeLayout) view.findViewById(R.id.changePwdLayhout);
        valueCardSelectLayout.setOnClickListener(onClickListener);
        bindValueCardLayout = (RelativeLayout) view.findViewById(R.id.changeEmailLayout);
        bindValueCardLayout.setOnClickListener(onClickListener);

        // The right-side header views are hidden; the left arrow and label get the shared
        // listener.
        rigthTv.setVisibility(View.GONE);
        rightIv.setVisibility(View.GONE);
        leftIv.setOnClickListener(onClickListener);
        leftTv.setOnClickListener(onClickListener);
        leftTv.setText("我");
        centerTv.setText("我的充值卡");

        return view;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each row passes true as the second argument of startDDMActivity; the two left header
            // views both go back.
            switch (v.getId()) {
                case R.id.baseInfoLayout:
                    startDDMActivity(GiftCardAccountActivity.class, true);
                    break;
                case R.id.changePwdLayhout:
                    startDDMActivity(MyGiftCardOrderActivity.class, true);
                    break;
                case R.id.changeEmailLayout:
                    startDDMActivity(BindingGiftCardActivity.class, true);
                    break;
                case R.id.iv_left:
                    onBackPressed();
                    break;
                case R.id.tv_left:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }


        /*
    * 跳转WEB页
    * */

    public void toH5Activity(String H5_LeftStr, String H5_CenterTvStr, String H5_url, String TAG) {
        // The three strings go under the keys H5_LeftTV, H5_CenterTv and H5_url, so the receiving
        // activity must read them with the same names.
        Intent mInent = new Intent(this, HelpCenterActivity.class);
        mInent.putExtra("H5_LeftTV", H5_LeftStr);//左上角 返回的文字
        mInent.putExtra("H5_CenterTv", H5_CenterTvStr);//顶部中间的文字
        mInent.putExtra("H5_url", H5_url);//网址
        mInent.putExtra("", TAG);
        startActivity(mInent);
    }

}
