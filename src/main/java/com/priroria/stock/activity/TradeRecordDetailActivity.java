/*
 * Shows a read-only summary of one closed stock trade handed over by the launching screen.
 * onCreate inflates the layout, then initData copies each value out of the serialized
 * MyTradeRecordDetailModel stored under the extra key "tradeRecordDetailModel" into plain fields.
 * Only afterwards does initView look up the text views and write a labelled string for each field.
 * The header's back button just finishes the activity.
 */
package com.priroria.stock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priroria.stock.R;
import com.priroria.stock.model.MyTradeRecordDetailModel;

public class TradeRecordDetailActivity extends BaseFragmentActivity {

	private Button btnBack;
	private TextView textHeadTitle;

	
	private Activity context;
	
	/**
	 * These fields are copies of the model's values. initData fills them once and initView only
	 * reads them. If initData throws, they keep Java defaults (null for strings, 0 or 0.0 for
	 * numbers), and string concatenation then prints them as "null" or "0.0".
	 */
	private String stockName;
	private String stockCode;
	private int stockNum;
	private double buyInPrice;
	private double saleOutPrice;
	private String buyInTime;
	private String saleOutTime;
	/**
	 * Not taken from the model: initData always sets this to the fixed instant-execution label.
	 */
	private String buyInType;
	/**
	 * Chosen from the model's sale type code 1, 2 or 3. Any other code leaves it null, so its line
	 * reads with "null" after the label.
	 */
	private String saleOutType;
	private double stockProfitAmount;
	private double printAmount;
	private double saleOutPayAmount;
	private double holdPositionAmount;
	private double buyInPayAmount;
	
	//控件
	private TextView activity_trade_record_detail_name;
	private TextView activity_trade_record_detail_code;
	private TextView activity_trade_record_detail_buy_num;
	private TextView activity_trade_record_detail_buy_price;
	private TextView activity_trade_record_detail_sale_price;
	private TextView activity_trade_record_detail_buy_time;
	private TextView activity_trade_record_detail_sale_time;
	private TextView activity_trade_record_detail_buy_type;
	private TextView activity_trade_record_detail_sale_type;
	private TextView activity_trade_record_detail_profit_amount;
	private TextView activity_trade_record_detail_print_amount;
	private TextView activity_trade_record_detail_saleOut_pay_amount;
	private TextView activity_trade_record_detail_buyIn_pay_amount;
	private TextView activity_trade_record_detail_hold_position_amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_record_detail);
		context = this;
		// initData has to run before initView, because initView only reads the fields that
		// initData sets.
		initData();
		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		try{
			// A missing extras bundle, a missing key or a wrong type makes this line or the first
			// getter throw. The catch below only logs it, so the screen still opens with default
			// values.
			MyTradeRecordDetailModel model = (MyTradeRecordDetailModel) getIntent().getExtras().getSerializable("tradeRecordDetailModel");
			stockName = model.getStockName();
			stockCode = model.getStockCode();
			stockNum = model.getStockNum();
			buyInPrice = model.getBuyInPrice();
			saleOutPrice = model.getSaleOutPrice();
			buyInTime = model.getBuyInTime();
			saleOutTime = model.getSaleOutTime();
			buyInType = "即时成交";
			// Maps the numeric sale type to a label: 1 is a manual sell, 2 an automatic close-out,
			// 3 a sell without position extension.
			int saleType = model.getSaleType();
			if(saleType == 1){
				saleOutType = "手动卖出";
			}else if(saleType == 2){
				saleOutType = "自动平仓";
			}else if(saleType == 3){
				saleOutType = "非延仓卖出";
			}
			stockProfitAmount = model.getStockProfitAmount();
			printAmount = model.getPrintAmount();
			saleOutPayAmount = model.getSaleOutPayAmount();
			holdPositionAmount = model.getHoldPositionAmount();
			buyInPayAmount = model.getBuyInPayAmount();
		}catch (Exception e) {
			Log.e("TradeRecordDetail", e.toString());
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView(){
		// The header views use the shared ids textHeadTitle and btnLeft, so the layout must
		// include a header with those ids.
		textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
		btnBack = (Button)findViewById(R.id.btnLeft);

		textHeadTitle.setText("交易详情");
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//股票基本信息
		activity_trade_record_detail_name = (TextView)findViewById(R.id.activity_trade_record_detail_name);
		activity_trade_record_detail_code = (TextView)findViewById(R.id.activity_trade_record_detail_code);
		activity_trade_record_detail_buy_num = (TextView)findViewById(R.id.activity_trade_record_detail_buy_num);
		activity_trade_record_detail_buy_price = (TextView)findViewById(R.id.activity_trade_record_detail_buy_price);
		activity_trade_record_detail_sale_price = (TextView)findViewById(R.id.activity_trade_record_detail_sale_price);
		activity_trade_record_detail_buy_time = (TextView)findViewById(R.id.activity_trade_record_detail_buy_time);
		activity_trade_record_detail_sale_time = (TextView)findViewById(R.id.activity_trade_record_detail_sale_time);
		activity_trade_record_detail_buy_type = (TextView)findViewById(R.id.activity_trade_record_detail_buy_type);
		activity_trade_record_detail_sale_type = (TextView)findViewById(R.id.activity_trade_record_detail_sale_type);
		//股票盈利额及各项费用
		activity_trade_record_detail_profit_amount = (TextView)findViewById(R.id.activity_trade_record_detail_profit_amount);
		activity_trade_record_detail_print_amount = (TextView)findViewById(R.id.activity_trade_record_detail_print_amount);
		activity_trade_record_detail_saleOut_pay_amount = (TextView)findViewById(R.id.activity_trade_record_detail_saleOut_pay_amount);
		activity_trade_record_detail_buyIn_pay_amount = (TextView)findViewById(R.id.activity_trade_record_detail_buyIn_pay_amount);
		activity_trade_record_detail_hold_position_amount = (TextView)findViewById(R.id.activity_trade_record_detail_hold_position_amount);
		
		
		activity_trade_record_detail_name.setText(stockName);
		// Wraps the code in parentheses, so a code 600000 shows as (600000) beside the name.
		activity_trade_record_detail_code.setText("("+stockCode+")");
		activity_trade_record_detail_buy_num.setText("买入股数："+stockNum);
		// Doubles go through string concatenation, so they appear in Java's default form with no
		// rounding: 12.5 shows as 12.5, 10 as 10.0.
		activity_trade_record_detail_buy_price.setText("买入价格："+buyInPrice);
		activity_trade_record_detail_sale_price.setText("卖出价格："+saleOutPrice);
		activity_trade_record_detail_buy_time.setText("买入时间："+buyInTime);
		activity_trade_record_detail_sale_time.setText("卖出时间："+saleOutTime);
		activity_trade_record_detail_buy_type.setText("买入类型："+buyInType);
		activity_trade_record_detail_sale_type.setText("卖出类型："+saleOutType);
		// The profit and the four fee lines below follow the same pattern: a fixed label, then the
		// raw double from the model.
		activity_trade_record_detail_profit_amount.setText("股票盈亏："+stockProfitAmount);
		activity_trade_record_detail_print_amount.setText("印花税费："+printAmount);
		activity_trade_record_detail_saleOut_pay_amount.setText("卖出佣金："+saleOutPayAmount);
		activity_trade_record_detail_buyIn_pay_amount.setText("买入佣金："+buyInPayAmount);
		activity_trade_record_detail_hold_position_amount.setText("延仓费用："+holdPositionAmount);
	}
}
