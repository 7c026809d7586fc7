/*
 * Shows a signed-in user's trading account, with its balance figures and three order lists
 * (pending buys, holdings and finished sales), all fetched over HTTP. onActivityCreated binds the
 * views first and then builds the lists and adapters. onResume and pull-to-refresh both call
 * loadData, which either resets everything when no login is stored, or seeds the amounts from the
 * local user record and sends one account request plus three order requests. Responses write to
 * shared fields and lists, then either notify the adapters directly or post a message to handler,
 * which writes the amounts and section visibility to the views.
 */
package com.priroria.stock.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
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
import com.priroria.stock.adapter.OrderListAdapter;
import com.priroria.stock.db.dao.UserDao;
import com.priroria.stock.db.entity.User;
import com.priroria.stock.http.HttpVolley;
import com.priroria.stock.model.OrderModel;
import com.priroria.stock.ui.UIHelper;
import com.priroria.stock.ui.other.HorizontalListView;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshBase;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshScrollView;
import com.priroria.stock.utils.DeviceUtil;
import com.priroria.stock.utils.MyPreference;
import com.priroria.stock.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TradeFragment extends Fragment {
	private View view;
	private Activity context;
	private HttpVolley httpVolley;
	private MyPreference myPreference;

	/**
	 * Both are re-read from preferences on every loadData, and sessionId is placed in every
	 * request URL built afterwards.
	 */
	private String username;
	private String sessionId;

	/**
	 * Hold the code and message of the last failed order response; they are used only to build the
	 * error toast.
	 */
	private String failMsg;
	private int failCode;

	private PullToRefreshScrollView mPullRefreshScrollView;

	/**
	 * These values are sent as the orderStatus query parameter and are also compared in
	 * getOrderList to choose which list a response fills, so changing one affects both.
	 */
	public static String BUY_STATUS = "not_buy_in";
	public static String HOLD_STATUS = "finish_buy_in";
	public static String SELL_STATUS = "finish_sale";

	// 买入委托单
	private List<OrderModel> buying_list;
	// 持有仓位单
	private List<OrderModel> holding_list;
	// 卖出委托单
	private List<OrderModel> selling_list;

	private HorizontalListView buying_stock_trade_horizontalListView;
	private GridView holding_stock_trade_horizontalListView;
	private GridView selling_stock_trade_horizontalListView;

	private OrderListAdapter buyingTradeAdapter;

	private OrderListAdapter holdingTradeAdapter;

	private OrderListAdapter sellingTradeAdapter;

	private LinearLayout now_buy_stock_ly;

	// 用户类
	private User user;
	// 总金额
	private double total;
	// 可用提现金额
	private double withdrawal;
	// 持有市值
	private double frozen;
	// 账号状态
	private int checkAccountIsSafe = 1;
	// 浮动盈亏
	private double profit;
	// 延仓费
	private double extend;

	private LinearLayout holding_stock_trade_ly;

	private LinearLayout selling_stock_trade_ly;

	private TextView trade_total_money_tv;
	private TextView trade_frozen_money_tv;
	private TextView trade_withdrawal_money_tv;
	private TextView trade_profit_money_tv;
	private TextView trade_extend_money_tv;

	/**
	 * Starts hidden and is shown only by the handler when checkAccountIsSafe is 0 or -1.
	 */
	private LinearLayout trade_extend_money_ly;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because initView looks up every child view from it later, in
		// onActivityCreated.
		view = inflater.inflate(R.layout.fragment_trade, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		// initView must run first, since initData attaches adapters and listeners to the views it
		// finds.
		initView();
		initData();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so the screen refreshes each time it becomes visible again.
		loadData();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	void initView() {
		mPullRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.trade_refreshScrollView);
		now_buy_stock_ly = (LinearLayout) view
				.findViewById(R.id.now_buy_stock_ly);
		holding_stock_trade_ly = (LinearLayout) view
				.findViewById(R.id.holding_stock_trade_ly);
		selling_stock_trade_ly = (LinearLayout) view
				.findViewById(R.id.selling_stock_trade_ly);
		buying_stock_trade_horizontalListView = (HorizontalListView) view
				.findViewById(R.id.buying_stock_trade_horizontalListView);
		holding_stock_trade_horizontalListView = (GridView) view
				.findViewById(R.id.holding_stock_trade_horizontalListView);
		selling_stock_trade_horizontalListView = (GridView) view
				.findViewById(R.id.selling_stock_trade_horizontalListView);
		now_buy_stock_ly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.showBuyStockActivity(context, "");
			}
		});

		trade_total_money_tv = (TextView) view
				.findViewById(R.id.trade_total_money_tv);
		trade_frozen_money_tv = (TextView) view
				.findViewById(R.id.trade_frozen_money_tv);
		trade_withdrawal_money_tv = (TextView) view
				.findViewById(R.id.trade_withdrawal_money_tv);
		trade_profit_money_tv = (TextView) view
				.findViewById(R.id.trade_profit_money_tv);
		trade_extend_money_tv = (TextView) view
				.findViewById(R.id.trade_extend_money_tv);
		trade_extend_money_ly = (LinearLayout) view
				.findViewById(R.id.trade_extend_money_ly);
		trade_extend_money_ly.setVisibility(View.GONE);
		trade_extend_money_ly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// user is assigned only in loadData's signed-in branch; its pay account is passed
				// on to the recharge screen.
				UIHelper.showRechargeActivity(getActivity(), user.getPayAccount());
			}
		});

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						loadData();
						// Called as soon as loadData returns, while the requests are still in
						// flight, so the refresh indicator stops before the new data arrives.
						mPullRefreshScrollView.onRefreshComplete();
					}
				});
	}

	private void initData() {
		httpVolley = new HttpVolley(context);
		myPreference = MyPreference.getInstance(context);

		buying_list = new ArrayList<OrderModel>();
		holding_list = new ArrayList<OrderModel>();
		selling_list = new ArrayList<OrderModel>();

		// Each adapter wraps the same list instance that the fetch code clears and refills in
		// place, so these lists must only be mutated and never reassigned, or the adapters would
		// keep showing the old objects.
		buyingTradeAdapter = new OrderListAdapter(context, buying_list);

		holdingTradeAdapter = new OrderListAdapter(context, holding_list);

		sellingTradeAdapter = new OrderListAdapter(context, selling_list);

		buying_stock_trade_horizontalListView.setAdapter(buyingTradeAdapter);
		holding_stock_trade_horizontalListView.setAdapter(holdingTradeAdapter);
		selling_stock_trade_horizontalListView.setAdapter(sellingTradeAdapter);

		buying_stock_trade_horizontalListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes the same list that backs this view's adapter.
						UIHelper.showTradeDetailActivity(context,
								buying_list.get(position), false);
					}
				});
		holding_stock_trade_horizontalListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						UIHelper.showTradeDetailActivity(context,
								holding_list.get(position), false);
					}
				});
		selling_stock_trade_horizontalListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						UIHelper.showTradeDetailActivity(context,
								selling_list.get(position), false);
					}
				});
	}

	/**
	 * Built with the no-argument constructor during fragment construction, so its messages are
	 * handled on the main thread that owns the views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Shows the holding and selling sections only when their lists are non-empty; the
			// buying section is never toggled here.
			case 20000:
				if (!holding_list.isEmpty() && holding_list.size() != 0) {
					holding_stock_trade_ly.setVisibility(View.VISIBLE);
				} else {
					holding_stock_trade_ly.setVisibility(View.GONE);
				}
				if (!selling_list.isEmpty() && selling_list.size() != 0) {
					selling_stock_trade_ly.setVisibility(View.VISIBLE);
				} else {
					selling_stock_trade_ly.setVisibility(View.GONE);
				}
				break;
			case 20001:
				// Doubles are concatenated with their default string form, so 1500 displays as
				// "1500.0元".
				trade_total_money_tv.setText(total + "元");
				trade_frozen_money_tv.setText(frozen + "元");
				trade_withdrawal_money_tv.setText(withdrawal + "元");
				trade_profit_money_tv.setText(profit + "元");
				// 1 hides the recharge link, 0 shows the extend amount to top up, and -1 shows the
				// closed-out text; any other value leaves the previous text and visibility in
				// place.
				if (checkAccountIsSafe == 1) {
					trade_extend_money_tv.setText("股票正常");
					trade_extend_money_ly.setVisibility(View.GONE);
				} else if (checkAccountIsSafe == 0) {
					trade_extend_money_tv.setText("若正常延仓 需充值：" + extend + "元");
					trade_extend_money_ly.setVisibility(View.VISIBLE);
				} else if (checkAccountIsSafe == -1) {
					trade_extend_money_tv
							.setText("触及平仓线 已平仓");
					trade_extend_money_ly.setVisibility(View.VISIBLE);
				}
			}
		}

	};

	private void loadData() {
		username = myPreference.getUserName();

		sessionId = myPreference.getSessionId();

		// With no stored login, every amount is zeroed and every list cleared; extend is not
		// reset, but state 1 keeps its row hidden.
		if (StringUtils.isEmpty(username) || StringUtils.isEmpty(sessionId)) {
			total = 0;
			frozen = 0;
			withdrawal = 0;
			profit = 0;
			checkAccountIsSafe = 1;
			buying_list.clear();
			holding_list.clear();
			selling_list.clear();
			buyingTradeAdapter.notifyDataSetChanged();
			holdingTradeAdapter.notifyDataSetChanged();
			sellingTradeAdapter.notifyDataSetChanged();
			handler.sendEmptyMessage(20001);
		} else {
			UserDao userdao = new UserDao(context);
			// These seeds are replaced by getAccount on success, and they reach the screen only
			// when a 20001 message is posted.
			user = userdao.getUserWithName(username);
			frozen = user.getFrozenAmount();
			withdrawal = user.getDepositAmount();
			total = user.getTotalAmount();
			getAccount();
			getOrderList(BUY_STATUS);
			getOrderList(HOLD_STATUS);
			getOrderList(SELL_STATUS);
		}
		// Posted right after the requests are queued, so in the signed-in branch it reflects the
		// lists as they were before any response arrived; getOrderList sets the holding and
		// selling visibility itself when its data lands.
		handler.sendEmptyMessage(20000);

	}

	/**
	 * Fetches the account summary, overwrites the five amounts and the account state, and then
	 * posts 20001 so the handler redraws them.
	 */
	private void getAccount() {
		String requestUrl = String.format(
				"http://203.0.113.10/fire/user/user_account_info?sessionId=%s", sessionId);
		StringRequest request = new StringRequest(Request.Method.GET, requestUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("info", response);
						try {
							JSONObject jsonObject = JSONObject
									.parseObject(response);
							boolean successFlag = jsonObject
									.getBoolean("success");
							// A response with success false is ignored silently; a parse failure
							// or a missing field, such as a null Boolean or Integer being unboxed,
							// falls into the catch and shows a retry toast.
							if (successFlag) {
								JSONObject object = jsonObject
										.getJSONObject("result");
								frozen = object
										.getDouble("frozenAmount");
								withdrawal = object
										.getDouble("depositAmount");
								total = object
										.getDouble("allAmount");
								profit = object
										.getDouble("profitAmount");
								extend = object
										.getDouble("holdPositionAmount");
								checkAccountIsSafe = object
										.getInteger("checkAccountIsSafe");
								handler.sendEmptyMessage(20001);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(context, "请求失败,请重试!",
									Toast.LENGTH_SHORT).show();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.e("Account", volleyError.toString());
					}
				});
		httpVolley.add(request, true);
	}

	/**
	 * Called three times per load, once for each status; the responses can arrive in any order,
	 * and each one touches only the list matching its captured status.
	 */
	private void getOrderList(final String status) {
		String requestUrl = String.format(
				"http://203.0.113.10/fire/retrieve_order_by_status?sessionId=%s&orderStatus=%s",
				sessionId, status);
		StringRequest request = new StringRequest(Request.Method.GET, requestUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						JSONObject jsonObj = JSON
								.parseObject(result);
						boolean successFlag = jsonObj
								.getBoolean("success");

						if (successFlag) {
							if (StringUtils.isEquals(status, BUY_STATUS)) {
								buying_list.clear();
								// Clear followed by addAll replaces the contents while keeping the
								// list reference the adapter holds.
								buying_list.addAll(JSONArray.parseArray(
										jsonObj.getString("result"),
										OrderModel.class));
								buyingTradeAdapter.notifyDataSetChanged();
							} else if (StringUtils.isEquals(status, HOLD_STATUS)) {
								holding_list.clear();
								holding_list.addAll(JSONArray.parseArray(
										jsonObj.getString("result"),
										OrderModel.class));
								if (!holding_list.isEmpty()
										&& holding_list.size() != 0) {
									holding_stock_trade_ly
											.setVisibility(View.VISIBLE);
									// Runs after the list is refilled, because the resize measures
									// a child built from the adapter's current data, and only when
									// the list is non-empty, because it requests item 0.
									setGridViewHeightByChildren(holding_stock_trade_horizontalListView);
								} else {
									holding_stock_trade_ly
											.setVisibility(View.GONE);
								}
								holdingTradeAdapter.notifyDataSetChanged();

							} else if (StringUtils.isEquals(status, SELL_STATUS)) {
								selling_list.clear();
								selling_list.addAll(JSONArray.parseArray(
										jsonObj.getString("result"),
										OrderModel.class));
								if (!selling_list.isEmpty()
										&& selling_list.size() != 0) {
									selling_stock_trade_ly
											.setVisibility(View.VISIBLE);
									setGridViewHeightByChildren(selling_stock_trade_horizontalListView);
								} else {
									selling_stock_trade_ly
											.setVisibility(View.GONE);
								}
								sellingTradeAdapter.notifyDataSetChanged();

							}
						} else {
							// getIntValue yields 0 when the code field is absent, so such failures
							// take the toast branch.
							failCode = jsonObj
									.getIntValue("code");
							failMsg = jsonObj
									.getString("message");
							// 1006: session no longer valid, clear all lists
							if (failCode == 1006) {
								buying_list.clear();
								holding_list.clear();
								selling_list.clear();
								buyingTradeAdapter.notifyDataSetChanged();
								holdingTradeAdapter.notifyDataSetChanged();
								sellingTradeAdapter.notifyDataSetChanged();
							} else {
								Toast.makeText(context, failMsg + "("
										+ failCode + ")", Toast.LENGTH_SHORT)
										.show();
							}
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("onErrorResponse", error.toString());
						Toast.makeText(context,
								"请求失败,请重试!",
								Toast.LENGTH_SHORT).show();
					}
				});

		httpVolley.add(request, true);
	}

	/**
	 * 动态完全适配GridView的高度
	 * 
	 * @param gridView
	 */
	public void setGridViewHeightByChildren(GridView gridView) {
		ListAdapter listAdaper = gridView.getAdapter();
		if (listAdaper != null) {
			// Row count is count divided by columns, rounded up; for example, 5 items in 2 columns
			// gives ceil(2.5) = 3 rows.
			int ln = (int) Math.ceil((double) listAdaper.getCount()
					/ (double) gridView.getNumColumns());
			// Only the first item is measured, with unspecified width and height, and that height
			// is treated as the height of every row.
			View listItem = listAdaper.getView(0, null, gridView);
			listItem.measure(0, 0);
			// Adds 10dp of spacing per row; for example, a 120px item with 10dp = 30px gives 150px
			// per row, or 450px for 3 rows.
			int itemHeight = listItem.getMeasuredHeight()
					+ DeviceUtil.dp2px(context, 10.0F);
			int totalHeight = itemHeight * ln;
			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			params.height = totalHeight;
			// Reassigning the params triggers a new layout, so the grid expands to show every row
			// inside the scroll view.
			gridView.setLayoutParams(params);// 为gridview设置LayoutParams
		}
	}

}
