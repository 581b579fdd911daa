/*
 * Base for holders that build a screen section in code: subclasses return their root from
 * initView, and callers read it through getRootView and push data with initData. initEvent is a
 * hook that the base itself never calls.
 */
package com.belromex.app.ui.controller.holderView;

import android.app.Activity;
import android.view.View;

/**
 * Holds a piece of a screen built in code. The constructor keeps the activity in mContext and
 * calls initView at once, so subclass fields are not yet initialized while initView runs;
 * getRootView returns the view initView built. Data arrives later through initData.
 *
 * @param <T> the data the holder shows
 */
public abstract class BaseHolder<T> {

    protected Activity mContext;

    private View mRootView;

    public BaseHolder(Activity context) {
        mContext = context;
        // Because initView runs inside this constructor, a subclass field assigned in initView
        // must not have its own initializer, or that initializer runs after super() returns and
        // overwrites the value.
        mRootView = initView();
    }

    /**
     * 初始化视图
     *
     * @return 根视图
     */
    public abstract View initView();

    /**
     * 初始化数据
     */
    public void initData() {
    }

    /**
     * 用数据填充视图
     */
    public void initData(T data) {
    }

    /**
     * 设置监听
     */
    protected void initEvent() {
    }

    public View getRootView() {
        return mRootView;
    }
}
