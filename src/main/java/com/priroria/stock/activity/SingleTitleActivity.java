/*
 * Shows a pull-to-refresh list of titled entries for one of three sections, chosen by the integer
 * extra "flag", and opens each entry's URL in an HTML detail screen. onCreate runs initData,
 * initView and loadData in that order, so flag and the shared singleTitleList exist before the
 * view picks its header text and optional footer and binds the adapter to that same list. loadData
 * sends a Volley GET for the section's endpoint. Its callbacks run on the main thread, end the
 * refresh animation, and then either replace the list contents or show the server's message and
 * code.
 */
package com.priroria.stock.activity;

import android.app.Activity;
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
import com.priroria.stock.adapter.SingleTitleAdapter;
import com.priroria.stock.http.HttpConstants;
import com.priroria.stock.http.HttpVolley;
import com.priroria.stock.model.SingleTitleModel;
import com.priroria.stock.ui.UIHelper;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshBase;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SingleTitleActivity extends BaseFragmentActivity {

    private Activity context;
    private TextView textHeadTitle;
    private Button btnBack;
    private HttpVolley httpVolley;
    /**
     * Filled from a failed response only to build the toast text.
     */
    private int failCode;
    private String failMsg;
    /**
     * Holds 1, 2 or 3. initView uses it to pick the header and footer, and loadData uses it to
     * pick the endpoint.
     */
    private int flag;
    private SingleTitleAdapter singleTitleAdapter;
    /**
     * This is the same instance the adapter holds. Responses clear and refill it in place, so
     * notifyDataSetChanged sees the new rows.
     */
    private List<SingleTitleModel> singleTitleList;
    private PullToRefreshListView single_title_refreshListView;
    private ListView listview;
    private RelativeLayout empty_rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_title);

        context = this;

        // initView reads flag and singleTitleList, and loadData touches views built by initView,
        // so this order must hold.
        initData();
        initView();
        loadData();
    }

    void initData() {
        httpVolley = new HttpVolley(this);
        // If the extra is absent, the screen falls back to the first section.
        flag = getIntent().getIntExtra("flag", 1);
        singleTitleList = new ArrayList<>();
    }

    void initView() {
        textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
        btnBack = (Button) findViewById(R.id.btnLeft);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        single_title_refreshListView = (PullToRefreshListView) findViewById(R.id.single_title_refreshListView);
        empty_rl = (RelativeLayout) findViewById(R.id.empty_rl);
        // While the adapter has no rows, for example before the first response arrives, empty_rl
        // is shown instead of the list.
        single_title_refreshListView.setEmptyView(empty_rl);
        // The inner ListView is the one that takes the footer and the adapter. The refresh wrapper
        // only hosts it.
        listview = single_title_refreshListView.getRefreshableView();

        switch (flag) {
            case 1:
                textHeadTitle.setText("新手入门");
                break;
            case 2:
                textHeadTitle.setText("投资学堂");
                break;
            case 3:
                textHeadTitle.setText("常见问题");
                // Only the question section gets a footer. Clicks that land beyond the data rows
                // are routed to the feedback screen below.
                View footerView = View.inflate(getApplicationContext(), R.layout.layout_footer_question, null);
                // The footer is added before setAdapter, which older Android versions require for
                // footers to be shown.
                listview.addFooterView(footerView);
                break;
        }

        singleTitleAdapter = new SingleTitleAdapter(context, singleTitleList);
        listview.setAdapter(singleTitleAdapter);
        single_title_refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions run one ahead of list indexes. With 3 entries, positions 1 to 3
                // open entries 0 to 2, and position 4 (the footer) falls to the else branch.
                if (position < singleTitleList.size() + 1) {
                    UIHelper.showHtmlDetailActivity(context, singleTitleList.get(position - 1).getTitle(), singleTitleList.get(position - 1).getUrl(), true);
                } else {
                    UIHelper.showFeedbackActivity(context, false);
                }
            }
        });

        // Every pull reloads the whole section. The list is replaced, not appended to.
        single_title_refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // This is the current date and time in abbreviated form, shown as the last-updated
                // label of the pull header.
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Do work to refresh the list here.
                loadData();
            }
        });
    }

    void loadData() {

        String url = null;
        if (flag == 1) {
            url = HttpConstants.URL_STUDY_FRESHMAN;
        } else if (flag == 2) {
            url = HttpConstants.URL_STUDY_INVESTMENT;
        } else if (flag == 3) {
            url = HttpConstants.URL_NORMAL_QUESTIONS;
        }

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {

                // Both the success and error listeners stop the refresh spinner first, so it ends
                // whatever the outcome.
                single_title_refreshListView.onRefreshComplete();
                JSONObject jsonObj = JSON.parseObject(result);
                if (jsonObj.getBoolean("success")) {
                    singleTitleList.clear();
                    // The "result" field holds a JSON array that is parsed into SingleTitleModel
                    // rows.
                    singleTitleList.addAll(JSONArray.parseArray(jsonObj.getString("result"), SingleTitleModel.class));
                    singleTitleAdapter.notifyDataSetChanged();
                } else {
                    failCode = jsonObj.getIntValue("code");
                    failMsg = jsonObj.getString("message");
                    Toast.makeText(context, failMsg + "(" + failCode + ")", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                single_title_refreshListView.onRefreshComplete();
                Log.d("onErrorResponse", error.toString());
                Toast.makeText(context, "请求失败,请重试!", Toast.LENGTH_SHORT).show();
            }
        });

        // The request is only queued here, so loadData returns at once and the list changes later
        // in the listener.
        httpVolley.add(request);

    }

}
