/*
 * Shows a slide's title and body text with a list of related stocks, lets the user follow or
 * unfollow each stock, and opens a stock detail screen on tap. The SlideModel extra supplies the
 * title, the content and the StatusStockParam list. loadData fetches quote info for those params
 * through mClient on a background thread and passes the result to mHandler, which refills
 * stock_info_list on the main thread. Follow and unfollow start in the adapter's
 * slideStockCallback. Each sends a Volley GET, updates the matching stock's status, and posts a
 * message code so mHandler can restyle the tapped row's TextView and show a dialog.
 */
package com.priroria.stock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.priroria.stock.R;
import com.priroria.stock.adapter.SlideStockListAdapter;
import com.priroria.stock.core.SinaStockClient;
import com.priroria.stock.core.SinaStockInfoBasicList;
import com.priroria.stock.http.HttpVolley;
import com.priroria.stock.model.SlideModel;
import com.priroria.stock.model.StatusStockParam;
import com.priroria.stock.utils.MyPreference;
import com.priroria.stock.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpException;

/**
 * The adapter calls back through this interface when a row's follow control is tapped.
 */
public class SlideDetailActivity extends BaseFragmentActivity implements SlideStockListAdapter.SlideStockCallback {
    private Activity context;
    private HttpVolley httpVolley;
    private TextView textHeadTitle;
    private Button btnBack;
    private MyPreference myPreference;
    private String sessionId;
    /**
     * This is the adapter's backing list. It is cleared and refilled in place, or has entries'
     * status changed, and is never reassigned.
     */
    private List<SinaStockInfoBasicList> stock_info_list;
    /**
     * Starts empty and is replaced by the SlideModel's list when the extra can be read.
     */
    private List<StatusStockParam> choiceStockParamList;
    private SlideStockListAdapter stockListAdapter;
    /**
     * slide_stock_add is never looked up by id. It is set only in slideStockCallback to the
     * TextView of the tapped row, and handler cases 20001 and 20002 restyle it.
     */
    private TextView slide_detail_content_tv, slide_stock_add;
    private ListView slide_detail_stock_listview;
    private String title, content;
    private SinaStockClient mClient;
    /**
     * The Volley listeners write failCode and failMsg just before posting 40000, and the handler
     * reads them back to build the toast.
     */
    private int failCode;
    private String failMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_detail);
        context=this;
        mClient = SinaStockClient.getInstance();
        // initView needs title and content from initData, and loadData needs mHandler's adapter to
        // exist.
        initData();
        initView();
        loadData();
    }

    void initData() {
        httpVolley = new HttpVolley(this);
        myPreference = MyPreference.getInstance(this);
        sessionId = myPreference.getSessionId();
        stock_info_list = new ArrayList<>();
        choiceStockParamList = new ArrayList<>();
        // Any exception while reading the extra is only logged. title and content stay null and
        // the param list stays empty, so loadData then skips the fetch.
        try {
            SlideModel slideModel = (SlideModel) getIntent().getExtras().getSerializable("slideModel");
            title = slideModel.getTitle();
            content = slideModel.getContent();
            choiceStockParamList = slideModel.getStockList();
        }catch (Exception e) {
            Log.e("SlideDetailActivity", e.toString());
        }
    }

    void initView() {
        textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
        btnBack = (Button) findViewById(R.id.btnLeft);
        textHeadTitle.setText(title);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        slide_detail_content_tv = (TextView) findViewById(R.id.slide_detail_content_tv);
        slide_detail_stock_listview=(ListView)findViewById(R.id.slide_detail_stock_listview);
        slide_detail_content_tv.setText(content);
        // Passing this as the callback routes the adapter's follow taps to slideStockCallback.
        stockListAdapter=new SlideStockListAdapter(context, stock_info_list, this);
        slide_detail_stock_listview.setAdapter(stockListAdapter);
        slide_detail_stock_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!(stock_info_list.isEmpty())) {
                    Intent intent = new Intent(context, StockDetailActivity.class);
                    intent.putExtra("stockName", stock_info_list.get(position).getName());
                    intent.putExtra("stockCode", stock_info_list.get(position).getCode());
                    intent.putExtra("stockExchange", stock_info_list.get(position).getExchange());
                    intent.putExtra("stockStatus", stock_info_list.get(position).getStatus());
                    // Request code 100 lets onActivityResult sync a follow status that was changed
                    // on the detail screen back into this list.
                    intent.putExtra("stockBuy", true);
                    startActivityForResult(intent, 100);
                }
            }
        });
    }

    /**
     * getStockInfoBasicList can throw HttpException or IOException, so it runs on a worker thread.
     * Its result reaches the views only through mHandler.
     */
    private void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // When there are no params, or the result is null or empty, no message is
                    // posted and the list keeps its current contents.
                    if (choiceStockParamList != null && choiceStockParamList.size() != 0) {
                        List<SinaStockInfoBasicList> temp = mClient.getStockInfoBasicList(choiceStockParamList);
                        if (temp != null && temp.size() != 0) {
                            // The fetched list travels as msg.obj, and case 20000 copies it into
                            // stock_info_list on the main thread.
                            mHandler.obtainMessage(20000, temp).sendToTarget();
                        }
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(40001);
                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(40001);
                } catch (SinaStockInfoBasicList.ParseStockInfoBasicListException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(40001);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * code and sessionId are appended to the query string exactly as given.
     */
    void addChoiceStock(String code) {
        String url = "http://203.0.113.12/fire/add_focus_stock" + "?sessionId=" + sessionId + "&code=" + code;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                JSONObject jsonObj = JSON.parseObject(result);
                if (jsonObj.getBoolean("success")) {
                    // Every entry with this code is marked as followed, so duplicate codes all
                    // change together.
                    for (SinaStockInfoBasicList stock : stock_info_list) {
                        if (stock.getCode().equals(code)) {
                            stock.setStatus(true);
                        }
                    }
                    // Posting 20001 lets mHandler restyle slide_stock_add and show the success
                    // dialog.
                    mHandler.sendEmptyMessage(20001);
                } else {
                    failCode = jsonObj.getIntValue("code");
                    failMsg = jsonObj.getString("message");
                    mHandler.sendEmptyMessage(40000);
                }
            }
        }, new Response.ErrorListener() {
            // A network failure shows the warning directly and posts nothing, so the row's text
            // stays as it was.
            @Override
            public void onErrorResponse(VolleyError error) {
                new SweetAlertDialog(SlideDetailActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("请求失败,请重试!")
                        .show();
            }
        });

        httpVolley.add(request);
    }

    /**
     * Mirrors addChoiceStock but clears the status, and posts 20002 when it succeeds.
     */
    void cancelChoiceStock(String code) {
        String url = "http://203.0.113.12/fire/cancel_focus_stock" + "?sessionId=" + sessionId + "&code=" + code;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                JSONObject jsonObj = JSON.parseObject(result);
                if (jsonObj.getBoolean("success")) {
                    for (SinaStockInfoBasicList stock : stock_info_list) {
                        if (stock.getCode().equals(code)) {
                            stock.setStatus(false);
                        }
                    }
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
                new SweetAlertDialog(SlideDetailActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("请求失败,请重试!")
                        .show();
            }
        });

        httpVolley.add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the stock detail screen, started with request code 100, are handled.
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    if (!stock_info_list.isEmpty() && stock_info_list.size() > 0){
                        for (int i = 0; i < stock_info_list.size(); i++){
                            // The returned "code" extra is matched against each entry, and that
                            // entry takes the returned "status" extra, which defaults to false.
                            if (StringUtils.isEquals(data.getStringExtra("code") , stock_info_list.get(i).getCode())){
                                stock_info_list.get(i).setStatus(data.getBooleanExtra("status", false));
                            }
                        }
                    }
                    // No obj is attached here, so case 20000 skips the clear and only redraws the
                    // already updated list.
                    mHandler.sendEmptyMessage(20000);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The handler is created while the activity is being constructed on the main thread, so
     * handleMessage runs there. That makes it the one place where worker results are applied to
     * views.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20000:
                    // A message without obj, as sent by onActivityResult, just redraws the list
                    // without replacing its contents.
                    if (msg.obj != null) {
                        stock_info_list.clear();
                        stock_info_list.addAll((List<SinaStockInfoBasicList>) msg.obj);
                    }
                    stockListAdapter.notifyDataSetChanged();
                    break;
                case 20001:
                    // This relies on slide_stock_add having been set by slideStockCallback before
                    // the follow request was sent.
                    slide_stock_add.setText("已关注");
                    slide_stock_add.setTextColor(context.getResources().getColor(R.color.red_light));
                    new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE).setTitleText("已关注").show();
                    break;
                case 20002:
                    slide_stock_add.setText("+关注");
                    slide_stock_add.setTextColor(context.getResources().getColor(R.color.blue_light));
                    new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE).setTitleText("取消关注").show();
                    break;
                case 40000:
                    // failCode and failMsg hold whatever the last failed follow or unfollow
                    // response wrote.
                    Toast.makeText(context, failMsg + "(" + failCode + ")", Toast.LENGTH_SHORT).show();
                    break;
                case 40001:
                    new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText("请求失败,请重试!").show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * When status is true the stock is followed, and when it is false it is unfollowed. Only the
     * most recently passed TextView is kept, so the handler restyles whichever row was tapped
     * last.
     */
    @Override
    public void slideStockCallback(String stockCode, boolean status, TextView textView) {
        slide_stock_add = textView;
        if (status) {
            addChoiceStock(stockCode);
        }else{
            cancelChoiceStock(stockCode);
        }
    }
}
