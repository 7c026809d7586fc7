/*
 * Lists the user's coupons page by page in a pull-to-refresh list and, when opened for a result,
 * hands a chosen usable coupon back to the caller. getCouponList fetches the current page with the
 * session id: page 1 replaces the list, later pages append to it, and the page counter and the
 * list's pull modes are updated from how many items came back. Pulling down resets to page 1, and
 * pulling up fetches the next page. A tap returns the coupon's id and amount with RESULT_OK only
 * when isCallback is set and the coupon's status is the usable one.
 */
package com.priroria.stock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.priroria.stock.R;
import com.priroria.stock.adapter.CouponListAdapter;
import com.priroria.stock.http.HttpVolley;
import com.priroria.stock.model.CouponModel;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshBase;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshListView;
import com.priroria.stock.utils.MyPreference;
import com.priroria.stock.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的代金券列表，可用于选择代金券并返回
 */
public class CouponListActivity extends BaseFragmentActivity {

    /**
     * Holds this activity so that the inner listeners and the adapter can refer to it directly.
     */
    private Activity context;
    private HttpVolley httpVolley;
    private MyPreference myPreference;
    private String sessionId;
    /**
     * Read from the Intent extra "isCallback", defaulting to true, so a caller that omits the
     * extra gets selection behaviour.
     */
    private boolean isCallback;

    private int failCode;
    private String failMsg;


    private TextView textHeadTitle;
    private Button btnBack;

    /**
     * The page number the next getCouponList call will request. It starts at 1, is reset by
     * pull-down, and is advanced only after a full page of 10 items.
     */
    private int page;
    /**
     * Shared with the adapter, which is notified after each change; this list is changed in place
     * and only assigned once, in initView.
     */
    private List<CouponModel> couponList;
    private PullToRefreshListView coupon_list_refreshListView;
    private CouponListAdapter couponListAdapter;

    private RelativeLayout empty_rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        context = this;
        isCallback = getIntent().getBooleanExtra("isCallback", true);
        httpVolley = new HttpVolley(this);
        myPreference = MyPreference.getInstance(this);
        sessionId = myPreference.getSessionId();
        page = 1;
        initView();
        getCouponList();
    }

    void initView() {
        textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
        btnBack = (Button) findViewById(R.id.btnLeft);

        textHeadTitle.setText("我的代金劵");
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 配置get数据
        coupon_list_refreshListView = (PullToRefreshListView) findViewById(R.id.coupon_list_refreshListView);
        empty_rl = (RelativeLayout) findViewById(R.id.empty_rl);
        coupon_list_refreshListView.setEmptyView(empty_rl);
        couponList = new ArrayList<>();
        couponListAdapter = new CouponListAdapter(context, couponList);
        coupon_list_refreshListView.setAdapter(couponListAdapter);

        // Both pull directions are enabled at first; getCouponList narrows this to pull-down only
        // once a short page shows there is nothing more to load.
        coupon_list_refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        coupon_list_refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting page before fetching makes the reply clear the list instead of
                // appending to it.
                page = 1;
                getCouponList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Uses page as left by the previous reply, which has already been advanced past
                // the last full page.
                getCouponList();
            }
        });

        coupon_list_refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isCallback) {
                    // Position 0 is not treated as a coupon. Position n maps to couponList index
                    // n-1, so tapping position 3 selects the third coupon.
                    if (!couponList.isEmpty() && position > 0) {
                        CouponModel couponModel = couponList.get(position - 1);
                        // Only coupons whose status equals this literal are returned; any other
                        // status shows a toast and keeps the screen open.
                        if (StringUtils.isEquals(couponModel.getCouponStatus(), "可用")) {
                            Intent intent = new Intent();
                            intent.putExtra("couponId", couponModel.getId());
                            intent.putExtra("discountAmount", couponModel.getCouponPrice());
                            // The result is set before finish so the caller receives couponId and
                            // discountAmount with RESULT_OK.
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Toast.makeText(CouponListActivity.this, "此优惠劵不可用哦", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    // 获取代金券列表
    @SuppressLint("DefaultLocale")
    void getCouponList() {
        String url = String.format("http://203.0.113.10/fire/retrieve_coupon?sessionId=%s&page=%d", sessionId, page);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The refresh indicator is stopped first so it ends whatever the reply
                        // holds; the error listener does the same.
                        coupon_list_refreshListView.onRefreshComplete();
                        JSONObject jsonObj = JSON.parseObject(response);
                        boolean success = jsonObj.getBoolean("success");
                        if (success) {
                            if (page == 1) {
                                couponList.clear();
                            }
                            List<CouponModel> tempList = JSONArray.parseArray(jsonObj.getString("result"), CouponModel.class);
                            // A page of fewer than 10 items marks the end. For example, page 1
                            // with 10 items moves page to 2; page 2 with 4 items then appends
                            // them, switches to pull-down only, shows the "all loaded" toast and
                            // leaves page at 2.
                            if (tempList.size() < 10) {
                                coupon_list_refreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                                if (page > 1) {
                                    // The toast appears only past the first page, so a short first
                                    // list loads silently.
                                    Toast.makeText(context, "数据已加载完毕", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                coupon_list_refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                                page++;
                            }
                            couponList.addAll(tempList);
                            couponListAdapter.notifyDataSetChanged();
                        } else {
                            failCode = jsonObj.getIntValue("code");
                            failMsg = jsonObj.getString("message");
                            // On failure the list is left unchanged, and message and code are
                            // shown together, e.g. "X(1003)".
                            Toast.makeText(context, failMsg + "(" + failCode + ")", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("onErrorResponse", error.toString());
                Toast.makeText(context, "请求失败,请重试!", Toast.LENGTH_SHORT).show();
                coupon_list_refreshListView.onRefreshComplete();
            }
        });

        httpVolley.add(request);
    }

}
