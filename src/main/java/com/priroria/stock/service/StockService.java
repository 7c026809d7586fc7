/*
 * Bound service that polls the trade record endpoint every five seconds on a main-thread Handler.
 * It compares the id of the newest entry with the highest id seen so far. Polling starts in
 * onCreate and stops in onDestroy. A client binds, gets the service through Binder.getService and
 * registers a Callback, which receives one text line each time a newer first entry appears.
 */
package com.priroria.stock.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.priroria.stock.http.HttpConstants;
import com.priroria.stock.http.HttpVolley;
import com.priroria.stock.model.TradeNoticeModel;

import java.util.List;

/**
 * 轮询交易动态，有新的动态时通知回调
 */
public class StockService extends Service {

	private static final int INTERVAL = 5000;

	private Binder binder = new Binder();
	private Callback callback;
	private HttpVolley httpVolley;
	private Handler handler = new Handler();
	/**
	 * -1 means no response has been seen yet; the first successful response only sets the
	 * baseline, so existing entries never trigger the callback.
	 */
	private int lastId = -1;

	private Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			// The next run is scheduled right after the request is queued, not after it completes,
			// so a slow response can overlap the following poll.
			loadNotice();
			handler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		httpVolley = new HttpVolley(this);
		handler.post(pollTask);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(pollTask);
		super.onDestroy();
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	private void loadNotice() {
		StringRequest request = new StringRequest(Request.Method.GET, String.format(HttpConstants.URL_TRADE_RECORD, 1),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						JSONObject jsonObj = JSON.parseObject(result);
						if (!jsonObj.getBooleanValue("success")) {
							return;
						}
						List<TradeNoticeModel> list = JSONArray.parseArray(jsonObj.getString("result"), TradeNoticeModel.class);
						// Worked case: with lastId 37, a first id of 40 fires the callback and
						// lastId becomes 40; an empty or missing list gives id 0, which changes
						// nothing.
						int id = list == null || list.isEmpty() ? 0 : list.get(0).getId();
						if (lastId >= 0 && id > lastId && callback != null) {
							TradeNoticeModel notice = list.get(0);
							// The text is a leading colon followed by nickname, trade type and
							// stock name, joined without spaces.
							callback.onDataChange("：" + notice.getNickName() + notice.getTradeType() + notice.getStockName());
						}
						if (id > lastId) {
							lastId = id;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		httpVolley.add(request, true);
	}

	public class Binder extends android.os.Binder {
		public StockService getService() {
			return StockService.this;
		}
	}

	public interface Callback {
		void onDataChange(String data);
	}
}
