package frame.fragment;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 主页的侧滑菜单：左边的菜单在下层，中间的内容在上层，向右滑开露出菜单
 */
public class SlidingMenu extends RelativeLayout {

	private View mLeftView;
	private View mCenterView;
	private boolean mShowingLeft;
	private boolean mCanSlideLeft = true;
	/** 不响应侧滑的区域（如头像列表） */
	private List<Rect> mIgnoredRects = new ArrayList<Rect>();
	private boolean mIsBeingDragged;
	private float mDownX;
	private float mDownY;
	private int mTouchSlop;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setLeftView(View view) {
		addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		mLeftView = view;
	}

	public void setCenterView(View view) {
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 中间的内容接住所有点击，不漏到下层的菜单
		view.setClickable(true);
		mCenterView = view;
	}

	/**
	 * 打开或关闭左边的菜单
	 */
	public void showLeftView() {
		slide(!mShowingLeft);
	}

	public boolean showingLeft() {
		return mShowingLeft;
	}

	public void enableLeft(boolean enable) {
		mCanSlideLeft = enable;
	}

	public void enableRight(boolean enable) {
		// 主页没有右边的菜单，没有可滑出的内容
	}

	public void addIgnoredRect(Rect rect) {
		mIgnoredRects.add(rect);
	}

	public void removeIgnoredRect(Rect rect) {
		mIgnoredRects.remove(rect);
	}

	private void slide(boolean showLeft) {
		mShowingLeft = showLeft;
		mCenterView.animate().translationX(showLeft ? mLeftView.getWidth() : 0);
	}

	private boolean isIgnored(float x, float y) {
		for (Rect rect : mIgnoredRects) {
			if (rect.contains((int) x, (int) y)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			// 菜单打开时，按在中间的内容上就由侧滑处理：拖动或点一下关闭
			mIsBeingDragged = mShowingLeft && mDownX >= mCenterView.getTranslationX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !mIsBeingDragged) {
			float dx = ev.getX() - mDownX;
			mIsBeingDragged = !mShowingLeft && mCanSlideLeft && dx > mTouchSlop
					&& dx > Math.abs(ev.getY() - mDownY) && !isIgnored(mDownX, mDownY);
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mIsBeingDragged) {
			return false;
		}
		float dx = ev.getX() - mDownX;
		int menuWidth = mLeftView.getWidth();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float start = mShowingLeft ? menuWidth : 0;
			mCenterView.setTranslationX(Math.max(0, Math.min(menuWidth, start + dx)));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			// 点一下关闭菜单，拖动则停在离得近的一边
			slide(Math.abs(dx) > mTouchSlop && mCenterView.getTranslationX() > menuWidth / 2);
			break;
		}
		return true;
	}
}
