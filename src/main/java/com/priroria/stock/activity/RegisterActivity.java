/*
 * Runs the sign-up screen, where a user asks for an SMS verification code and then registers with
 * phone, password, code and a referrer phone. Button clicks validate the input and call getCode or
 * register. Each of these sends a Volley GET and turns the JSON reply into a message code for the
 * shared handler, or shows a warning dialog on network failure. The handler does all UI updates:
 * 20000 starts an 80-second countdown, 20001 is one countdown tick, 20002 is a successful
 * registration and 40000 shows the server's failure message. The countdown runs on a separate
 * thread and shares the volatile isStart and time fields with the handler.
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
import android.widget.CheckBox;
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
import com.priroria.stock.utils.MiscUtil;
import com.priroria.stock.utils.StringUtils;

public class RegisterActivity extends BaseFragmentActivity {

	private TextView textHeadTitle, textLogin, register_agreement_tv;
	private Button btnBack, btnGetCode, btnRegister;
	private EditText editPhone, editPassword, editCode, editInvitation;
	private CheckBox checkBoxAgree;

	private HttpVolley httpVolley;
	/**
	 * isStart means a countdown is running; time is the seconds left. The countdown thread reads
	 * and writes them, and the main-thread handler does too.
	 */
	private volatile boolean isStart;
	private volatile int time;
	/**
	 * Filled from a failed JSON reply just before message 40000 is sent, so the handler can read
	 * failMsg when it shows the error dialog.
	 */
	private int failCode;
	private String failMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		httpVolley = new HttpVolley(this);

		initView();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag ends the countdown loop after its current one-second sleep, so the
		// thread stops posting ticks once the screen is gone.
		isStart = false;
	}

	void initView() {
		textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
		btnBack = (Button) findViewById(R.id.btnBack);
		textLogin = (TextView) findViewById(R.id.textSave);

		textHeadTitle.setText("注册");
		textLogin.setText("登录");

		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		textLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UIHelper.showLogin(RegisterActivity.this);
				finish();
			}
		});

		editPhone = (EditText) findViewById(R.id.register_phone);
		editPassword = (EditText) findViewById(R.id.register_password);
		editCode = (EditText) findViewById(R.id.register_code);
		editInvitation = (EditText) findViewById(R.id.register_invitation);
		register_agreement_tv = (TextView) findViewById(R.id.register_agreement_tv);
		checkBoxAgree = (CheckBox) findViewById(R.id.checkBoxAgree);
		btnGetCode = (Button) findViewById(R.id.btnGetCode);
		btnRegister = (Button) findViewById(R.id.btnRegister);

		register_agreement_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				UIHelper.showHtmlDetailActivity(RegisterActivity.this, "星河服务协议", HttpConstants.URL_REGISTER_AGREEMENT,false);
			}
		});
		
		// A blank phone stops here with a toast; a non-blank phone is sent as typed, with no
		// format check.
		btnGetCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String phone = editPhone.getText().toString();
				if (StringUtils.isBlank(phone)) {
					Toast.makeText(RegisterActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				} else {
					getCode(phone);
				}
			}
		});

		// The checks run in order and only the first failure shows a toast. The password must be 6
		// to 30 characters long, the agreement box must be ticked and the referrer phone is
		// required. Only when every check passes does register run.
		btnRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String phone = editPhone.getText().toString();
				String password = editPassword.getText().toString();
				String code = editCode.getText().toString();
				String invitation = editInvitation.getText().toString();

				if (StringUtils.isBlank(phone)) {
					Toast.makeText(RegisterActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isBlank(password)) {
					Toast.makeText(RegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				} else if (password.length() < 6 || password.length() > 30) {
					Toast.makeText(RegisterActivity.this, "请输入6-30位密码", Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isBlank(code)) {
					Toast.makeText(RegisterActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				} else if (!checkBoxAgree.isChecked()) {
					Toast.makeText(RegisterActivity.this, "需同意指北针注册协议", Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isBlank(invitation)) {
					Toast.makeText(RegisterActivity.this, "推荐人手机号不能为空", Toast.LENGTH_SHORT).show();
				} else {
					register(phone, password, code, invitation);
				}

			}
		});
	}

	/**
	 * Asks the server to send a code for the "register" purpose. Success posts 20000, which starts
	 * the countdown and locks the button. A reply with success false stores its code and message
	 * and posts 40000.
	 */
	private void getCode(String phone) {
		// The phone is percent-encoded so characters such as '+' or spaces cannot break the query
		// string built from the URL_GET_CODE template.
		String url = String.format(HttpConstants.URL_GET_CODE, Uri.encode(phone), "register");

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
				new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText("请求失败,请重试!").show();
			}
		});

		httpVolley.add(sr);

	}

	/**
	 * Registers the user. Phone, code and referrer are percent-encoded and the password goes
	 * through MiscUtil.getMD5encrypt before it is placed in the URL. A success reply posts 20002;
	 * a failure reply fills failCode and failMsg and posts 40000.
	 */
	private void register(String phone, String password, String code, String invitation) {
		// 新用户注册
		String url = String.format(
				HttpConstants.URL_USER_REGISTER, Uri.encode(phone),
				MiscUtil.getMD5encrypt(password), Uri.encode(code), Uri.encode(invitation));

		StringRequest sr = new StringRequest(Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				System.out.println("新用户注册:" + response);
				JSONObject jsonObj = JSON.parseObject(response);

				if (jsonObj.getBoolean("success")) {
					handler.sendEmptyMessage(20002);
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
				new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText("请求失败,请重试!").show();
			}
		});

		httpVolley.add(sr);

	}

	// 启动定时器
	private void setTimer() {
		// Each pass lowers time by one, posts a tick and sleeps a second. The loop continues while
		// isStart is set and time is above zero. Starting from 80, the ticks show 79, 78 and so on
		// down to 0, which is the last pass, about 80 seconds in all.
		new Thread(new Runnable() {

			@Override
			public void run() {
				do {
					time--;
					handler.sendEmptyMessage(20001);
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (isStart && time > 0);
			}
		}).start();
	}

	/**
	 * Every UI change is made here on the main thread, including updates triggered by the
	 * countdown thread, because views may only be touched from that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20000: // 更新获取验证码button
				// A second 20000 during a running countdown is ignored, so a repeated code request
				// never starts a second timer thread or resets the remaining time.
				if (isStart) break; // 计时已在进行
				// 获取验证码后，需要冻结按钮
				btnGetCode.setEnabled(false);
				time = 80;
				isStart = true;
				setTimer();
				break;
			case 20001: // 更新剩余时间
				// The tick with time 0 first writes the "0S" label and then resets: it clears
				// isStart, re-enables the button and restores its caption, so a new code can be
				// requested.
				btnGetCode.setText("剩余" + time + "S");
				btnGetCode.setTextColor(getResources().getColor(R.color.color_white));
				// 定时停止后，需要激活按钮
				if (time == 0) {
					isStart = false;
					btnGetCode.setEnabled(true);
					btnGetCode.setText("获取验证码");
					btnGetCode.setTextColor(getResources().getColor(R.color.color_white));
				}
				break;
			case 20002:
				Toast.makeText(RegisterActivity.this, "注册成功！请登录吧~", Toast.LENGTH_LONG).show();
				UIHelper.showLogin(RegisterActivity.this);
				finish();
				break;
			case 40000:
				new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(failMsg).show();
				break;
			}
		};
	};
}
