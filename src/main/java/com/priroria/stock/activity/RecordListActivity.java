/*
 * Shows the user's recharge and withdrawal records as a paged, pull-to-refresh list. page holds
 * the next page to fetch: pull-down resets it to 1, and pull-up requests its current value. Each
 * request carries the session id and page. The parsed RecordModel batch is posted as message
 * 20000, and the handler clears the list on page 1, appends the batch, and uses its size to decide
 * whether more pages exist. Server refusals go through failCode/failMsg and message 40000;
 * transport errors show a toast directly.
 */
package com.priroria.stock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.priroria.stock.R;
import com.priroria.stock.adapter.RecordListAdapter;
import com.priroria.stock.http.HttpConstants;
import com.priroria.stock.http.HttpVolley;
import com.priroria.stock.model.RecordModel;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshBase;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshListView;
import com.priroria.stock.utils.MyPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值/提现记录
 */
public class RecordListActivity extends BaseFragmentActivity {

	private Activity context;
	private HttpVolley httpVolley;
	private String sessionId;
	private int failCode;
	private String failMsg;

	private TextView textHeadTitle;
	private Button btnBack;

	/**
	 * The next page number to request, starting at 1. It advances only after a full batch of 10
	 * arrives.
	 */
	private int page;
	private List<RecordModel> recordList;
	private PullToRefreshListView record_list_refreshListView;
	private RecordListAdapter recordListAdapter;
	private RelativeLayout empty_rl;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20000:
				List<RecordModel> tempList = (List<RecordModel>) msg.obj;
				// page still equals the page just fetched, because the increment comes later. Page
				// 1 replaces the list and later pages append.
				if (page == 1) {
					recordList.clear();
				}
				// Fewer than 10 items marks the last page: pull-up is disabled and page is not
				// advanced. For example, page 2 with 7 records appends them, shows the toast and
				// keeps page 2. A full batch of 10 re-enables both directions and moves page from
				// 2 to 3.
				if (tempList.size() < 10) {
					record_list_refreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
					// Skipped on page 1, so a short first page or no records at all does not
					// announce completion.
					if (page > 1) {
						Toast.makeText(context, "数据已加载完毕", Toast.LENGTH_SHORT).show();
					}
				} else {
					record_list_refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					page++;
				}
				recordList.addAll(tempList);
				recordListAdapter.notifyDataSetChanged();
				break;
			case 40000:
				Toast.makeText(context, failMsg + "(" + failCode + ")", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_list);
		// Assigned before initView because the adapter and the listeners use context.
		context = this;
		initData();
		initView();
		getRecordList();
	}

	void initData() {
		httpVolley = new HttpVolley(this);
		sessionId = MyPreference.getInstance(this).getSessionId();
		page = 1;
		recordList = new ArrayList<RecordModel>();
	}

	void initView() {
		textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
		btnBack = (Button) findViewById(R.id.btnLeft);
		textHeadTitle.setText("充值/提现记录");
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		record_list_refreshListView = (PullToRefreshListView) findViewById(R.id.record_list_refreshListView);
		empty_rl = (RelativeLayout) findViewById(R.id.empty_rl);
		record_list_refreshListView.setEmptyView(empty_rl);
		recordListAdapter = new RecordListAdapter(context, recordList);
		record_list_refreshListView.setAdapter(recordListAdapter);

		// Both directions are enabled at first; the handler narrows this after each batch.
		record_list_refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		record_list_refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the loading header with the abbreviated current date and time, then
				// restarts from page 1.
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				page = 1;
				getRecordList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// page was already advanced by the previous full batch, so this fetches the next
				// unseen page.
				getRecordList();
			}
		});
	}

	// 获取充值/提现记录
	@SuppressLint("DefaultLocale")
	void getRecordList() {
		// The template takes the session id and then the page number.
		String url = String.format(HttpConstants.URL_ACCOUNT_RECORD_LIST, sessionId, page);
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				// Called first in both callbacks, so the pull indicator is dismissed on success,
				// on a server refusal and on a transport error.
				record_list_refreshListView.onRefreshComplete();
				JSONObject jsonObj = JSON.parseObject(result);
				if (jsonObj.getBoolean("success")) {
					handler.obtainMessage(20000, JSONArray.parseArray(jsonObj.getString("result"), RecordModel.class)).sendToTarget();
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
				Toast.makeText(context, "请求失败,请重试!", Toast.LENGTH_SHORT).show();
				record_list_refreshListView.onRefreshComplete();
			}
		});
		httpVolley.add(request);
	}
}
