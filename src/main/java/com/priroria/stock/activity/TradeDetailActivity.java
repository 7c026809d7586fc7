/*
 * Shows one stock order's summary and trade history, and lets the user act on that order. initData
 * copies the order passed in the launch intent into fields, and initView puts those fields on
 * screen and decides which action buttons to show. The trade list is fetched with Volley on every
 * onResume and on pull-to-refresh, then pushed into the shared orderDetailList that the adapter
 * displays. Selling takes several steps: the sell button starts a background quote fetch, the
 * Handler receives the quote on the main thread and opens saleDialog, and confirming that dialog
 * calls saleOrder. Every server request fills sessionId and orderId into its URL template.
 */
package com.priroria.stock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.priroria.stock.R;
import com.priroria.stock.adapter.OrderDetailListAdapter;
import com.priroria.stock.core.SinaStockClient;
import com.priroria.stock.core.SinaStockInfoNormal;
import com.priroria.stock.http.HttpConstants;
import com.priroria.stock.http.HttpVolley;
import com.priroria.stock.model.OrderDetailModel;
import com.priroria.stock.model.OrderModel;
import com.priroria.stock.model.TradeResultModel;
import com.priroria.stock.ui.UIHelper;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshBase;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshScrollView;
import com.priroria.stock.utils.MyPreference;
import com.priroria.stock.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.httpclient.HttpException;

public class TradeDetailActivity extends BaseFragmentActivity {
    /**
     * These defaults stay in place only if initData fails before it reaches the matching
     * assignment.
     */
    private String name = "浦发银行";
    private String code = "600000";
    private String exchange = "sh";
    /**
     * Market prefix joined to the code, for example "sh" + "600000"; initData rebuilds it from the
     * passed order.
     */
    private String sh_code = "sh600000";
    private boolean attention = false;
    private String order_status = "正在买入";
    private int orderId = 1;
    private HttpVolley httpVolley;
    private MyPreference myPreference;
    private String sessionId;
    /**
     * Stays false if initData throws before its last step; if the intent lacks the extra,
     * getBooleanExtra's default makes it true, which hides every action button.
     */
    private boolean isHide;

    private TextView trade_detail_stock_price_tv, trade_detail_stock_count_tv, trade_detail_gain_loss_tv, trade_detail_total_money_tv, trade_detail_time_tv;
    private Button btnBack, trade_detail_cancel_btn, trade_detail_continue_btn, trade_detail_sale_btn;
    private TextView tvName, tvCode, tvMarket;
    private PullToRefreshScrollView mPullRefreshScrollView;//下拉刷新view
    private ListView trade_detail_listview;
    private List<OrderDetailModel> orderDetailList;//订单列表数据
    private OrderDetailListAdapter orderDetailListAdapter;//订单列表适配器
    private RelativeLayout empty_rl;//空背景
    private Activity context;

    private double stockPrice, profitAmount, totalAmount;//购买价格，盈亏金额，总金额
    private int stockCount;//购买股数

