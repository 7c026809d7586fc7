/*
 * Feeds an ExpandableListView with trade history. Each MyTradeRecordModel is a group headed by its
 * date, and its trade list supplies the child rows. Child rows are drawn as a timeline: the top
 * connector is hidden on the first entry and the bottom connector on the last. Entries with a
 * positive order id are drawn in a link colour and report that id through TradeStockCallback when
 * their detail text is tapped. update swaps in a new group list and redraws.
 */
package com.priroria.stock.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.priroria.stock.R;
import com.priroria.stock.model.MyTradeHistoryList;
import com.priroria.stock.model.MyTradeRecordModel;

import java.util.List;

public class MyTradeRecordAapter extends BaseExpandableListAdapter {
	private List<MyTradeRecordModel> parents = null;
	private Context context = null;

	public MyTradeRecordAapter(Context context, List<MyTradeRecordModel> parents,
			TradeStockCallback mCallback) {
		this.parents = parents;
		this.context = context;
		this.mCallback = mCallback;
	}

	/**
	 * Implemented by the host to react to a tap on an entry's detail text; it receives that
	 * entry's order id, which the binding code only passes when it is greater than zero.
	 */
	public interface TradeStockCallback {
		void tradeStockCallback(int orderId);
	}

	/**
	 * This null initializer runs before the constructor body even though it appears after it, so
	 * the value the constructor assigns is kept.
	 */
	private TradeStockCallback mCallback = null;

	@Override
	public int getGroupCount() {
		return parents.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 for a group index past the end of the list instead of throwing.
		if (groupPosition >= parents.size()) {
			return 0;
		}
		return parents.get(groupPosition).getTradeList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return parents.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return parents.get(groupPosition).getTradeList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are plain positions, which do not stay fixed across updates, hence false.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Group rows are recycled without a holder, so the header text view is looked up again on
		// every bind.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_my_trade_list_head, null);
		}

		TextView tv = (TextView) convertView.findViewById(R.id.item_my_trade_list_head_tv);
		tv.setText(parents.get(groupPosition).getDate());

		return convertView;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_my_trade_list, null);
		}

		MyTradeHistoryList info = (MyTradeHistoryList) getChild(groupPosition, childPosition);

		TextView time = (TextView) convertView.findViewById(R.id.item_my_trade_list_time_tv);
		time.setText(info.getTime());

		TextView detail = (TextView) convertView.findViewById(R.id.item_trade_list_detail_tv);
		detail.setText(info.getDetail());

		final int orderId = info.getOrderId();

		View item_detail_line_top = convertView.findViewById(R.id.item_detail_line_top);
		View item_detail_line_bottom = convertView.findViewById(R.id.item_detail_line_bottom);
		if (childPosition == 0) {
			item_detail_line_top.setVisibility(View.INVISIBLE);
		} else {
			item_detail_line_top.setVisibility(View.VISIBLE);
		}
		// With three children, index 0 hides the top line and index 2 hides the bottom line; a
		// single child hides both lines.
		if (childPosition + 1 == getChildrenCount(groupPosition)) {
			item_detail_line_bottom.setVisibility(View.INVISIBLE);
		} else {
			item_detail_line_bottom.setVisibility(View.VISIBLE);
		}

		if (orderId > 0) {
			detail.setTextColor(context.getResources().getColor(R.color.blue_light));
			detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCallback.tradeStockCallback(orderId);
				}
			});
		} else {
			// The listener is cleared because a recycled row may still carry the click handler of
			// an earlier entry with a different order id.
			detail.setTextColor(context.getResources().getColor(R.color.color_black));
			detail.setOnClickListener(null);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Replaces the list reference instead of copying it, then redraws the expandable list.
	 */
	public void update(List<MyTradeRecordModel> parents) {
		this.parents = parents;
		notifyDataSetChanged();
	}

}
