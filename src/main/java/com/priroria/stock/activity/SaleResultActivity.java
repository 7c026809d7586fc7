/*
 * Shows the result of a stock sale, reusing the buy-result layout with its price and time labels
 * switched to sale wording. initData copies the fields of a serialized TradeResultModel from the
 * intent extras and posts message 20000. That message is handled only after onCreate returns, so
 * initView has already bound every view by the time the handler fills them. The share button
 * builds a one-key share with the stock name, code and total amount.
 */
package com.priroria.stock.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.priroria.stock.R;
import com.priroria.stock.http.HttpConstants;
import com.priroria.stock.model.TradeResultModel;

public class SaleResultActivity extends BaseFragmentActivity {

	private TextView textHeadTitle, buy_result_stock_price_label, buy_result_timestamp_label;
	private TextView buy_result_stock_name_tv, buy_result_stock_code_tv, buy_result_stock_price_tv, buy_result_stock_count_tv,
			buy_result_stock_coupon_tv, buy_result_stock_total_tv, buy_result_stock_frozen_tv, buy_result_timestamp_tv;
	private Button btnBack, buy_result_ok_btn, buy_result_share_btn;

	/**
	 * Copies of the TradeResultModel values, filled once in initData and read by the handler and
	 * by showShare.
	 */
	private String stockName;
	private String stockCode;
	private double stockPrice;
	private double salePrice;
	private int stockNum;
	private double couponPrice;
	private double totalAmount;
	private double frozenAmount;
	private String timestamp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The buy-result layout is reused on purpose; the handler relabels its price and timestamp
		// fields for a sale.
		setContentView(R.layout.activity_buy_result);

		initData();
		initView();
	}

	/**
	 * Any failure, such as missing extras or a missing or wrongly typed "tradeResultModel", is
	 * caught and logged. In that case 20000 is never posted and the views keep their layout
	 * defaults.
	 */
	void initData() {
		try {
			Bundle bundle = getIntent().getExtras();
			TradeResultModel tradeResultModel = (TradeResultModel) bundle.getSerializable("tradeResultModel");
			stockName = tradeResultModel.getStockName();
			stockCode = tradeResultModel.getStockCode();
			stockPrice = tradeResultModel.getStockPrice();
			salePrice = tradeResultModel.getSalePrice();
			stockNum = tradeResultModel.getStockNum();
			couponPrice = tradeResultModel.getCouponPrice();
			totalAmount = tradeResultModel.getTotalAmount();
			frozenAmount = tradeResultModel.getFrozenAmount();
			timestamp = tradeResultModel.getTimestamp();

			// Posting instead of setting text directly matters here: initView has not run yet, so
			// the view fields are still null, and the queued message runs after onCreate has bound
			// them.
			handler.sendEmptyMessage(20000);
		} catch (Exception e) {
			Log.e("SaleResultActivity", e.toString());
		}
	}

	void initView() {
		textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
		btnBack = (Button) findViewById(R.id.btnLeft);
		textHeadTitle.setText("卖出结果");

		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		buy_result_stock_name_tv = (TextView) findViewById(R.id.buy_result_stock_name_tv);
		buy_result_stock_code_tv = (TextView) findViewById(R.id.buy_result_stock_code_tv);
		buy_result_stock_price_tv = (TextView) findViewById(R.id.buy_result_stock_price_tv);
		buy_result_stock_count_tv = (TextView) findViewById(R.id.buy_result_stock_count_tv);
		buy_result_stock_coupon_tv = (TextView) findViewById(R.id.buy_result_stock_coupon_tv);
		buy_result_stock_total_tv = (TextView) findViewById(R.id.buy_result_stock_total_tv);
		buy_result_stock_frozen_tv = (TextView) findViewById(R.id.buy_result_stock_frozen_tv);
		buy_result_timestamp_tv = (TextView) findViewById(R.id.buy_result_timestamp_tv);
		buy_result_stock_price_label = (TextView) findViewById(R.id.buy_result_stock_price_label);
		buy_result_timestamp_label = (TextView) findViewById(R.id.buy_result_timestamp_label);
		buy_result_ok_btn = (Button) findViewById(R.id.buy_result_ok_btn);
		buy_result_share_btn = (Button) findViewById(R.id.buy_result_share_btn);

		buy_result_ok_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		buy_result_share_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showShare();
			}
		});
	}

	/**
	 * Initializes ShareSDK on every tap and then configures a OnekeyShare. The share text is built
	 * from the current stockName, stockCode and totalAmount, so with name N, code C and total
	 * 1500.0 it reads N[C] followed by 1500.0 yuan.
	 */
	private void showShare() {

		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle("买股票 来星河");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://pgyer.com/demo");
		// text是分享文本
		oks.setText("我用星河APP成功卖出股票:" + stockName + "[" + stockCode + "],股票总价值：" + totalAmount + "元");
		oks.setImageUrl(HttpConstants.URL_SHARE_IMAGE);
		oks.setUrl("http://pgyer.com/demo");
		// site是分享此内容的网站名称
		oks.setSite("星河");
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://pgyer.com/demo");
		oks.setImagePath("/sdcard/test.jpg");

		// 启动分享GUI
		oks.show(this);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20000: // 更新界面
				// The labels are set every time because the shared layout's own text belongs to
				// the buy screen.
				buy_result_stock_price_label.setText("卖出价：");
				buy_result_timestamp_label.setText("卖出时间：");

				buy_result_stock_name_tv.setText(stockName);
				buy_result_stock_code_tv.setText(stockCode);
				// The sale price is shown here, not stockPrice. Numbers go through string
				// concatenation, so 12.5 shows as "12.5" and 100 shows as "100.0".
				buy_result_stock_price_tv.setText(salePrice + "");
				buy_result_stock_count_tv.setText(stockNum + "");
				buy_result_stock_coupon_tv.setText(couponPrice + "");
				buy_result_stock_total_tv.setText(totalAmount + "");
				buy_result_stock_frozen_tv.setText(frozenAmount + "");
				buy_result_timestamp_tv.setText(timestamp);
				break;
			}
		};
	};
}
