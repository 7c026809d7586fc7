/*
 * Shows a phone-and-password form, sends the credentials to the login endpoint through the Volley
 * queue, and on success stores the returned user and session before closing. The login button and
 * the keyboard's Done action on the password field run the same checks, and both end in login. For
 * success and server-reported failure, the network listener does not touch the UI itself. It posts
 * a message code to the handler and leaves failMsg in a field for the handler to read.
 */
package com.priroria.stock.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.priroria.stock.db.entity.User;
import com.priroria.stock.http.HttpConstants;
import com.priroria.stock.http.HttpVolley;
import com.priroria.stock.ui.UIHelper;
import com.priroria.stock.utils.MiscUtil;
import com.priroria.stock.utils.MyPreference;
import com.priroria.stock.utils.StringUtils;

/**
 * 登录
 */
public class LoginActivity extends BaseFragmentActivity {

    private TextView textHeadTitle;
    private Button btnBack;
    private TextView textRegister;
    private EditText editPhone;
    private EditText editPassword;
    private Button btnLogin;
    private Button btnForgetPassword;

    private HttpVolley httpVolley;
    private MyPreference myPreference;

    /**
     * failCode and failMsg are written by the login response listener just before it posts 40000,
     * so the handler reads the values from that same response.
     */
    private int failCode;
    private String failMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        this.httpVolley = new HttpVolley(this);
        this.myPreference = MyPreference.getInstance(this);
        initView();
    }

    /**
     * Binds the header and form views and wires every listener. It must run after setContentView
     * in onCreate, or the view lookups return null.
     */
    void initView() {
        textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
        btnBack = (Button) findViewById(R.id.btnBack);
        // The register link reuses the header's textSave view, relabelled below.
        textRegister = (TextView) findViewById(R.id.textSave);
        textHeadTitle.setText("登录");
        textRegister.setText("注册");
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        textRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 注册
                UIHelper.showRegister(LoginActivity.this);
                // Finishing after opening registration takes the login screen off the back stack.
                finish();
            }
        });
        editPhone = (EditText) findViewById(R.id.phone);
        editPassword = (EditText) findViewById(R.id.password);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnForgetPassword = (Button) findViewById(R.id.btnForgetPassword);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = editPhone.getText().toString();
                String password = editPassword.getText().toString();
                // Phone is checked before password, so with both fields blank only the phone
                // prompt appears, and no request is sent while either check fails.
                if (StringUtils.isBlank(phone)) {
                    Toast.makeText(LoginActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isBlank(password)) {
                    Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                login(phone, password);
            }
        });
        btnForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showVerifyActivity(LoginActivity.this);
            }
        });
        // Lets the keyboard's Done action submit the form with the same checks as the login
        // button.
        editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String phone = editPhone.getText().toString();
                    String password = editPassword.getText().toString();
                    if (StringUtils.isBlank(phone)) {
                        Toast.makeText(LoginActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                        // Returning true for Done consumes the action even when validation fails,
                        // so the default Done handling does not run. Other actions return false
                        // and keep their default handling.
                        return true;
                    }

                    if (StringUtils.isBlank(password)) {
                        Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    login(phone, password);
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * Created on the main thread, so the toast, finish and dialog for a finished request run
     * there. Code 20000 closes the screen. Code 40000 shows failMsg in an error dialog and leaves
     * the form open for another try.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20000:
                    // 登录成功
                    Toast.makeText(LoginActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 40000:
                    SweetAlertDialog dialog = new SweetAlertDialog(LoginActivity.this,
                            SweetAlertDialog.ERROR_TYPE);
                    dialog.setTitleText(failMsg).show();
                    break;
            }
        }
    };

    /**
     * 登录接口
     */

    private void login(String phone, String password) {
        // 执行登录
        String loginUrl = String.format(HttpConstants.URL_USER_LOGIN, Uri.encode(phone), MiscUtil.getMD5encrypt(password));
        // Builds a GET URL from HttpConstants.URL_USER_LOGIN, with the phone URI-encoded and the
        // password replaced by MiscUtil.getMD5encrypt's result, and queues it. The listener
        // chooses success or failure by the success flag in the JSON body.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObj = JSON.parseObject(response);
                        if (jsonObj.getBoolean("success")) {
                            // The user is parsed from the result string and written through
                            // UserDao. Its session id and user name are then saved to
                            // MyPreference, where MainActivity's onResume reads the session id to
                            // decide whether to refresh user info.
                            User user = JSON.parseObject(jsonObj.getString("result"), User.class);
                            // 用户信息保存在数据库中
                            UserDao userDao = new UserDao(LoginActivity.this);
                            userDao.add(user);
                            myPreference.putSessionId(user.getSessionId());
                            myPreference.putUserName(user.getUserName());
                            // Posted last, so the screen closes only after the user and
                            // preferences are stored.
                            handler.sendEmptyMessage(20000);
                        } else {
                            // Both fields are set before posting, because the handler reads
                            // failMsg later, on its own turn.
                            failCode = jsonObj.getIntValue("code");
                            failMsg = jsonObj.getString("message");
                            handler.sendEmptyMessage(40000);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors Volley reports, such as no connection or an error status, skip the
                // handler and show a warning dialog directly. The form stays open.
                Log.d("onErrorResponse", error.toString());
                SweetAlertDialog dialog = new SweetAlertDialog(LoginActivity.this,
                        SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText("请求失败,请重试!").show();
            }
        });
        // 加入请求
        httpVolley.add(stringRequest);
    }
}
