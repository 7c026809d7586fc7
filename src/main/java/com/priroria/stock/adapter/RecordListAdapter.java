/*
 * Binds a list of account records into rows showing status, time, pay account and a signed amount.
 * The sign and colour of the amount come from the record's type. The adapter keeps the caller's
 * list and reads it afresh on every getView call, and rows are recycled through a ViewHolder
 * stored as the view tag.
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
import com.priroria.stock.model.RecordModel;
import com.priroria.stock.utils.StringUtils;

import java.util.List;

public class RecordListAdapter extends BaseAdapter {

	private List<RecordModel> data;
	private Context context;
	private LayoutInflater mInflater;
	
	public RecordListAdapter(Context context, List<RecordModel> data) {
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
			 // Inflated without a parent; the list view attaches the row itself after it is
			 // returned.
			 convertView = mInflater.inflate(R.layout.item_record_list, null);
			 holder.item_record_status_tv = 
					 (TextView) convertView.findViewById(R.id.item_record_status_tv);
			 holder.item_record_time_tv = 
					 (TextView) convertView.findViewById(R.id.item_record_time_tv);
			 holder.item_record_alipay_tv = 
					 (TextView) convertView.findViewById(R.id.item_record_alipay_tv);
			 holder.item_record_money_tv = 
					 (TextView) convertView.findViewById(R.id.item_record_money_tv);
			 convertView.setTag(holder);
		 }else {
			 // Assumes every recycled view came from this adapter and so carries a ViewHolder tag.
			 holder = (ViewHolder) convertView.getTag();
		 }

		RecordModel recordModel = data.get(position);
		holder.item_record_status_tv.setText(recordModel.getStatus());
		holder.item_record_time_tv.setText(recordModel.getDateTime());
		holder.item_record_alipay_tv.setText(recordModel.getPayAccount());
		// Only the exact type "recharge" gets a plus sign and green text; any other type,
		// including a missing one, is shown as a red minus amount, e.g. an amount of 50 becomes
		// "-50元".
		if (StringUtils.isEquals(recordModel.getType(), "recharge")) {
			holder.item_record_money_tv.setText("+" + recordModel.getRechargeAmount() +"元");
			holder.item_record_money_tv.setTextColor(context.getResources().getColor(R.color.green));
		}else {
			holder.item_record_money_tv.setText("-" + recordModel.getRechargeAmount() +"元");
			holder.item_record_money_tv.setTextColor(context.getResources().getColor(R.color.color_red1));
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView item_record_status_tv;
		TextView item_record_time_tv;
		TextView item_record_alipay_tv;
		TextView item_record_money_tv;
	}

}
