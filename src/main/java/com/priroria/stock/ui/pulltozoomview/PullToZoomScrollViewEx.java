/*
 * A ScrollView whose single child is a vertical LinearLayout: a FrameLayout on top holds the zoom
 * view behind any header view, and the scrolling content sits below it. At scroll position 0, a
 * downward drag is taken from the children and stretches the zoom view's layout height; when the
 * drag ends, the old height is put back.
 */
package com.priroria.stock.ui.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class PullToZoomScrollViewEx extends ScrollView {

	private final LinearLayout mRoot;
	private final FrameLayout mTop;
	private final int mSlop;
	private View mZoomView;
	private boolean mZooming;
	/**
	 * The measured height when a zoom starts, and the layout height to restore when it ends.
	 */
	private int mZoomHeight, mOldHeight;
	private float mDownY;

	public PullToZoomScrollViewEx(Context context) {
		this(context, null);
	}

	public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRoot = new LinearLayout(context);
		mRoot.setOrientation(LinearLayout.VERTICAL);
		mTop = new FrameLayout(context);
		mRoot.addView(mTop);
		addView(mRoot);
	}

	public void setHeaderView(View headerView) {
		mTop.addView(headerView);
	}

	public void setZoomView(View zoomView) {
		mZoomView = zoomView;
		// Index 0 keeps the zoom view under any header view added to the same frame.
		mTop.addView(zoomView, 0);
	}

	public void setScrollContentView(View contentView) {
		mRoot.addView(contentView);
	}

	public ScrollView getPullRootView() {
		return this;
	}

	/**
	 * Intercepting only after the downward travel passes the touch slop at scroll 0 lets taps and
	 * upward scrolls still reach the children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = e.getY();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && mZoomView != null && getScrollY() == 0
				&& e.getY() - mDownY > mSlop) {
			return true;
		}
		return super.onInterceptTouchEvent(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		ViewGroup.LayoutParams lp = mZoomView == null ? null : mZoomView.getLayoutParams();
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = e.getY();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && lp != null
				&& (mZooming || getScrollY() == 0 && e.getY() > mDownY)) {
			if (!mZooming) {
				mZooming = true;
				mZoomHeight = mZoomView.getHeight();
				mOldHeight = lp.height;
			}
			// The height grows by half the downward travel and never drops below the start height.
			// From 300 px with a 121 px drag, (int) 121 / 2 gives 60, so 360 px.
			lp.height = mZoomHeight + (int) Math.max(e.getY() - mDownY, 0) / 2;
			mZoomView.setLayoutParams(lp);
			return true;
		} else if (mZooming) {
			mZooming = false;
			lp.height = mOldHeight;
			mZoomView.setLayoutParams(lp);
		}
		return super.onTouchEvent(e);
	}
}
