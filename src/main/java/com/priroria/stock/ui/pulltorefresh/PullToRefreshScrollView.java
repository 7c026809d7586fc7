/*
 * Supplies a plain ScrollView as the inner view that PullToRefreshBase pulls, with no extra setup
 * or forwarding.
 */
package com.priroria.stock.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		this(context, null);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	ScrollView createRefreshableView(Context context) {
		return new ScrollView(context);
	}
}
