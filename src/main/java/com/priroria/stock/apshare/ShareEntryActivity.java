package com.priroria.stock.apshare;

import cn.sharesdk.alipay.utils.AlipayHandlerActivity;

/**
 * 处理支付宝分享回调
 */
public class ShareEntryActivity extends AlipayHandlerActivity {
}
