/*
 * Starts password recovery: the user enters a phone number, and the app asks the server to send a
 * code to it for the purpose "forget". A success response posts 20000, and the handler then opens
 * the reset-password screen with that number through UIHelper and closes this one. A refused
 * request posts 40000 and shows the server's message with its code, while a network failure shows
 * a warning dialog instead.
 */
package com.priroria.stock.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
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
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.priroria.stock.R;
import com.priroria.stock.http.HttpConstants;
import com.priroria.stock.http.HttpVolley;
import com.priroria.stock.ui.UIHelper;

public class VerifyActivity extends BaseFragmentActivity {
	
	private Button btnBack;
	private TextView textHeadTitle;
	private Button btnVerify;
	private EditText verify_phone;
	private String username;
	private HttpVolley httpVolley;
	private int failCode;
	private String failMsg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify);
		httpVolley = new HttpVolley(this);
		initView();
	}

	void initView(){
		textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
		btnBack = (Button)findViewById(R.id.btnLeft);

		textHeadTitle.setText("找回密码");
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		verify_phone = (EditText) findViewById(R.id.verify_phone);
		btnVerify = (Button) findViewById(R.id.btnVerify);
		
		btnVerify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is kept in a field because the handler reads it later to open the
				// reset screen. No format check happens before the request is sent.
				username = verify_phone.getText().toString();
				verifyAccount(username);
			}
		});
	}
	
	/**
	 * 验证手机是否注册
	 * @param phone
	 */
	private void verifyAccount(String phone) {
		// The phone number is URI-encoded before it is placed in URL_GET_CODE together with the
		// fixed purpose "forget".
		String url = String.format(HttpConstants.URL_GET_CODE, Uri.encode(phone), "forget");
		StringRequest request = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String str) {
						JSONObject jsonObj = JSON.parseObject(str);
						// A true success flag means the number was accepted. Otherwise the code
						// and message are saved for the 40000 toast before posting.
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
					public void onErrorResponse(VolleyError arg0) {
						Log.d("onErrorResponse", arg0.toString());
						new SweetAlertDialog(VerifyActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText("请求失败,请重试!").show();
					}
				});
		httpVolley.add(request);
	}
	
	/**
	 * Runs on the main thread, so the screen switch and toasts happen there whatever thread
	 * delivered the response.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20000:
				UIHelper.showResetPasswordActivity(VerifyActivity.this, username);
				finish();
				break;
			case 40000:
				Toast.makeText(VerifyActivity.this, failMsg+"("+failCode+")", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
