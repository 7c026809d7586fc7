/*
 * Binds GainLoss records to item_gain_loss_list rows, each showing the day's realised profit,
 * position profit, date and time. getView caches the row's text views in a ViewHolder kept in the
 * view tag, so recycled rows skip findViewById.
 */
package com.priroria.stock.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priroria.stock.R;
import com.priroria.stock.db.entity.GainLoss;

import java.util.List;

public class GainLossListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<GainLoss> data;

	public GainLossListAdapter(Context context, List<GainLoss> data) {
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
		// Ids are list positions, so an item's id changes whenever the list order changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the root layout parameters of the row layout are not
			// applied from the list.
			convertView = mInflater.inflate(R.layout.item_gain_loss_list, null);
			holder.item_gain_loss_info1_tv = (TextView) convertView.findViewById(R.id.item_gain_loss_info1_tv);
			holder.item_gain_loss_info2_tv = (TextView) convertView.findViewById(R.id.item_gain_loss_info2_tv);
			holder.item_gain_loss_date_tv = (TextView) convertView.findViewById(R.id.item_gain_loss_date_tv);
			holder.item_gain_loss_time_tv = (TextView) convertView.findViewById(R.id.item_gain_loss_time_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GainLoss gainLoss = data.get(position);

		// The profit values are joined to the text by string concatenation, so their decimals and
		// sign appear as the numbers convert to text.
		holder.item_gain_loss_info1_tv.setText("今日已实现总盈亏为" + gainLoss.getTotalProfit() + "元");
		holder.item_gain_loss_info2_tv.setText("今日持仓总盈亏为" + gainLoss.getOpsitionProfit() + "元");
		holder.item_gain_loss_date_tv.setText(gainLoss.getDate());
		holder.item_gain_loss_time_tv.setText(gainLoss.getTime());

		return convertView;
	}

	private class ViewHolder {
		ImageView item_gain_loss_logo_iv;
		TextView item_gain_loss_info1_tv;
		TextView item_gain_loss_info2_tv;
		TextView item_gain_loss_date_tv;
		TextView item_gain_loss_time_tv;
	}

}
