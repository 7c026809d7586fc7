/*
 * Shows a withdrawal form for an account and balance passed in the launching Intent, checks the
 * typed amount and sends it to the server as a GET request. onCreate runs initData before initView
 * because initView writes alipayNum and withdrawal into the views, and those values are read from
 * the Intent only in initData. A text watcher keeps the amount field to at most two decimal places
 * with no leading zeros. The button handler checks the amount and calls withdrawal, which disables
 * the button until the server replies. A successful reply closes this screen and opens the record
 * list; a failed one shows the server's message and code.
 */
package com.priroria.stock.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.priroria.stock.http.HttpVolley;
import com.priroria.stock.ui.UIHelper;
import com.priroria.stock.utils.MyPreference;
import com.priroria.stock.utils.StringUtils;

import java.util.Locale;

public class WithdrawalActivity extends BaseFragmentActivity {

	// header
	private TextView textHeadTitle;
	private Button btnBack;

	private HttpVolley httpVolley;
	private MyPreference myPreference;
	private String sessionId;

	// content
	private TextView withdrawal_alipay_account_tv;// 账户
	private TextView withdrawal_enable_money_tv; // 可提现余额
	private EditText withdrawal_money_et; // 提现金额
	private Button withdrawal_now_btn; // 立即提现

	// param
	private String alipayNum;
	/**
	 * Available balance from the Intent extra "withdrawal"; it defaults to 0 when the extra is
	 * absent, and then every positive amount is rejected as too large.
	 */
	private double withdrawal;
	private double withdrawalMoney; // 申请提现金额

	/**
	 * Filled from a failed server reply and shown in the error dialog as message(code).
	 */
	private int failCode;
	private String failMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawal);
		initData();
		initView();
	}

	void initData() {
		alipayNum = getIntent().getStringExtra("alipayNum");
		withdrawal = getIntent().getDoubleExtra("withdrawal", 0);

		httpVolley = new HttpVolley(this);
		myPreference = MyPreference.getInstance(this);
		sessionId = myPreference.getSessionId();
	}

	void initView() {
		textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
		btnBack = (Button) findViewById(R.id.btnLeft);
		textHeadTitle.setText("提现");
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		withdrawal_alipay_account_tv = (TextView) findViewById(R.id.withdrawal_alipay_account_tv);

		withdrawal_enable_money_tv = (TextView) findViewById(R.id.withdrawal_enable_money_tv);

		withdrawal_money_et = (EditText) findViewById(R.id.withdrawal_money_et);
		withdrawal_now_btn = (Button) findViewById(R.id.withdrawal_now_btn);

		withdrawal_alipay_account_tv.setText(alipayNum);
		withdrawal_enable_money_tv.setText(withdrawal + "");

		withdrawal_money_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 可以考虑在此处理为正则,只允许输入正数
				if (s.toString().contains(".")) {
					// Counts the digits after the dot: for "1.234" that is 5 - 1 - 1 = 3, so the
					// text is cut to "1.23". setText fires onTextChanged again with the shortened
					// text, which then passes this check.
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						withdrawal_money_et.setText(s);
						withdrawal_money_et.setSelection(s.length());
					}
				}
				// A lone "." becomes "0.", with the cursor placed after the dot at index 2.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					withdrawal_money_et.setText(s);
					withdrawal_money_et.setSelection(2);
				}

				// A leading zero followed by anything but a dot, such as "05", is cut back to "0",
				// while "0.5" is left as typed.
				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						withdrawal_money_et.setText(s.subSequence(0, 1));
						withdrawal_money_et.setSelection(1);
						return;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		withdrawal_now_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty or unparsable text yields 0. The checks run in this order: zero amount,
				// amount above the balance, then no bound account; the request is sent only if all
				// three pass.
				withdrawalMoney = StringUtils.toDouble(withdrawal_money_et.getText().toString(), 0);
				if (withdrawalMoney == 0) {
					Toast.makeText(WithdrawalActivity.this, "请输入有效的提现金额", Toast.LENGTH_SHORT).show();
				} else if (withdrawalMoney > withdrawal) {
					Toast.makeText(WithdrawalActivity.this, "申请金额大于账户可提现金额", Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isEmpty(alipayNum)) {
					Toast.makeText(WithdrawalActivity.this, "未绑定提现账户", Toast.LENGTH_SHORT).show();
				} else {
					withdrawal(withdrawalMoney);
				}
			}
		});
	}

	@SuppressLint("DefaultLocale")
	void withdrawal(double withdrawalAmount) {
		// Locale.US keeps a dot as the decimal separator in %f, which prints six decimals, so 12.5
		// becomes 12.500000. Only the account is URL-encoded; sessionId is inserted exactly as
		// read from preferences.
		String url = String.format(Locale.US, "http://203.0.113.10/fire/build_recharge_deposit?type=deposit&sessionId=%s&amount=%f&payAccount=%s", sessionId, withdrawalAmount, Uri.encode(alipayNum));
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				JSONObject jsonObj = JSON.parseObject(result);
				boolean success = jsonObj.getBoolean("success");
				if (success) {
					new SweetAlertDialog(WithdrawalActivity.this, SweetAlertDialog.SUCCESS_TYPE).setTitleText("提现申请成功").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							// The activity finishes before the record list opens, so going back
							// from the list does not return to this form.
							sweetAlertDialog.dismiss();
							finish();
							UIHelper.showRecordListActivity(WithdrawalActivity.this);
						}
					}).show();
				} else {
					failCode = jsonObj.getIntValue("code");
					failMsg = jsonObj.getString("message");
					// The button is re-enabled only on the failure and error paths; after a
					// success it stays disabled until the screen closes.
					withdrawal_now_btn.setEnabled(true);
					new SweetAlertDialog(WithdrawalActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(failMsg + "(" + failCode + ")").show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("onErrorResponse", error.toString());
				withdrawal_now_btn.setEnabled(true);
				new SweetAlertDialog(WithdrawalActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText("请求失败,请重试!").show();
			}
		});
		// Disabling the button before queuing means a second tap cannot send a duplicate request
		// while this one is pending.
		withdrawal_now_btn.setEnabled(false);
		httpVolley.add(request);

	}

}
