/*
 * Shows the logged-in user's promotion figures and offers four share buttons. onCreate reads the
 * session id, looks up the views, then sends one Volley GET. The response listener parses the JSON
 * and posts either the result object or a failure signal to the handler, which fills five text
 * views or shows a toast. The failure code and message travel through the fields failCode and
 * failMsg, not inside the message, so they are stored before the empty message is sent. Each share
 * button opens a one-key share dialog limited to one platform, with the same promotional content.
 */
package com.priroria.stock.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.priroria.stock.R;
import com.priroria.stock.http.HttpConstants;
import com.priroria.stock.http.HttpVolley;
import com.priroria.stock.utils.MyPreference;

/**
 * 推广中心
 */
public class MyPromoteActivity extends BaseFragmentActivity {

	private TextView textHeadTitle;
	private Button btnBack;

	private TextView my_promote_people; // 推广人数
	private TextView my_promote_yesterday; // 昨日推广
	private TextView my_promote_month; // 本月推广
	private TextView my_promote_total; // 累计收益
	private TextView my_promote_level; // 推广等级

	private HttpVolley httpVolley;
	private String sessionId;
	/**
	 * Written by the response listener just before message 40000 is sent, together with failMsg.
	 * The handler joins them as message(code), e.g. message "x" with code 1001 shows "x(1001)".
	 */
	private int failCode;
	private String failMsg;

	/**
	 * Created with the no-argument constructor, so it binds to the looper of the thread that
	 * constructs the activity, the main thread. That lets handleMessage touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 20000 carries the "result" JSONObject. Each field is read with getString, so
			// numeric values arrive in their string form and a missing key yields null.
			case 20000:
				JSONObject promote = (JSONObject) msg.obj;
				my_promote_people.setText(promote.getString("promoteCount"));
				my_promote_yesterday.setText(promote.getString("yesterdayCount"));
				my_promote_month.setText(promote.getString("monthCount"));
				my_promote_total.setText(promote.getString("totalAmount"));
				my_promote_level.setText(promote.getString("level"));
				break;
			// Message 40000 carries no object. It relies on failCode and failMsg having been set
			// by the listener that sent it.
			case 40000:
				Toast.makeText(MyPromoteActivity.this, failMsg + "(" + failCode + ")", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must run first, because it inflates the layout and binds views before
		// initView looks them up. initData precedes loadData because the request needs httpVolley
		// and sessionId.
		setContentView(R.layout.activity_my_promote);
		initData();
		initView();
		loadData();
	}

	void initData() {
		httpVolley = new HttpVolley(this);
		sessionId = MyPreference.getInstance(this).getSessionId();
	}

	void initView() {
		textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
		btnBack = (Button) findViewById(R.id.btnLeft);
		textHeadTitle.setText("推广中心");
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		my_promote_people = (TextView) findViewById(R.id.my_promote_people);
		my_promote_yesterday = (TextView) findViewById(R.id.my_promote_yesterday);
		my_promote_month = (TextView) findViewById(R.id.my_promote_month);
		my_promote_total = (TextView) findViewById(R.id.my_promote_total);
		my_promote_level = (TextView) findViewById(R.id.my_promote_level);

		// Each of the four share rows passes its platform's NAME constant to showShare. All four
		// share the same content and differ only in the target platform.
		findViewById(R.id.my_promote_wechat_ly).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare(Wechat.NAME);
			}
		});
		findViewById(R.id.my_promote_qq_ly).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare(QQ.NAME);
			}
		});
		findViewById(R.id.my_promote_sina_ly).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare(SinaWeibo.NAME);
			}
		});
		findViewById(R.id.my_promote_circle_ly).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare(WechatMoments.NAME);
			}
		});
	}

	void loadData() {
		// The URL template takes the session id as its only argument.
		String url = String.format(HttpConstants.URL_GET_USER_ACCOUNT_PROMOTE, sessionId);
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				JSONObject jsonObj = JSON.parseObject(result);
				// On success, the nested "result" object is posted as message 20000. Otherwise the
				// code and message are stored in fields first, and then the empty message 40000
				// tells the handler to show them.
				if (jsonObj.getBoolean("success")) {
					handler.obtainMessage(20000, jsonObj.getJSONObject("result")).sendToTarget();
				} else {
					failCode = jsonObj.getIntValue("code");
					failMsg = jsonObj.getString("message");
					handler.sendEmptyMessage(40000);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Transport-level errors skip the handler. They are logged, and a warning dialog
				// is shown directly.
				Log.d("onErrorResponse", error.toString());
				new SweetAlertDialog(MyPromoteActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText("请求失败,请重试!").show();
			}
		});
		httpVolley.add(request);
	}

	/**
	 * Builds a fresh OnekeyShare on each tap. setPlatform narrows the dialog to the one platform
	 * passed in. The title link, text link, page URL and site URL all point at URL_SHARE_PROMOTE,
	 * and the remote image comes from URL_SHARE_IMAGE.
	 */
	private void showShare(String platform) {
		OnekeyShare oks = new OnekeyShare();
		oks.setPlatform(platform);
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTitle("买股票 只有我更懂你");
		oks.setTitleUrl(HttpConstants.URL_SHARE_PROMOTE);
		oks.setText("我发现一个很好用的炒股APP,快来和我一起炒股赚钱啦！注册地址:" + HttpConstants.URL_SHARE_PROMOTE);
		oks.setImageUrl(HttpConstants.URL_SHARE_IMAGE);
		oks.setUrl(HttpConstants.URL_SHARE_PROMOTE);
		oks.setSite("示例股票");
		oks.setSiteUrl(HttpConstants.URL_SHARE_PROMOTE);
		oks.setImagePath("/sdcard/test.jpg");
		oks.show(this);
	}
}