    private SinaStockClient mClient;//获取新浪财经数据
    private List<SinaStockInfoNormal> list;//行情列表数据
    /**
     * Shared by all response callbacks and overwritten by whichever request fails last; each value
     * is read right after it is set.
     */
    private int failCode;
    private String failMsg;
    private String timestamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_detail);
        context = this;

        // initData must run before initView, because initView shows the values initData fills in.
        initData();
        initView();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again on each return to the screen, so the trade list is always
        // fetched fresh.
        getTradeList();
    }

    void initData(){
        httpVolley = new HttpVolley(this);
        myPreference = MyPreference.getInstance(this);  //用户登录信息
        sessionId = myPreference.getSessionId();
        orderDetailList = new ArrayList<>();
        mClient = SinaStockClient.getInstance();
        list = new ArrayList<>();

        // A missing bundle or order model throws here. The exception is only logged, so fields
        // assigned before the failure keep their new values and the rest keep their defaults.
        try {
            Bundle bundle = getIntent().getExtras();
            OrderModel orderModel = (OrderModel) bundle.getSerializable("orderModel");
            name = orderModel.getName();//名称
            code = orderModel.getCode();//代码
            attention = orderModel.getChoiceStatus();//自选状态
            exchange = orderModel.getExchange();
            sh_code = exchange + code;
            orderId = orderModel.getId();//订单号
            order_status = orderModel.getOrderStatus();//订单状态
            stockPrice = orderModel.getStockPrice();//购买价格
            stockCount = orderModel.getStockNum();//购买股数
            profitAmount = orderModel.getProfitAmount();//盈亏
            totalAmount = orderModel.getBuyIn();//总金额
            timestamp = orderModel.getBuildTimeStamp();
            // Read last, so any earlier failure leaves isHide at false instead of the extra's
            // default of true.
            isHide = getIntent().getBooleanExtra("isHide", true);
        } catch (Exception e) {
            Log.e("TradeDetailActivity", e.toString());
        }
    }

    void initView(){
        btnBack = (Button) findViewById(R.id.btnBack);
        tvName =(TextView) findViewById(R.id.trade_detail_name_tv);
        tvCode =(TextView) findViewById(R.id.trade_detail_code_tv);
        tvMarket =(TextView) findViewById(R.id.trade_detail_market_tv);
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.trade_detail_refreshScrollView);
        trade_detail_stock_price_tv = (TextView) findViewById(R.id.trade_detail_stock_price_tv);//价格
        trade_detail_stock_count_tv = (TextView) findViewById(R.id.trade_detail_stock_count_tv);//股数
        trade_detail_gain_loss_tv = (TextView) findViewById(R.id.trade_detail_gain_loss_tv);//盈亏
        trade_detail_total_money_tv = (TextView) findViewById(R.id.trade_detail_total_money_tv);//总金额
        trade_detail_time_tv = (TextView) findViewById(R.id.trade_detail_time_tv);//交易时间
        trade_detail_cancel_btn = (Button) findViewById(R.id.trade_detail_cancel_btn);//撤销订单
        trade_detail_continue_btn = (Button) findViewById(R.id.trade_detail_continue_btn);//继续持仓
        trade_detail_sale_btn = (Button) findViewById(R.id.trade_detail_sale_btn);//卖出按钮
        trade_detail_listview = (ListView) findViewById(R.id.trade_detail_listview);//交易列表
        empty_rl = (RelativeLayout) findViewById(R.id.empty_rl);//空界面

        trade_detail_listview.setEmptyView(empty_rl);//设置空背景

        tvName.setText(name);
        tvCode.setText(sh_code);

        // Concatenating with "" uses Java's default double text, for example 12.5 shows as "12.5"
        // without fixed decimals.
        trade_detail_stock_price_tv.setText(""+stockPrice);
        trade_detail_stock_count_tv.setText(""+stockCount);
        // Only a strictly positive profit is shown in red; zero and losses are shown in green.
        if(profitAmount > 0){
            trade_detail_gain_loss_tv.setTextColor(getResources().getColor(R.color.color_red1));//红色
        }else{
            trade_detail_gain_loss_tv.setTextColor(getResources().getColor(R.color.green));//绿色
        }
        // Rounds to two decimals in the device locale, for example -3.456 becomes "-3.46".
        trade_detail_gain_loss_tv.setText(String.format("%.2f", profitAmount));
        trade_detail_total_money_tv.setText(""+totalAmount);
        trade_detail_time_tv.setText(timestamp);
        trade_detail_cancel_btn.setVisibility(View.GONE);
        trade_detail_continue_btn.setVisibility(View.GONE);
        trade_detail_sale_btn.setVisibility(View.GONE);

        // All three buttons were just hidden. This chain can only show the sell button, and only
        // when buttons are not hidden and the order is held or being extended.
        if(isHide || StringUtils.isEquals(order_status,"正在买入")){
            //什么都不显示
        }else if(StringUtils.isEquals(order_status,"已持股")){
            trade_detail_sale_btn.setVisibility(View.VISIBLE);
        }else if(StringUtils.isEquals(order_status,"正在延仓")){
            trade_detail_sale_btn.setVisibility(View.VISIBLE);
        }
        //用户点击返回，关闭当前页面
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showStockDetailActivity(context, name, code, exchange, attention, true);
            }
        });

        trade_detail_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelBuyDailog();
            }
        });

        trade_detail_continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueDialog();
            }
        });

        trade_detail_sale_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping sell does not sell at once; it first fetches a live quote, and the
                // confirm dialog opens only when the Handler receives it.
                loadData(code);
            }
        });

        orderDetailListAdapter = new OrderDetailListAdapter(context, orderDetailList);
        trade_detail_listview.setAdapter(orderDetailListAdapter);

        //设置下拉刷新监听
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getTradeList();
                // Called right after the request is queued, so the refresh indicator stops before
                // the response arrives.
                mPullRefreshScrollView.onRefreshComplete();
            }
        });

    }

    //用户点击卖出开始读取行情信息
    private void loadData(final String stockCode) {
        // An empty code does nothing; a null code would throw here on the main thread.
        if (!stockCode.equals("")) {
            list.clear();
            // The quote fetch is blocking network I/O, so it runs off the main thread, and results
            // go back through the Handler.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        List<SinaStockInfoNormal> temp = mClient.getStockInfoNormal(new String[]{stockCode});
                        // A null or empty quote list sends no message, so the user gets no dialog
                        // and no error.
                        if (temp != null && temp.size() != 0) {
                            handler.obtainMessage(20001, temp).sendToTarget();//行情读取完成，弹出卖出提示
                        }
                    } catch (HttpException e) {
                        e.printStackTrace();
                        // Network and parse failures send 20002 so the main thread can show a
                        // toast; other exceptions are only printed.
                        handler.sendEmptyMessage(20002);
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(20002);
                    } catch (SinaStockInfoNormal.ParseStockInfoNormalException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(20002);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    //取消买入提示
    void cancelBuyDailog(){
        // The dialog is handed to cancelOrder, which turns this same dialog into the success or
        // error message instead of opening a new one.
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("取消买入?")
                .setContentText("若该股票未买入则可取消，否则无法取消！")
                .setCancelText("关闭")
                .setConfirmText("确定")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        cancelOrder(sDialog);
                    }
                })
                .show();
    }

    //立即卖出提示
    void saleDialog(final double salePrice){
        // salePrice comes from the quote's buy-1 price and is shown to the user and then sent
        // unchanged to saleOrder.
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("立即卖出?")
                .setContentText("股市瞬息万变，以实际成交价为准。当前价格为："+salePrice+"元/股")
                .setCancelText("关闭")
                .setConfirmText("确定")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Dismissed first because saleOrder opens its own progress dialog.
                        sDialog.dismiss();
                        saleOrder(salePrice);
                    }
                })
                .show();
    }

    //继续持仓提示
    void continueDialog(){
        // Works like cancelBuyDailog: holdOrder reuses the dialog to show the outcome.
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("一键延仓?")
                .setContentText("请确保您的账户有足够的余额去延仓哦。")
                .setCancelText("关闭")
                .setConfirmText("确定")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        holdOrder(sDialog);
                    }
                })
                .show();
    }

    //撤销订单
    @SuppressLint("DefaultLocale")
    void cancelOrder(final SweetAlertDialog sDialog){
        // Session and order id are filled into the template in that order; every order endpoint
        // here uses the same two values.
        String url = String.format(HttpConstants.URL_CANCEL_ORDER, sessionId, orderId);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObj = JSON.parseObject(response);
                boolean succ = jsonObj.getBoolean("success");
                if(succ){
                    // Hides the cancel button once the server accepts, so the user cannot send the
                    // request again from this screen.
                    trade_detail_cancel_btn.setVisibility(View.GONE);
                    sDialog.setTitleText("撤销处理中!")
                            .setContentText("正在处理，请耐心等待结果。")
                            .setConfirmText("确定")
                            .setConfirmClickListener(null)
                            .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                }else{
                    // On failure, the server's code and message are shown together as
                    // "message(code)".
                    failCode = jsonObj.getIntValue("code");
                    failMsg = jsonObj.getString("message");
                    sDialog.setTitleText("撤销失败!")
                            .setContentText(failMsg+"("+failCode+")")
                            .setConfirmText("确定")
                            .setConfirmClickListener(null)
                            .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("onErrorResponse", error.toString());
                Toast.makeText(context, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
                // On a transport error the dialog is closed and a toast is shown instead of an
                // error dialog.
                sDialog.dismiss();
            }
        });

        httpVolley.add(request);
    }


    //一键延仓
    @SuppressLint("DefaultLocale")
    void holdOrder(final SweetAlertDialog sDialog){
        String url = String.format(HttpConstants.URL_HOLD_ORDER, sessionId, orderId);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObj = JSON.parseObject(response);
                boolean succ = jsonObj.getBoolean("success");
                if(succ){
                    // Same pattern as cancelOrder: on success the hold button is hidden and the
                    // dialog becomes a success notice.
                    trade_detail_continue_btn.setVisibility(View.GONE);
                    sDialog.setTitleText("股票正在延仓!")
                            .setContentText("正在处理，请耐心等待结果。")
                            .setConfirmText("确定")
                            .setConfirmClickListener(null)
                            .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                }else{
                    failCode = jsonObj.getIntValue("code");
                    failMsg = jsonObj.getString("message");
                    sDialog.setTitleText("延仓失败!")
                            .setConfirmText("确定")
                            .setContentText(failMsg+"("+failCode+")")
                            .setConfirmClickListener(null)
                            .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("onErrorResponse", error.toString());
                Toast.makeText(context, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
                sDialog.dismiss();
            }
        });

        httpVolley.add(request);
    }

    //售出
    @SuppressLint("DefaultLocale")
    void saleOrder(double salePrice){

        // A progress dialog is shown while the sale request is in flight; both response paths
        // dismiss it.
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        sweetAlertDialog.setTitleText("正在卖出...");
        sweetAlertDialog.show();

        // Locale.US keeps a dot as the decimal separator in the price, whatever the device
        // language.
        String url = String.format(Locale.US, HttpConstants.URL_SALE_ORDER, sessionId, orderId, salePrice);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("卖出股票："+response);
                // Dismissed before parsing, so the spinner closes on success and failure alike.
                sweetAlertDialog.dismiss();
                JSONObject jsonObj = JSON.parseObject(response);
                boolean succ = jsonObj.getBoolean("success");
                if(succ){
                    String result = jsonObj.getString("result");
                    // The "result" field is read as a JSON string and then mapped into
                    // TradeResultModel for the result screen.
                    TradeResultModel tradeResultModel = JSON.parseObject(result, TradeResultModel.class);
                    trade_detail_continue_btn.setVisibility(View.GONE);
                    trade_detail_sale_btn.setVisibility(View.GONE);
                    UIHelper.showSaleResultActivity(TradeDetailActivity.this, tradeResultModel);
                    // Closing this screen after opening the result screen means going back does
                    // not return to an order that has been sold.
                    finish();
                }else{
                    failCode = jsonObj.getIntValue("code");
                    failMsg = jsonObj.getString("message");
                    new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("卖出失败!")
                            .setConfirmText("确定")
                            .setContentText(failMsg)
                            .setConfirmClickListener(null)
                            .show();
                }
            }
        }, new Response.ErrorListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("onErrorResponse", error.toString());
                Toast.makeText(context, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
                sweetAlertDialog.dismiss();
            }
        });
        httpVolley.add(request);
    }

    //获取交易详情
    @SuppressLint("DefaultLocale")
    void getTradeList(){
        String url = String.format(HttpConstants.URL_ORDER_DETAIL_TRADE_LIST, sessionId, orderId);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObj = JSON.parseObject(response);
                boolean succ = jsonObj.getBoolean("success");
                if(succ){
                    // Clears and refills the same list instance the adapter holds, so
                    // notifyDataSetChanged sees the new rows; assigning a new list would cut the
                    // adapter off from the data.
                    orderDetailList.clear();
                    List<OrderDetailModel> resultArray = JSONArray.parseArray(jsonObj.getString("result"), OrderDetailModel.class);
                    orderDetailList.addAll(resultArray);
                    orderDetailListAdapter.notifyDataSetChanged();
                }else{
                    failCode = jsonObj.getIntValue("code");
                    failMsg = jsonObj.getString("message");
                    Toast.makeText(context, failMsg+"("+failCode+")", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("onErrorResponse", error.toString());
                Toast.makeText(context, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
            }
        });
        httpVolley.add(request);
    }

    //监听Edittext
    void listenEditText(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    // Counts the digits after the dot. For "3.456", 5 - 1 - 1 = 3 is more than 2,
                    // so the text is cut at index 1 + 3 = 4, giving "3.45".
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {//如果包含“.”,且“.”后不止2位数（不包括“.”）
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);//当前EditText框内数据改为s的前几位
                        // setText calls this watcher again; the second pass finds nothing to trim,
                        // so the recursion stops.
                        editText.setText(s);//并且显示
                        editText.setSelection(s.length());//指针定位到s的末尾
                    }
                }
                // substring(0) returns the whole trimmed text, so this matches only when the field
                // is exactly ".".
                if (s.toString().trim().substring(0).equals(".")) {//首字母为“.”
                    s = "0" + s;//前面补一个0，变为0.xx
                    editText.setText(s);
                    editText.setSelection(2);
                }
                // A leading zero followed by anything but a dot is cut back to "0", so "0.5" stays
                // and "07" becomes "0".
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {//首字母为0，＞＝两位
                    if (!s.toString().substring(1, 2).equals(".")) {//第二个字母不是“.”
                        editText.setText(s.subSequence(0, 1));//就显示第一个字母
                        editText.setSelection(1);//指针定位
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Created while the activity is being built on the main thread, so handleMessage runs there
     * and can open dialogs and toasts for the quote thread.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 20001://行情已读取，按买一价提示卖出
                    // obj is the quote list posted by loadData's worker thread; it replaces the
                    // list loadData cleared.
                    list = (List<SinaStockInfoNormal>) msg.obj;
                    // Only one code was requested, so the first entry is that stock. Its buy-1
                    // price becomes the offered sale price.
                    String stockBuy1Price = list.get(0).getBuy1Price();
                    saleDialog(StringUtils.toDouble(stockBuy1Price,0));
                    break;
                case 20002://行情读取失败
                    Toast.makeText(context, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
