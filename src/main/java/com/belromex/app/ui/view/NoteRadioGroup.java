/*
 * Keeps a single checked RadioButton across a tree of nested layouts, not only among direct
 * children. Each added child is walked recursively, and every RadioButton found gets the shared
 * tracker as its checked listener. When a button is checked, by a tap or by check, the previous
 * one is unchecked through setCheckedStateForView. That method raises a guard flag so the tracker
 * ignores the change it causes itself. The group listener then receives the new id.
 */
package com.belromex.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 底部导航的单选组. 和 RadioGroup 一样同一时间只有一个 RadioButton 选中, 但 RadioButton 可以放在
 * 子布局里 (例如购物车按钮和它的红点数字一起放在 FrameLayout 中), 不必是直接子控件.
 */
public class NoteRadioGroup extends LinearLayout {

    /**
     * 当前选中按钮的id, -1 表示没有选中
     */
    private int mCheckedId = -1;
    /**
     * 改变其它按钮的选中状态时为 true, 这期间不处理它们的回调
     */
    private boolean mProtectFromCheckedChange = false;
    /**
     * Notified with the new id whenever the checked id is set, including -1 from check(-1).
     */
    private OnCheckedChangeListener mOnCheckedChangeListener;
    private final CompoundButton.OnCheckedChangeListener mChildOnCheckedChangeListener = new CheckedStateTracker();

    public NoteRadioGroup(Context context) {
        super(context);
    }

    public NoteRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 布局加载时子布局已经带着它自己的子控件加进来, 所以在这里找出其中所有的 RadioButton
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Tracking covers the subtree as it stands at the moment it is added to this group.
        trackRadioButtons(child);
    }

    private void trackRadioButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            button.setOnCheckedChangeListener(mChildOnCheckedChangeListener);
            if (button.isChecked()) {
                // 布局里写了 checked 的按钮成为当前选中项
                if (mCheckedId != -1) {
                    // If an earlier button in the layout was already checked, the later one wins
                    // and the earlier one is unchecked.
                    setCheckedStateForView(mCheckedId, false);
                }
                mCheckedId = button.getId();
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                trackRadioButtons(group.getChildAt(i));
            }
        }
    }

    /**
     * 选中 id 对应的按钮, 其它按钮取消选中; 选中项改变时回调监听
     */
    public void check(int id) {
        // 已经选中的不再处理
        if (id != -1 && id == mCheckedId) {
            // Re-checking the current id does nothing and fires no callback. check(-1) is let
            // through, so clearing the selection always notifies.
            return;
        }
        if (mCheckedId != -1) {
            setCheckedStateForView(mCheckedId, false);
        }
        if (id != -1) {
            setCheckedStateForView(id, true);
        }
        setCheckedId(id);
    }

    private void setCheckedId(int id) {
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // findViewById searches the whole subtree, so nested buttons are found by id. A missing
        // id, or a view that is not a RadioButton, is ignored.
        View checkedView = findViewById(viewId);
        if (checkedView instanceof RadioButton) {
            // The flag is raised only around this call, so the tracker skips the callback that
            // setChecked triggers.
            mProtectFromCheckedChange = true;
            ((RadioButton) checkedView).setChecked(checked);
            mProtectFromCheckedChange = false;
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    /**
     * 选中项改变的回调
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(NoteRadioGroup group, int checkedId);
    }

    /**
     * 某个按钮被点中 (或 setChecked(true)) 时, 取消上一个选中的按钮并通知监听
     */
    private class CheckedStateTracker implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mProtectFromCheckedChange) {
                return;
            }
            // 只关心变为选中; 取消选中都是这里自己做的
            if (!isChecked) {
                return;
            }
            // A tap on a different button unchecks the previous one. The guard in
            // setCheckedStateForView keeps that uncheck from coming back into this method.
            if (mCheckedId != -1 && mCheckedId != buttonView.getId()) {
                setCheckedStateForView(mCheckedId, false);
            }
            setCheckedId(buttonView.getId());
        }
    }
}
