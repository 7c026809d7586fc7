/*
 * Keeps one shared wrapper over the private stock_preference file, holding the session id and the
 * user name; the getters return an empty string when nothing was stored.
 */
package com.priroria.stock.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreference {

	private static MyPreference instance;
	private Context context;
	private SharedPreferences sp;

	private MyPreference(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("stock_preference", Context.MODE_PRIVATE);
	}

	public static synchronized MyPreference getInstance(Context context) {
		Context app = context.getApplicationContext();
		// The wrapper is built on the application context and rebuilt whenever a caller's
		// application context is a different object, so an instance tied to another application is
		// dropped.
		if (instance == null || instance.context != app) {
			instance = new MyPreference(app);
		}
		return instance;
	}

	public String getSessionId() {
		return sp.getString("sessionId", "");
	}

	public void putSessionId(String sessionId) {
		// commit writes synchronously on the calling thread, and its success result is ignored.
		sp.edit().putString("sessionId", sessionId).commit();
	}

	public String getUserName() {
		return sp.getString("userName", "");
	}

	public void putUserName(String userName) {
		sp.edit().putString("userName", userName).commit();
	}
}
