/*
 * Exercises the buy screen: typing a code fetches a quote, fraction buttons and typed counts set
 * the order and its frozen amount, a coupon is picked through CouponListActivity, and the order is
 * placed on StandInServer, whose account and coupon lists are read back. buyChecks walks the
 * validation messages in the order the screen raises them, and buyResult reads a placed order
 * back. code waits for a quote to land, and buyFails asserts a rejected submit.
 */
package com.priroria.stock.trading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import java.lang.reflect.Field;

import com.priroria.stock.JobTest;
import com.priroria.stock.R;
import com.priroria.stock.activity.BuyResultActivity;
import com.priroria.stock.activity.BuyStockActivity;
import com.priroria.stock.activity.CouponListActivity;
import com.priroria.stock.activity.MainActivity;
import com.priroria.stock.http.HttpConstants;
import com.priroria.stock.ui.other.SwitchView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

public class BuyTest extends JobTest {

	/**
	 * Types a stock code and polls until the name field shows the expected name; each poll
	 * advances 50 ms of the UI clock so delayed lookups and quote callbacks get to run.
	 */
	static void code(final BuyStockActivity b, String code, final String name) throws Exception {
		type(b, R.id.buy_stock_code_et, code);
		waitUntil(() -> {
			idleFor(50);
			return text(b, R.id.buy_stock_name_tv).equals(name);
		});
	}

	/**
	 * Flushes pending UI work first so the click sees the latest typed values, then expects
	 * exactly the given toast.
	 */
	static void buyFails(BuyStockActivity b, String toast) {
		idleFor(0);
		click(b, R.id.buy_stock_bottom_btn);
		assertEquals(toast, toast());
	}

