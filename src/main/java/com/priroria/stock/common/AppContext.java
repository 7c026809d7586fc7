/*
 * Application subclass that saves itself in a static field during onCreate, so getInstance returns
 * null until the application has been created.
 */
package com.priroria.stock.common;

import android.app.Application;

public class AppContext extends Application {

	private static AppContext instance;

	public static AppContext getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
