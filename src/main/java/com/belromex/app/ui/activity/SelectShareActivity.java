/*
 * Asks which app to share the downloaded images to, showing how many images there are, and then
 * hands over to ShareLocalActivity. The count is read from the static ShareLocalManager.urls, so
 * it reflects whatever that list holds when this screen is built. Choosing an app passes its
 * ShareLocalActivity constant under the IS_WECHAT extra and closes this chooser.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.model.ShareLocalManager;

/**
 * 图片下载完以后选择分享到微信还是QQ，选好后由 ShareLocalActivity 显示图片和对应的分享入口
 */
public class SelectShareActivity extends BaseActivity {

    private TextView mSizeTv;
    private TextView mCancelTv;
    private RelativeLayout mWechatLayout;
    private RelativeLayout mQqLayout;

    @Override
    public View setInitView() {
        View view = View.inflate(this, R.layout.activity_select_share, null);
        // 点窗口外面关闭
        setFinishOnTouchOutside(true);
        mSizeTv = (TextView) view.findViewById(R.id.size_tv);
        mCancelTv = (TextView) view.findViewById(R.id.cancelTv);
        mWechatLayout = (RelativeLayout) view.findViewById(R.id.wechatLayout);
        mQqLayout = (RelativeLayout) view.findViewById(R.id.qqLayout);
        mCancelTv.setOnClickListener(this);
        mWechatLayout.setOnClickListener(this);
        mQqLayout.setOnClickListener(this);

        // A null list counts as zero images rather than failing.
        int size = ShareLocalManager.urls == null ? 0 : ShareLocalManager.urls.size();
        mSizeTv.setText("共" + size + "张");
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel only closes the chooser; nothing is passed on.
            case R.id.cancelTv:
                finish();
                break;
            case R.id.wechatLayout:
                toShareLocal(ShareLocalActivity.WECHAT);
                break;
            case R.id.qqLayout:
                toShareLocal(ShareLocalActivity.QQ);
                break;
            default:
                break;
        }
    }

    /**
     * 打开对应的分享入口，这个选择页关闭
     */
    private void toShareLocal(String target) {
        Intent intent = new Intent(this, ShareLocalActivity.class);
        intent.putExtra(ShareLocalActivity.IS_WECHAT, target);
        startActivity(intent);
        // Finishing here means backing out of ShareLocalActivity skips this chooser.
        finish();
    }
}
