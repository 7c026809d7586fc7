/*
 * Shows a paged, pull-to-refresh list of PlayInvestmentModel entries; tapping an entry opens an
 * HTML detail screen with its title and url. page holds the next page to fetch: pull-down resets
 * it to 1 and reloads, while pull-up requests its current value. Each response is parsed into
 * models and posted as message 20000. The handler clears the list on page 1, appends the batch,
 * and uses the batch size to decide whether more pages exist. The list is shared with the adapter
 * and mutated in place.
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
import android.widget.AdapterView;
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
import com.priroria.stock.adapter.PlayInvestmentListAdapter;
import com.priroria.stock.http.HttpConstants;
import com.priroria.stock.http.HttpVolley;
import com.priroria.stock.model.PlayInvestmentModel;
import com.priroria.stock.ui.UIHelper;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshBase;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 玩法介绍
 */
public class PlayInvestmentActivity extends BaseFragmentActivity {

	private Activity context;
	private HttpVolley httpVolley;
	private int failCode;
	private String failMsg;

	private TextView textHeadTitle;
	private Button btnBack;

	/**
	 * The next page number to request, starting at 1. It advances only after a full batch of 10
	 * arrives.
	 */
	private int page;
	private List<PlayInvestmentModel> playInvestmentList;
	private PullToRefreshListView play_investment_refreshListView;
	private PlayInvestmentListAdapter playInvestmentAdapter;
	private RelativeLayout empty_rl;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20000:
				List<PlayInvestmentModel> tempList = (List<PlayInvestmentModel>) msg.obj;
				// page still equals the page just fetched here, because the increment below comes
				// after this check. Page 1 replaces the list; later pages append to it.
				if (page == 1) {
					playInvestmentList.clear();
				}
				// A batch shorter than 10 counts as the last page: pull-up is turned off and page
				// stays put. For example, page 3 returning 4 items appends them, switches to
				// pull-down only, shows the toast, and keeps page at 3. A full batch of 10 keeps
				// both directions and moves page from 3 to 4.
				if (tempList.size() < 10) {
					play_investment_refreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
					// No toast on page 1, so a short or empty first page does not announce the end
					// of the data.
					if (page > 1) {
						Toast.makeText(context, "数据已加载完毕", Toast.LENGTH_SHORT).show();
					}
				} else {
					play_investment_refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					page++;
				}
				playInvestmentList.addAll(tempList);
				playInvestmentAdapter.notifyDataSetChanged();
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
		setContentView(R.layout.activity_play_investment);
		// Assigned before initView because the adapter and the listeners use context.
		context = this;
		initData();
		initView();
		getPlayInvestmentList();
	}

	void initData() {
		httpVolley = new HttpVolley(this);
		page = 1;
		playInvestmentList = new ArrayList<PlayInvestmentModel>();
	}

	void initView() {
		textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
		btnBack = (Button) findViewById(R.id.btnLeft);
		textHeadTitle.setText("玩法介绍");
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		play_investment_refreshListView = (PullToRefreshListView) findViewById(R.id.play_investment_refreshListView);
		empty_rl = (RelativeLayout) findViewById(R.id.empty_rl);
		play_investment_refreshListView.setEmptyView(empty_rl);
		playInvestmentAdapter = new PlayInvestmentListAdapter(context, playInvestmentList);
		play_investment_refreshListView.setAdapter(playInvestmentAdapter);
		play_investment_refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Data index is position - 1, which treats position 0 as a row that is not data.
				// Taps on that row or on an empty list do nothing.
				if (!playInvestmentList.isEmpty() && position > 0) {
					PlayInvestmentModel model = playInvestmentList.get(position - 1);
					UIHelper.showHtmlDetailActivity(context, model.getTitle(), model.getUrl(), true);
				}
			}
		});

		// Both directions are enabled at first; the handler narrows this after each batch.
		play_investment_refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		play_investment_refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the loading header with the current date and time in abbreviated form,
				// then restarts from page 1.
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				page = 1;
				getPlayInvestmentList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Uses page as already advanced by the last full batch, so it fetches the next
				// unseen page.
				getPlayInvestmentList();
			}
		});
	}

	// 获取玩法介绍列表
	@SuppressLint("DefaultLocale")
	void getPlayInvestmentList() {
		// The template takes the page number as its only argument.
		String url = String.format(HttpConstants.URL_PLAY_INVESTMENT, page);
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				// Called first in both callbacks so the pull indicator is dismissed whether the
				// server reports success or failure.
				play_investment_refreshListView.onRefreshComplete();
				JSONObject jsonObj = JSON.parseObject(result);
				if (jsonObj.getBoolean("success")) {
					handler.obtainMessage(20000, JSONArray.parseArray(jsonObj.getString("result"), PlayInvestmentModel.class)).sendToTarget();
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
				play_investment_refreshListView.onRefreshComplete();
			}
		});
		httpVolley.add(request);
	}
}
