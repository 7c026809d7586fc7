/*
 * Supplies a ListView as the inner view of PullToRefreshBase and forwards adapter, empty-view and
 * click setup to it, so callers never have to reach the inner list themselves.
 */
package com.priroria.stock.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	ListView createRefreshableView(Context context) {
		ListView lv = new ListView(context);
		LinearLayout box = new LinearLayout(context);
		// mHeader goes into a box of zero height, and the box is added as a header that cannot be
		// selected. The list's adapter then counts that header as position 0, so adapter rows
		// start at position 1 for item clicks and getView.
		box.addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		lv.addHeaderView(box, null, false);
		return lv;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setEmptyView(View emptyView) {
		getRefreshableView().setEmptyView(emptyView);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
