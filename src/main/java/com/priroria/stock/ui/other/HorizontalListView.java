/*
 * Horizontally scrolling AdapterView that creates a view for every adapter item at once and lays
 * them out side by side, with no view recycling. Any data change, and any new adapter, clears all
 * children and scrolls back to 0. The next measure pass then rebuilds them from the adapter. Touch
 * handling scrolls by finger movement, clamped to the content width, and a tap that stays within
 * the touch slop fires performItemClick for the child under it.
 */
package com.priroria.stock.ui.other;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class HorizontalListView extends AdapterView<ListAdapter> {

	private final int mSlop;
	private ListAdapter mAdapter;
	private float mDownX, mLastX;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		reset();
	}

	private void reset() {
		removeAllViewsInLayout();
		scrollTo(0, 0);
		requestLayout();
		invalidate();
	}

	@Override
	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Children are created only when none exist, which after reset means once per data change;
		// every item is inflated, so very long adapters make that many views.
		if (mAdapter != null && getChildCount() == 0) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View v = mAdapter.getView(i, null, this);
				LayoutParams lp = v.getLayoutParams();
				addViewInLayout(v, -1, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT), true);
			}
		}
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			// Width is unconstrained, so each child takes its natural width; unless the height is
			// exact, this view wraps to the tallest child plus vertical padding.
			measureChild(getChildAt(i), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
			height = Math.max(height, getChildAt(i).getMeasuredHeight());
		}
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			setMeasuredDimension(getMeasuredWidth(),
					resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Children are placed edge to edge from the left padding, all top-aligned, each at its
		// measured size.
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			v.layout(x, getPaddingTop(), x + v.getMeasuredWidth(), getPaddingTop() + v.getMeasuredHeight());
			x += v.getMeasuredWidth();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = mLastX = e.getX();
		}
		// Children keep the gesture until the finger moves more than the slop horizontally from
		// the down point; from then on this view takes over and scrolls.
		return e.getAction() == MotionEvent.ACTION_MOVE && Math.abs(e.getX() - mDownX) > mSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = mLastX = e.getX();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			if (Math.abs(e.getX() - mDownX) > mSlop) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// Example: three children 200 px wide, no padding and a width of 500 give max 100.
			// When the content is narrower than the view, max is negative and the outer Math.max
			// pins the scroll at 0.
			int max = getChildCount() == 0 ? 0
					: getChildAt(getChildCount() - 1).getRight() + getPaddingRight() - getWidth();
			scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (mLastX - e.getX()))), 0);
			mLastX = e.getX();
		} else if (e.getAction() == MotionEvent.ACTION_UP && Math.abs(e.getX() - mDownX) <= mSlop) {
			float x = e.getX() + getScrollX();
			for (int i = 0; i < getChildCount(); i++) {
				View v = getChildAt(i);
				if (x >= v.getLeft() && x < v.getRight()) {
					performItemClick(v, i, mAdapter.getItemId(i));
					break;
				}
			}
		}
		return true;
	}
}
