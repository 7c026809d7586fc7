/*
 * Hosts a list of the user's trades over a recent period. It sets the header and back button, then
 * adds a TradeRecordFragment built with the value 30 into the fragment_container view.
 */
package com.priroria.stock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priroria.stock.R;
import com.priroria.stock.fragment.TradeRecordFragment;

/**
 * 我的交易（近30天）
 */
public class MyTradeRecordActivity extends BaseFragmentActivity {

	private TextView textHeadTitle;
	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_trade_record);
		initView();
	}

	void initView() {
		textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
		btnBack = (Button) findViewById(R.id.btnLeft);
		textHeadTitle.setText("我的交易");
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The value 30 goes straight to the TradeRecordFragment constructor. commit is
		// asynchronous, so the fragment attaches after this method returns.
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new TradeRecordFragment(30)).commit();
	}
}
