/*
 * Vertical LinearLayout that wraps a subclass-made content view between a header label and a
 * footer label, both starting at zero height. Gestures are tracked in track, shared by intercept
 * and touch handling. A pull starts only when the content can't scroll further that way; pulling
 * up also needs Mode.BOTH. While a pull lasts, the label grows by half the finger travel.
 * Releasing past a 50 dp threshold sets refreshing and calls the listeners. The labels stay open
 * until onRefreshComplete.
 */
package com.priroria.stock.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_DOWN_TO_REFRESH, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Each instance writes mLabel in the enclosing view, so the text set here appears under the
	 * header and footer text from the next redraw of either label.
	 */
	public class LoadingLayoutProxy {
		public void setLastUpdatedLabel(CharSequence label) {
			mLabel = label;
		}
	}

	private static final String[] HEADER = { "下拉刷新", "松开刷新", "正在刷新..." };
	private static final String[] FOOTER = { "上拉加载更多", "松开加载", "正在加载..." };

	/**
	 * Index 0 of HEADER or FOOTER is the idle text, 1 is the release text and 2 is the refreshing
	 * text, chosen by the state argument of show.
	 */
	final TextView mHeader, mFooter;
	private final T mRefreshableView;
	private final int mThreshold, mSlop;
	private Mode mMode = Mode.PULL_DOWN_TO_REFRESH;
	private OnRefreshListener<T> mListener;
	private OnRefreshListener2<T> mListener2;
	private CharSequence mLabel;
	private boolean mRefreshing;
	private float mDownY;
	private int mPull;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mThreshold = (int) (50 * getResources().getDisplayMetrics().density);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = label(context, Gravity.BOTTOM);
		mFooter = label(context, Gravity.TOP);
		// createRefreshableView runs inside this constructor, before any subclass field
		// initialisers, so implementations must not rely on subclass fields.
		mRefreshableView = createRefreshableView(context);
		if (mHeader.getParent() == null) {
			addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		}
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	abstract T createRefreshableView(Context context);

	boolean isReadyForPullStart() {
		return !mRefreshableView.canScrollVertically(-1);
	}

	private TextView label(Context context, int gravity) {
		TextView v = new TextView(context);
		v.setGravity(gravity | Gravity.CENTER_HORIZONTAL);
		return v;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Children added from outside, such as children declared in XML, go into the content view;
		// this assumes the content view is a ViewGroup.
		if (child == mHeader || child == mFooter || child == mRefreshableView) {
			super.addView(child, index, params);
		} else {
			((ViewGroup) mRefreshableView).addView(child, params);
		}
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public Mode getMode() {
		return mMode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener2 = listener;
	}

	public LoadingLayoutProxy getLoadingLayoutProxy() {
		return new LoadingLayoutProxy();
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public boolean isHeaderShown() {
		return mHeader.getLayoutParams().height > 0;
	}

	public boolean isFooterShown() {
		return mFooter.getLayoutParams().height > 0;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		show(mHeader, 0, 0);
		show(mFooter, 0, 0);
	}

	/**
	 * Changing height through the existing LayoutParams keeps the weight-based layout of the
	 * content view while the label opens or closes.
	 */
	private void show(TextView v, int height, int state) {
		String text = (v == mHeader ? HEADER : FOOTER)[state];
		v.setText(mLabel == null ? text : text + "\n最后更新: " + mLabel);
		v.getLayoutParams().height = height;
		v.requestLayout();
	}

	private boolean track(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = e.getY();
			mPull = 0;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && mPull == 0 && !mRefreshing) {
			float d = e.getY() - mDownY;
			if (d > mSlop && isReadyForPullStart()) {
				mPull = 1;
			} else if (d < -mSlop && mMode == Mode.BOTH && !mRefreshableView.canScrollVertically(1)) {
				mPull = -1;
			}
		}
		// Returning true once a pull is locked makes onInterceptTouchEvent take the rest of the
		// gesture from the content view.
		return mPull != 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		return track(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (track(e)) {
			TextView v = mPull > 0 ? mHeader : mFooter;
			// The travel is halved and signed by mPull so both directions give a positive value; a
			// 150 px drag gives 75, which passes a 50 px threshold at density 1.
			int d = (int) (e.getY() - mDownY) * mPull / 2;
			if (e.getAction() == MotionEvent.ACTION_MOVE) {
				show(v, Math.max(d, 0), d > mThreshold ? 1 : 0);
			} else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
				mPull = 0;
				// A cancel, or a release below the threshold, collapses the label; only a release
				// past the threshold starts a refresh, which calls both listener kinds when both
				// are set.
				if (d > mThreshold && e.getAction() == MotionEvent.ACTION_UP) {
					mRefreshing = true;
					show(v, mThreshold, 2);
					if (mListener != null) {
						mListener.onRefresh(this);
					}
					if (mListener2 != null) {
						if (v == mHeader) {
							mListener2.onPullDownToRefresh(this);
						} else {
							mListener2.onPullUpToRefresh(this);
						}
					}
				} else {
					show(v, 0, 0);
				}
			}
		}
		return true;
	}
}
