/*
 * Shows the user's position gain and loss list, first from rows stored through GainLossDao and
 * then refreshed from the server. onCreate stops before any loading when the stored session id or
 * username is empty, leaving the empty layout shown. getHoldProfitList runs at start and on every
 * pull-to-refresh: it asks the server for the current day's record, stores it through the DAO
 * under the username and rebuilds gainLossList from the database before notifying the adapter. The
 * adapter holds that same list object, so the list is only changed in place and never reassigned.
 */
package com.priroria.stock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.priroria.stock.R;
import com.priroria.stock.adapter.GainLossListAdapter;
import com.priroria.stock.db.dao.GainLossDao;
import com.priroria.stock.db.entity.GainLoss;
import com.priroria.stock.http.HttpConstants;
import com.priroria.stock.http.HttpVolley;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshBase;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshListView;
import com.priroria.stock.utils.MyPreference;
import com.priroria.stock.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 持仓盈亏列表  */
public class GainLossActivity extends BaseFragmentActivity {
	private TextView textHeadTitle;
	private Button btnBack, btnRight;
	/**
	 * Always this activity, set in initData; used for dialogs, toasts, the adapter and the DAOs.
	 */
	private Activity context;
	private PullToRefreshListView gain_loss_refreshListView;
	private HttpVolley httpVolley;
	private GainLossListAdapter gainLossListAdapter;
	private List<GainLoss> gainLossList;
	private MyPreference myPreference;
	private String username, sessionId, failMsg;
	private int failCode;
	private RelativeLayout empty_rl; // 当没有数据时显示空布局

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gain_loss);
		initData();
		initView();
		// 先从数据库查询，再网络获取
		if (StringUtils.isEmpty(sessionId) || StringUtils.isEmpty(username)) {
			return;
		}
		// Stored rows are shown before the network answer arrives, so the screen has data even if
		// the request fails.
		GainLossDao gainLossDao = new GainLossDao(context);
		gainLossList.addAll(gainLossDao.listByUserName(username));
		gainLossListAdapter.notifyDataSetChanged();
		getHoldProfitList();
	}

	void initData() {
		context = this;
		httpVolley = new HttpVolley(this);
		myPreference = MyPreference.getInstance(this);
		username = myPreference.getUserName();
		sessionId = myPreference.getSessionId();
		// Built here before initView hands this same list to the adapter, so initData must run
		// first.
		gainLossList = new ArrayList<GainLoss>();
	}

	void initView() {//初始化view
		textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
		btnBack = (Button) findViewById(R.id.btnLeft);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundResource(R.drawable.btn_info);
		textHeadTitle.setText("持仓盈亏");
		btnBack.setOnClickListener(new View.OnClickListener() {//返回按钮事件

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		btnRight.setOnClickListener(new View.OnClickListener() {//右上角按钮事件

					@Override
					public void onClick(View v) {
						new SweetAlertDialog(context,
								SweetAlertDialog.WARNING_TYPE)
								.setTitleText("持仓盈亏提示")
								.setContentText("为真实反映投资能力，该数据仅为买卖盈亏，未包含交易费用。")
								.setConfirmText("我已了解")
								.setConfirmClickListener(
										new SweetAlertDialog.OnSweetClickListener() {

											@Override
											public void onClick(
													SweetAlertDialog sweetAlertDialog) {
												sweetAlertDialog.dismiss();
											}
										}).show();
					}
				});
		gain_loss_refreshListView = (PullToRefreshListView) findViewById(R.id.gain_loss_refreshListView);
		empty_rl = (RelativeLayout) findViewById(R.id.empty_rl);
		// While the list is empty the refresh view shows empty_rl instead of rows.
		gain_loss_refreshListView.setEmptyView(empty_rl);
		gainLossListAdapter = new GainLossListAdapter(context, gainLossList);
		gain_loss_refreshListView.setAdapter(gainLossListAdapter);
		gain_loss_refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {//下拉刷新

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						getHoldProfitList();
					}
				});
	}

	@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
	void getHoldProfitList() {//获取盈亏列表
		// Formatted with the device's default time zone, so the query names the local calendar day
		// in year-month-day form.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());
		String url = String.format(HttpConstants.URL_HOLD_PROFIT_LIST, sessionId, date);
		StringRequest request = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						// Called first so the pull indicator stops whatever the answer holds; the
						// error path does the same.
						gain_loss_refreshListView.onRefreshComplete();
						JSONObject jsonObj = JSON.parseObject(result);
						if (jsonObj.getBoolean("success")) {
							// The list is cleared only on success, so a failed refresh keeps the
							// rows already shown.
							gainLossList.clear();
							// result is read as one GainLoss object, not an array; the list is
							// then refilled from what listByUserName returns after the add.
							GainLoss gainLoss = JSONObject.parseObject(jsonObj
									.getString("result"), GainLoss.class);
							GainLossDao gainLossDao = new GainLossDao(context);
							gainLossDao.add(gainLoss, username);
							gainLossList.addAll(gainLossDao
									.listByUserName(username));
							gainLossListAdapter.notifyDataSetChanged();
						} else {
							failCode = jsonObj.getIntValue("code");
							failMsg = jsonObj.getString("message");
							Toast.makeText(context, failMsg + "(" + failCode + ")", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.d("onErrorResponse", arg0.toString());
						Toast.makeText(context, "请求失败,请重试!", Toast.LENGTH_SHORT)
								.show();
						gain_loss_refreshListView.onRefreshComplete();
					}
				});
		httpVolley.add(request);
	}
}
