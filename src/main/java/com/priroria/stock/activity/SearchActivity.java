/*
 * Lets the user search stocks by keyword against a paged HTTP endpoint and show the matches in a
 * pull-to-refresh list. From the list the user can open a stock's detail screen or add and remove
 * the stock from the watch list. Text edits, the search button, the keyboard's search action and
 * pull-down all reset page to 1 and post message 30000 to the handler, which runs searchStock;
 * pull-up posts the same message without resetting page. The response callback merges results into
 * searchStockList, which the adapter displays, and advances page only when a full batch arrives.
 * searchKey, page, failCode and failMsg are fields shared between the view listeners, the handler
 * and the response callbacks.
 */
package com.priroria.stock.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.priroria.stock.R;
import com.priroria.stock.adapter.SearchStockAdapter;
import com.priroria.stock.db.entity.SearchStock;
import com.priroria.stock.http.HttpConstants;
import com.priroria.stock.http.HttpVolley;
import com.priroria.stock.ui.UIHelper;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshBase;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshListView;
import com.priroria.stock.utils.MyPreference;
import com.priroria.stock.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SearchStockAdapter.AttentionCallback so the adapter can hand watch-list taps on a row
 * back to attentionClick.
 */
public class SearchActivity extends BaseFragmentActivity implements SearchStockAdapter.AttentionCallback {
    private Button btnBack;
    private Button btnSearch;
    private EditText search_stock_et;
    /**
     * The adapter is built over this same list instance in initView, so clearing or appending to
     * it and then calling notifyDataSetChanged is how the visible list is updated.
     */
    private List<SearchStock> searchStockList;
    private SearchStockAdapter searchStockAdapter;
    private PullToRefreshListView search_listview;

    /**
     * Read once in initData and put into every request URL built by this screen.
     */
    private String sessionId;
    private int failCode;         // 请求失败code
    private String failMsg;       // 请求失败msg

    /**
     * Kept equal to the EditText contents by the TextWatcher, including when it becomes empty; the
     * button and keyboard action read this field instead of the view.
     */
    private String searchKey;     // 搜索关键字
    /**
     * Reset to 1 by every fresh search and advanced by searchStock only after a full batch of 20,
     * so it always names the page the next pull-up will fetch.
     */
    private int page;             // 请求页数

    private RelativeLayout empty_rl;  // 搜索结果为空的显示
    private MyPreference myPreference;

