/*
 * Lists the user's chosen stocks and lets each row toggle its choice status. loadData fetches the
 * list with the session id, copies each stock's code into its name field, and posts the list as
 * message 20000; the handler refills stockList in place. A row tap comes back through
 * attentionClick, which calls the cancel or add endpoint depending on the current status. On
 * success, message 20001 flips that stock's status locally and refreshes the rows. Server refusals
 * go through failCode/failMsg and message 40000; transport errors show a toast or a dialog
 * directly.
 */
package com.priroria.stock.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.priroria.stock.R;
import com.priroria.stock.adapter.SearchStockAdapter;
import com.priroria.stock.db.entity.SearchStock;
import com.priroria.stock.http.HttpConstants;
import com.priroria.stock.http.HttpVolley;
import com.priroria.stock.utils.MyPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑自选
 */
public class OptionEditActivity extends BaseFragmentActivity implements SearchStockAdapter.AttentionCallback {

	private TextView textHeadTitle;
	private Button btnBack;
	private ListView listView;

	/**
	 * The adapter holds this same list instance, so it is mutated in place with clear and addAll
	 * rather than reassigned.
	 */
	private List<SearchStock> stockList;
	private SearchStockAdapter stockAdapter;

	private HttpVolley httpVolley;
	private String sessionId;
	private int failCode;
	private String failMsg;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20000:
				// Clearing and refilling, rather than assigning a new list, keeps the adapter's
				// reference pointing at the displayed data.
				stockList.clear();
				stockList.addAll((List<SearchStock>) msg.obj);
				stockAdapter.notifyDataSetChanged();
				break;
			// Message 20001 carries the SearchStock whose status the server just changed. The
			// local flag is flipped only here, after success, so a refused request leaves the row
			// as it was.
			case 20001:
				SearchStock searchStock = (SearchStock) msg.obj;
				searchStock.setChoiceStatus(!searchStock.getChoiceStatus());
				stockAdapter.notifyDataSetChanged();
				break;
			case 40000:
				Toast.makeText(OptionEditActivity.this, failMsg + "(" + failCode + ")", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_option);
		initData();
		initView();
		loadData();
	}

	void initData() {
		httpVolley = new HttpVolley(this);
		sessionId = MyPreference.getInstance(this).getSessionId();
		// Created here, before initView, because the adapter constructor takes this list.
		stockList = new ArrayList<SearchStock>();
	}

	void initView() {
		textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
		btnBack = (Button) findViewById(R.id.btnLeft);
		textHeadTitle.setText("编辑自选");
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.listView);
		// empty_rl is shown while the adapter has no rows, for example before the first response
		// or when the user has chosen no stocks.
		listView.setEmptyView(findViewById(R.id.empty_rl));
		// Passing this as the third argument registers the activity as the AttentionCallback, so
		// row taps end up in attentionClick.
		stockAdapter = new SearchStockAdapter(this, stockList, this);
		listView.setAdapter(stockAdapter);
	}

	// 获取自选股票
	void loadData() {
		String url = String.format(HttpConstants.URL_CHOICE_STOCKS_LIST, sessionId);
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				JSONObject jsonObj = JSON.parseObject(result);
				if (jsonObj.getBoolean("success")) {
					List<SearchStock> tempList = JSONArray.parseArray(jsonObj.getString("result"), SearchStock.class);
					// Every item's stockName is overwritten with its code before display.
					for (SearchStock stock : tempList) {
						stock.setStockName(stock.getCode());
					}
					handler.obtainMessage(20000, tempList).sendToTarget();
				} else {
					failCode = jsonObj.getIntValue("code");
					failMsg = jsonObj.getString("message");
					handler.sendEmptyMessage(40000);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("onErrorResponse", error.toString());
				Toast.makeText(OptionEditActivity.this, "请求失败,请重试!", Toast.LENGTH_SHORT).show();
			}
		});
		httpVolley.add(request);
	}

	/**
	 * 关注/取消关注
	 */
	@Override
	public void attentionClick(final SearchStock searchStock, ImageView imageView) {
		// The current status picks the endpoint: true calls URL_CANCEL_CHOICE_STOCK, false calls
		// URL_ADD_CHOICE_STOCK, and both templates take the session id and then the stock code.
		// For example, a stock with status true sends a cancel request and becomes false on
		// success. The parameter is final because the listener captures it.
		String url = String.format(searchStock.getChoiceStatus() ? HttpConstants.URL_CANCEL_CHOICE_STOCK : HttpConstants.URL_ADD_CHOICE_STOCK, sessionId, searchStock.getCode());
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				JSONObject jsonObj = JSON.parseObject(result);
				if (jsonObj.getBoolean("success")) {
					handler.obtainMessage(20001, searchStock).sendToTarget();
				} else {
					failCode = jsonObj.getIntValue("code");
					failMsg = jsonObj.getString("message");
					handler.sendEmptyMessage(40000);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				new SweetAlertDialog(OptionEditActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText("请求失败,请重试!").show();
			}
		});
		httpVolley.add(request);
	}
}
