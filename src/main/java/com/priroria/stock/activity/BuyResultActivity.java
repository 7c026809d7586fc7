/*
 * Shows the outcome of a stock purchase. onCreate takes the order id from the launching Intent and
 * the session id from preferences, builds the views, then asks the server for that order. The
 * reply's result object is copied into fields, and a Handler message moves those fields into the
 * text views, so initView must run before the request is sent. The same fields feed the share
 * text, and both the OK and back buttons just close the screen. A failed reply shows the server
 * message with its code, and a network error shows a retry toast.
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

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.priroria.stock.R;
import com.priroria.stock.http.HttpVolley;
import com.priroria.stock.utils.MyPreference;

/**
 * 用户购买股票完成后，展示购买结果
 */
public class BuyResultActivity extends BaseFragmentActivity {


    private HttpVolley httpVolley;
    private MyPreference myPreference;

    /**
     * Read from the Intent extra "orderId", which falls back to 1 when the extra is absent.
     */
    private int orderId;
    private String sessionId;

    /**
     * These order fields are filled only by a successful reply; until then the strings are null
     * and the numbers are 0.
     */
    private String stockName;
    private String stockCode;
    private double stockPrice;
    private int stockNum;
    private double couponPrice;
    private double totalAmount;
    private double frozenAmount;
    private String timestamp;

    private int failCode;
    private String failMsg;

    private TextView textHeadTitle;
    private Button btnBack;

    private TextView buy_result_stock_name_tv;
    private TextView buy_result_stock_code_tv;
    private TextView buy_result_stock_price_tv;
    private TextView buy_result_stock_count_tv;
    private TextView buy_result_stock_coupon_tv;
    private TextView buy_result_stock_total_tv;
    private TextView buy_result_stock_frozen_tv;
    private TextView buy_result_timestamp_tv;

    private Button buy_result_ok_btn;
    private Button buy_result_share_btn;

    /**
     * Message 20000 is posted after the reply has been copied into fields. Each number is turned
     * into text by string concatenation, so 12.5 shows as "12.5" and a whole amount of 10 stored
     * as a double shows as "10.0".
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20000:
                    buy_result_stock_name_tv.setText(stockName);
                    buy_result_stock_code_tv.setText(stockCode);
                    buy_result_stock_price_tv.setText("" + stockPrice);
                    buy_result_stock_count_tv.setText("" + stockNum);

                    buy_result_stock_coupon_tv.setText("" + couponPrice);
                    buy_result_stock_total_tv.setText("" + totalAmount);
                    buy_result_stock_frozen_tv.setText("" + frozenAmount);
                    buy_result_timestamp_tv.setText(timestamp);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_result);
        httpVolley = new HttpVolley(this);
        myPreference = MyPreference.getInstance(this);
        this.sessionId = myPreference.getSessionId();
        // The default of 1 is used only when the launching Intent carries no "orderId" extra.
        this.orderId = getIntent().getIntExtra("orderId", 1);
        // Views are looked up before the request starts because the handler writes into them when
        // the reply arrives.
        initView();
        getOrderResult();
    }


    void initView() {

        textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
        btnBack = (Button) findViewById(R.id.btnLeft);

        textHeadTitle.setText("订单结果");
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        buy_result_stock_name_tv = (TextView) findViewById(R.id.buy_result_stock_name_tv);
        buy_result_stock_code_tv = (TextView) findViewById(R.id.buy_result_stock_code_tv);
        buy_result_stock_price_tv = (TextView) findViewById(R.id.buy_result_stock_price_tv);
        buy_result_stock_count_tv = (TextView) findViewById(R.id.buy_result_stock_count_tv);

        buy_result_stock_coupon_tv = (TextView) findViewById(R.id.buy_result_stock_coupon_tv);
        buy_result_stock_total_tv = (TextView) findViewById(R.id.buy_result_stock_total_tv);
        buy_result_stock_frozen_tv = (TextView) findViewById(R.id.buy_result_stock_frozen_tv);
        buy_result_timestamp_tv = (TextView) findViewById(R.id.buy_result_timestamp_tv);

        buy_result_ok_btn = (Button) findViewById(R.id.buy_result_ok_btn);
        buy_result_share_btn = (Button) findViewById(R.id.buy_result_share_btn);

        buy_result_ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        buy_result_share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare();
            }
        });
    }

    // 分享
    private void showShare() {
        // The share SDK is initialised with this activity on every tap, before OnekeyShare is
        // configured and shown.
        ShareSDK.initSDK(this);
        // The share text built below uses stockName, stockCode and totalAmount as last set by
        // getOrderResult. If the button is tapped before the reply arrives, it reads null and 0.0.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 分享标题
        oks.setTitle("买股票 来示范财经");
        //title标题，微信、QQ和QQ空间等平台使用
        oks.setTitleUrl("http://download.example/app");

        // 分享文本
        oks.setText("我用示范财经APP成功买入股票:" + stockName + "[" + stockCode + "],股票总价值：" + totalAmount + "元");
        oks.setImageUrl("http://203.0.113.10/fire/share/share_logo.jpg"); // 分享图标LOGO
        // url在微信、微博，Facebook等平台中使用
        oks.setUrl("http://download.example/app");

        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite("示范财经");
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl("http://download.example/app");
        oks.setImagePath("/sdcard/test.jpg");// 确保SDcard下面存在此张图片
        // 启动分享GUI
        oks.show(this);
    }

    // 根据订单ID获取后台交易结果
    @SuppressLint("DefaultLocale")
    void getOrderResult() {
        // orderId is an int, so %d formats it; the DefaultLocale lint warning is suppressed for
        // this format call.
        String url = String.format("http://203.0.113.10/fire/retrieve_order_by_id?sessionId=%s&orderId=%d", sessionId, orderId);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Expects a JSON object whose boolean success field picks the branch; on
                        // success, the order sits under "result".
                        JSONObject jsonObj = JSON.parseObject(response);
                        boolean success = jsonObj.getBoolean("success");
                        if (success) {
                            JSONObject obj = jsonObj.getJSONObject("result");
                            stockName = obj.getString("stockName");
                            stockCode = obj.getString("stockCode");
                            // fastjson's getDoubleValue and getIntValue return 0 for a missing
                            // key, so absent amounts display as 0.0 or 0 rather than failing.
                            stockPrice = obj.getDoubleValue("stockPrice");
                            stockNum = obj.getIntValue("stockNum");
                            couponPrice = obj.getDoubleValue("couponPrice");
                            totalAmount = obj.getDoubleValue("totalAmount");
                            frozenAmount = obj.getDoubleValue("frozenAmount");
                            timestamp = obj.getString("timestamp");

                            // The views are updated through the handler only after every field has
                            // been assigned, so they never show a half-copied order.
                            handler.sendEmptyMessage(20000);
                        } else {
                            failCode = jsonObj.getIntValue("code");
                            failMsg = jsonObj.getString("message");
                            // On failure, message and code are shown together; for example,
                            // message "X" with code 1003 appears as "X(1003)".
                            Toast.makeText(BuyResultActivity.this, failMsg + "(" + failCode + ")", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("onErrorResponse", error.toString());
                // A network error only shows a toast; nothing retries the request automatically,
                // and the fields keep their previous values.
                Toast.makeText(BuyResultActivity.this, "请求失败,请重试!", Toast.LENGTH_SHORT).show();
            }
        });

        httpVolley.add(request);
    }

}
