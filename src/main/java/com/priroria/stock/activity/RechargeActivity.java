/*
 * Submits a recharge request for an entered amount. It shows the alipayNum string from the
 * launching intent, parses the amount, and sends it with the session id in one GET. Success posts
 * message 20000, and the handler shows a success dialog whose confirm button dismisses it,
 * finishes this screen and opens the record list. A server refusal stores its code and message and
 * posts 40000 for a toast. Transport errors show a warning dialog.
 */
package com.priroria.stock.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.priroria.stock.http.HttpConstants;
import com.priroria.stock.http.HttpVolley;
import com.priroria.stock.ui.UIHelper;
import com.priroria.stock.utils.MyPreference;
import com.priroria.stock.utils.StringUtils;

import java.util.Locale;

public class RechargeActivity extends BaseFragmentActivity {

	private TextView textHeadTitle;
	private Button btnBack;

	private HttpVolley httpVolley;
	private String sessionId;

	private TextView recharge_alipay_account_tv; // 账户
	private EditText recharge_money_et; // 充值金额
	private Button recharge_now_btn; // 立即充值

	/**
	 * Read from the "alipayNum" intent extra and only displayed; it is null if the extra is
	 * absent.
	 */
	private String alipayNum;
	private int failCode;
	private String failMsg;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20000:
				new SweetAlertDialog(RechargeActivity.this, SweetAlertDialog.SUCCESS_TYPE).setTitleText("充值申请成功").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						finish();
						UIHelper.showRecordListActivity(RechargeActivity.this);
					}
				}).show();
				break;
			case 40000:
				Toast.makeText(RechargeActivity.this, failMsg + "(" + failCode + ")", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		initData();
		initView();
	}

	void initData() {
		// initData runs before initView, so alipayNum is ready when the account view is filled.
		alipayNum = getIntent().getStringExtra("alipayNum");
		httpVolley = new HttpVolley(this);
		sessionId = MyPreference.getInstance(this).getSessionId();
	}

	void initView() {
		textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
		btnBack = (Button) findViewById(R.id.btnLeft);
		textHeadTitle.setText("充值");
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		recharge_alipay_account_tv = (TextView) findViewById(R.id.recharge_alipay_account_tv);
		recharge_money_et = (EditText) findViewById(R.id.recharge_money_et);
		recharge_now_btn = (Button) findViewById(R.id.recharge_now_btn);
		recharge_alipay_account_tv.setText(alipayNum);

		recharge_now_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				double rechargeMoney = StringUtils.toDouble(recharge_money_et.getText().toString(), 0);
				if (rechargeMoney == 0) {
					Toast.makeText(RechargeActivity.this, "请输入有效的充值金额", Toast.LENGTH_SHORT).show();
				} else {
					recharge(rechargeMoney);
				}
			}
		});
	}

	@SuppressLint("DefaultLocale")
	void recharge(double rechargeAmount) {
		// Locale.US makes any locale-sensitive formatting of the amount use US conventions, such
		// as a dot as the decimal separator, whatever the device locale. The template takes the
		// session id and then the amount.
		String url = String.format(Locale.US, HttpConstants.URL_ACCOUNT_RECHARGE, sessionId, rechargeAmount);
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				JSONObject jsonObj = JSON.parseObject(result);
				if (jsonObj.getBoolean("success")) {
					handler.sendEmptyMessage(20000);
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
				new SweetAlertDialog(RechargeActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText("请求失败,请重试!").show();
			}
		});
		httpVolley.add(request);
	}
}
