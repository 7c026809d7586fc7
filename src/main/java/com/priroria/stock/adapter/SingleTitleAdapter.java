/*
 * Adapts a list of SingleTitleModel to a ListView in which each row is one text view showing the
 * model's title. Rows are inflated once and then reused: each inflated view stores a ViewHolder in
 * its tag, so a recycled row skips findViewById. The list is held by reference, so a caller
 * changes it and then calls notifyDataSetChanged.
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
import com.priroria.stock.model.SingleTitleModel;

import java.util.List;

public class SingleTitleAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<SingleTitleModel> data;

	public SingleTitleAdapter(Context context, List<SingleTitleModel> data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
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
		// Ids are just positions, so they do not follow an item when the list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the layout_ attributes on the item's root are not
			// applied and the ListView supplies default row parameters.
			convertView = mInflater.inflate(R.layout.item_single_title_list, null);
			holder.item_single_title_tv = (TextView) convertView.findViewById(R.id.item_single_title_tv);
			convertView.setTag(holder);
		} else {
			// A recycled row already holds its ViewHolder in the tag set when it was first
			// inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.item_single_title_tv.setText(data.get(position).getTitle());
		return convertView;
	}

	private class ViewHolder {
		TextView item_single_title_tv;
	}
}
