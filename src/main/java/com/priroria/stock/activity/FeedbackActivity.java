/*
 * Collects a feedback text and a contact entry and sends both to the server in one GET request.
 * The isSuggest extra only changes the header title. The submit button checks the content and then
 * the contact field, stopping at the first empty one with a toast. feedback() encodes both values
 * into the URL; a success answer shows a dialog whose confirm button closes the screen, while
 * failures keep the typed text so the user can send again.
 */
package com.priroria.stock.activity;

import android.os.Bundle;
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
import com.priroria.stock.utils.StringUtils;

/** 问题反馈          */
public class FeedbackActivity extends BaseFragmentActivity {
	private TextView textHeadTitle;
	private Button btnBack, feedback_now_btn;
	private HttpVolley httpVolley;
	private String failMsg;
	private int failCode;
	private EditText feedback_content_et, feedback_phone_et;
	private boolean isSuggest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initData();
		initView();
	}

	void initData() {
		httpVolley = new HttpVolley(this);
		// With no extra the default is true, so callers that set nothing get the suggestion title.
		isSuggest = getIntent().getBooleanExtra("isSuggest", true);
	}

	void initView() {//初始化view
		textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
		btnBack = (Button) findViewById(R.id.btnLeft);
		if (isSuggest) {
			textHeadTitle.setText("意见反馈");
		} else {
			textHeadTitle.setText("问题反馈");
		}
		btnBack.setOnClickListener(new View.OnClickListener() {//返回按钮事件

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		feedback_content_et = (EditText) findViewById(R.id.feedback_content_et);
		feedback_phone_et = (EditText) findViewById(R.id.feedback_phone_et);
		feedback_now_btn = (Button) findViewById(R.id.feedback_now_btn);
		feedback_now_btn.setOnClickListener(new View.OnClickListener() {//反馈按钮事件

					@Override
					public void onClick(View arg0) {
						String content = feedback_content_et.getText()
								.toString();
						String phone = feedback_phone_et.getText().toString();
						// Content is checked before phone, so with both empty only the content
						// prompt appears.
						if (StringUtils.isEmpty(content)) {
							Toast.makeText(FeedbackActivity.this, "请描述您要反馈的问题",
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (StringUtils.isEmpty(phone)) {
							Toast.makeText(FeedbackActivity.this,
									"留个联系方式,客服方便与您沟通", Toast.LENGTH_SHORT)
									.show();
							return;
						}
						feedback(phone, content);
					}
				});
	}

	// 问题反馈
	void feedback(String phone, String content) {
		// Phone goes first and content second, matching the template's argument order; each is
		// encoded on its own.
		String url = String.format(HttpConstants.URL_FEEDBACK,
				StringUtils.utf8Encode(phone), StringUtils.utf8Encode(content));
		StringRequest request = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						JSONObject jsonObj = JSON.parseObject(result);
						if (jsonObj.getBoolean("success")) {
							new SweetAlertDialog(FeedbackActivity.this,
									SweetAlertDialog.SUCCESS_TYPE)
									.setTitleText("问题已反馈,客服正在为您处理")
									.setConfirmClickListener(
											new SweetAlertDialog.OnSweetClickListener() {

												@Override
												public void onClick(
														SweetAlertDialog sweetAlertDialog) {
													// The activity is finished only after the user
													// confirms, so the success message stays until
													// tapped.
													sweetAlertDialog.dismiss();
													finish();
												}
											}).show();
						} else {
							// The toast shows the server message with its code in parentheses,
							// e.g. message "x" and code 5 give "x(5)".
							failCode = jsonObj.getIntValue("code");
							failMsg = jsonObj.getString("message");
							Toast.makeText(FeedbackActivity.this,
									failMsg + "(" + failCode + ")",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Network errors only show a toast; both fields keep their text for a
						// retry.
						Log.d("onErrorResponse", arg0.toString());
						Toast.makeText(FeedbackActivity.this, "请求失败,请重试!", Toast.LENGTH_SHORT)
								.show();
					}
				});
		httpVolley.add(request);
	}
}
