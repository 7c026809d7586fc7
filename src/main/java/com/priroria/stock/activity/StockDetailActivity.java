/*
 * Shows one stock's quote page in a pull-to-refresh web view, lets the user follow or unfollow the
 * stock, opens the buy screen and a share sheet, and hands the follow state back to the caller on
 * exit. initData must run before initView, because the views are filled from the fields it reads
 * out of the launching intent. Follow and unfollow go out as GET requests. Their JSON replies
 * become messages for mHandler, which is the only place that flips status and the label. Both the
 * back button and the hardware back key return the code and the current status with RESULT_OK.
 */
package com.priroria.stock.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.priroria.stock.R;
import com.priroria.stock.http.HttpConstants;
import com.priroria.stock.http.HttpVolley;
import com.priroria.stock.ui.UIHelper;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshWebView;
import com.priroria.stock.utils.MyPreference;

public class StockDetailActivity extends BaseFragmentActivity {

    private Button btnBack; // 标题栏左边的按钮
    private TextView tvName, tvCode, tvAttention; // 股票名称，代码，关注
    private Button btnBuy, btnShare; // 买入，分享
    private PullToRefreshWebView stock_detail_webview;
    private WebView webView; // 网页
    private HttpVolley httpVolley;
    private MyPreference myPreference;
    /**
     * url is the quote page address built in initData; it is loaded in the web view and reused as
     * every share link. The two request methods declare a local url that shadows it.
     */
    private String sessionId, url;

    /**
     * These defaults are overwritten in initData by the intent extras, so they only show what the
     * fields look like.
     */
    private String name = "浦发银行"; // 股票名字
    private String code = "600000"; // 股票代码
    private String exchange = "sh"; // 交易所
    private boolean status = false;// 是否已关注
    /**
     * Rebuilt in initData as exchange followed by code, e.g. "sh" + "600000" gives "sh600000",
     * which is both shown as the code label and appended to the page address.
     */
    private String sh_code = "sh600000";
    /**
     * When false, initView hides both the buy button and the follow label.
     */
    private boolean canBuy = true;

    /**
     * Set by the request callbacks from the reply's code and message fields just before message
     * 40000 is sent; the 40000 case shows failMsg.
     */
    private int failCode;
    private String failMsg;

