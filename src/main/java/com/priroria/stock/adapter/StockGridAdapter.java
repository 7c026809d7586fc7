/*
 * Fills grid cells with a stock entry's name, current point, a change line and a coloured status
 * strip. The current price change and the rate are parsed separately. The cell counts as rising
 * only when neither is negative, and that choice sets both the plus signs and the strip colour.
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
import com.priroria.stock.core.SinaStockInfoBasic;

import java.util.List;

public class StockGridAdapter extends BaseAdapter {

	private List<SinaStockInfoBasic> data;
	private Context context;
	private LayoutInflater mInflater;
	
	public StockGridAdapter(Context context, List<SinaStockInfoBasic> data) {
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
    
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHolder holder;
		 if (convertView == null) {
			 holder = new ViewHolder();
			 convertView = mInflater.inflate(R.layout.item_stock_info, null);
			 holder.item_stock_name = (TextView) convertView.findViewById(R.id.item_stock_name);
			 holder.item_stock_curpoint = (TextView) convertView.findViewById(R.id.item_stock_curpoint);
			 holder.item_stock_curprice_rate = (TextView) convertView.findViewById(R.id.item_stock_curprice_rate);
			 // Kept as a plain View because only its background colour is changed.
			 holder.item_stock_status = convertView.findViewById(R.id.item_stock_status);
			 convertView.setTag(holder);
		 }else {
			 holder = (ViewHolder) convertView.getTag();
		 }

		SinaStockInfoBasic sinaStockInfoBasic = data.get(position);
		holder.item_stock_name.setText(sinaStockInfoBasic.getName());
		holder.item_stock_curpoint.setText(sinaStockInfoBasic.getNowPoint());
		
		// Each value is parsed on its own; one that fails stays 0.
		double price = 0;
		double rate = 0;
		try {
			price = Double.parseDouble(sinaStockInfoBasic.getNowPrice());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			rate = Double.parseDouble(sinaStockInfoBasic.getRateOfRiseFall());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed parse counts as 0 and so as non-negative; one negative value is enough for the
		// falling branch, e.g. price -0.3 and rate 1.2 show "-0.3  1.2%" with no plus and a green
		// strip.
		if (price >= 0.00 && rate >= 0.00) {
			// The plus signs are added by hand because a double's string form carries only a
			// minus, e.g. 0.35 and 1.2 give "+0.35  +1.2%".
			holder.item_stock_curprice_rate.setText("+" + price + "  +" + rate + "%");
			holder.item_stock_status.setBackgroundColor(context.getResources().getColor(R.color.red));
		}else {
			holder.item_stock_curprice_rate.setText(price + "  " + rate + "%");
			holder.item_stock_status.setBackgroundColor(context.getResources().getColor(R.color.green));
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView item_stock_name;
		TextView item_stock_curpoint;
		TextView item_stock_curprice_rate;
		View item_stock_status;
	}

}
