/*
 * Shows the logged-in user's trading performance and lets them share a summary of it. onCreate
 * reads the username and session id from preferences, binds the views, paints whatever the local
 * user row holds, and then requests fresh figures. A successful response is handed to UserDao
 * keyed by that username, and every server response repaints through setGradeInfo. The numeric
 * fields filled while painting are shared state: showShare reads them later, so the share text
 * reflects the last paint.
 */
package com.priroria.stock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.priroria.stock.R;
import com.priroria.stock.db.dao.UserDao;
import com.priroria.stock.db.entity.User;
import com.priroria.stock.http.HttpConstants;
import com.priroria.stock.http.HttpVolley;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshBase;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshScrollView;
import com.priroria.stock.utils.MyPreference;
import com.priroria.stock.utils.StringUtils;

public class MyGradeActivity extends BaseFragmentActivity {

	private Button btnBack, my_grade_share_btn;

	private Activity context;

	private HttpVolley httpVolley;
	private MyPreference myPreference;
	private User user;

	private PullToRefreshScrollView mPullRefreshScrollView;

	private TextView grade_total_profit_tv, grade_total_trade_days_tv,
			grade_average_profit_rate_tv, grade_last_week_profit_tv,
			grade_last_month_profit_tv, grade_standings_level_tv, textHeadTitle;

	private String username, sessionId;

	/**
	 * The numeric fields are copied from the cached user by setGradeInfo, or set to zero without a
	 * username; showShare also reads total_trade_days, average_profit_rate and standings_level.
	 */
	private int total_trade_days, failCode;

	private double total_profit, average_profit_rate, last_month_profit,
			last_week_profit, standings_level;

	private String failMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_grade);
		context = this;
		// Order matters: setGradeInfo needs the username from initData and the views from
		// initView, and getPerformace needs httpVolley and sessionId.
		initData();
		initView();
		setGradeInfo();
		getPerformace();
	}

	void initData() {
		httpVolley = new HttpVolley(this);
		myPreference = MyPreference.getInstance(this);
		username = myPreference.getUserName();
		sessionId = myPreference.getSessionId();
	}

	void initView() {
		textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
		btnBack = (Button) findViewById(R.id.btnLeft);

		textHeadTitle.setText("我的业绩");
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.my_grade_scrollview);
		grade_total_profit_tv = (TextView) findViewById(R.id.grade_total_profit_tv);
		grade_total_trade_days_tv = (TextView) findViewById(R.id.grade_total_trade_days_tv);
		grade_average_profit_rate_tv = (TextView) findViewById(R.id.grade_average_profit_rate_tv);
		grade_last_week_profit_tv = (TextView) findViewById(R.id.grade_last_week_profit_tv);
		grade_last_month_profit_tv = (TextView) findViewById(R.id.grade_last_month_profit_tv);
		grade_standings_level_tv = (TextView) findViewById(R.id.grade_standings_level_tv);
		my_grade_share_btn = (Button) findViewById(R.id.my_grade_share_btn);

		my_grade_share_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showShare();
			}
		});

		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// The request is only queued here, so the indicator closes before the new
						// figures arrive.
						getPerformace();
						mPullRefreshScrollView.onRefreshComplete();
					}
				});

	}

	/**
	 * 分享图文
	 */
	private void showShare() {
		// The share SDK is initialised on each click, before the share dialog is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle("买股票 来示例在线");
		oks.setTitleUrl("http://app.example/download");
		// The numbers are concatenated with Java's default double text, unlike the screen's
		// two-decimal format; e.g. 30 days, 2.5 and 80.0 read "30天", "2.5%" and "80.0%".
		oks.setText("我用示例在线学习炒股已经" + total_trade_days + "天了，平均收益率"
				+ average_profit_rate + "%，投资能力打败了" + standings_level + "%的人。");
		oks.setImageUrl(HttpConstants.URL_SHARE_IMAGE);
		oks.setUrl("http://app.example/download");
		oks.setSite("示例在线");
		oks.setSiteUrl("http://app.example/download");

		oks.setImagePath("/sdcard/test.jpg");

		oks.show(this);
	}

	/**
	 * 获取业绩
	 */
	void getPerformace() {
		// The session id fills the placeholder in the performance URL template.
		String url = String.format(HttpConstants.URL_PERFORMANCE_LIST,
				sessionId);
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						JSONObject jsonObj = JSON.parseObject(result);
						if (jsonObj.getBoolean("success")) {
							User user = JSON.parseObject(
									jsonObj.getString("result"), User.class);
							// The response is not stored whole as in an add; it is passed with the
							// preference username, and setGradeInfo later rereads the row by that
							// same name.
							new UserDao(context).updateUserWithPerformance(
									username, user);
						} else {
							failCode = jsonObj.getIntValue("code");
							failMsg = jsonObj.getString("message");
							// The toast shows the server message followed by the code in brackets;
							// unlike the account screen, no code here leads to login.
							Toast.makeText(
									context,
									failMsg
											+ "("
											+ failCode
											+ ")", Toast.LENGTH_SHORT).show();
						}
						// This runs after both branches, so a failed response repaints the cached
						// values.
						setGradeInfo();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A network error is logged and shown as a toast, with no repaint.
						Log.d("onErrorResponse", arg0.toString());
						Toast.makeText(context, "请求失败,请重试!",
								Toast.LENGTH_SHORT).show();
					}
				});
		httpVolley.add(request);
	}

	/**
	 * 更新业绩
	 */
	void setGradeInfo() {
		// Without a stored username every figure is zero and the screen shows zeros.
		if (!StringUtils.isEmpty(username)) {
			user = new UserDao(context).getUserWithName(username);
			total_profit = user.getTotalIncome();
			total_trade_days = user.getDateTotal();
			average_profit_rate = user.getEverIncomeRate();
			last_week_profit = user.getWeekIncome();
			last_month_profit = user.getMonthIncome();
			standings_level = user.getLevel();
		} else {
			total_profit = 0;
			total_trade_days = 0;
			average_profit_rate = 0;
			last_week_profit = 0;
			last_month_profit = 0;
			standings_level = 0;
		}

		grade_total_profit_tv.setText(String.format("%.2f元", total_profit));
		grade_total_trade_days_tv.setText(String.format("%d天", total_trade_days));
		// "%%" prints a literal percent sign, so 12.3 is shown as "12.30%".
		grade_average_profit_rate_tv.setText(String.format("%.2f%%",average_profit_rate));
		grade_last_week_profit_tv.setText(String.format("%.2f元", last_week_profit));
		grade_last_month_profit_tv.setText(String.format("%.2f元", last_month_profit));
		// The ranking value is shown in a sentence with two decimals, e.g. 80 reads "打败了80.00%的人".
		grade_standings_level_tv.setText(String.format("你的投资能力打败了%.2f%%的人", standings_level));

	}
}
