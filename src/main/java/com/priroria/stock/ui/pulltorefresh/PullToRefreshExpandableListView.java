/*
 * Wraps an ExpandableListView in the pull-to-refresh behaviour of PullToRefreshBase, which gets
 * its inner view from createRefreshableView.
 */
package com.priroria.stock.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context) {
		this(context, null);
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	ExpandableListView createRefreshableView(Context context) {
		return new ExpandableListView(context);
	}

	/**
	 * Forwards to the inner list, so the empty view follows that list's adapter and not this
	 * wrapper.
	 */
	public void setEmptyView(View emptyView) {
		getRefreshableView().setEmptyView(emptyView);
	}
}