    private HttpVolley httpVolley;
    /**
     * 事件集合
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 30000:
                    searchStock();
                    break;
                case 20000:
                    searchStockList.clear();
                    searchStockAdapter.notifyDataSetChanged();
                    break;
                case 20001:
                    new SweetAlertDialog(SearchActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("已关注")
                            .show();
                    break;
                case 20002:
                    new SweetAlertDialog(SearchActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("取消关注")
                            .show();
                    break;
                // Reads failCode and failMsg, so callers must set both before posting this
                // message; for example code 500 with message "x" shows "x(500)".
                case 40000:
                    Toast.makeText(SearchActivity.this, failMsg + "(" + failCode + ")", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initData();
        initView();
    }

    void initData() {
        httpVolley = new HttpVolley(this);

        myPreference = MyPreference.getInstance(this);
        sessionId = myPreference.getSessionId();
        searchKey = "";
        page = 1;
        searchStockList = new ArrayList<SearchStock>();

    }

    void initView() {
        btnBack = (Button) findViewById(R.id.btnBack);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        search_stock_et = (EditText) findViewById(R.id.search_stock_et);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty key only shows a hint toast; no request is sent and page is left
                // unchanged.
                if (StringUtils.isEmpty(searchKey)) {
                    Toast.makeText(SearchActivity.this, "请输入股票关键词", Toast.LENGTH_SHORT).show();
                    return;
                }
                page = 1;
                handler.sendEmptyMessage(30000);
            }
        });

        search_stock_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchKey = s.toString();
                // Every edit that leaves non-empty text starts a new page-1 search, and responses
                // for earlier keystrokes are dropped in searchStock once the keyword no longer
                // matches. Clearing the box sends nothing, so the previous results stay on screen.
                if (!StringUtils.isEmpty(searchKey)) {
                    page = 1;
                    handler.sendEmptyMessage(30000);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        search_stock_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search action, even in the empty-key case; any other
                // action returns false so the editor keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (StringUtils.isEmpty(searchKey)) {
                        Toast.makeText(SearchActivity.this, "请输入股票关键词", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    page = 1;
                    handler.sendEmptyMessage(30000);
                    return true;
                }
                return false;
            }
        });

        this.search_listview = (PullToRefreshListView) findViewById(R.id.search_listview);
        // Replaces the list made in initData before the adapter is created, so the adapter, the
        // click listener and searchStock all share this instance.
        this.searchStockList = new ArrayList<>();
        empty_rl = (RelativeLayout) findViewById(R.id.empty_rl);
        this.search_listview.setEmptyView(empty_rl);
        this.searchStockAdapter = new SearchStockAdapter(SearchActivity.this, searchStockList, this);
        this.search_listview.setAdapter(searchStockAdapter);
        this.search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are offset by one: position 0 is ignored and position n opens the
                // stock at index n-1, e.g. tapping position 3 opens searchStockList.get(2).
                if (!searchStockList.isEmpty() && position > 0) {
                    UIHelper.showStockDetailActivity(SearchActivity.this,
                            searchStockList.get(position - 1).getStockName(),
                            searchStockList.get(position - 1).getCode(),
                            searchStockList.get(position - 1).getStockExchange(),
                            searchStockList.get(position - 1).getChoiceStatus(), true);
                }
            }
        });

        search_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                page = 1;
                handler.sendEmptyMessage(30000);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps page as the last full batch left it, so the next page is appended
                // instead of restarting from 1.
                handler.sendEmptyMessage(30000);
            }
        });

    }

    /**
     * 关键字 搜索股票
     */
    @SuppressLint("DefaultLocale")
    private void searchStock() {
        // Captures the key at send time so the response can tell whether the user has typed since
        // the request went out.
        final String keyword = searchKey;
        // Arguments are sessionId, the UTF-8 encoded keyword and page, in that order, filling the
        // format string's placeholders.
        String url = String.format(HttpConstants.URL_SEARCH_STOCK,
                sessionId, StringUtils.utf8Encode(searchKey), page);

        StringRequest request = new StringRequest(
                Method.GET,
                url,
                new Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        // Runs before the stale-keyword check so the refresh indicator stops even
                        // when the result is discarded.
                        search_listview.onRefreshComplete();
                        if (!keyword.equals(searchKey)) {
                            return; // 关键词已改，不用旧的结果
                        }
                        JSONObject jsonObj = JSON.parseObject(result);
                        if (jsonObj.getBoolean("success")) {
                            // 成功
                            if (page == 1) {
                                // Page 1 replaces the current results; any later page is appended
                                // to them.
                                searchStockList.clear();
                            }
                            List<SearchStock> tempList = JSONArray.parseArray(jsonObj.getString("result"),
                                    SearchStock.class);
                            // A batch under 20 is taken as the last page: pull-up is switched off
                            // and page is not advanced. Example: page 1 returns 20 items, so mode
                            // becomes BOTH and page becomes 2; a pull-up then returns 7, mode
                            // drops to pull-down only, the finished toast shows and page stays 2.
                            if (tempList.size() < 20) {
                                search_listview.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                                if (tempList.size() == 0 && page == 1) {
                                    Toast.makeText(SearchActivity.this, "未搜索到相关股票", Toast.LENGTH_SHORT).show();
                                }
                                if (page > 1) {
                                    Toast.makeText(SearchActivity.this, "数据已加载完毕", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                search_listview.setMode(PullToRefreshBase.Mode.BOTH);
                                page++;
                            }
                            searchStockList.addAll(tempList);

                            searchStockAdapter.notifyDataSetChanged();

                        } else {
                            // 失败
                            failCode = jsonObj.getIntValue("code");
                            failMsg = jsonObj.getString("message");
                            // Code 10001 is treated as not logged in: confirming the dialog closes
                            // this screen and opens login. Any other code is toasted here
                            // directly, not through handler message 40000.
                            if (failCode == 10001) {
                                // 未登陆
                                new SweetAlertDialog(SearchActivity.this, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText("请先登录！")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismiss();
                                                finish();
                                                UIHelper.showLogin(SearchActivity.this);
                                            }
                                        })
                                        .show();
                            } else {
                                Toast.makeText(SearchActivity.this, failMsg + "(" + failCode + ")", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error leaves the list, mode and page untouched, so a retry repeats the
                // same page.
                Toast.makeText(SearchActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
                search_listview.onRefreshComplete();
            }
        }
        );
        httpVolley.add(request);
    }

    /**
     * 关注
     */
    void addChoiceStock(final SearchStock searchStock, final ImageView add) {
        final String code = searchStock.getCode();
        // The URL carries the session id and the stock code taken from the tapped row.
        String url = String.format(HttpConstants.URL_ADD_CHOICE_STOCK, sessionId, code);
        StringRequest request = new StringRequest(
                Method.GET,
                url,
                new Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        JSONObject jsonObj = JSON.parseObject(result);
                        if (jsonObj.getBoolean("success")) {
                            // The flag is set only after the server reports success, and
                            // notifyDataSetChanged redraws the row from it. A failure reply stores
                            // code and message first, then posts 40000 so the handler can show
                            // them.
                            searchStock.setChoiceStatus(true);
                            searchStockAdapter.notifyDataSetChanged();
                        } else {
                            failCode = jsonObj.getIntValue("code");
                            failMsg = jsonObj.getString("message");
                            handler.sendEmptyMessage(40000);
                        }
                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the stock's choice status is left as it was.
                new SweetAlertDialog(SearchActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText("请求失败,请重试!").show();
            }
        }
        );
        httpVolley.add(request);
    }

    /**
     * 取消关注
     */
    void cancelChoiceStock(final SearchStock searchStock, final ImageView add) {
        final String code = searchStock.getCode();
        String url = String.format(HttpConstants.URL_CANCEL_CHOICE_STOCK, sessionId, code);
        StringRequest request = new StringRequest(
                Method.GET,
                url,
                new Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        JSONObject jsonObj = JSON.parseObject(result);
                        if (jsonObj.getBoolean("success")) {
                            // Mirrors addChoiceStock: the flag is cleared only once the server
                            // reports success, and failures are reported through handler message
                            // 40000.
                            searchStock.setChoiceStatus(false);
                            searchStockAdapter.notifyDataSetChanged();
                        } else {
                            failCode = jsonObj.getIntValue("code");
                            failMsg = jsonObj.getString("message");
                            handler.sendEmptyMessage(40000);
                        }
                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new SweetAlertDialog(SearchActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText("请求失败,请重试!").show();
            }
        }
        );
        httpVolley.add(request);
    }

    /**
     * 接口起，点击关注回调后台执行逻辑
     */
    @Override
    public void attentionClick(final SearchStock searchStock, final ImageView add_iv) {
        // The current choice status picks the request: false adds the stock and true removes it,
        // so each tap toggles the watch-list state once the server confirms.
        if (!searchStock.getChoiceStatus()) {
            // 添加关注
            addChoiceStock(searchStock, add_iv);
        } else {
            // 取消关注
            cancelChoiceStock(searchStock, add_iv);
        }
    }
}
