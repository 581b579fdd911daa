/*
 * Common base for the screens here. It caches the inflated root view across view re-creation,
 * builds the action bar when the layout has one, and runs subclass setup in a fixed order.
 * onActivityCreated calls onCreateActionBar before onCreatedData, and onCreatedData runs only once
 * per attach.
 */
package com.belromex.app.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belromex.app.R;
import com.belromex.app.ui.view.ActionBarInterface;
import com.belromex.app.ui.view.ActionBarView;

public abstract class BaseFragment<T> extends Fragment implements ActionBarInterface {
    protected FragmentActivity mActivity;
    /**
     * Set on each attach and cleared after the first onActivityCreated, so onCreatedData is not
     * repeated when only the view is rebuilt.
     */
    protected boolean isOnAttached;
    private ActionBarView actionBarView;
    protected View rootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (FragmentActivity) activity;
        isOnAttached = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused, so its views and WebView state survive a view
        // rebuild; it is removed from any old parent first because a view can belong to only one
        // parent.
        if (null == rootView) {
            rootView = inflater.inflate(getRootViewLayout(), container, false);
        }
        ViewGroup parent = (ViewGroup) (rootView.getParent());
        if (parent != null) {
            parent.removeView(rootView);

        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initActionBar() {
        // getAppActionBar stays null when the layout lacks this view, so subclasses that use the
        // action bar need a layout containing it.
        View commonTitleView = findViewById(R.id.actionview);
        if (null != commonTitleView) {
            actionBarView = new ActionBarView(mActivity);
        } else {
            Log.e("BaseSlidingFragmentActivity", "actionBarView is null , Please call  getLayout()  method to load resources containing  R.layout.view_common_title");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initActionBar();
        onCreateActionBar();
        if (isOnAttached) {
            isOnAttached = false;
            onCreatedData(savedInstanceState);
        }
    }

    protected void onCreateActionBar() {

    }

    /**
     * 创建Activity时，调用
     *
     * @param savedInstanceState
     */
    protected abstract void onCreatedData(Bundle savedInstanceState);

    protected abstract int getRootViewLayout();

    @Override
    public ActionBarView getAppActionBar() {
        return actionBarView;
    }

    protected View findViewById(int id) {
        // Uses getView(), so it only works after onCreateView has returned, for example from
        // onCreatedData.
        return getView().findViewById(id);
    }
}
