/*
 * Shows the logged-in user's balances and linked Alipay account. It reads them from the local user
 * table and refreshes that table from the server. Every resume first paints the cached row through
 * showAccountInfo, then calls loadData; a successful response stores the fresh User through
 * UserDao and repaints. Painting sets alipayNum and withdrawal, and the click handlers pass these
 * values to the recharge, withdrawal, binding and unbinding screens. A server code of 1006 sends
 * the user back to login. When no account is linked, the recharge and withdrawal buttons open a
 * binding prompt instead.
 */
package com.priroria.stock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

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
import com.priroria.stock.ui.UIHelper;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshBase;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshScrollView;
import com.priroria.stock.utils.MyPreference;
import com.priroria.stock.utils.StringUtils;

public class MyAccountActivity extends BaseFragmentActivity {

	private Button btnBack;

	/**
	 * Holds this activity so the anonymous listeners and response callbacks can pass it to
	 * UIHelper, UserDao and Toast.
	 */
	private Activity context;

	private PullToRefreshScrollView mPullRefreshScrollView;

	private Button account_withdrawal_btn, account_recharge_btn;
	private RelativeLayout account_coupon_rl, account_binding_alipay_rl,
			account_record_list_rl;
	private TextView account_coupon_tv, account_alipay_tv,
			account_total_money_tv, account_frozen_money_tv,
			account_withdrawal_money_tv, textHeadTitle;

	/**
	 * Copied from the cached user's deposit amount by showAccountInfo; it stays null until a paint
	 * with a stored username has run, and it is forwarded unchanged to the withdrawal screen.
	 */
	private Double withdrawal;

	/**
	 * An empty alipayNum means no linked account and decides every branch in the click handlers;
	 * sessionId is read once in onCreate and reused for each request.
	 */
	private String alipayNum, sessionId;

	private HttpVolley httpVolley;
	private MyPreference myPreference;
	private User user;
	/**
	 * Last error code and message from the server, overwritten on every unsuccessful response.
	 */
	private int failCode;
	private String failMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		context = this;
		httpVolley = new HttpVolley(this);
		myPreference = MyPreference.getInstance(this);
		sessionId = myPreference.getSessionId();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cached values are painted before the request is queued so the screen shows data while
		// waiting; because this runs on every resume, returning from the binding or recharge
		// screens repaints and refetches.
		showAccountInfo();
		loadData();
	}

	void initView() {
		textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
		btnBack = (Button) findViewById(R.id.btnLeft);

		textHeadTitle.setText("我的账户");
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.my_account_scrollview);
		account_total_money_tv = (TextView) findViewById(R.id.account_total_money_tv);
		account_frozen_money_tv = (TextView) findViewById(R.id.account_frozen_money_tv);
		account_withdrawal_money_tv = (TextView) findViewById(R.id.account_withdrawal_money_tv);
		account_coupon_tv = (TextView) findViewById(R.id.account_coupon_tv);
		account_alipay_tv = (TextView) findViewById(R.id.account_alipay_tv);
		account_coupon_rl = (RelativeLayout) findViewById(R.id.account_coupon_rl);
		account_binding_alipay_rl = (RelativeLayout) findViewById(R.id.account_binding_alipay_rl);
		account_record_list_rl = (RelativeLayout) findViewById(R.id.account_record_list_rl);
		account_recharge_btn = (Button) findViewById(R.id.account_recharge_btn);
		account_withdrawal_btn = (Button) findViewById(R.id.account_withdrawal_btn);

		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// loadData only queues the request, so the pull indicator is closed at
						// once rather than when the response arrives.
						loadData();
						mPullRefreshScrollView.onRefreshComplete();
					}
				});

		account_coupon_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UIHelper.showCouponListActivity(context);
			}
		});

		account_binding_alipay_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With no linked account this opens binding; otherwise it opens unbinding with the
				// current account number.
				if (StringUtils.isEmpty(alipayNum)) {
					UIHelper.showBindingActivity(context);
				} else {
					UIHelper.showUnbindingActivity(context,alipayNum);
				}

			}
		});

		account_record_list_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UIHelper.showRecordListActivity(context);
			}
		});

		account_recharge_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both money buttons need a linked account; without one, toBinding offers to link
				// it instead of opening the screen.
				if (!StringUtils.isEmpty(alipayNum)) {
					UIHelper.showRechargeActivity(context,alipayNum);

				} else {
					toBinding();
				}
			}
		});

		account_withdrawal_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!StringUtils.isEmpty(alipayNum)) {
					UIHelper.showWithdrawalActivity(context,alipayNum,withdrawal);

				} else {
					toBinding();
				}
			}
		});
	}

	private void loadData() {
		// The session id fills the placeholder in the user-info URL template.
		String url = String.format(HttpConstants.URL_GET_USER_INFO,
				sessionId);
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						JSONObject jsonObj = JSON.parseObject(result);
						if (jsonObj.getBoolean("success")) {
							User user = JSON.parseObject(
									jsonObj.getString("result"), User.class);
							// showAccountInfo reads only from UserDao, so the fetched user must be
							// stored first; the repaint then finds it by the username kept in
							// preferences.
							new UserDao(context).add(user);
							showAccountInfo();
						} else {
							failCode = jsonObj.getIntValue("code");
							failMsg = jsonObj.getString("message");
							// Code 1006 is handled as an expired session: the activity finishes
							// and the login screen opens; any other code only shows the server's
							// message.
							if(failCode == 1006){
								Toast.makeText(context,"请重新登录！",Toast.LENGTH_SHORT).show();
								finish();
								UIHelper.showLogin(context);
							}else{
								Toast.makeText(context,failMsg,Toast.LENGTH_SHORT).show();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(context, "请求失败,请重试!", Toast.LENGTH_SHORT).show();
					}
				});
		httpVolley.add(request);
	}

	/**
	 * 展示账户基本信息
	 */
	void showAccountInfo() {
		String username = myPreference.getUserName();
		// Without a stored username nothing is read and the views keep their previous text.
		if (!StringUtils.isEmpty(username)) {
			user = new UserDao(context).getUserWithName(username);
			alipayNum = user.getPayAccount();
			withdrawal = user.getDepositAmount();
			// Amounts use two decimals with the yuan suffix, e.g. 1234.5 becomes "1234.50元".
			account_total_money_tv.setText(String.format("%.2f元",user.getTotalAmount()));
			account_frozen_money_tv.setText(String.format("%.2f元",user.getFrozenAmount()));
			account_withdrawal_money_tv.setText(String.format("%.2f元",withdrawal));
			// The coupon line is cleared on every paint.
			account_coupon_tv.setText("");
			if (StringUtils.isEmpty(alipayNum)) {
				account_alipay_tv.setText("未绑定");
			} else {
				account_alipay_tv.setText(alipayNum);
			}
		}

	}

	/**
	 * 去绑定
	 */
	void toBinding() {
		// The cancel button only closes the dialog; confirm opens the binding screen and then
		// dismisses the dialog.
		SweetAlertDialog dialog = new SweetAlertDialog(this,
				SweetAlertDialog.WARNING_TYPE).setTitleText("未绑定支付宝");
		dialog.setCancelText("取消");
		dialog.setConfirmText("绑定");
		dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				UIHelper.showBindingActivity(context);
				sweetAlertDialog.dismiss();
			}
		});
		dialog.show();
	}

}