	/** J20: a code fills the quote, the fraction buttons and a coupon set the order, which the server builds. */
	@Test
	public void buyWithCoupon() throws Exception {
		// The user is funded with 100000, the 可用余额 asserted below.
		String s = TradeTest.user();
		StandInServer.grantCoupon(TradeTest.P, 100, 1000, "可用");
		MainActivity main = TradeTest.tab();
		click(main, R.id.now_buy_stock_ly);
		final BuyStockActivity b = follow(main, BuyStockActivity.class);
		code(b, "600036", "招商银行");
		assertEquals("35.90元", text(b, R.id.buy_stock_newprice_tv));
		assertEquals("35.20元", text(b, R.id.buy_stock_yestodayprice_tv));
		assertEquals("35.90", text(b, R.id.buy_stock_price_et));
		assertEquals("(可用余额：¥100000.00)", text(b, R.id.buy_stock_enable_money_tv));
		final ImageView chart = (ImageView) b.findViewById(R.id.buy_stock_daily_iv);
		// The chart's tag is its image request; the private model field holds the URL it loads,
		// read by reflection to check the chart is the daily one for sh600036.
		Field model = chart.getTag().getClass().getDeclaredField("model");
		model.setAccessible(true);
		assertEquals("http://image.sinajs.cn/newchart/daily/n/sh600036.gif", model.get(chart.getTag()));
		waitUntil(() -> chart.getDrawable() != null);
		// Max fills 27800 shares against the 100000 balance, freezing 99900.00; the 1/2 button
		// then halves the count to 13900.
		click(b, R.id.buy_stock_count_max_btn);
		assertEquals("27800", text(b, R.id.buy_stock_count_et));
		assertEquals("99900.00", text(b, R.id.buy_stock_frozen_money_tv));
		click(b, R.id.buy_stock_count_1f2_btn);
		assertEquals("13900", text(b, R.id.buy_stock_count_et));
		// A typed count of 1000 at 35.90 gives the 35900.00 spend, with 3600.00 expected as
		// frozen.
		type(b, R.id.buy_stock_count_et, "1000");
		idleFor(0);
		assertEquals("35900.00元", text(b, R.id.buy_stock_spend_money_tv));
		assertEquals("3600.00", text(b, R.id.buy_stock_frozen_money_tv));
		// Turning the switch on starts the coupon list for a result with request code 101; the
		// test launches that activity itself and hands its result back through receiveResult.
		click(b, R.id.buy_stock_use_coupon_switchView);
		ShadowActivity sb = shadowOf(b);
		ShadowActivity.IntentForResult next = sb.getNextStartedActivityForResult();
		assertEquals(101, next.requestCode);
		final CouponListActivity list = launch(CouponListActivity.class, next.intent);
		final ListView rows = list(list, R.id.coupon_list_refreshListView);
		waitUntil(() -> rows.getAdapter().getCount() == 2);
		// Clicking position 1 makes the list set its result, which is passed back to the buy
		// screen unchanged.
		rows.performItemClick(null, 1, 1);
		sb.receiveResult(next.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		// The switch animates, so 150 ms of UI time passes before its text and state are read.
		idleFor(150);
		assertEquals("(抵扣100元)", text(b, R.id.buy_stock_coupon_notice_tv));
		assertEquals(4, ((SwitchView) b.findViewById(R.id.buy_stock_use_coupon_switchView)).getState());
		// Clicking the switch again drops the coupon, so the deduction returns to 0 and the order
		// is placed without it.
		click(b, R.id.buy_stock_use_coupon_switchView);
		idleFor(150);
		assertEquals("(抵扣0元)", text(b, R.id.buy_stock_coupon_notice_tv));
		click(b, R.id.buy_stock_bottom_btn);
		waitUntil(() -> b.isFinishing());
		follow(b, BuyResultActivity.class);
		// The balance after the order is 100000 less the 3600 frozen, 96400, and the coupon is
		// still 可用 because it was dropped before submitting.
		assertTrue(call("http://203.0.113.10/fire/user/user_account_info?sessionId=" + s).contains("\"depositAmount\":96400"));
		assertTrue(call(String.format(HttpConstants.URL_COUPON_LIST, s, 1)).contains("\"couponStatus\":\"可用\""));
	}

	/** J20: each check of the buy screen in its order, an unknown code, a code changed before its quote came, the server's balance check, a failed quote. */
	@Test
	public void buyChecks() throws Exception {
		// An empty stockCode extra opens the screen blank, as the 交易 tab's buy entry does.
		Intent i = new Intent().putExtra("stockCode", "");
		BuyStockActivity b = launch(BuyStockActivity.class, i);
		// Signed out, the first check is the login prompt, before any field is read.
		click(b, R.id.buy_stock_bottom_btn);
		assertEquals("请登录后再下单!", dialogTitle());
		TradeTest.user();
		b = launch(BuyStockActivity.class, i);
		buyFails(b, "请输入正确的股票代码");
		// An unknown code shows 未查询到 in the name field plus a dialog, and still counts as an
		// invalid code.
		code(b, "999999", "未查询到");
		assertEquals("未查询到该股票", dialogTitle());
		buyFails(b, "请输入正确的股票代码");
		// The expected toasts show 000002 served as suspended, and the two prices set below as
		// limit-down and limit-up.
		code(b, "000002", "万科A");
		buyFails(b, "该股票停牌中，无法交易");
		StandInServer.setPrice("600015", 6.66);
		code(b, "600015", "华夏银行");
		buyFails(b, "该股票已跌停，风险过高，无法买入");
		StandInServer.setPrice("600016", 6.16);
		code(b, "600016", "民生银行");
		buyFails(b, "该股票已涨停，风险过高，无法买入");
		// Typing 600000 and at once 60000 leaves the first lookup in flight; a second later its
		// late quote has not filled the name, which stays 检索中..., and the five-digit code is
		// rejected.
		type(b, R.id.buy_stock_code_et, "600000");
		type(b, R.id.buy_stock_code_et, "60000");
		waitFor(1000);
		assertEquals("检索中...", text(b, R.id.buy_stock_name_tv));
		buyFails(b, "请输入正确的股票代码");
		code(b, "600036", "招商银行");
		// With a valid code the checks move to the count: empty, not a multiple of 100, then
		// negative, which fails at the total.
		buyFails(b, "买入股数不能为空");
		type(b, R.id.buy_stock_count_et, "150");
		buyFails(b, "买入股数必须为100的倍数");
		type(b, R.id.buy_stock_count_et, "-100");
		buyFails(b, "订单合计金额不能为空");
		// 100000 shares passes every screen check once the agreement switch is back on; the server
		// then rejects it for lack of balance.
		type(b, R.id.buy_stock_count_et, "100000");
		click(b, R.id.buy_stock_agreement_switchView);
		buyFails(b, "未同意《星辰交易规则》");
		click(b, R.id.buy_stock_agreement_switchView);
		click(b, R.id.buy_stock_bottom_btn);
		waitUntil(() -> "余额不足".equals(toast()));
		// With the server offline, the quote request for a new code fails with the retry toast.
		StandInServer.offline = true;
		type(b, R.id.buy_stock_code_et, "600000");
		waitUntil(() -> "请求失败,请重试!".equals(toast()));
	}

	/** J21: the buy result reads the order back from the server and shares it; an unknown order says so. */
	@Test
	public void buyResult() throws Exception {
		// 200 shares at 35.90 gives the 7180.0 total read back; no coupon was used, so its figure
		// is 0.0.
		int id = buy(TradeTest.user(), "600036", 35.90, 200);
		final BuyResultActivity r = launch(BuyResultActivity.class, new Intent().putExtra("orderId", id));
		waitUntil(() -> text(r, R.id.buy_result_stock_name_tv).equals("招商银行"));
		assertEquals("600036", text(r, R.id.buy_result_stock_code_tv));
		assertEquals("35.9", text(r, R.id.buy_result_stock_price_tv));
		assertEquals("200", text(r, R.id.buy_result_stock_count_tv));
		assertEquals("0.0", text(r, R.id.buy_result_stock_coupon_tv));
		assertEquals("7180.0", text(r, R.id.buy_result_stock_total_tv));
		assertEquals("800.0", text(r, R.id.buy_result_stock_frozen_tv));
		assertTrue(text(r, R.id.buy_result_timestamp_tv).matches("\\d{4}-.*"));
		// share returns the text handed to the chooser.
		assertTrue(TradeTest.share(r, R.id.buy_result_share_btn).contains("买入股票:招商银行[600036],股票总价值：7180.0元"));
		// Order 99 is unknown to the server, which answers 2006, and the screen toasts that
		// message.
		launch(BuyResultActivity.class, new Intent().putExtra("orderId", 99));
		waitUntil(() -> "订单不存在(2006)".equals(toast()));
	}
}
