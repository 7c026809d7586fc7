/*
 * Collects the old password and the new one twice, checks them locally, and sends them with the
 * saved session id to the modify-password endpoint. The Volley listener posts 20000 or 40000 to
 * the handler. The handler toasts and closes on success, or toasts the server's message and code
 * on failure. Transport errors show a dialog directly.
 */
package com.priroria.stock.activity;

import android.annotation.SuppressLint;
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
import com.priroria.stock.http.HttpConstants;
import com.priroria.stock.http.HttpVolley;
import com.priroria.stock.utils.MiscUtil;
import com.priroria.stock.utils.MyPreference;
import com.priroria.stock.utils.StringUtils;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends BaseFragmentActivity {
    private TextView textHeadTitle;
    private Button btnBack;
    private String sessionId;
    private EditText modify_old_password_et;
    private EditText modify_new_password_et;
    private EditText modify_new_password_again_et;
    private Button modify_password_btn;

    private HttpVolley httpVolley;
    private MyPreference myPreference;

    /**
     * failCode and failMsg are written by the response listener right before it posts 40000. The
     * handler reads both to build its toast.
     */
    private int failCode;
    private String failMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        this.httpVolley = new HttpVolley(this);
        myPreference = MyPreference.getInstance(this);
        // Read only once here, so a session saved after this screen opens is not seen until the
        // screen is recreated.
        this.sessionId = myPreference.getSessionId();
        initView();
    }

    void initView() {
        textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
        // The back action uses the header's btnLeft view.
        btnBack = (Button) findViewById(R.id.btnLeft);
        textHeadTitle.setText("修改密码");
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        modify_old_password_et = (EditText) findViewById(R.id.modify_old_password_et);
        modify_new_password_et = (EditText) findViewById(R.id.modify_new_password_et);
        modify_new_password_again_et = (EditText) findViewById(R.id.modify_new_password_again_et);
        modify_password_btn = (Button) findViewById(R.id.modify_password_btn);
        modify_password_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = modify_old_password_et.getText().toString();
                String newPassword = modify_new_password_et.getText().toString();
                String newPasswordAgain = modify_new_password_again_et.getText().toString();
                // Checks run in order and stop at the first failure: each field must be non-empty,
                // the two new entries must be equal, then the length is checked. A mismatch is
                // reported before length, so "abc" and "abd" get the mismatch prompt, not the
                // length one.
                if (StringUtils.isEmpty(oldPassword)) {
                    Toast.makeText(ModifyPasswordActivity.this, "请输入旧密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isEmpty(newPassword)) {
                    Toast.makeText(ModifyPasswordActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isEmpty(newPasswordAgain)) {
                    Toast.makeText(ModifyPasswordActivity.this, "请再输入一次新密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!StringUtils.isEquals(newPassword, newPasswordAgain)) {
                    Toast.makeText(ModifyPasswordActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The new password must be 6 to 30 characters inclusive. "abcde" (5) and a
                // 31-character entry are rejected, and "abcdef" (6) is accepted. The old password
                // only has to be non-empty.
                if (!(newPassword.length() >= 6 && newPassword.length() <= 30)) {
                    Toast.makeText(ModifyPasswordActivity.this, "请输入6-30位密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                modifyPassword(oldPassword, newPassword);
            }
        });
    }

    void modifyPassword(String oldPassword, String newPassword) {
        // Both passwords go through MiscUtil.getMD5encrypt and are formatted into the GET URL with
        // the session id read in onCreate. The listener chooses the outcome from the success flag
        // in the JSON body.
        String url = String.format(HttpConstants.URL_MODIFY_PASSWORD, sessionId,
                MiscUtil.getMD5encrypt(oldPassword), MiscUtil.getMD5encrypt(newPassword));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObj = JSON.parseObject(response);
                if (jsonObj.getBoolean("success")) {
                    handler.sendEmptyMessage(20000);
                } else {
                    // Code and message are stored before posting, so the handler, which runs
                    // later, shows the values from this response.
                    failCode = jsonObj.getIntValue("code");
                    failMsg = jsonObj.getString("message");
                    handler.sendEmptyMessage(40000);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("onErrorResponse", error.toString());
                SweetAlertDialog dialog = new SweetAlertDialog(ModifyPasswordActivity.this,
                        SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText("请求失败,请重试!").show();
            }
        });
        httpVolley.add(stringRequest);
    }

    /**
     * Runs on the main thread. Code 20000 toasts success and closes the screen. Code 40000 toasts
     * the message followed by the code in parentheses, so message M with code 7 shows "M(7)", and
     * it leaves the form open for another try.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20000:
                    Toast.makeText(ModifyPasswordActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 40000:
                    Toast.makeText(ModifyPasswordActivity.this, failMsg + "(" + failCode + ")", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

}
