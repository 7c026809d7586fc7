/*
 * Static helpers that screens call to show short toast messages and to open the app's other
 * screens. The toast helpers check their arguments and do nothing on bad input. Each navigation
 * helper builds an explicit Intent for one target Activity, attaches the caller's values as extras
 * under fixed string keys, and starts it from the calling Activity. No state is shared between
 * calls: the only coupling is that each extra key here must match the key the target screen reads
 * back.
 */
package com.priroria.stock.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.priroria.stock.activity.AboutAppActivity;
import com.priroria.stock.activity.BindingActivity;
import com.priroria.stock.activity.BuyResultActivity;
import com.priroria.stock.activity.BuyStockActivity;
import com.priroria.stock.activity.CouponListActivity;
import com.priroria.stock.activity.EditInfoActivity;
import com.priroria.stock.activity.FeedbackActivity;
import com.priroria.stock.activity.GainLossActivity;
import com.priroria.stock.activity.HtmlDetailActivity;
import com.priroria.stock.activity.LoginActivity;
import com.priroria.stock.activity.MainActivity;
import com.priroria.stock.activity.ModifyPasswordActivity;
import com.priroria.stock.activity.MyAccountActivity;
import com.priroria.stock.activity.MyGradeActivity;
import com.priroria.stock.activity.MyPromoteActivity;
import com.priroria.stock.activity.MyTradeRecordActivity;
import com.priroria.stock.activity.OptionEditActivity;
import com.priroria.stock.activity.PlayInvestmentActivity;
import com.priroria.stock.activity.RechargeActivity;
import com.priroria.stock.activity.RecordListActivity;
import com.priroria.stock.activity.RegisterActivity;
import com.priroria.stock.activity.ResetPasswordActivity;
import com.priroria.stock.activity.SaleResultActivity;
import com.priroria.stock.activity.SearchActivity;
import com.priroria.stock.activity.SettingsActivity;
import com.priroria.stock.activity.ShareActivity;
import com.priroria.stock.activity.SingleTitleActivity;
import com.priroria.stock.activity.SlideDetailActivity;
import com.priroria.stock.activity.StockDetailActivity;
import com.priroria.stock.activity.SystemInformActivity;
import com.priroria.stock.activity.TradeDetailActivity;
import com.priroria.stock.activity.TradeRecordDetailActivity;
import com.priroria.stock.activity.UnbindingActivity;
import com.priroria.stock.activity.UserInfoActivity;
import com.priroria.stock.activity.VerifyActivity;
import com.priroria.stock.activity.WithdrawalActivity;
import com.priroria.stock.model.MyTradeRecordDetailModel;
import com.priroria.stock.model.OrderModel;
import com.priroria.stock.model.SlideModel;
import com.priroria.stock.model.TradeResultModel;

/**
 * Holds no instance state, so every helper can be called from any Activity without setup or
 * ordering.
 */
public class UIHelper {
    public static final String TAG = "UIHelper";

    /**
     * Request code 1 for callers that start a screen for a result; none of the navigation helpers
     * below use it, since they all call startActivity and get no result back.
     */
    public static final int REQUEST_CODE = 0x01;

    /**
     * Result value 0 offered to callers; it is a separate constant from the framework's Activity
     * result codes, so sender and receiver must compare against the same one.
     */
    public static final int RESULT_OK = 0x00;

