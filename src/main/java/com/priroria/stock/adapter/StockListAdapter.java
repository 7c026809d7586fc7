/*
 * Lists stocks with a name, a code, the current value and a rise/fall badge. The badge text is
 * parsed to a number that decides the sign shown and whether the red or green background is used.
 * Rows are recycled through a ViewHolder kept in the view tag, and data is read from the caller's
 * list on each bind.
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
import com.priroria.stock.core.SinaStockInfoBasicList;

import java.util.List;

public class StockListAdapter extends BaseAdapter {

	private List<SinaStockInfoBasicList> data;
	private Context context;
	private LayoutInflater mInflater;
	
	public StockListAdapter(Context context, List<SinaStockInfoBasicList> data) {
		this.mInflater = LayoutInflater.from(context);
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
    
	@SuppressLint({"InflateParams","ResourceAsColor"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHolder holder;
		 if (convertView == null) {
			 holder = new ViewHolder();
			 convertView = mInflater.inflate(R.layout.item_stock_list, null);
			 holder.item_stock_name = (TextView) convertView.findViewById(R.id.item_stock_name);
			 holder.item_stock_code = (TextView) convertView.findViewById(R.id.item_stock_code);
			 // The price cell is filled from the item's now-point value.
			 holder.item_stock_curprice = (TextView) convertView.findViewById(R.id.item_stock_curprice);
			 holder.item_stock_risefall_rate = (TextView) convertView.findViewById(R.id.item_stock_risefall_rate);
			 convertView.setTag(holder);
		 }else {
			 holder = (ViewHolder) convertView.getTag();
		 }

		SinaStockInfoBasicList sinaStockInfoBasicList = data.get(position);
		holder.item_stock_name.setText(sinaStockInfoBasicList.getName());
		holder.item_stock_code.setText(sinaStockInfoBasicList.getCode());
		holder.item_stock_curprice.setText(sinaStockInfoBasicList.getNowPoint());
		
		// If the rate text is missing or not numeric, the exception is printed and the rate stays
		// 0.
		double rate = 0;
		try {
			rate = Double.parseDouble(sinaStockInfoBasicList.getRateOfRiseFall());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Zero counts as a rise here, so an unparsed or flat rate shows "+0.0%" on red, while
		// "-0.8" shows "-0.8%" on green.
		if (rate >= 0) {
			holder.item_stock_risefall_rate.setText("+" + rate + "%");
			// Setting the background in both branches keeps a recycled row from carrying over the
			// previous item's badge.
			holder.item_stock_risefall_rate.setBackground(context.getResources()
					.getDrawable(R.drawable.round_red));
		}else {
			holder.item_stock_risefall_rate.setText(rate + "%");
			holder.item_stock_risefall_rate.setBackground(context.getResources()
					.getDrawable(R.drawable.round_green));
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView item_stock_name;
		TextView item_stock_code;
		TextView item_stock_curprice;
		TextView item_stock_risefall_rate;
	}

}
