/*
 * Supplies a WebView as the inner view of PullToRefreshBase.
 */
package com.priroria.stock.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

	public PullToRefreshWebView(Context context) {
		this(context, null);
	}

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	WebView createRefreshableView(Context context) {
		return new WebView(context);
	}

	/**
	 * A pull may start only when the page is scrolled to its very top; any vertical scroll offset
	 * above zero blocks it.
	 */
	@Override
	boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}
}
