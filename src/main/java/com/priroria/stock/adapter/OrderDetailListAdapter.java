/*
 * Lists OrderDetailModel entries as a vertical status timeline in item_order_detail_list rows.
 * Each row shows a status and a date; the first row's status is drawn in color_red1. The connector
 * lines are hidden above the first row and below the last. Views are cached in a ViewHolder held
 * in the row tag.
 */
package com.priroria.stock.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priroria.stock.R;
import com.priroria.stock.model.OrderDetailModel;

import java.util.List;

public class OrderDetailListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<OrderDetailModel> data;

	public OrderDetailListAdapter(Context context, List<OrderDetailModel> data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_order_detail_list, null);
			holder.item_order_detail_status_tv = (TextView) convertView
					.findViewById(R.id.item_order_detail_status_tv);
			holder.item_order_detail_time_tv = (TextView) convertView.findViewById(R.id.item_order_detail_time_tv);
			holder.item_detail_line_top = convertView.findViewById(R.id.item_detail_line_top);
			holder.item_detail_line_bottom = convertView.findViewById(R.id.item_detail_line_bottom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OrderDetailModel orderDetailModel = data.get(position);
		holder.item_order_detail_status_tv.setText(orderDetailModel.getStatus());
		holder.item_order_detail_time_tv.setText(orderDetailModel.getDate());

		// Both branches set the colour and the top-line visibility, because a recycled first row
		// would otherwise carry its red text to another position.
		if (position == 0) {
			holder.item_detail_line_top.setVisibility(View.INVISIBLE);
			holder.item_order_detail_status_tv.setTextColor(context.getResources().getColor(R.color.color_red1));
		} else {
			holder.item_detail_line_top.setVisibility(View.VISIBLE);
			holder.item_order_detail_status_tv.setTextColor(context.getResources().getColor(R.color.text_color));

		}

		// getCount() is data.size(), so with a single entry both the top and bottom lines are
		// hidden.
		if (position + 1 == getCount()) {
			holder.item_detail_line_bottom.setVisibility(View.INVISIBLE);
		} else {
			holder.item_detail_line_bottom.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView item_order_detail_status_tv;
		TextView item_order_detail_time_tv;
		View item_detail_line_top;
		View item_detail_line_bottom;
	}
}
