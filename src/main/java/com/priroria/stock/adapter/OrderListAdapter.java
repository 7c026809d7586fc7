/*
 * Shows OrderModel entries in item_stock_order_list rows with name, code, order status and yield
 * rate, using a ViewHolder cached in the row tag. The background circle is chosen by the sign of
 * the yield rate.
 */
package com.priroria.stock.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priroria.stock.R;
import com.priroria.stock.model.OrderModel;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<OrderModel> data;

	public OrderListAdapter(Context context, List<OrderModel> data) {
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
			convertView = mInflater.inflate(R.layout.item_stock_order_list, null);
			holder.item_order_stock_ly = (LinearLayout) convertView.findViewById(R.id.item_order_stock_ly);
			holder.item_order_profit_rate_tv = (TextView) convertView.findViewById(R.id.item_order_profit_rate_tv);
			holder.item_order_stock_name_tv = (TextView) convertView.findViewById(R.id.item_order_stock_name_tv);
			holder.item_order_stock_status_tv = (TextView) convertView.findViewById(R.id.item_order_stock_status_tv);
			holder.item_order_stock_code_tv = (TextView) convertView.findViewById(R.id.item_order_stock_code_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OrderModel orderModel = data.get(position);

		// A zero yield counts as a gain and gets the red circle; only negative rates get the green
		// one.
		if (orderModel.getYieldRate() >= 0) {
			holder.item_order_stock_ly.setBackground(context.getResources().getDrawable(R.drawable.common_circle_red));
		} else {
			holder.item_order_stock_ly.setBackground(context.getResources().getDrawable(R.drawable.common_circle_green));
		}

		// yieldRate is a fraction: 0.0345 × 100 = 3.45 is printed as "3.45%", and -0.012 is
		// printed as "-1.20%".
		holder.item_order_profit_rate_tv.setText(String.format("%.2f", orderModel.getYieldRate() * 100) + "%");

		holder.item_order_stock_name_tv.setText(orderModel.getName());

		holder.item_order_stock_code_tv.setText(orderModel.getCode());

		holder.item_order_stock_status_tv.setText(orderModel.getOrderStatus());

		return convertView;
	}

	private class ViewHolder {
		LinearLayout item_order_stock_ly;
		TextView item_order_profit_rate_tv;
		TextView item_order_stock_name_tv;
		TextView item_order_stock_code_tv;
		TextView item_order_stock_status_tv;
	}
}
