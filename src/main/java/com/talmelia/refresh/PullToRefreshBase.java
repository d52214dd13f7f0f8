package com.talmelia.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmelia.ui.ScreenUtils;

/**
 * 下拉刷新、上拉加载更多：头部、可刷新的View、尾部竖排，拉动时头部或尾部露出来
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 阻尼：手指移动的距离与头部露出的高度之比 */
	private static final float OFFSET_RADIO = 2.5f;

	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private T mRefreshableView;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullLoadEnabled;
	private boolean mIsHandledTouchEvent;
	private boolean mPullingDown;
	private float mLastMotionY;
	private int mTouchSlop;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new LoadingLayout(context, "下拉可以刷新", "松开后刷新");
		mFooterLayout = new LoadingLayout(context, "上拉可以加载更多", "松开后加载更多");
		mRefreshableView = createRefreshableView(context);
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	public void onPullDownRefreshComplete() {
		if (mHeaderLayout.getState() == ILoadingLayout.State.REFRESHING) {
			reset(mHeaderLayout);
		}
	}

	public void onPullUpRefreshComplete() {
		if (mFooterLayout.getState() == ILoadingLayout.State.REFRESHING) {
			reset(mFooterLayout);
		}
	}

	protected boolean isRefreshing() {
		return mHeaderLayout.getState() == ILoadingLayout.State.REFRESHING
				|| mFooterLayout.getState() == ILoadingLayout.State.REFRESHING;
	}

	/**
	 * 开始刷新（下拉）或加载更多（上拉），并通知监听者
	 */
	protected void startRefreshing(boolean pullDown) {
		LoadingLayout layout = pullDown ? mHeaderLayout : mFooterLayout;
		setLayoutHeight(layout, layout.getContentSize());
		layout.setState(ILoadingLayout.State.REFRESHING);
		if (mRefreshListener == null) {
			return;
		}
		if (pullDown) {
			mRefreshListener.onPullDownToRefresh(this);
		} else {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	private void reset(LoadingLayout layout) {
		setLayoutHeight(layout, 0);
		layout.setState(ILoadingLayout.State.RESET);
	}

	private void setLayoutHeight(LoadingLayout layout, int height) {
		layout.getLayoutParams().height = height;
		layout.requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastMotionY = ev.getY();
			mIsHandledTouchEvent = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !mIsHandledTouchEvent && !isRefreshing()) {
			float deltaY = ev.getY() - mLastMotionY;
			if (Math.abs(deltaY) > mTouchSlop) {
				mPullingDown = deltaY > 0;
				mIsHandledTouchEvent = mPullingDown ? isReadyForPullDown() : mPullLoadEnabled && isReadyForPullUp();
			}
		}
		return mIsHandledTouchEvent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mIsHandledTouchEvent) {
			return false;
		}
		LoadingLayout layout = mPullingDown ? mHeaderLayout : mFooterLayout;
		float offset = (ev.getY() - mLastMotionY) / OFFSET_RADIO;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int height = (int) Math.max(0, mPullingDown ? offset : -offset);
			setLayoutHeight(layout, height);
			layout.onPull((float) height / layout.getContentSize());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsHandledTouchEvent = false;
			if (layout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
				startRefreshing(mPullingDown);
			} else {
				reset(layout);
			}
			break;
		}
		return true;
	}

	/**
	 * 头部和尾部：拉过内容的高度就可以松开刷新，刷新时显示进度
	 */
	private static class LoadingLayout extends LinearLayout implements ILoadingLayout {

		private ProgressBar mProgressBar;
		private TextView mHintView;
		private String mPullHint;
		private String mReleaseHint;
		private CharSequence mLabel;
		private State mState = State.NONE;
		private int mContentSize;

		LoadingLayout(Context context, String pullHint, String releaseHint) {
			super(context);
			setGravity(Gravity.CENTER);
			mPullHint = pullHint;
			mReleaseHint = releaseHint;
			mContentSize = ScreenUtils.dp2px(context, 60);
			mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			mProgressBar.setVisibility(View.GONE);
			addView(mProgressBar);
			mHintView = new TextView(context);
			mHintView.setGravity(Gravity.CENTER);
			addView(mHintView);
		}

		void setLastUpdatedLabel(CharSequence label) {
			mLabel = label;
			setState(mState);
		}

		@Override
		public void setState(State state) {
			mState = state;
			mProgressBar.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
			String hint = state == State.REFRESHING ? "正在加载..." : state == State.RELEASE_TO_REFRESH ? mReleaseHint : mPullHint;
			mHintView.setText(mLabel == null ? hint : hint + "\n最后更新时间：" + mLabel);
		}

		@Override
		public State getState() {
			return mState;
		}

		@Override
		public void onPull(float scaleOfLayout) {
			setState(scaleOfLayout >= 1 ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
		}

		@Override
		public int getContentSize() {
			return mContentSize;
		}
	}
}
