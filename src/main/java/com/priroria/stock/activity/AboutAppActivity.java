/*
 * Shows a static about screen. It sets the header title, makes the left header button close the
 * activity, and fills a text view with a label followed by the installed package's versionName
 * from PackageManager.
 */
package com.priroria.stock.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priroria.stock.R;

public class AboutAppActivity extends BaseFragmentActivity {

	private TextView textHeadTitle;
	private Button btnBack;
	private TextView about_app_version_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_app);
		initView();
	}

	void initView() {
		textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
		btnBack = (Button) findViewById(R.id.btnLeft);
		textHeadTitle.setText("关于");
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		about_app_version_tv = (TextView) findViewById(R.id.about_app_version_tv);
		// Looking up this app's own package name normally succeeds. If NameNotFoundException is
		// thrown, the version view keeps its layout text and only a stack trace is printed.
		try {
			about_app_version_tv.setText("版本号：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
