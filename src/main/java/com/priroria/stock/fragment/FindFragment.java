/*
 * Screen showing a pager of slide titles and a list of trade notices, both fetched with Volley GET
 * requests once the host activity exists. Each response is parsed with fastjson and refills a list
 * in place. The response then sends a message to the handler, which tells the matching adapter to
 * redraw or shows a toast built from the shared failCode and failMsg fields. initData must run
 * before initView, because the adapters are built around the very list objects the loaders later
 * refill.
 */
package com.priroria.stock.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.priroria.stock.R;
import com.priroria.stock.adapter.TradeNoticeListAdapter;
import com.priroria.stock.http.HttpConstants;
import com.priroria.stock.http.HttpVolley;
import com.priroria.stock.model.SlideModel;
import com.priroria.stock.model.TradeNoticeModel;
import com.priroria.stock.ui.UIHelper;
import com.priroria.stock.utils.MyPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现页面
 */
public class FindFragment extends Fragment implements TradeNoticeListAdapter.BuyStockCallback {

	private View root;
	private Activity context;
	private HttpVolley httpVolley;
	private String sessionId;
	/**
	 * Written by whichever request failed last, just before message 40000 is sent, so the toast
	 * shows that request's code and message.
	 */
	private int failCode;
	private String failMsg;

	private ViewPager pager;
	private ListView find_listview;
	private List<SlideModel> slideList;
	private List<TradeNoticeModel> tradeNoticeList;
	private PagerAdapter slideAdapter;
	private TradeNoticeListAdapter tradeNoticeAdapter;

	/**
	 * Message 20000 follows a successful slide load, 20001 a successful notice load, and 40000 a
	 * server-reported failure from either request.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20000:
				slideAdapter.notifyDataSetChanged();
				break;
			case 20001:
				tradeNoticeAdapter.notifyDataSetChanged();
				break;
			case 40000:
				Toast.makeText(context, failMsg + "(" + failCode + ")", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_find, container, false);
		return root;
	}

	/**
	 * Runs after onCreateView, so root is already inflated when initView looks up views; both
	 * loads start only after the adapters exist to receive the data.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		initData();
		initView();
		loadSlides();
		loadTradeNotices();
	}

	void initData() {
		httpVolley = new HttpVolley(context);
		// The session id is read once here and reused for the slide request URL.
		sessionId = MyPreference.getInstance(context).getSessionId();
		slideList = new ArrayList<SlideModel>();
		tradeNoticeList = new ArrayList<TradeNoticeModel>();
	}

	void initView() {
		pager = (ViewPager) root.findViewById(R.id.pager);
		slideAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return slideList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The page view itself serves as the key object returned from instantiateItem, so
				// identity comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				final SlideModel slideModel = slideList.get(position);
				TextView tv = new TextView(context);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(20);
				tv.setTextColor(Color.WHITE);
				tv.setText(slideModel.getTitle());
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UIHelper.showSlideDetailActivity(context, slideModel);
					}
				});
				container.addView(tv);
				return tv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		};
		pager.setAdapter(slideAdapter);

		root.findViewById(R.id.find_new_user_guide_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showSingleTitleActivity(context, 1);
			}
		});
		root.findViewById(R.id.find_study_investment_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showSingleTitleActivity(context, 2);
			}
		});

		find_listview = (ListView) root.findViewById(R.id.find_listview);
		tradeNoticeAdapter = new TradeNoticeListAdapter(context, tradeNoticeList, this);
		find_listview.setAdapter(tradeNoticeAdapter);
	}

	/**
	 * The session id fills the placeholder in URL_SLIDE_LIST. On success the list is cleared and
	 * refilled rather than replaced, so slideAdapter keeps pointing at the same object. A network
	 * error is only logged, with no toast.
	 */
	void loadSlides() {
		String url = String.format(HttpConstants.URL_SLIDE_LIST, sessionId);
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				JSONObject jsonObj = JSON.parseObject(result);
				// A false success flag takes the code and message fields from the response body
				// and routes them to the failure toast.
				if (jsonObj.getBoolean("success")) {
					slideList.clear();
					slideList.addAll(JSONArray.parseArray(jsonObj.getString("result"), SlideModel.class));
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
			}
		});
		httpVolley.add(request);
	}

	@SuppressLint("DefaultLocale")
	void loadTradeNotices() {
		String url = String.format(HttpConstants.URL_TRADE_RECORD, 1);
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				JSONObject jsonObj = JSON.parseObject(result);
				if (jsonObj.getBoolean("success")) {
					tradeNoticeList.clear();
					tradeNoticeList.addAll(JSONArray.parseArray(jsonObj.getString("result"), TradeNoticeModel.class));
					handler.sendEmptyMessage(20001);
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
				Toast.makeText(context, "请求失败,请重试!", Toast.LENGTH_SHORT).show();
			}
		});
		httpVolley.add(request);
	}

	/**
	 * Called by TradeNoticeListAdapter when a row's buy control is tapped, opening the buy screen
	 * for that row's stock code.
	 */
	@Override
	public void clickListener(View view, String stockCode) {
		UIHelper.showBuyStockActivity(context, stockCode);
	}
}
