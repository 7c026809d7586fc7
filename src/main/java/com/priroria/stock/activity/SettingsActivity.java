/*
 * Shows the settings screen and routes each row to its action: change password, feedback, cache
 * clearing, sharing, rating in an app store, about and logout. Login state is judged once in
 * onCreate from the stored username, and an empty name hides the password row and the logout
 * button. Logout clears the stored session id and username and closes the screen. Cache clearing
 * first shows the current cache size and asks for confirmation before emptying the image cache.
 */
package com.priroria.stock.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.priroria.stock.R;
import com.priroria.stock.glide.ImageCatchUtil;
import com.priroria.stock.ui.UIHelper;
import com.priroria.stock.utils.MyPreference;
import com.priroria.stock.utils.StringUtils;

public class SettingsActivity extends BaseFragmentActivity {
    /**
     * Holds this activity so the anonymous listeners can pass it to UIHelper and to the dialogs.
     */
    Activity context;
    private Button btnBack;
    private TextView textHeadTitle;

    private RelativeLayout setting_password_rl;// 修改密码
    private RelativeLayout setting_feedback_rl;// 意见反馈
    private RelativeLayout setting_cache_rl; //  清除缓存
    private RelativeLayout setting_share_rl; //  分享代金券
    private RelativeLayout setting_pingfen_rl; //  给个好评
    private RelativeLayout setting_about_app_rl; //  关于APP
    private Button setting_logout_btn; // 注销

    /**
     * Read once in onCreate, so the visibility choice in initView reflects the login state at
     * creation time.
     */
    private String username;
    private MyPreference myPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        context = this;
        myPreference = MyPreference.getInstance(this);
        username = myPreference.getUserName();
        initView();
    }

    void initView() {
        textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
        btnBack = (Button) findViewById(R.id.btnLeft);
        textHeadTitle.setText("设置");
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        setting_password_rl = (RelativeLayout) findViewById(R.id.setting_password_rl);
        setting_feedback_rl = (RelativeLayout) findViewById(R.id.setting_feedback_rl);
        setting_cache_rl = (RelativeLayout) findViewById(R.id.setting_cache_rl);
        setting_share_rl = (RelativeLayout) findViewById(R.id.setting_share_rl);
        setting_pingfen_rl = (RelativeLayout) findViewById(R.id.setting_pingfen_rl);
        setting_about_app_rl = (RelativeLayout) findViewById(R.id.setting_about_app_rl);
        setting_logout_btn = (Button) findViewById(R.id.setting_logout_btn);

        // An empty username is treated as a guest. The hidden views still get listeners below, but
        // they cannot be tapped while GONE.
        if (StringUtils.isEmpty(username)) {
            setting_password_rl.setVisibility(View.GONE); //游客不显示修改密码
            setting_logout_btn.setVisibility(View.GONE); // 注销按钮不显示
        }
        setting_password_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.showModifyPasswordActivity(context);
            }
        });

        setting_feedback_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.showFeedbackActivity(context,true);
            }
        });

        setting_cache_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cache size is read at tap time, so opening the dialog again after clearing
                // shows the new figure.
                showCacheDailog(ImageCatchUtil.getInstance().getCacheSize());
            }
        });


        setting_share_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.showShareActivity(context);
            }
        });

        setting_pingfen_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The market scheme opens the store page for this app's own package; if no app
                    // handles it, startActivity throws and the catch shows a warning dialog
                    // instead.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("未发现应用市场")
                            .show();
                }
            }
        });

        setting_about_app_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.showAboutAppActivity(context);
            }
        });

        setting_logout_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SweetAlertDialog(SettingsActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("确定退出此账号？")
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                // Both values are overwritten with empty strings, which is how
                                // this screen recognises a guest on its next creation.
                                myPreference.putSessionId("");
                                myPreference.putUserName("");
                                SettingsActivity.this.finish();
                            }
                        }).show();
            }
        });
    }

    /**
     * cacheSize is only displayed as text; the clearing itself happens in the confirm listener.
     */
    void showCacheDailog(String cacheSize) {
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("清除缓存?")
                .setContentText("缓存大小：" + cacheSize)
                .setConfirmText("立即清除")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Clears the cache, then turns the same dialog into a success notice;
                        // setting the confirm listener to null keeps a second tap from clearing
                        // again.
                        ImageCatchUtil.getInstance().clearImageAllCache();
                        sDialog.setTitleText("清除成功!")
                                .setContentText("APP已经飞起来咯~")
                                .setConfirmText("确定")
                                .setConfirmClickListener(null)
                                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                    }
                })
                .show();
    }
}
