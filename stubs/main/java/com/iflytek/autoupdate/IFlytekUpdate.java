// Stand-in for the update SDK: there is no update server, so autoUpdate always answers "no update needed".
package com.iflytek.autoupdate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class IFlytekUpdate {

	private static IFlytekUpdate instance;

	public static synchronized IFlytekUpdate getInstance(Context context) {
		if (instance == null) {
			instance = new IFlytekUpdate();
		}
		return instance;
	}

	public void setParameter(String key, String value) {
	}

	public void autoUpdate(Context context, final IFlytekUpdateListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onResult(0, new UpdateInfo());
			}
		});
	}

	/**
	 * Shows nothing in this stub, while the real SDK presents the update to the user.
	 */
	public void showUpdateInfo(Context context, UpdateInfo info) {
	}
}
