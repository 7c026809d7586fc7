/*
 * Lets a logged-in user replace the Alipay account bound to them, confirmed with a verification
 * code sent by the server. initData reads the user name and session id from MyPreference and the
 * current account from the "alipayNum" extra, and initView wires the send-code and rebind buttons.
 * Both Volley requests report back only by posting message codes to the shared handler. 20001
 * starts a countdown that a worker thread drives with 20002 ticks, 20000 saves the new account
 * through UserDao and closes the screen, and 40000 shows the server's message and code. The
 * isStart flag blocks repeat sends while the countdown runs.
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
import com.priroria.stock.db.dao.UserDao;
import com.priroria.stock.http.HttpConstants;
import com.priroria.stock.http.HttpVolley;
import com.priroria.stock.utils.CharacterUtil;
import com.priroria.stock.utils.MyPreference;
import com.priroria.stock.utils.StringUtils;

/**
 * 重新绑定支付宝界面
 * @ClassName: UnbindingActivity
 */
public class UnbindingActivity extends BaseFragmentActivity {
	
	private Button btnBack;
	private TextView textHeadTitle;
	private TextView textSave;

	private String alipayNum;
	/**
	 * Set from the input on each rebind tap and read later by the 20000 case, so the locally
	 * stored account is the one last submitted.
	 */
	private String payAccount;
	private String username;
	private String sessionId;
	
	private TextView unbinding_old_alipay_tv;
	private EditText unbinding_new_alipay_et;
	private EditText unbinding_code_et;
	private Button unbinding_code_btn;
	private Button unbinding_alipay_btn;
	private HttpVolley httpVolley;
	/**
	 * Written by a response listener just before it posts 40000 and read by the handler for the
	 * toast; message X with code 101 shows as X(101).
	 */
	private int failCode;
	private String failMsg;
	/**
	 * Seconds left in the resend countdown. The timer thread decrements it and the handler
	 * displays it.
	 */
	private int time;
	/**
	 * True from a successful send until the countdown hits 0; while set, tapping the code button
	 * only shows a wait toast.
	 */
	private boolean isStart;
	private MyPreference myPreference;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unbinding);
		initData();
		initView();
	}
	
	/**
	 * 初始化数据
	 */
	void initData(){
		httpVolley = new HttpVolley(this);
		myPreference = MyPreference.getInstance(this);
		username = myPreference.getUserName();
		sessionId = myPreference.getSessionId();
		alipayNum = this.getIntent().getStringExtra("alipayNum");
		isStart = false;
	}
	
	void initView(){
		textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
		btnBack = (Button)findViewById(R.id.btnBack);
		textSave = (TextView)findViewById(R.id.textSave);

		textHeadTitle.setText("重新绑定");
		textSave.setVisibility(View.GONE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		unbinding_old_alipay_tv = (TextView) findViewById(R.id.unbinding_old_alipay_tv);
		unbinding_new_alipay_et = (EditText) findViewById(R.id.unbinding_new_alipay_et);
		unbinding_code_et = (EditText) findViewById(R.id.unbinding_code_et);
		unbinding_code_btn = (Button) findViewById(R.id.unbinding_code_btn);
		unbinding_alipay_btn = (Button) findViewById(R.id.unbinding_alipay_btn);
		
		unbinding_old_alipay_tv.setText("已绑定："+alipayNum);
		//发送验证码
		unbinding_code_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isStart){
					sendCode();
				}else{
					Toast.makeText(UnbindingActivity.this, "验证码已发送,请等待！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		//重新绑定支付宝
		unbinding_alipay_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payAccount = unbinding_new_alipay_et.getText().toString();
				String checkNum = unbinding_code_et.getText().toString();
				// Checks run in order and stop at the first failure: the account must be
				// non-empty, then an email or phone number per CharacterUtil, then the code must
				// be non-empty. Only then is the request sent.
				if(StringUtils.isEmpty(payAccount)){
					Toast.makeText(UnbindingActivity.this, "请输入新支付宝账号", Toast.LENGTH_SHORT).show();
				}else if(!CharacterUtil.isEmail(payAccount) && !CharacterUtil.isPhoneNumberValid(payAccount)){
					Toast.makeText(UnbindingActivity.this, "支付宝账号格式不正确", Toast.LENGTH_SHORT).show();
				}else if(StringUtils.isEmpty(checkNum)){
					Toast.makeText(UnbindingActivity.this, "请输入登录密码", Toast.LENGTH_SHORT).show();
				}else{
					resetBindingPayAccount(payAccount, checkNum);
				}
			}
		});
	}
	
	/**
	 * 发送验证码
	 */
	void sendCode(){
		// URL_GET_CODE is filled with the stored user name and the fixed purpose
		// "bandingPayAccount".
		String url = String.format(HttpConstants.URL_GET_CODE, username, "bandingPayAccount");
		StringRequest request = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String str) {
						JSONObject jsonObj = JSON.parseObject(str);
						// Success starts the countdown through 20001. A refusal stores the code
						// and message for the 40000 toast. A network error never reaches the
						// handler, so isStart stays false and the user can tap again.
						if (jsonObj.getBoolean("success")) {
							handler.sendEmptyMessage(20001);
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
						new SweetAlertDialog(UnbindingActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText("请求失败,请重试!").show();
					}
				});
		httpVolley.add(request);
	}
	
	/**
	 * 重新绑定支付宝
	 * @param newPayAccount
	 * @param checkNum
	 */
	void resetBindingPayAccount(String newPayAccount,final String checkNum){
		// The account and code are URI-encoded before going into the URL, so an @ in an email
		// account becomes %40. The session id is inserted as stored.
		String url = String.format(HttpConstants.URL_RESET_BINDING_PAY_ACCOUNT, sessionId, Uri.encode(newPayAccount), Uri.encode(checkNum));
		StringRequest request = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String str) {
						JSONObject jsonObj = JSON.parseObject(str);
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
						new SweetAlertDialog(UnbindingActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText("请求失败,请重试!").show();
					}
		});
		httpVolley.add(request);
	}
	
	/**
	 * Created on the main thread, so UI work from the response listeners and from the timer thread
	 * is funnelled through here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20000:
				UserDao userDao = new UserDao(UnbindingActivity.this);
				userDao.updateUserWithAlipay(username, payAccount);
				Toast.makeText(UnbindingActivity.this, "已绑定成功！", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 40000:
				Toast.makeText(UnbindingActivity.this, failMsg+"("+failCode+")", Toast.LENGTH_SHORT).show();
				break;
			case 20001:
				// Starting at 80, the timer thread decrements before posting its first tick. The
				// button therefore shows 79s first and reaches 0s about 79 seconds later.
				time = 80;
				isStart = true;
				setTimer();
				Toast.makeText(UnbindingActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
				break;
			case 20002:
				unbinding_code_btn.setText(time + "s");
				// At 0, clearing isStart lets the send button request a new code, and the label
				// switches from the count to a re-fetch prompt.
				if (time == 0) {
					isStart = false;
					unbinding_code_btn.setText("重新获取");
				}
				break;
			}
		}
	};
	
	/**
	 * 计时
	 * @Title: setTimer
	 */
	private void setTimer() {
		// Each pass decrements time, posts a 20002 tick and sleeps about one second. The loop ends
		// once time reaches 0 or isStart is false.
		new Thread(new Runnable() {
			public void run() {
				do {
					--time;
					handler.sendEmptyMessage(20002);
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while ((isStart) && (time > 0));
			}
		}).start();
	}
}
