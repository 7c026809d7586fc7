/*
 * Hosts the app's five bottom tabs in one container and switches between them by hiding and
 * showing fragments rather than replacing them. It keeps the header title and left button in step
 * with the selected tab. Tab changes, the first header setup and data from StockService all go
 * through one handler: what values 0–4 are tab indexes into fragmentList, and 555 carries service
 * data. On each resume it refreshes the stored user when a session id is saved, and sends the user
 * to login if the server answers with code 1006. It also starts the auto-update check, binds
 * StockService for the activity's lifetime, and needs two back presses within two seconds to exit.
 */
package com.priroria.stock.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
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
import com.priroria.stock.fragment.FindFragment;
import com.priroria.stock.fragment.MessageFragment;
import com.priroria.stock.fragment.OptionalFragment;
import com.priroria.stock.fragment.TradeFragment;
import com.priroria.stock.fragment.UserFragment;
import com.priroria.stock.http.HttpConstants;
import com.priroria.stock.http.HttpVolley;
import com.priroria.stock.service.StockService;
import com.priroria.stock.ui.UIHelper;
import com.priroria.stock.utils.MyPreference;
import com.priroria.stock.utils.StringUtils;
import com.iflytek.autoupdate.IFlytekUpdate;
import com.iflytek.autoupdate.IFlytekUpdateListener;
import com.iflytek.autoupdate.UpdateInfo;
import com.iflytek.autoupdate.UpdateType;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页Activity
 */
public class MainActivity extends BaseFragmentActivity implements ServiceConnection {

    private HttpVolley httpVolley;
    private MyPreference myPreference;
    private TextView textHeadTitle;
    private Button btnLeft;
    private Button btnRight;
    private RadioGroup group;
    /**
     * Static, so the last selected tab index is shared across instances of this activity. The same
     * value is posted to the handler as a message code.
     */
    private static int currSel = 0;
    private String sessionId;
    private int failCode;
    private String failMsg;
    /**
     * Static flag set by the first back press and cleared by a timer two seconds later. A second
     * press while it is true exits.
     */
    private static Boolean isExit = false;

    // 声明 Fragment
    private Fragment optionalFragment = new OptionalFragment();
    private Fragment tradeFragment = new TradeFragment();
    private Fragment findFragment = new FindFragment();
    private Fragment messageFragment = new MessageFragment();
    private Fragment userFragment = new UserFragment();
    private FragmentManager fragmentManager;

    /**
     * The list order fixes each tab's index: 0 optional, 1 trade, 2 find, 3 message, 4 user. This
     * matches the radio mapping in initFootBar and the handler cases. Fragments are created with
     * the activity, so each tab keeps one instance for the activity's life.
     */
    private List<Fragment> fragmentList = Arrays.asList(optionalFragment, tradeFragment, findFragment, messageFragment, userFragment);

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        this.httpVolley = new HttpVolley(this);
        myPreference = MyPreference.getInstance(this);
        fragmentManager = getSupportFragmentManager();

