/*
 * Lets the signed-in user edit either the nickname or the signature in one text box, picked by the
 * "type" extra. onCreate reads the extras and the stored session before building views from them.
 * Save sends the encoded text in a GET request. The response callback only records the outcome and
 * posts a code to the handler, which saves the raw text through UserDao, shows a toast and closes
 * the screen, or shows the server's failure and stays open.
 */
package com.priroria.stock.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.priroria.stock.utils.MyPreference;
import com.priroria.stock.utils.StringUtils;

public class EditInfoActivity extends BaseFragmentActivity {
	private Button btnBack;
	private TextView textSave, textHeadTitle;
	private EditText edit_info_et;
	// 更新 type: 1：昵称 2：个性签名
	private int type;
	private String title, hint, text, sessionId, username, info, failMsg;
	private int failCode;
	private HttpVolley httpVolley;
	private MyPreference myPreference;

	/**
	 * Codes 20000 and 20001 mean nickname and signature success; 40000 reads failMsg and failCode,
	 * so both must be set before it is posted.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20000:// 修改昵称成功
				// Saves the field info, the unencoded text from the box, not the encoded copy that
				// went into the URL.
				new UserDao(EditInfoActivity.this).updateUserWithNick(username,
						info);
				Toast.makeText(EditInfoActivity.this, "昵称修改成功！",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 20001:// 修改个性签名成功
				new UserDao(EditInfoActivity.this).updateUserWithSign(username,
						info);
				Toast.makeText(EditInfoActivity.this, "个性签名修改成功！",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 40000:
				Toast.makeText(EditInfoActivity.this,
						failMsg + "(" + failCode + ")", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_info);
		initData();
		initView();
	}

	void initData() {
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		hint = intent.getStringExtra("hint");
		text = intent.getStringExtra("text");
		// A missing type extra falls back to 1, so the screen edits the nickname by default.
		type = intent.getIntExtra("type", 1);
		httpVolley = new HttpVolley(this);
		myPreference = MyPreference.getInstance(this);
		username = myPreference.getUserName();
		sessionId = myPreference.getSessionId();
	}

	void initView() {
		textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
		btnBack = (Button) findViewById(R.id.btnBack);
		textSave = (TextView) findViewById(R.id.textSave);
		textHeadTitle.setText(title);
		btnBack.setOnClickListener(new View.OnClickListener() {//返回按钮事件

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		edit_info_et = (EditText) findViewById(R.id.edit_info_et);
		edit_info_et.setText(text);
		edit_info_et.setHint(hint);
		textSave.setOnClickListener(new View.OnClickListener() {//保存按钮事件

					@Override
					public void onClick(View arg0) {
						// Kept in the field so the handler can save the same text locally once the
						// server accepts it.
						info = edit_info_et.getText().toString();
						if (StringUtils.isEmpty(info)) {
							Toast.makeText(EditInfoActivity.this, "请输入修改的信息",
									Toast.LENGTH_SHORT).show();
							return;
						}
						updateInfo(StringUtils.utf8Encode(info));
					}
				});
	}

	/**
	 * The parameter info shadows the field and holds the encoded text; both URL templates take the
	 * session id first and the value second.
	 */
	private void updateInfo(String info) {
		String url = null;
		if (type == 1) {// 更新昵称 type: 1：昵称 2：个性签名
			url = String.format(HttpConstants.URL_UPDATE_INFO_2, sessionId, info);
		} else if (type == 2) {// 更新个性签名
			url = String.format(HttpConstants.URL_UPDATE_INFO_3, sessionId, info);
		}
		StringRequest request = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						System.out.println("onResponse:" + result);
						JSONObject jsonObj = JSON.parseObject(result);
						if (jsonObj.getBoolean("success")) {
							if (type == 1) {// 更新昵称
								handler.sendEmptyMessage(20000);
							} else if (type == 2) {
								handler.sendEmptyMessage(20001);
							}
						} else {
							// Code and message go into fields before 40000 is posted, because the
							// handler reads them from there.
							failCode = jsonObj.getIntValue("code");
							failMsg = jsonObj.getString("message");
							handler.sendEmptyMessage(40000);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A transport error shows a warning dialog and leaves the screen open so
						// save can be tapped again.
						Log.d("onErrorResponse", arg0.toString());
						new SweetAlertDialog(EditInfoActivity.this,
								SweetAlertDialog.WARNING_TYPE)
								.setTitleText("请求失败,请重试!").show();
					}
				});
		httpVolley.add(request);
	}
}
