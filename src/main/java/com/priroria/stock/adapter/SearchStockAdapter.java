/*
 * Lists stock search results with a name, an exchange-prefixed code and a follow icon whose look
 * mirrors each result's choice status. A tap on the icon goes to the AttentionCallback passed at
 * construction, together with the tapped ImageView, so the caller can do the follow work and
 * update the icon. Nothing in this adapter changes the status itself.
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
import com.priroria.stock.db.entity.SearchStock;

import java.util.List;

public class SearchStockAdapter extends BaseAdapter {

	private List<SearchStock> data;
	private Context context;
	private LayoutInflater mInflater;
	private  AttentionCallback mCallback;
	
	public SearchStockAdapter(Context context, List<SearchStock> data,
			AttentionCallback callback) {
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

	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHolder holder;
		 if (convertView == null) {
			 holder = new ViewHolder();
			 convertView = mInflater.inflate(R.layout.item_search_stock, null);
			 holder.item_stock_name = (TextView) convertView.findViewById(R.id.item_stock_name);
			 holder.item_stock_code = (TextView) convertView.findViewById(R.id.item_stock_code);
			 holder.item_stock_add = (ImageView) convertView.findViewById(R.id.item_stock_add);
			 convertView.setTag(holder);
		 }else {
			 holder = (ViewHolder) convertView.getTag();
		 }

		final SearchStock searchStock = data.get(position);
		holder.item_stock_name.setText(searchStock.getStockName());
		// The exchange and code are joined with no separator, e.g. "sh" and "600000" show as
		// "sh600000".
		holder.item_stock_code.setText(searchStock.getStockExchange() + searchStock.getCode());
		// Both branches set the drawable, because a recycled row may still show the previous
		// item's icon.
		if (searchStock.getChoiceStatus()) {
			holder.item_stock_add.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.btn_focus_full));
		}else {
			holder.item_stock_add.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.btn_focus_add));
		}
		
		// A new listener is set on every bind so a recycled row reports the item now at this
		// position, not the one it showed before.
		holder.item_stock_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageView imageView = (ImageView)v;
				mCallback.attentionClick(searchStock, imageView);
			}
		});
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView item_stock_name;
		TextView item_stock_code;
		ImageView item_stock_add;
	}
	
	/**
	 * Receives the result whose icon was tapped and that ImageView, so its drawable can be swapped
	 * without rebinding the list.
	 */
	public interface AttentionCallback {
		void attentionClick(SearchStock searchStock,
				ImageView imageView);
	}

}
