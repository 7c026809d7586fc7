/*
 * Builds rows for a stock list with a name, a code, the current value, a coloured rise/fall badge
 * and a follow toggle label. Each row's rise/fall text is parsed to a number that picks the sign
 * and badge colour, and the toggle's label is set from the item's status. Taps on the label go to
 * the SlideStockCallback given at construction, which receives the stock code, the wanted state
 * and the label itself.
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
import com.priroria.stock.utils.StringUtils;

import java.util.List;

public class SlideStockListAdapter extends BaseAdapter {

	private List<SinaStockInfoBasicList> data;
	private Context context;
	private LayoutInflater mInflater;
	private SlideStockCallback mCallback;
	
	public SlideStockListAdapter(Context context, List<SinaStockInfoBasicList> data,
			SlideStockCallback callback) {
		this.mInflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
		this.mCallback = callback;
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
			 convertView = mInflater.inflate(R.layout.item_slide_detail_stocklist, null);
			 holder.item_slide_stock_name = (TextView) convertView.findViewById(R.id.item_slide_stock_name);
			 holder.item_slide_stock_code = (TextView) convertView.findViewById(R.id.item_slide_stock_code);
			 holder.item_slide_stock_curprice = (TextView) convertView.findViewById(R.id.item_slide_stock_curprice);
			 holder.item_slide_stock_risefall_rate = (TextView) convertView.findViewById(R.id.item_slide_stock_risefall_rate);
			 holder.item_slide_stock_add = (TextView) convertView.findViewById(R.id.item_slide_stock_add);
			 convertView.setTag(holder);
		 }else {
			 holder = (ViewHolder) convertView.getTag();
		 }

		SinaStockInfoBasicList sinaStockInfoBasicList = data.get(position);
		final boolean status = sinaStockInfoBasicList.getStatus();
		// stockCode is final so the click listener below keeps the code of the item bound here.
		final String stockCode = sinaStockInfoBasicList.getCode();
		holder.item_slide_stock_name.setText(sinaStockInfoBasicList.getName());
		holder.item_slide_stock_code.setText(stockCode);
		holder.item_slide_stock_curprice.setText(sinaStockInfoBasicList.getNowPoint());
		
		// Text that is missing or not a number leaves the rate at 0, which falls into the non-rise
		// branch and shows "0.0%" on a green badge.
		double rate = 0;
		try {
			rate = Double.parseDouble(sinaStockInfoBasicList.getRateOfRiseFall());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only a strictly positive rate gets the plus sign and red badge, e.g. "1.5" shows
		// "+1.5%"; negatives keep their own minus, so "-2" shows "-2.0%" on green.
		if (rate >0) {
			holder.item_slide_stock_risefall_rate.setText("+" + rate + "%");
			holder.item_slide_stock_risefall_rate.setBackground(context.getResources()
					.getDrawable(R.drawable.round_red));
		}else {
			holder.item_slide_stock_risefall_rate.setText(rate + "%");
			holder.item_slide_stock_risefall_rate.setBackground(context.getResources()
					.getDrawable(R.drawable.round_green));
		}
		// Both branches set text and colour so a recycled row never keeps another item's label.
		if (status) {
			holder.item_slide_stock_add.setText("已关注");
			holder.item_slide_stock_add.setTextColor(context.getResources().getColor(R.color.red_light));
		}else {
			holder.item_slide_stock_add.setText("+关注");
			holder.item_slide_stock_add.setTextColor(context.getResources().getColor(R.color.blue_light));
		}
		
		holder.item_slide_stock_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 TextView slide_stock_add = (TextView)v;
				// The wanted state is read from the label now shown, not from status, so if the
				// callback relabels the view the next tap asks for the opposite: false when it
				// reads as followed, true otherwise.
				if (StringUtils.isEquals(slide_stock_add.getText().toString(), "已关注")) {
					mCallback.slideStockCallback(stockCode, false, slide_stock_add);
				}else {
					mCallback.slideStockCallback(stockCode, true, slide_stock_add);
				}
			}
		});
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView item_slide_stock_name;
		TextView item_slide_stock_code;
		TextView item_slide_stock_curprice;
		TextView item_slide_stock_risefall_rate;
		TextView item_slide_stock_add;
	}
	
	public interface SlideStockCallback {
		void slideStockCallback(String stockCode, boolean status, TextView slide_stock_add);
	}

}
