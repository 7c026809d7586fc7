/*
 * Shows a web page whose title and address come from the intent, inside a pull-to-refresh web view
 * with JavaScript on. When HttpVolley.isNetworkAvailable() reports no network, a bundled error
 * page from assets loads instead, both at start and for each link the user follows.
 */
package com.priroria.stock.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.priroria.stock.R;
import com.priroria.stock.http.HttpVolley;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshWebView;

public class HtmlDetailActivity extends BaseFragmentActivity {
	private TextView textHeadTitle;
	private Button btnBack;
	String title;
	String url;
	boolean enable;
	private PullToRefreshWebView html_detail_webview;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html_detail);
		// initView must run first: initData writes to textHeadTitle and webView, which are null
		// until initView assigns them.
		initView();
		initData();
	}

	void initData() {
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		enable = intent.getBooleanExtra("enable", false);
		textHeadTitle.setText(title);
		if (HttpVolley.isNetworkAvailable()) {
			webView.loadUrl(url);
		} else {
			webView.loadUrl("file:///android_asset/network_error.html");
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	void initView() {
		textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
		btnBack = (Button) findViewById(R.id.btnLeft);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		html_detail_webview = (PullToRefreshWebView) findViewById(R.id.html_detail_webview);
		webView = html_detail_webview.getRefreshableView();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (HttpVolley.isNetworkAvailable()) {
					webView.loadUrl(url);
				} else {
					webView.loadUrl("file:///android_asset/network_error.html");
				}
				return true;
			}

		});
	}
}
