/*
 * Resets the password of the account whose phone number arrives as the "username" intent extra.
 * The user enters the SMS code and the new password twice. Once local checks pass, resetPassword
 * sends a Volley GET and maps the JSON reply onto the handler: 20000 closes the screen and 40000
 * shows the server message with its code.
 */
package com.priroria.stock.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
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
import com.priroria.stock.http.HttpConstants;
import com.priroria.stock.http.HttpVolley;
import com.priroria.stock.utils.MiscUtil;
import com.priroria.stock.utils.StringUtils;

public class ResetPasswordActivity extends BaseFragmentActivity {

	private TextView textHeadTitle;
	private Button btnBack, btnResetPassword;
	private EditText editCode, editPassword, editPasswordAgain;

	private HttpVolley httpVolley;
	/**
	 * Taken from the launching intent and used as the phone number in the reset request. Nothing
	 * on this screen lets the user change it.
	 */
	private String username;
	/**
	 * Written by the response listener right before it posts 40000, and both read by the handler
	 * to build the error toast.
	 */
	private int failCode;
	private String failMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);

		username = getIntent().getStringExtra("username");

		httpVolley = new HttpVolley(this);

		initView();

	}

	void initView() {
		textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
		btnBack = (Button) findViewById(R.id.btnLeft);

		textHeadTitle.setText("重置密码");

		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		editCode = (EditText) findViewById(R.id.code);
		editPassword = (EditText) findViewById(R.id.password);
		editPasswordAgain = (EditText) findViewById(R.id.passwordAgain);
		btnResetPassword = (Button) findViewById(R.id.btnResetPassword);

		// Checks run in order: code, password, confirmation, then whether the two entries match,
		// then the 6 to 30 character length. Only the first failure is reported. The length check
		// runs after the match check, so "abc" typed twice reports a length error, while "abc"
		// against "abd" reports a mismatch.
		btnResetPassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String code = editCode.getText().toString();
				String password = editPassword.getText().toString();
				String passwordAgain = editPasswordAgain.getText().toString();

				if (StringUtils.isBlank(code)) {
					Toast.makeText(ResetPasswordActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isBlank(password)) {
					Toast.makeText(ResetPasswordActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isBlank(passwordAgain)) {
					Toast.makeText(ResetPasswordActivity.this, "请再次输入密码", Toast.LENGTH_SHORT).show();
				} else if (!StringUtils.isEquals(password, passwordAgain)) {
					Toast.makeText(ResetPasswordActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
				} else if (password.length() < 6 || password.length() > 30) {
					Toast.makeText(ResetPasswordActivity.this, "请输入6-30位密码", Toast.LENGTH_SHORT).show();
				} else {
					resetPassword(username, code, password);
				}
			}
		});
	}

	/**
	 * Phone and code are percent-encoded and the password is passed through MiscUtil.getMD5encrypt
	 * before being formatted into URL_RESET_PASSWORD. A reply with success true posts 20000;
	 * anything else stores the code and message and posts 40000. A network failure shows a warning
	 * dialog instead.
	 */
	void resetPassword(String phone, String code, String password) {
		// 重置密码
		String url = String.format(HttpConstants.URL_RESET_PASSWORD, Uri.encode(phone),
				Uri.encode(code), MiscUtil.getMD5encrypt(password));

		StringRequest sr = new StringRequest(Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				JSONObject jsonObj = JSON.parseObject(response);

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
				new SweetAlertDialog(ResetPasswordActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText("请求失败,请重试!")
						.show();
			}
		});

		httpVolley.add(sr);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20000:
				finish();
				break;
			case 40000:
				// The toast shows the server text with its numeric code in brackets, for example a
				// message M with code 5 appears as "M(5)".
				Toast.makeText(ResetPasswordActivity.this, failMsg + "(" + failCode + ")", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
}
