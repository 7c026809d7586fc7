/*
 * Shows a feed of trade notices: the trader's round avatar, the nickname with trade count and win
 * rate, the trade type, the stock name and code, a value line, and the trade date and time. The
 * value line depends on the trade type, showing a per-share price for buys and a percentage yield
 * otherwise, and both are taken from the same profit field. Tapping the name-and-code text passes
 * the stock code to the BuyStockCallback supplied at construction.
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
import com.priroria.stock.model.TradeNoticeModel;
import com.priroria.stock.utils.StringUtils;

import java.util.List;

public class TradeNoticeListAdapter extends BaseAdapter {

	private List<TradeNoticeModel> data;
	private Context context;
	private LayoutInflater mInflater;
	private ImageManager mImageManager;
	private BuyStockCallback callBack;
	
	public TradeNoticeListAdapter(Context context, List<TradeNoticeModel> data,
			BuyStockCallback callBack) {
		this.mInflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
		this.mImageManager = new ImageManager(context);
		this.callBack = callBack;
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
    
    @SuppressWarnings("deprecation")
	@SuppressLint("InflateParams") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHolder holder;
		 if (convertView == null) {
			 holder = new ViewHolder();
			 convertView = mInflater.inflate(R.layout.item_trade_notice_list, null);
			 holder.trade_buyer_logo_iv = 
					 (ImageView) convertView.findViewById(R.id.trade_buyer_logo_iv);
			 holder.trade_buyer_info_tv = 
					 (TextView) convertView.findViewById(R.id.trade_buyer_info_tv);
			 holder.trade_type_tv = 
					 (TextView) convertView.findViewById(R.id.trade_type_tv);
			 holder.trade_name_code_tv = 
					 (TextView) convertView.findViewById(R.id.trade_name_code_tv);
			 holder.trade_profit_rate_tv = 
					 (TextView) convertView.findViewById(R.id.trade_profit_rate_tv);
			 holder.trade_date_tv = 
					 (TextView) convertView.findViewById(R.id.trade_date_tv);
			 holder.trade_time_tv = 
					 (TextView) convertView.findViewById(R.id.trade_time_tv);
			 
			 convertView.setTag(holder);
		 }else {
			 holder = (ViewHolder) convertView.getTag();
		 }
		final TradeNoticeModel tradeNotice = data.get(position);
		String tradeType = tradeNotice.getTradeType();
		// Only the exact type "买入" gets the per-share price wording; every other type, including
		// an empty one, gets the yield wording, e.g. a profit of 12.5 on any other type shows
		// ",收益率12.5%".
		if (StringUtils.isEquals(tradeType, "买入")) {
			holder.trade_profit_rate_tv.setText(",成交价" + tradeNotice.getStockProfit() + "元/股");
		}else {
			holder.trade_profit_rate_tv.setText(",收益率" + tradeNotice.getStockProfit() + "%");
		}
		// Built as the nickname followed by the count and win rate in parentheses, e.g. 30 trades
		// at 60 show "(交易30笔,胜率60%)" after the name.
		holder.trade_buyer_info_tv.setText(tradeNotice.getNickName() 
				+ "(交易" + tradeNotice.getTradeCount() +"笔,胜率" + tradeNotice.getTradeVictory() + "%)" );
		holder.trade_type_tv.setText(tradeType);
		// Name and code are joined as name(code); this view is also the only tap target wired
		// below.
		holder.trade_name_code_tv.setText(tradeNotice.getStockName() + "(" + tradeNotice.getStockCode() + ")");
		holder.trade_date_tv.setText(StringUtils.toDateString_4(tradeNotice.getTradeDate()));
		holder.trade_time_tv.setText(StringUtils.toDateString_5(tradeNotice.getTradeTime()));
		// The avatar goes through the loader's circle variant, and one loader instance serves all
		// rows.
		mImageManager.loadCircleImage(tradeNotice.getImgAddr(), holder.trade_buyer_logo_iv);
		
		// Rebound on every getView so a recycled row reports the stock code of the notice now
		// shown; tradeNotice is final for this capture.
		holder.trade_name_code_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callBack.clickListener(v, tradeNotice.getStockCode());
			}
		});
		
		return convertView;
	}
	
	private class ViewHolder {
		ImageView trade_buyer_logo_iv;
		TextView trade_buyer_info_tv;
		TextView trade_type_tv;
		TextView trade_name_code_tv;
		TextView trade_profit_rate_tv;
		TextView trade_date_tv;
		TextView trade_time_tv;
	}
	
	
	public interface BuyStockCallback {
		void clickListener(View view, String stockCode);
	}

}
