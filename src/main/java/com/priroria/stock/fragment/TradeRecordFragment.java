/*
 * Shows the signed-in user's trade records for one date as a paged, pull-to-refresh expandable
 * list, and opens a detail screen when the adapter reports a tapped order. onActivityCreated must
 * run initData, initView and loadData in that order, because each step uses fields the one before
 * it sets. The adapter and loadData share one list instance, so every response only changes that
 * list and then notifies the adapter. The page counter is also shared: a header pull resets it to
 * 1, and a response advances it only when a full page of 20 arrives.
 */
package com.priroria.stock.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.priroria.stock.R;
import com.priroria.stock.adapter.MyTradeRecordAapter;
import com.priroria.stock.http.HttpVolley;
import com.priroria.stock.model.MyTradeRecordDetailModel;
import com.priroria.stock.model.MyTradeRecordModel;
import com.priroria.stock.ui.UIHelper;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshBase;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshExpandableListView;
import com.priroria.stock.utils.MyPreference;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class TradeRecordFragment extends Fragment implements MyTradeRecordAapter.TradeStockCallback {

	private View view;
	private PullToRefreshExpandableListView mPtrExpandableLv;
	private RelativeLayout empty_rl;

	private Context context;
	private HttpVolley httpVolley;
	private MyPreference myPreference;

	private String sessionId;
	private int page;
	private int tradeTime;
	private List<MyTradeRecordModel> myTradeRecordList = null;
	private MyTradeRecordAapter mAdapter = null;
	private int failCode;
	private String failMsg;

	public TradeRecordFragment() {
	}

	/**
	 * initData reads tradeTime back from the arguments Bundle. An instance made with the
	 * no-argument constructor has no arguments, so it cannot get through initData.
	 */
	@SuppressLint("ValidFragment")
	public TradeRecordFragment(int tradeTime) {
		Bundle args = new Bundle();
		args.putInt("tradeTime", tradeTime);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_trade_record, container,
				false); // 解析布局

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The context is taken here rather than in onCreateView because initData, initView and the
		// request callbacks all use it.
		context = getActivity();
		// initView needs the list and context from initData, and loadData needs sessionId,
		// tradeTime, page and the list view, so these three calls cannot be reordered.
		initData();
		initView();
		loadData();

	}

	private void initData() {

		myTradeRecordList = new ArrayList<MyTradeRecordModel>();
		httpVolley = new HttpVolley(context);
		myPreference = MyPreference.getInstance(context);
		sessionId = myPreference.getSessionId();
		tradeTime = getArguments().getInt("tradeTime");

		// Pages are 1-based, and loadData clears the list only when page is 1.
		page = 1;
	}

	void initView() {

		mPtrExpandableLv = (PullToRefreshExpandableListView) view
				.findViewById(R.id.trade_record_expandable_listview);
		// Passing null removes the default expand/collapse arrow from each group row.
		mPtrExpandableLv.getRefreshableView().setGroupIndicator(null);
		empty_rl = (RelativeLayout) view.findViewById(R.id.empty_rl);
		// The empty layout is shown whenever the adapter has no groups, including before the first
		// response arrives.
		mPtrExpandableLv.setEmptyView(empty_rl);

		// The adapter receives the same list object that loadData clears and fills. Passing this
		// registers the fragment as the TradeStockCallback that receives order taps.
		mAdapter = new MyTradeRecordAapter(context, myTradeRecordList, this);
		ExpandableListView explv = mPtrExpandableLv.getRefreshableView();
		explv.setAdapter(mAdapter);

		mPtrExpandableLv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
					public void onRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						// If a refresh is already in progress, this call only ends the indicator
						// and starts no second request.
						if (!mPtrExpandableLv.isRefreshing()) {
							if (mPtrExpandableLv.isHeaderShown()) {
								// A header pull restarts from page 1. A footer pull reuses the
								// page already advanced by the last full response.
								page = 1;
								loadData();
							} else if (mPtrExpandableLv.isFooterShown()) {
								loadData();
							}
						} else {
							mPtrExpandableLv.onRefreshComplete();
						}						
					}
				});

	}

	@SuppressLint("DefaultLocale")
	private void loadData() {
		String urlFormat = "http://203.0.113.10/fire/retrieve_order_record?sessionId=%s&date=%d&page=%d";
		// sessionId fills %s, and tradeTime and page fill the two %d slots; for example, tradeTime
		// 3 and page 2 give "...date=3&page=2".
		String url = String.format(urlFormat, sessionId, tradeTime, page);

		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						System.out.println("我的交易:" + result);

						// The indicator is stopped before parsing, so it ends on both the success
						// and the failure branch.
						mPtrExpandableLv.onRefreshComplete();

						JSONObject jsonObj = JSON.parseObject(result);
						boolean success = jsonObj.getBoolean("success");
						if (success) {

							// Page 1 replaces the list contents, and later pages are appended to
							// it.
							if (page == 1) {
								// 先清空原有集合
								myTradeRecordList.clear();
							}
							// 每次请求返回20条数据
							List<MyTradeRecordModel> tempList = JSONArray
									.parseArray(
											jsonObj.getString("result"),
											MyTradeRecordModel.class);

							// Fewer than 20 rows marks the last page, which disables footer pulls
							// and leaves page unchanged. For example, if page 1 returns 20 rows,
							// the mode becomes BOTH and page becomes 2. If page 2 then returns 7
							// rows, only pull-down stays enabled and the "all loaded" toast
							// appears. The toast is skipped when page 1 itself is short.
							if (tempList.size() < 20) {
								mPtrExpandableLv
										.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
								if (page > 1) {
									Toast.makeText(context, "数据已加载完毕",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								mPtrExpandableLv.setMode(PullToRefreshBase.Mode.BOTH);
								page++;
							}
							myTradeRecordList.addAll(tempList);
							mAdapter.notifyDataSetChanged();

							// 默认展开
							for (int i = 0; i < myTradeRecordList.size(); i++) {
								// Every group is expanded after each load, including groups that
								// were already expanded on earlier pages.
								mPtrExpandableLv.getRefreshableView()
										.expandGroup(i);
							}

						} else {
							// The code and message are kept in fields, but only the message is
							// shown to the user.
							failCode = jsonObj.getIntValue("code");
							failMsg = jsonObj.getString("message");
							Toast.makeText(context, failMsg,
									Toast.LENGTH_SHORT).show();
						}

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("onErrorResponse", error.toString());
						Toast.makeText(context, "请求失败,请重试!",
								Toast.LENGTH_SHORT).show();
						// Ending the refresh on a network error lets the user pull again to retry.
						mPtrExpandableLv.onRefreshComplete();
					}
				});

		// This only queues the request. Volley delivers both listeners later on the main thread,
		// which is why they can touch views directly.
		httpVolley.add(request);
	}

	@Override
	public void tradeStockCallback(final int orderId) {
		// Fetches one order's detail, using the id passed from the adapter.
		String urlFormat = "http://203.0.113.10/fire/retrieve_order_by_orderId?sessionId=%s&orderId=%d";
		String url = String.format(urlFormat, sessionId, orderId);

		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						System.out.println("交易详情:" + result);

						JSONObject jsonObj = JSON.parseObject(result);
						boolean success = jsonObj.getBoolean("success");
						if (success) {
							MyTradeRecordDetailModel tradeRecordDetailModel = JSON
									.parseObject(
											jsonObj.getString("result"),
											MyTradeRecordDetailModel.class);
							// The parsed detail model is handed to the detail screen through
							// UIHelper.
							UIHelper.showTradeRecordDetailActivity(
									getActivity(), tradeRecordDetailModel);

						} else {
							failCode = jsonObj.getIntValue("code");
							failMsg = jsonObj.getString("message");
							Toast.makeText(context, failMsg,
									Toast.LENGTH_SHORT).show();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("onErrorResponse", error.toString());
						Toast.makeText(context, "请求失败,请重试!",
								Toast.LENGTH_SHORT).show();
					}
				});
		httpVolley.add(request);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
}