    /**
     * Built without a looper argument, so it is tied to the thread that creates the activity and
     * runs handleMessage there. 20001 marks the stock followed, 20002 marks it unfollowed, and
     * 40000 shows the server's failure text.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 20001:
                    status = true;
                    tvAttention.setText("已关注");
                    new SweetAlertDialog(StockDetailActivity.this, SweetAlertDialog.SUCCESS_TYPE).setTitleText("已成功关注").show();
                    break;
                case 20002:
                    status = false;
                    tvAttention.setText("+关注");
                    new SweetAlertDialog(StockDetailActivity.this, SweetAlertDialog.SUCCESS_TYPE).setTitleText("已取消关注").show();
                    break;
                case 40000:
                    Toast.makeText(StockDetailActivity.this, failMsg, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_detail);
        initData();
        initView();
    }

    void initData() {
        httpVolley = new HttpVolley(this);
        myPreference = MyPreference.getInstance(this);
        sessionId = myPreference.getSessionId();

        Intent intent = getIntent();
        name = intent.getStringExtra("stockName");
        code = intent.getStringExtra("stockCode");
        exchange = intent.getStringExtra("stockExchange");
        // A missing follow extra counts as not followed; a missing buy extra counts as buyable.
        status = intent.getBooleanExtra("stockStatus", false);
        sh_code = exchange + code;
        canBuy = intent.getBooleanExtra("stockBuy", true); // 默认可以购买
        // The page address ends with sh_code, so the exchange and code chosen by the caller decide
        // which quote page opens.
        url = "http://quotes.sina.cn/hs/company/quotes/view/"+sh_code;
    }

    @SuppressLint("SetJavaScriptEnabled")
    void initView() {
        btnBack = (Button) findViewById(R.id.btnBack);
        tvName = (TextView) findViewById(R.id.stock_detail_name_tv);
        tvCode = (TextView) findViewById(R.id.stock_detail_code_tv);
        tvAttention = (TextView) findViewById(R.id.stock_detail_attention_tv);
        btnBuy = (Button) findViewById(R.id.stock_detail_buy_btn);
        btnShare = (Button) findViewById(R.id.stock_detail_share_btn);

        // The result carries the latest status so the caller can refresh its own follow marker for
        // this code.
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("code", code);
                intent.putExtra("status", status);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        stock_detail_webview = (PullToRefreshWebView) findViewById(R.id.stock_detail_webview);

        webView = stock_detail_webview.getRefreshableView();
        // JavaScript and DOM storage are on for the quote page; from API 21 the page may load
        // insecure content inside a secure page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Links tapped in the page are loaded again in this same web view, so navigation stays
        // inside the screen.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return false;
            }

        });
        webView.loadUrl(url);
        tvName.setText(name);
        tvCode.setText(sh_code);

        // The follow label is shown only when canBuy is true; otherwise it is removed and follow
        // or unfollow cannot be started from here.
        if (status && canBuy) {
            tvAttention.setText("已关注");
        } else if (!status && canBuy) {
            tvAttention.setText("+关注");
        } else {
            tvAttention.setVisibility(View.GONE);
        }

        if (canBuy) {
            btnBuy.setVisibility(View.VISIBLE);
        } else {
            btnBuy.setVisibility(View.GONE);
        }

        // The action is picked from the current status; status and label only change after the
        // server confirms through mHandler.
        tvAttention.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (status) { // 取消关注
                    cancelChoiceStock();
                } else {// 添加关注
                    addChoiceStock();
                }
            }
        });

        btnBuy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UIHelper.showBuyStockActivity(StockDetailActivity.this, code);
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showShare();
            }
        });

    }

    // 重写onKeyDown方法，当用户按下back键就返回结果并退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Gives the same result as the back button. Returning true consumes the key, so the
        // default back handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("code", code);
            intent.putExtra("status", status);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showShare() {
        // The share SDK is initialised on every share, right before the sheet is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle("买股票 来云帆财经");
        // titleUrl是标题的网络链接
        oks.setTitleUrl(url);
        // text是分享文本
        oks.setText("我通过云帆财经正在关注股票—"+name+"(股票代码"+ code +")");
        //图片的地址
        oks.setImageUrl(HttpConstants.URL_SHARE_IMAGE);
        // The quote page address is used as the title link, the shared link and the site link
        // alike.
        oks.setUrl(url);
        oks.setSite("云帆财经");
        oks.setSiteUrl(url);

        oks.setImagePath("/sdcard/test.jpg");

        // 启动分享GUI
        oks.show(this);
    }

    // 添加关注
    void addChoiceStock() {
        // The session id and the stock code fill the endpoint template in that order.
        String url = String.format(HttpConstants.URL_ADD_CHOICE_STOCK, sessionId, code);
        StringRequest request = new StringRequest(Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                JSONObject jsonObj = JSON.parseObject(result);
                // On success 20001 is posted. Otherwise the reply's code and message are stored
                // first, because the 40000 case reads failMsg.
                if (jsonObj.getBoolean("success")) {
                    mHandler.sendEmptyMessage(20001);
                } else {
                    failCode = jsonObj.getIntValue("code");
                    failMsg = jsonObj.getString("message");
                    mHandler.sendEmptyMessage(40000);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error only shows a dialog; status and the label stay as they
                // were.
                new SweetAlertDialog(StockDetailActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText("请求失败,请重试!").show();
            }
        });
        httpVolley.add(request);
    }

    //取消关注
    void cancelChoiceStock() {
        // Mirrors addChoiceStock with the cancel endpoint; success posts 20002 instead.
        String url = String.format(HttpConstants.URL_CANCEL_CHOICE_STOCK, sessionId, code);
        StringRequest request = new StringRequest(Method.GET, url,
                new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                JSONObject jsonObj = JSON.parseObject(result);
                if (jsonObj.getBoolean("success")) {
                    mHandler.sendEmptyMessage(20002);
                } else {
                    failCode = jsonObj.getIntValue("code");
                    failMsg = jsonObj.getString("message");
                    mHandler.sendEmptyMessage(40000);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                new SweetAlertDialog(StockDetailActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText("请求失败,请重试!").show();
            }
        });

        // The request is only queued here. The reply arrives later, so until then the label still
        // shows the old state.
        httpVolley.add(request);
    }

}
