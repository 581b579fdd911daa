/*
 * Base for tab pages that build their whole view while being constructed. A shared layout is
 * inflated holding a title bar and a content frame. The subclass supplies the content view, which
 * goes into that frame, and then sets up the title bar. Subclasses must implement initContentView
 * and initStateBar. initData, switchContent and onClick are empty hooks meant to be overridden.
 */
package com.belromex.app.base;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.ui.view.SerachEditText;
import com.belromex.app.ui.view.TitleBarView;

public abstract class TabController implements View.OnClickListener {
    public Context mContext;

    /**
     * controller根视图
     */
    public View mRootView;

    /**
     * 标题栏视图对象
     */
    public TitleBarView mTitleBarView;

    /**
     * 内容父视图
     */
    FrameLayout mContentContainer;


    public ImageView mIv_title_search;
    public ImageView mIv_title_back;
    public TextView mTv_title_titletext;
    public EditText mEd_title_bar_serach;
    public SerachEditText mEd_title_bar_serached;
    private ImageView mIv_title_bar_serach_icon;
    /** 切换分类按钮*/
    public ImageButton mIbSwitch;
    /** 菜单按钮*/
    ImageButton mIbMenu;
    /** 标题文本*/
    TextView mTvTitle;

    /**
     * initView is called from here, so subclass overrides of initContentView and initStateBar run
     * before the subclass's own field initializers and constructor body. Any subclass fields they
     * read still hold default values at that point.
     */
    public TabController(Context context) {
        mContext = context;
        mRootView = initView(context);
    }

    /**
     * 初始化视图
     *
     * @return
     */
    public View initView(Context context) {
        // Inflates with mContext rather than the parameter, which is why the constructor assigns
        // mContext before calling initView.
        View view = View.inflate(mContext, R.layout.layout_base_tab, null);
        //初始化内容视图
        mContentContainer = (FrameLayout) view.findViewById(R.id.fl_main_container);
        //标题栏
        mTitleBarView = new TitleBarView(view);
        mContentContainer.addView(initContentView(context));
        initStateBar();

        return view;
    }


    /**
     * 初始化标题栏
     */
    public abstract void initStateBar();

    /**
     * 初始化子视图
     *
     * @param context
     * @return
     */
    public abstract View initContentView(Context context);

    /**
     * 初始化数据
     */
    public void initData() {
    }

    /**
     * 改变主界面的内容视图
     *
     * @param index
     */
    public void switchContent(int index) {
    }

    @Override
    public void onClick(View v) {

    }
}
