/*
 * Lets the signed-in user bind a payment account. The text typed into the field is sent, with the
 * stored session id, as a GET request. A successful reply posts a Handler message that writes the
 * account into the local user table, shows a toast and closes the screen. The user name and
 * session id are read from preferences once in onCreate, and the payAccount field carries the
 * typed value from the save click to the handler. A failed reply shows the server message and
 * code, and a network error shows a warning dialog, so the user can try again.
 */
package com.priroria.stock.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.priroria.stock.db.dao.UserDao;
import com.priroria.stock.http.HttpVolley;
import com.priroria.stock.utils.MyPreference;
import com.priroria.stock.utils.StringUtils;

public class BindingActivity extends BaseFragmentActivity {

    private HttpVolley httpVolley;
    private MyPreference myPreference;

    private String username;
    private String sessionId;
    /**
     * Set on each save click and read later by the handler, so the value written locally is the
     * one last submitted to the server.
     */
    private String payAccount;
    private int failCode;
    private String failMsg;

    private TextView textHeadTitle;
    private Button btnBack;
    private TextView textSave;
    private EditText binding_alipay_et;

    /**
     * Only message 20000 is handled. It is posted by the request listener once the server reports
     * success, and it uses the username loaded in initData with payAccount from the last save.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20000:
                    // 更新本地数据并关闭
                    UserDao userDao = new UserDao(BindingActivity.this);
                    userDao.updateUserWithAlipay(username, payAccount);
                    Toast.makeText(BindingActivity.this, "已绑定成功！", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding);
        // initData runs first so that username and sessionId are in place before any click can
        // start a request.
        initData();
        initView();
    }

    void initData() {
        httpVolley = new HttpVolley(this);
        myPreference = MyPreference.getInstance(this);
        this.username = myPreference.getUserName();
        this.sessionId = myPreference.getSessionId();
    }

    void initView() {

        textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
        btnBack = (Button) findViewById(R.id.btnBack);
        textSave = (TextView) findViewById(R.id.textSave);

        textHeadTitle.setText("绑定支付宝");
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the cancel button gets a listener, which dismisses the dialog and closes
                // the screen without binding; the confirm button only has its label set.
                new SweetAlertDialog(BindingActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("放弃绑定支付宝？")
                        .setCancelText("放弃")
                        .setConfirmText("继续")
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                finish();
                            }
                        })
                        .show();
            }
        });

        binding_alipay_et = (EditText) findViewById(R.id.binding_alipay_et);

        // 保存操作
        textSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry, as judged by StringUtils.isEmpty, shows a prompt instead of
                // sending a request.
                payAccount = binding_alipay_et.getText().toString();
                if (StringUtils.isEmpty(payAccount)) {
                    Toast.makeText(BindingActivity.this, "请输入支付宝账号", Toast.LENGTH_SHORT).show();
                } else {
                    bindingPayAccount(payAccount);
                }
            }
        });

    }

    /**
     * The parameter shadows the field of the same name; both hold the same value when this is
     * called from the save click.
     */
    void bindingPayAccount(String payAccount) {
        // Uri.encode percent-escapes the account so that characters such as @ or & stay inside the
        // payAccount query value; sessionId is inserted as stored.
        String url = String.format("http://203.0.113.10/fire/binding_pay_account?sessionId=%s&payAccount=%s", sessionId, Uri.encode(payAccount));
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObj = JSON.parseObject(response);
                        // Expects a JSON object whose boolean success field picks the branch.
                        boolean success = jsonObj.getBoolean("success");
                        if (success) {
                            // 更新数据库
                            handler.sendEmptyMessage(20000);
                        } else {
                            // On failure the reply's message and code are shown together; for
                            // example, message "X" with code 1003 appears as "X(1003)".
                            failCode = jsonObj.getIntValue("code");
                            failMsg = jsonObj.getString("message");
                            Toast.makeText(BindingActivity.this, failMsg + "(" + failCode + ")", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("onErrorResponse", error.toString());
                // The warning dialog only reports the failure, and the screen stays open so the
                // user can tap save again.
                new SweetAlertDialog(BindingActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText("请求失败,请重试!").show();
            }
        });
        httpVolley.add(request);
    }
}
