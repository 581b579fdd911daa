/*
 * Fragments of the new UI get their host reference, bus registration and view setup from this
 * class, and they borrow the host's loading dialog. mContext is set in onAttach, which comes
 * before onCreateView, so initView, initData and initListener can already use it. The loading
 * helpers cast mContext to BaseActivity, so they work only when the host is a BaseActivity.
 */
package com.belromex.app.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belromex.app.ui.view.TitleBarView;
import com.belromex.app.utils.BusEvent;

import de.greenrobot.event.EventBus;

/**
 * Base of the new UI's fragments; T is the hosting activity, kept in mContext from onAttach.
 * onCreateView builds the view from initView, wraps the title bar found in it in mTitleBarView,
 * then calls initTitleBar, initData and initListener in that order. The fragment receives bus
 * events in onEventMainThread from onCreate until onDestroy.
 */
public abstract class BaseFragment<T> extends Fragment implements View.OnClickListener {

    /**
     * 宿主Activity
     */
    protected T mContext;

    /**
     * 标题栏，从 initView 返回的视图中查找
     */
    protected TitleBarView mTitleBarView;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Because of erasure this cast is not checked here. A host that is not a T fails only
        // where mContext is used as a T.
        mContext = (T) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate rather than onCreateView keeps events arriving while the view is
        // destroyed and the fragment waits on the back stack.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initView();
        // The title bar is wrapped before initTitleBar runs, which depends on mTitleBarView.
        // initView builds the view without the inflater or container passed to this method.
        mTitleBarView = new TitleBarView(view);
        initTitleBar();
        initData();
        initListener();
        return view;
    }

    /**
     * 初始化标题栏，mTitleBarView 已可用
     */
    protected abstract void initTitleBar();

    /**
     * 初始化视图
     *
     * @return 根视图
     */
    public abstract View initView();

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 设置监听，在 initData 之后调用
     */
    public void initListener() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Receives every BusEvent while the fragment exists. Subclasses override it and call super.
     */
    public void onEventMainThread(BusEvent event) {
    }

    /**
     * 显示宿主的加载框，最多 time 毫秒
     */
    public void showLoading(long time) {
        ((BaseActivity) mContext).showLoading(time);
    }

    /**
     * 关闭宿主的加载框
     */
    public void closeLoading() {
        ((BaseActivity) mContext).closeLoading();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
