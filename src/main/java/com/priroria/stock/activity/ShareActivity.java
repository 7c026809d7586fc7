/*
 * Offers one button per social platform, and each tap opens ShareSDK's OnekeyShare aimed at that
 * platform. The share carries a fixed promotional title and text, an image from HttpConstants and
 * a download link, the same for every platform. The screen sets its title, wires the back button
 * to finish and keeps no share state between taps.
 */
package com.priroria.stock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.priroria.stock.R;
import com.priroria.stock.glide.ImageManager;
import com.priroria.stock.http.HttpConstants;

public class ShareActivity extends BaseFragmentActivity {
    private Button btnBack;
    private TextView textHeadTitle;
    private LinearLayout share_wechat_ly;
    private LinearLayout share_qqzone_ly;
    private LinearLayout share_qq_ly;
    private LinearLayout share_circle_ly;
    private LinearLayout share_sina_ly;
    ImageManager mImageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        mImageManager = new ImageManager(this);
        initView();
    }

    void initView() {
        textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
        btnBack = (Button) findViewById(R.id.btnLeft);
        textHeadTitle.setText("分享得代金券");
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each layout maps to one platform's NAME constant handed to showShare; only the target
        // platform differs between the buttons.
        share_wechat_ly = (LinearLayout) findViewById(R.id.share_wechat_ly);
        share_qqzone_ly = (LinearLayout) findViewById(R.id.share_qqzone_ly);
        share_qq_ly = (LinearLayout) findViewById(R.id.share_qq_ly);
        share_circle_ly = (LinearLayout) findViewById(R.id.share_circle_ly);
        share_sina_ly = (LinearLayout) findViewById(R.id.share_sina_ly);

        share_wechat_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare(Wechat.NAME);
            }
        });

        share_qqzone_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare(QZone.NAME);
            }
        });

        share_qq_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare(QQ.NAME);
            }
        });

        share_circle_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare(WechatMoments.NAME);
            }
        });

        share_sina_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare(SinaWeibo.NAME);
            }
        });

    }


    /**
     * Builds a fresh OnekeyShare on every call, so settings from one share never carry into the
     * next.
     */
    private void showShare(String platform) {
        OnekeyShare oks = new OnekeyShare();
        // A null platform skips setPlatform and leaves the target platform unset.
        if (platform != null) {
            oks.setPlatform(platform);
        }

        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle("买股票 只有我更懂你");
        // 标题链接
        oks.setTitleUrl("http://app-download.example/stockapp");
        // 分享文本
        oks.setText("我发现一个很好用的炒股APP,快来和我一起炒股赚钱啦！示例股票APP下载地址:http://app-download.example/stockapp");
        // 分享网络图片
        oks.setImageUrl(HttpConstants.URL_SHARE_IMAGE);
        // 分享链接
        oks.setUrl("http://app-download.example/stockapp");
        // site是分享此内容的网站名称
        oks.setSite("示例股票");
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://app-download.example/stockapp");

        // imagePath是图片的本地路径
        oks.setImagePath("/sdcard/test.jpg");
        // 启动分享GUI
        oks.show(this);
    }
}
