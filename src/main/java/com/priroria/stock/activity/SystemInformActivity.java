/*
 * Screen titled as system notices. Its header back button just finishes the activity, and it holds
 * a pull-to-refresh list taken from the layout.
 */
package com.priroria.stock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;

import com.priroria.stock.R;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshListView;

public class SystemInformActivity extends BaseFragmentActivity {

	@Bind(R.id.textHeadTitle)
	TextView textHeadTitle;
	@Bind(R.id.btnLeft)
	Button btnBack;
	@Bind(R.id.system_inform_refreshListView)
	PullToRefreshListView system_inform_refreshListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_inform);
		initView();
	}

	/**
	 * Views are fetched directly with findViewById, so these fields are set whether or not binding
	 * ran. It must follow setContentView, or every lookup returns null.
	 */
	void initView() {
		textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
		btnBack = (Button) findViewById(R.id.btnLeft);
		textHeadTitle.setText("系统通知");
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		system_inform_refreshListView = (PullToRefreshListView) findViewById(R.id.system_inform_refreshListView);
	}

}
