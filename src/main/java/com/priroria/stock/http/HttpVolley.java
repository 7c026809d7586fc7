/*
 * Sends Volley string requests through one RequestQueue that the whole process shares, but only
 * after checking that a mobile or Wi-Fi connection is up; otherwise it shows a toast instead of
 * queuing. The first constructor call creates the queue and every later instance reuses it. Some
 * HttpVolley must therefore be constructed before either add method runs, or mQueue is still null.
 */
package com.priroria.stock.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.priroria.stock.R;
import com.priroria.stock.common.AppContext;

public class HttpVolley {

	private static RequestQueue mQueue;

	/**
	 * Only the first caller that sees a null queue builds it, from the Context it was given;
	 * contexts passed later are ignored.
	 */
	public HttpVolley(Context context) {
		if (mQueue == null) {
			synchronized (RequestQueue.class) {
				if (mQueue == null) {
					mQueue = Volley.newRequestQueue(context);
				}
			}
		}
	}
	
	/**
	 * Returns true when any reported network is connected, and also when neither mobile nor Wi-Fi
	 * info is reported. Returns false when every reported network is down or the lookup throws.
	 */
	public static boolean isNetworkAvailable() {
		boolean netState = false;
		try {
			ConnectivityManager con = (ConnectivityManager) AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mobileInfo != null && wifiInfo != null) {
				if (!wifiInfo.isConnected() && !mobileInfo.isConnected()) {
					netState = false;
				} else {
					netState = true;
				}
			} else if (mobileInfo != null && wifiInfo == null) {
				if (!mobileInfo.isConnected()) {
					netState = false;
				} else {
					netState = true;
				}
			} else if (mobileInfo == null && wifiInfo != null) {
				if (!wifiInfo.isConnected()) {
					netState = false;
				} else {
					netState = true;
				}
			} else {
				// no mobile or wifi info reported: treat the network as available
				netState = true;
			}
		} catch (Exception e) {
			Log.v("ConnectivityManager", e.getMessage());
		}
		return netState;

	}

	@SuppressLint("ShowToast")
	public void add(StringRequest request) {
		if (!isNetworkAvailable()) {
			 Toast.makeText(AppContext.getInstance(), R.string.no_network_connection_toast, 300).show();
		} else {
			mQueue.add(request);
		}
	}

	@SuppressLint("ShowToast")
	public void add(StringRequest request,boolean hideNetworkstatus){
		// When the network is down and hideNetworkstatus is true, no toast is shown. The inner
		// check is then also false, unless the network came back between the two calls, so the
		// request is dropped silently.
		if(!isNetworkAvailable()&&!hideNetworkstatus){
			Toast.makeText(AppContext.getInstance(), R.string.no_network_connection_toast, 300).show();
		}else{
			if(isNetworkAvailable()||!hideNetworkstatus){
				mQueue.add(request);
			}
		}
	}
}