    public static void ToastMessage(Context cont, String msg) {

        // Both arguments are checked, so a screen that has already lost its context, or a message
        // that failed to load, just shows nothing instead of throwing.
        if (cont != null && msg != null) {

            Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示提示信息
     */
    public static void ToastMessage(Context cont, int msg) {

        // This overload treats msg as a string resource id, and makeText looks the text up; ids of
        // zero or below are skipped, so ToastMessage(ctx, 0) is a silent no-op.
        if (cont != null && msg > 0) {
            Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示提示信息
     *
     * @param cont Context对象
     * @param msg  消息
     * @param time 短则Toast.LENGTH_SHORT; 长则Toast.LENGTH_LONG;
     */
    public static void ToastMessage(Context cont, String msg, int time) {

        // The duration is passed straight to makeText without validation, so callers should pass
        // Toast.LENGTH_SHORT or Toast.LENGTH_LONG as the Javadoc says.
        if (cont != null && msg != null) {
            Toast.makeText(cont, msg, time).show();
        }
    }

    /**
     * 首页
     */
    public static void showHome(Activity context) {

        // Taking an Activity rather than a plain Context lets the new screen join the caller's
        // task without extra Intent flags; unlike the toast helpers, the navigation helpers do not
        // guard against a null caller.
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * 登录
     */
    public static void showLogin(Activity context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * 注册
     */
    public static void showRegister(Activity context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    /**
     * 注册-手机号验证
     */
    public static void showVerifyActivity(Activity context) {
        Intent intent = new Intent(context, VerifyActivity.class);
        context.startActivity(intent);
    }

    /**
     * 找回密码-重置登录密码
     */
    public static void showResetPasswordActivity(Activity context, String username) {
        Intent intent = new Intent(context, ResetPasswordActivity.class);
        // The receiving screen can only find the value under this exact key, so renaming a key
        // here means changing the target's lookup too; this holds for every extra below.
        intent.putExtra("username", username);
        context.startActivity(intent);
    }

    /**
     * 我的等级
     */
    public static void showMyGradeActivity(Activity context) {
        Intent intent = new Intent(context, MyGradeActivity.class);
        context.startActivity(intent);
    }

    /**
     * 我的账户
     */
    public static void showMyAccountActivity(Activity context) {
        Intent intent = new Intent(context, MyAccountActivity.class);
        context.startActivity(intent);
    }

    /**
     * 交易记录
     */
    public static void showMyTradeRecordActivity(Activity context) {
        Intent intent = new Intent(context, MyTradeRecordActivity.class);
        context.startActivity(intent);
    }

    /**
     * 建议反馈
     */
    public static void showFeedbackActivity(Activity context, boolean isSuggest) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        // A primitive boolean extra, so the target must read it as a boolean with its own default
        // if absent.
        intent.putExtra("isSuggest", isSuggest);
        context.startActivity(intent);
    }

    /**
     * 设置
     */
    public static void showSettingsActivity(Activity context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    /**
     * 搜索股票
     */
    public static void showSearchActivity(Activity context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    /**
     * 买入/卖出
     */
    public static void showBuyStockActivity(Activity context, String stockCode) {
        Intent intent = new Intent(context, BuyStockActivity.class);
        // Only the code is sent; the target screen has to derive anything else it needs about the
        // stock from it.
        intent.putExtra("stockCode", stockCode);
        context.startActivity(intent);
    }

    /**
     * 股票详情
     */
    public static void showStockDetailActivity(Activity context
            , String stockName, String stockCode, String stockExchange, boolean stockStatus, boolean stockBuy) {
        // Five separate extras, two of them booleans; passing stockStatus and stockBuy in the
        // wrong order compiles fine but swaps their meaning on the target screen.
        Intent intent = new Intent(context, StockDetailActivity.class);
        intent.putExtra("stockName", stockName);
        intent.putExtra("stockCode", stockCode);
        intent.putExtra("stockExchange", stockExchange);
        intent.putExtra("stockStatus", stockStatus);
        intent.putExtra("stockBuy", stockBuy);
        context.startActivity(intent);
    }

    /**
     * 持仓详情/平仓
     */
    public static void showTradeDetailActivity(Activity context, OrderModel orderModel, boolean isHide) {
        Intent intent = new Intent(context, TradeDetailActivity.class);
        // The model goes into a Bundle as a Serializable, so OrderModel must stay Serializable for
        // this call to compile and for the extras to be delivered.
        Bundle bData = new Bundle();
        bData.putSerializable("orderModel", orderModel);
        intent.putExtras(bData);
        // Added after putExtras, so isHide lands in the same extras alongside orderModel rather
        // than replacing it.
        intent.putExtra("isHide", isHide);
        context.startActivity(intent);
    }

    /**
     * 卖出结果
     */
    public static void showSaleResultActivity(Activity context, TradeResultModel tradeResultModel) {
        Intent intent = new Intent(context, SaleResultActivity.class);
        Bundle bData = new Bundle();
        // Same Serializable-in-Bundle pattern as the trade detail helper, under the key
        // tradeResultModel.
        bData.putSerializable("tradeResultModel", tradeResultModel);
        intent.putExtras(bData);
        context.startActivity(intent);
    }

    /**
     * 交易详情
     */
    public static void showTradeRecordDetailActivity(Activity context, MyTradeRecordDetailModel tradeRecordDetailModel) {
        Intent intent = new Intent(context, TradeRecordDetailActivity.class);
        Bundle bData = new Bundle();
        // The key is tradeRecordDetailModel, not the parameter type's name, and the target must
        // read it under that key.
        bData.putSerializable("tradeRecordDetailModel", tradeRecordDetailModel);
        intent.putExtras(bData);
        context.startActivity(intent);
    }

    /**
     * 盈亏分析
     */
    public static void showGainLossActivity(Activity context) {
        Intent intent = new Intent(context, GainLossActivity.class);
        context.startActivity(intent);
    }

    /**
     * 玩法介绍
     */
    public static void showPlayInvestmentActivity(Activity context) {
        Intent intent = new Intent(context, PlayInvestmentActivity.class);
        context.startActivity(intent);
    }

    /**
     * 系统消息
     */
    public static void showSystemInformActivity(Activity context) {
        Intent intent = new Intent(context, SystemInformActivity.class);
        context.startActivity(intent);
    }

    /**
     * 系统消息/玩法介绍详情
     */
    public static void showHtmlDetailActivity(Activity context, String title, String url, boolean isInform) {
        Intent intent = new Intent(context, HtmlDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // The isInform flag is stored under the key "enable", not "isInform", so the target reads
        // it by that name.
        intent.putExtra("enable", isInform);
        context.startActivity(intent);
    }

    /**
     * 单标题Activity
     */
    public static void showSingleTitleActivity(Activity context, int flag) {

        Intent intent = new Intent(context, SingleTitleActivity.class);
        // The integer flag alone tells the shared single-title screen which content to show; the
        // helper passes it unchecked.
        intent.putExtra("flag", flag);

        context.startActivity(intent);

    }

    /**
     * 绑定支付宝
     */
    public static void showBindingActivity(Activity context) {
        Intent intent = new Intent(context, BindingActivity.class);
        context.startActivity(intent);
    }

    /**
     * 解绑支付宝
     */
    public static void showUnbindingActivity(Activity context, String alipayNum) {
        Intent intent = new Intent(context, UnbindingActivity.class);
        // Unbinding, recharge and withdrawal all pass the account number under the same alipayNum
        // key.
        intent.putExtra("alipayNum", alipayNum);
        context.startActivity(intent);
    }

    /**
     * 充值
     */
    public static void showRechargeActivity(Activity context, String alipayNum) {
        Intent intent = new Intent(context, RechargeActivity.class);
        intent.putExtra("alipayNum", alipayNum);
        context.startActivity(intent);
    }

    /**
     * 提现
     */
    public static void showWithdrawalActivity(Activity context, String alipayNum, double withdrawal) {
        Intent intent = new Intent(context, WithdrawalActivity.class);
        intent.putExtra("alipayNum", alipayNum);
        // Sent as a double, so the target must read it with a double getter; reading it as an int
        // or float would find no value.
        intent.putExtra("withdrawal", withdrawal);
        context.startActivity(intent);
    }

    /**
     * 我的优惠券
     */
    public static void showCouponListActivity(Activity context) {
        Intent intent = new Intent(context, CouponListActivity.class);
        // Always false here, so this entry point opens the coupon list for browsing; a caller
        // wanting another mode must build its own Intent.
        intent.putExtra("isCallback", false);
        context.startActivity(intent);
    }

    /**
     * 充值/提现记录
     */
    public static void showRecordListActivity(Activity context) {
        Intent intent = new Intent(context, RecordListActivity.class);
        context.startActivity(intent);
    }

    /**
     * 修改密码
     */
    public static void showModifyPasswordActivity(Activity context) {
        Intent intent = new Intent(context, ModifyPasswordActivity.class);
        context.startActivity(intent);
    }

    /**
     * 关于本应用
     */
    public static void showAboutAppActivity(Activity context) {
        Intent intent = new Intent(context, AboutAppActivity.class);
        context.startActivity(intent);
    }

    /**
     * 自选编辑
     */
    public static void showOptionEditActivity(Activity context) {
        Intent intent = new Intent(context, OptionEditActivity.class);
        context.startActivity(intent);
    }

    /**
     * 个人信息
     */
    public static void showUserInfoActivity(Activity context) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * 编辑信息
     */
    public static void showEditInfoActivity(Activity context, String title, String text, String hint, int type) {
        Intent intent = new Intent(context, EditInfoActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra("hint", hint);
        // The integer type is forwarded unchanged alongside the title, current text and hint,
        // which the edit screen can show and use to decide what it is editing.
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * 活动专题详情
     */
    public static void showSlideDetailActivity(Activity context, SlideModel slideModel) {
        Intent intent = new Intent(context, SlideDetailActivity.class);
        Bundle bData = new Bundle();
        // The slide model travels as a Serializable under slideModel, following the same pattern
        // as the order and result helpers.
        bData.putSerializable("slideModel", slideModel);
        intent.putExtras(bData);
        context.startActivity(intent);
    }

    /**
     * 分享
     */
    public static void showShareActivity(Activity context) {
        Intent intent = new Intent(context, ShareActivity.class);
        context.startActivity(intent);
    }

    /**
     * 买入结果
     */
    public static void showBuyResultActivity(Activity context, int orderId) {
        Intent intent = new Intent(context, BuyResultActivity.class);
        // Only the numeric order id is passed, so the result screen has to look up the rest of the
        // order from it.
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }

    /**
     * 推广账户
     */
    public static void showPromoteActivity(Activity context) {
        // Opens MyPromoteActivity, even though the method name drops the My prefix.
        Intent intent = new Intent(context, MyPromoteActivity.class);
        context.startActivity(intent);
    }
}
