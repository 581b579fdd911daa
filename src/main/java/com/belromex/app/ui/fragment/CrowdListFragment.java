/*
 * Fragment for the crowd-order tab of the main screen. It inflates the shared list layout, sets up
 * a title bar with no back button and a right button, and then hands the view and that button to a
 * CrowdListController, which does the loading and display. The right button switches the
 * controller between list and grid, and refresh asks it to reload the RefreshListView.
 */
package com.belromex.app.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseFragment;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.controller.CrowdListController;
import com.belromex.app.ui.view.RefreshListView;

/**
 * 拼单页（主界面第4个tab），与 CrowdListActivity 显示同一个列表 (CrowdListController)；
 * 每次重新显示本页时 MainActivity 调用 refresh() 重新加载当前tab。
 */
public class CrowdListFragment extends BaseFragment<MainActivity> {
    private View mView;
    private ImageView mRight;//右键，切换列表/网格
    private CrowdListController mCrowdList;

    @Override
    public View initView() {
        mView = View.inflate(mContext, R.layout.activity_crowd_list, null);
        return mView;
    }

    @Override
    protected void initTitleBar() {
        RelativeLayout commonTitle = mTitleBarView.getCommonTitle();
        // 作为主界面的tab没有返回键
        commonTitle.findViewById(R.id.img_title_left).setVisibility(View.GONE);
        mRight = (ImageView) commonTitle.findViewById(R.id.img_title_right);
        mRight.setOnClickListener(this);
        mRight.setVisibility(View.VISIBLE);
        TextView title = (TextView) commonTitle.findViewById(R.id.tv_title);
        title.setText(getString(R.string.String_crowd_title));
    }

    @Override
    public void initData() {
        // Passes mRight, which initTitleBar sets, so the title bar has to be built before this
        // runs; otherwise the controller receives null.
        mCrowdList = new CrowdListController(mContext, mView, mRight);
    }

    /**
     * 重新加载当前tab的第一页
     */
    public void refresh() {
        // A refresh that arrives before initData has built the controller is ignored.
        if (mCrowdList == null) {
            return;
        }
        mCrowdList.onRefresh((RefreshListView) mView.findViewById(R.id.lv_crowd_body));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_right:
                mCrowdList.switchLayout();
                break;
            default:
                break;
        }
    }
}
