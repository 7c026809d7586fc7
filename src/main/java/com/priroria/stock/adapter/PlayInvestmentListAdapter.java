/*
 * Supplies rows for an Android list of play-investment items, each showing a title, a date and a
 * picture loaded from a URL. The adapter reads straight from the caller's list, so changes to it
 * appear once the list view redraws or is notified. getView inflates a row only when no recycled
 * one is offered, and caches the row's child views in a ViewHolder tag so later binds skip the
 * lookups.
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
import com.priroria.stock.glide.ImageManager;
import com.priroria.stock.model.PlayInvestmentModel;
import com.priroria.stock.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.List;

public class PlayInvestmentListAdapter extends BaseAdapter {

	private List<PlayInvestmentModel> data;
	private LayoutInflater mInflater;
	private Context context;
	private ImageManager mImageManager;
	
	public PlayInvestmentListAdapter(Context context, List<PlayInvestmentModel> data) {
		this.mInflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
		// One image loader is built per adapter and reused for every row's picture.
		mImageManager = new ImageManager(context);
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
		// The id is just the position, so it does not follow an item when the list is reordered.
		return position;
	}

	@SuppressLint("SimpleDateFormat") 
	public String Convert(String string) {
		  SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		  String ret = null;
		  try {
			  ret = format.format(format.parse(string));
		  } catch (Exception e) {
		    e.printStackTrace();
		  }
		    return ret;
	}
    
    @SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHolder holder;
		 if (convertView == null) {
			 holder = new ViewHolder();
			 convertView = mInflater.inflate(R.layout.item_play_investment_list, null);
			 holder.item_play_investment_title_tv = 
					 (TextView) convertView.findViewById(R.id.item_play_investment_title_tv);
			 holder.item_play_investment_date_tv = 
					 (TextView) convertView.findViewById(R.id.item_play_investment_date_tv);
			 holder.item_play_investment_picture_iv = 
					 (ImageView) convertView.findViewById(R.id.item_play_investment_picture_iv);
			 convertView.setTag(holder);
		 }else {
			 holder = (ViewHolder) convertView.getTag();
		 }

		PlayInvestmentModel playModel = data.get(position);
		holder.item_play_investment_title_tv.setText(playModel.getTitle());
		holder.item_play_investment_date_tv.setText(StringUtils.toDateString_1(playModel.getDate()));
		mImageManager.loadUrlImage(playModel.getImgUrl(), holder.item_play_investment_picture_iv);
		return convertView;
	}
	
	private class ViewHolder {
		TextView item_play_investment_title_tv;
		TextView item_play_investment_date_tv;
		ImageView item_play_investment_picture_iv;
	}

}
