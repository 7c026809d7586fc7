/*
 * Binds a list of CouponModel objects to item_coupon_list rows for an AdapterView. getView reuses
 * recycled rows through a ViewHolder stored in the row's tag, so findViewById runs only once for
 * each inflated row. Each row shows the coupon price, its validity dates joined by "至", and a
 * usage condition. Coupons whose status is not "可用" are drawn at half opacity and show their
 * status text.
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
import com.priroria.stock.model.CouponModel;
import com.priroria.stock.utils.StringUtils;

import java.util.List;

public class CouponListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<CouponModel> data;
	private ImageManager mImageManager;

	/**
	 * The list is kept by reference, so a caller that changes it must call notifyDataSetChanged on
	 * this adapter for the rows to follow.
	 */
	public CouponListAdapter(Context context, List<CouponModel> data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
		this.mImageManager = new ImageManager(context);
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
			convertView = mInflater.inflate(R.layout.item_coupon_list, null);
			holder.item_coupon_bg_iv = (ImageView) convertView.findViewById(R.id.item_coupon_bg_iv);
			holder.item_coupon_status_tv = (TextView) convertView.findViewById(R.id.item_coupon_status_tv);
			holder.item_coupon_date_tv = (TextView) convertView.findViewById(R.id.item_coupon_date_tv);
			holder.item_coupon_condition_tv = (TextView) convertView.findViewById(R.id.item_coupon_condition_tv);
			holder.item_coupon_money_tv = (TextView) convertView.findViewById(R.id.item_coupon_money_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CouponModel couponModel = data.get(position);

		holder.item_coupon_status_tv.setText(couponModel.getCouponStatus());
		holder.item_coupon_date_tv.setText(StringUtils.toDateString_2(couponModel.getStartTime()) + "至"
				+ StringUtils.toDateString_2(couponModel.getEndTime()));
		holder.item_coupon_money_tv.setText(couponModel.getCouponPrice() + "");

		// A threshold of zero or less means the coupon applies to any order amount; a threshold of
		// 100 shows "满100元订单使用".
		if (couponModel.getEnoughCouponPrice() > 0) {
			holder.item_coupon_condition_tv.setText("满" + couponModel.getEnoughCouponPrice() + "元订单使用");
		} else {
			holder.item_coupon_condition_tv.setText("任意金额订单");
		}

		// Both branches set alpha and visibility, because a recycled row keeps the values of the
		// coupon it last showed.
		if (StringUtils.isEquals(couponModel.getCouponStatus(), "可用")) {
			convertView.setAlpha(1f);
			holder.item_coupon_status_tv.setVisibility(View.GONE);
		} else {
			convertView.setAlpha(0.5f);
			holder.item_coupon_status_tv.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView item_coupon_bg_iv;
		TextView item_coupon_status_tv;
		TextView item_coupon_date_tv;
		TextView item_coupon_condition_tv;
		TextView item_coupon_money_tv;
	}
}
