package com.belromex.app.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.ui.controller.CrowdListController;
import com.belromex.app.ui.view.TitleBarView;

/**
 * Shows crowds on two tabs, hot (request type 1) and finished (type 2), in one RefreshListView
 * with a single shared adapter. Each tab keeps its own list, page number and has-more flag, and
 * the adapter's data is swapped between them. The list itself is CrowdListController, which
 * CrowdListFragment shows as MainActivity's crowd tab too.
 */
public class CrowdListActivity extends BaseActivity {
    private LinearLayout mRootView;//总的布局
    private View mBack;//返回
    private ImageView mRight;//右键
    private CrowdListController mCrowdList;

    public static String SHOWLIST = "showCrowdList";//显示列表?或者Gride;

    @Override
    public View setInitView() {
        mRootView = (LinearLayout) View.inflate(this, R.layout.activity_crowd_list, null);
        TitleBarView titleBarView = new TitleBarView(mRootView);
        RelativeLayout commonTitle = titleBarView.getCommonTitle();
        mBack = commonTitle.findViewById(R.id.img_title_left);
        mRight = (ImageView) commonTitle.findViewById(R.id.img_title_right);
        mRight.setOnClickListener(this);
        mRight.setVisibility(View.VISIBLE);
        TextView title = (TextView) commonTitle.findViewById(R.id.tv_title);
        title.setText(getResources().getString(R.string.String_crowd_title));
        mCrowdList = new CrowdListController(this, mRootView, mRight);
        initEvent();
        return mRootView;
    }

    private void initEvent() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_title_right:
                mCrowdList.switchLayout();
                break;
            default:
                break;
        }
    }
}
