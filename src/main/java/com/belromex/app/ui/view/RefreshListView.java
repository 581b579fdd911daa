/*
 * ListView with a pull-down header and a load-more footer, both hidden by a negative top padding
 * equal to their measured height. onTouchEvent tracks how far the finger has moved from the down
 * point and switches the header between the pull and release states. Releasing in the release
 * state calls startRefresh, which keeps the header open until stopRefresh. The scroll listener
 * opens the footer and calls onLoadMore when scrolling stops on the last row; mIsLoadingMore
 * blocks repeat calls until stopLoadMore. A refresh in progress blocks both pulling and loading
 * more.
 */
package com.belromex.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belromex.app.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 第一个头布局是刷新头(mHeaderView)，最后一个脚布局是加载更多(mFooterView)，两者平时用负的paddingTop收起。
 * 在顶部下拉超过刷新头的高度后松手，或调用autoRefresh，回调onRefresh；滚动停在最后一条且还有更多数据时回调onLoadMore。
 * 请求结束后由调用者用stopRefresh / stopLoadMore收起。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉刷新头，setHeaderViewHide 后为 GONE，此时不能下拉 */
	public View mHeaderView;
	/** 加载更多脚，setFooterViewHide 后为 GONE，此时不加载更多 */
	public View mFooterView;

	private ProgressBar mPbHeader;
	private TextView mTvHeaderState;

	/**
	 * Both heights are measured once, with an unspecified spec, during construction. Hiding always
	 * uses exactly these values.
	 */
	private int mHeaderHeight;
	private int mFooterHeight;

	private static final int STATE_PULL_TO_REFRESH = 0;// 下拉刷新
	private static final int STATE_RELEASE_TO_REFRESH = 1;// 松开刷新
	private static final int STATE_REFRESHING = 2;// 正在刷新
	/** 刷新头的状态：0 下拉刷新，1 松开刷新，2 正在刷新 */
	public int mCurState = STATE_PULL_TO_REFRESH;

	private boolean mIsLoadingMore;// 正在加载更多
	private boolean mHasLoadMore = true;// 是否还有更多数据

	/**
	 * -1 means no down point is recorded. A move that arrives without one records its own start
	 * point.
	 */
	private float mDownY = -1;
	private OnRefreshListener mOnRefreshListener;

	public RefreshListView(Context context) {
		super(context);
		initHeaderView();
		initFooterView();
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderView();
		initFooterView();
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeaderView();
		initFooterView();
	}

	private void initHeaderView() {
		mHeaderView = View.inflate(getContext(), R.layout.refresh_listview_header, null);
		mPbHeader = (ProgressBar) mHeaderView.findViewById(R.id.pb_refresh_header);
		mTvHeaderState = (TextView) mHeaderView.findViewById(R.id.tv_refresh_header_state);
		mHeaderView.measure(0, 0);
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		// A negative padding equal to the height pushes the header content fully out of view while
		// the header stays in the list.
		setHeaderPaddingTop(-mHeaderHeight);
		addHeaderView(mHeaderView);
	}

	private void initFooterView() {
		mFooterView = View.inflate(getContext(), R.layout.refresh_listview_footer, null);
		mFooterView.measure(0, 0);
		mFooterHeight = mFooterView.getMeasuredHeight();
		setFooterPaddingTop(-mFooterHeight);
		addFooterView(mFooterView);
		// The list registers itself as its own scroll listener. Calling setOnScrollListener from
		// outside replaces it, and load more then stops.
		setOnScrollListener(this);
	}

	private void setHeaderPaddingTop(int top) {
		mHeaderView.setPadding(mHeaderView.getPaddingLeft(), top, mHeaderView.getPaddingRight(), mHeaderView.getPaddingBottom());
	}

	private void setFooterPaddingTop(int top) {
		mFooterView.setPadding(mFooterView.getPaddingLeft(), top, mFooterView.getPaddingRight(), mFooterView.getPaddingBottom());
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Lets a gesture whose down event was not seen here still measure its movement from
			// the first move.
			if (mDownY == -1) {
				mDownY = ev.getRawY();
			}
			// 正在刷新、刷新头被隐藏、或不在顶部时，交给ListView自己滚动
			if (mCurState == STATE_REFRESHING || mHeaderView.getVisibility() == View.GONE
					|| getFirstVisiblePosition() != 0) {
				break;
			}
			float dy = ev.getRawY() - mDownY;
			if (dy > 0) {
				// 阻尼：手指移动的一半作为刷新头露出的距离
				int paddingTop = (int) (dy / 2) - mHeaderHeight;
				setHeaderPaddingTop(paddingTop);
				// The state and its text change only when the padding crosses zero, not on every
				// move.
				if (paddingTop >= 0 && mCurState != STATE_RELEASE_TO_REFRESH) {
					mCurState = STATE_RELEASE_TO_REFRESH;
					refreshHeaderState();
				} else if (paddingTop < 0 && mCurState != STATE_PULL_TO_REFRESH) {
					mCurState = STATE_PULL_TO_REFRESH;
					refreshHeaderState();
				}
				// Consumes the move so the list does not scroll while the header is being pulled.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			// ACTION_CANCEL is handled like a release, so a cancelled gesture past the threshold
			// still starts a refresh.
			if (mCurState == STATE_RELEASE_TO_REFRESH) {
				startRefresh();
			} else if (mCurState == STATE_PULL_TO_REFRESH) {
				// Hides a partly pulled header again.
				setHeaderPaddingTop(-mHeaderHeight);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void refreshHeaderState() {
		switch (mCurState) {
		case STATE_PULL_TO_REFRESH:
			mPbHeader.setVisibility(View.INVISIBLE);
			mTvHeaderState.setText(R.string.refresh_pull_to_refresh);
			break;
		case STATE_RELEASE_TO_REFRESH:
			mPbHeader.setVisibility(View.INVISIBLE);
			mTvHeaderState.setText(R.string.refresh_release_to_refresh);
			break;
		case STATE_REFRESHING:
			mPbHeader.setVisibility(View.VISIBLE);
			mTvHeaderState.setText(R.string.refresh_refreshing);
			break;
		}
	}

	/**
	 * 展开刷新头并回调onRefresh
	 */
	private void startRefresh() {
		mCurState = STATE_REFRESHING;
		refreshHeaderState();
		setHeaderPaddingTop(0);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	/**
	 * 不用下拉，直接进入刷新状态并回调onRefresh
	 */
	public void autoRefresh() {
		if (mCurState == STATE_REFRESHING) {
			return;
		}
		// Jumps to the top so the opened header is visible.
		setSelection(0);
		startRefresh();
	}

	/**
	 * 刷新结束，收起刷新头
	 */
	public void stopRefresh() {
		mCurState = STATE_PULL_TO_REFRESH;
		refreshHeaderState();
		setHeaderPaddingTop(-mHeaderHeight);
	}

	/**
	 * 加载更多结束，收起加载更多脚
	 *
	 * @param isSuccess 这一页是否加载成功；失败时同样收起，下次滚到底部会再次加载
	 */
	public void stopLoadMore(boolean isSuccess) {
		// Clears the guard so the next stop on the last row can load again while mHasLoadMore is
		// true.
		mIsLoadingMore = false;
		setFooterPaddingTop(-mFooterHeight);
	}

	/**
	 * 是否还有更多数据，没有时滚到底部不再回调onLoadMore
	 */
	public void setHasLoadMore(boolean hasLoadMore) {
		mHasLoadMore = hasLoadMore;
	}

	public void setHeaderViewHide() {
		mHeaderView.setVisibility(View.GONE);
	}

	public void setHeaderViewShow() {
		mHeaderView.setVisibility(View.VISIBLE);
	}

	public void setFooterViewHide() {
		mFooterView.setVisibility(View.GONE);
	}

	public void setFooterViewShow() {
		mFooterView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停下或惯性滑动时最后一条可见，开始加载更多
		if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
			// getCount includes the header and the footer, so the last position is the footer
			// itself. Loading starts only when the footer row is in view.
			if (getLastVisiblePosition() == getCount() - 1 && mHasLoadMore && !mIsLoadingMore
					&& mCurState != STATE_REFRESHING && mFooterView.getVisibility() != View.GONE) {
				mIsLoadingMore = true;
				setFooterPaddingTop(0);
				// Scrolls so that the now-open footer is shown.
				setSelection(getCount() - 1);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onLoadMore(this);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 刷新和加载更多的回调
	 */
	public interface OnRefreshListener {
		void onRefresh(RefreshListView refreshListView);

		void onLoadMore(RefreshListView refreshListView);
	}
}