        // initHeader posts message 2 and initFootBar shows fragment 2, so the first screen is the
        // find tab with its matching title. bindService is paired with unbindService in onDestroy.
        initHeader();
        initFootBar();
        initUpdate();
        bindService(new Intent(this, StockService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so a session saved by LoginActivity is picked up when the
        // user comes back here. An empty id skips the refresh.
        sessionId = myPreference.getSessionId();
        if (!StringUtils.isEmpty(sessionId)) {
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(this);
    }

    //----------------------app版本自动更新----------------------
    private IFlytekUpdate updManager;
    /**
     * An update dialog appears only when the check returns error code 0 and a non-null result
     * whose type is not NoNeed. Every other outcome is ignored silently.
     */
    private IFlytekUpdateListener updateListener = new IFlytekUpdateListener() {
        @Override
        public void onResult(int errorcode, UpdateInfo result) {
            if (errorcode == 0 && result != null && result.getUpdateType() != UpdateType.NoNeed) {
                // 有更新，显示升级对话框
                updManager.showUpdateInfo(MainActivity.this, result);
            }
        }
    };

    private void initUpdate() {
        //获取自动更新单例
        updManager = IFlytekUpdate.getInstance(this);
        //根据需要设置参数
        updManager.setParameter("update_wifi", "true");
        updManager.setParameter("update_icon", "false");
        updManager.setParameter("update_style", "dialog");
        // 调用自动更新接口
        updManager.autoUpdate(this, updateListener);
    }
    //----------------------------------------------------------------

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Created on the main thread, so messages posted from network callbacks or the service are
        // handled where view changes are allowed. Cases 0–4 retitle the header for that tab and
        // show or hide the left button, and some attach a new click listener that replaces the
        // previous one. Case 555 shows the service data in a warning dialog.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    textHeadTitle.setText("消息");
                    btnLeft.setVisibility(View.GONE);
                    break;
                case 4:
                    textHeadTitle.setText("我的");
                    btnLeft.setVisibility(View.VISIBLE);
                    btnLeft.setBackgroundResource(R.drawable.icon_setting);
                    btnLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIHelper.showSettingsActivity(MainActivity.this);
                        }
                    });
                    break;
                case 0:
                    textHeadTitle.setText("股票");
                    btnLeft.setVisibility(View.GONE);
                    btnLeft.setBackgroundResource(R.drawable.icon_help);
                    btnLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIHelper.showOptionEditActivity(MainActivity.this);
                        }
                    });
                    break;
                case 2:
                    textHeadTitle.setText("发现");
                    btnLeft.setVisibility(View.GONE);
                    break;
                case 1:
                    textHeadTitle.setText("交易");
                    btnLeft.setVisibility(View.VISIBLE);
                    btnLeft.setBackgroundResource(R.drawable.icon_help);
                    btnLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIHelper.showHtmlDetailActivity(MainActivity.this, "示例交易规则", HttpConstants.URL_TRADE_STANDAD, false);
                        }
                    });
                    break;
                case 555:
                    SweetAlertDialog pDialog = new SweetAlertDialog(MainActivity.this,
                            SweetAlertDialog.WARNING_TYPE);
                    pDialog.setTitleText("收到一条新消息" + msg.obj).show();
                    break;
            }
        }
    };

    /**
     * 初始化头部
     */
    private void initHeader() {
        // Search stays visible on every tab. The left button starts hidden until a tab case shows
        // it.
        textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnRight = (Button) findViewById(R.id.btnRight);
        btnLeft.setVisibility(View.GONE);
        btnRight.setVisibility(View.VISIBLE);
        // 搜索
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入搜索界面
                UIHelper.showSearchActivity(MainActivity.this);
            }
        });
        handler.sendEmptyMessage(2);
    }

    /**
     * 初始化底部选项卡
     */
    private void initFootBar() {
        // Each check change maps the radio id to a tab index, switches fragments, then posts that
        // index so the header changes after the tab is shown.
        group = (RadioGroup) findViewById(R.id.group);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.foot_bar_optional:
                        currSel = 0;
                        break;
                    case R.id.foot_bar_trade:
                        currSel = 1;
                        break;
                    case R.id.foot_bar_find:
                        currSel = 2;
                        break;
                    case R.id.main_footbar_message:
                        currSel = 3;
                        break;
                    case R.id.main_footbar_user:
                        currSel = 4;
                        break;
                    // An unknown id leaves currSel unchanged, so the previously selected tab is
                    // shown again.
                    default:
                        break;
                }
                addFragmentToStack(currSel);
                handler.sendEmptyMessage(currSel);
            }
        });
        addFragmentToStack(2);
    }

    /**
     * 数据加载（用户信息刷新）
     */
    private void loadData() {
        // Requests user info for the stored session and writes the returned user through UserDao.
        // On failure only code 1006 acts: it clears the session id and user name and opens login,
        // so the next onResume finds an empty id and skips this request. Other failure codes and
        // transport errors are ignored.
        String findUrl = String.format(HttpConstants.URL_GET_USER_INFO, sessionId);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, findUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObj = JSON.parseObject(response);
                if (jsonObj.getBoolean("success")) {
                    User user = JSON.parseObject(jsonObj.getString("result"), User.class);
                    UserDao userDao = new UserDao(MainActivity.this);
                    userDao.add(user);
                } else {
                    failCode = jsonObj.getIntValue("code");
                    failMsg = jsonObj.getString("message");
                    if (failCode == 1006) {
                        Toast.makeText(MainActivity.this, "请重新登录！", Toast.LENGTH_SHORT).show();
                        myPreference.putSessionId("");
                        myPreference.putUserName("");
                        UIHelper.showLogin(MainActivity.this);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // 加入请求
        httpVolley.add(stringRequest);
    }

    /**
     * Adds the chosen fragment to the container the first time it is picked, then shows it and
     * hides any other visible tab. Fragments already added are reused with their state instead of
     * being recreated.
     */
    private void addFragmentToStack(int cur) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentList.get(cur);
        if (!fragment.isAdded()) {
            fragmentTransaction.add(R.id.fragment_container, fragment);
        }
        for (int i = 0; i < fragmentList.size(); i++) {
            Fragment f = fragmentList.get(i);
            // A fragment added in this same transaction does not report isAdded yet, so it skips
            // show here. The add alone makes it visible.
            if (i == cur && f.isAdded()) {
                fragmentTransaction.show(f);
            } else if (f != null && f.isAdded() && f.isVisible()) {
                fragmentTransaction.hide(f);
            }
        }
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, at the cost that this change may be lost when that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The back key never reaches super.onKeyDown and goes only to exitBy2Click. Other keys keep
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isBack = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
            isBack = false;
        } else {
            isBack = super.onKeyDown(keyCode, event);
        }
        return isBack;
    }

    // 双击返回键退出整个程序，在onKeyDown中调用
    private void exitBy2Click() {
        //如果退出标志为false
        if (isExit == false) {
            // Example: a press at 0 s sets the flag and shows the toast. A press at 1.5 s finishes
            // and ends the process. A press at 2.5 s finds the flag already cleared by the timer
            // and starts over.
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            //提示
            final Timer tExit = new Timer();
            //Timer实现延时功能，2000毫秒后重置退出标志
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                    // Cancelling stops the timer's background thread once the flag is reset.
                    tExit.cancel();
                }
            }, 2000);
        } else {
            // System.exit ends the whole process, not only this activity.
            finish();
            //结束活动
            System.exit(0);
            //结束整个程序
        }
    }

    /**
     * 与Service连接后注册回调
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // 这里得到service对象，通过这个对象去调用Service里面的方法
        // 获取Binder
        StockService.Binder binder = (StockService.Binder) service;
        // The cast holds only when StockService returns its own Binder from onBind. The callback
        // may run on whatever thread the service uses, so it posts message 555 with the data to
        // the handler instead of showing the dialog itself.
        StockService myService = binder.getService();

        // 注册回调接口
        myService.setCallback(new StockService.Callback() {
            @Override
            public void onDataChange(String data) {
                Message msg = new Message();
                msg.obj = data;
                msg.what = 555;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Nothing is cleared on disconnect, so the callback stays registered on the service object.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

}
