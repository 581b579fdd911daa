/*
 * Adds a back-to-top icon to RefreshListView that fades in over 300 ms when scrolling stops away
 * from the first row. The icon fades out when a touch scroll begins, unless the last row is
 * showing. setIv_for_home_top_icon must run before any scroll state change, because animatorMethod
 * dereferences the icon without a check. The animator listener writes flags that
 * onScrollStateChanged reads, so it can delay a fade-in that would otherwise meet a running
 * fade-out.
 */
package com.belromex.app.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.belromex.app.ui.utils.UIUtils;

/** 重写父类的方法，进行一些修改。
 */
public class RefreshListViewPlus extends RefreshListView {

	private Activity mActivity;

	public RefreshListViewPlus(Context context) {
		super(context);
	}

	public RefreshListViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private ImageView mIv_for_home_top_icon;

	/**
	 * 设置标识是否淡出box动画正在执行
	 */
	private boolean mAnimatorIsFadeOut = false;

	/**
	 * 动画正在执行
	 */
	private boolean mAnimatorIsRunning = false;

	/**
	 * 图标浮现动画正在执行
	 */
	private boolean mAnimatorIsShowUp = false;

	/**
	 * 设置是否设置iv_for_home_top_icon
	 */
	private boolean mIsSetIcon = false;
	public void setIv_for_home_top_icon(ImageView imageView, Activity activity) {
		mIv_for_home_top_icon = imageView;
		mActivity = activity;
		mIsSetIcon = true;
	}

	/**
	 * The running check happens inside the task handed to UIUtils.postTaskSafely, so a request
	 * that finds a fade-out in progress is dropped rather than queued.
	 */
	public synchronized void animatorMethod(final boolean isShow){
			UIUtils.postTaskSafely(new Runnable() {
				@Override
				public void run() {
					if(!mAnimatorIsRunning){
						ObjectAnimator animator;
						if(true==isShow){
							mIv_for_home_top_icon.setVisibility(View.VISIBLE);
							animator = ObjectAnimator.ofFloat(mIv_for_home_top_icon, "alpha", 0.0f, 1.0f);
						}else {
							animator = ObjectAnimator.ofFloat(mIv_for_home_top_icon, "alpha", 1.0f, 0.0f);
						}
						animator.setDuration(300);
						animator.addListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {
								// Only a fade-out sets mAnimatorIsRunning, so a running fade-in
								// never blocks another request.
								if (false == isShow) {
									mAnimatorIsFadeOut = true;
									mAnimatorIsRunning = true;
								} else {
									mAnimatorIsShowUp = true;
								}
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								if (isShow == true) {
									mAnimatorIsShowUp = false;
								} else {
									// GONE rather than just transparent, so the faded icon stops
									// taking layout space and touches.
									mIv_for_home_top_icon.setVisibility(View.GONE);
									mAnimatorIsFadeOut = false;
								}
								mAnimatorIsRunning = false;
							}

							@Override
							public void onAnimationCancel(Animator animation) {

							}

							@Override
							public void onAnimationRepeat(Animator animation) {

							}
						});
						animator.start();
					}
				}
			});
	}

	Handler handler = new Handler(){};
	/**
	 * 滚动状态改变时调用。
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE: //空闲状态
			if (getFirstVisiblePosition() == 0) {
				// 最顶上显示，不做任何显示，因为在onScroll时做处理最合适。

			} else {
				// 不是最顶上显示，显示返回到顶部的信息。
				if (mAnimatorIsRunning) {
					// 400 ms is longer than the 300 ms fade-out, so this single retry normally
					// finds the flag cleared; if not, the fade-in is skipped.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							animatorMethod(true);
						}
					}, 400);
				} else {
					animatorMethod(true);
				}
			}
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: //触摸滚动状态
			// With the last row on screen the icon keeps whatever state it already has.
			if (getLastVisiblePosition() == getCount() - 1) {
				// 最底端显示，不做任何显示
			} else {
				// 不是最底端显示，fade out显示效果。
				animatorMethod(false);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// Hides the icon without animation whenever the first row is at the top, but only once an
		// icon has been supplied.
		if (true == mIsSetIcon) {
			if (firstVisibleItem == 0) {
				// 最顶上的时候不显示图标。
				mIv_for_home_top_icon.setVisibility(View.GONE);
			}
		}
	}
}
