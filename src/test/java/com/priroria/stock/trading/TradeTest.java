/*
 * Exercises the 交易 tab and the screens it leads to against StandInServer: account totals, the
 * pending, held and sold order lists, selling a held order, the sale result, the trade records,
 * the daily gain and loss list and the grade page. The static helpers build the state: user
 * creates, funds with 100000 and signs in one phone number; orders adds one pending, one held and
 * one sold order and moves a price; tab launches the main screen on a footer tab. sell walks one
 * held order through its detail to a sale and is reused by two tests. Expected figures follow from
 * the orders and prices these helpers set.
 */
package com.priroria.stock.trading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.priroria.stock.JobTest;
import com.priroria.stock.R;
import com.priroria.stock.activity.BuyStockActivity;
import com.priroria.stock.activity.GainLossActivity;
import com.priroria.stock.activity.MainActivity;
import com.priroria.stock.activity.MyGradeActivity;
import com.priroria.stock.activity.MyTradeRecordActivity;
import com.priroria.stock.activity.SaleResultActivity;
import com.priroria.stock.activity.SettingsActivity;
import com.priroria.stock.activity.StockDetailActivity;
import com.priroria.stock.activity.TradeDetailActivity;
import com.priroria.stock.activity.TradeRecordDetailActivity;
import com.priroria.stock.adapter.MyTradeRecordAapter;
import com.priroria.stock.db.dao.GainLossDao;
import com.priroria.stock.db.dao.UserDao;
import com.priroria.stock.db.entity.GainLoss;
import com.priroria.stock.model.MyTradeHistoryList;
import com.priroria.stock.model.MyTradeRecordModel;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshExpandableListView;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

public class TradeTest extends JobTest {
	/**
	 * P and W are the phone and password every test here signs in with.
	 */
	static final String P = "13900000002", W = "secret2";

	/**
	 * Returns the session id from account creation; signIn also signs the same user in on the
	 * device.
	 */
	static String user() throws Exception {
		String s = account(P, W);
		fund(s, P, 100000);
		signIn(P, W);
		return s;
	}

	static MainActivity tab(int id) {
		MainActivity main = launch(MainActivity.class);
		main.findViewById(id).performClick();
		// idleFor(0) runs the posted fragment switch before the caller looks for the tab's views.
		idleFor(0);
		return main;
	}

	static MainActivity tab() {
		return tab(R.id.foot_bar_trade);
	}

	/**
	 * Leaves one order of each kind: 600036 stays pending, 600000 is filled and held, 601398 is
	 * filled and then sold. Moving 600000 from 10.35 to 10.55 gives a holding profit of 0.20 ×
	 * 1000 = 200.
	 */
	static void orders() throws Exception {
		String s = user();
		buy(s, "600036", 35.90, 100);
		StandInServer.fillOrder(buy(s, "600000", 10.35, 1000));
		int sold = buy(s, "601398", 5.15, 1000);
		StandInServer.fillOrder(sold);
		// Selling at 5.25 realises (5.25 − 5.15) × 1000 = 100, less 5.25 tax, so 94.75.
		call("http://203.0.113.12/fire/apply_sale_order?sessionId=" + s + "&orderId=" + sold + "&applySaleStockPrice=5.25");
		StandInServer.setPrice("600000", 10.55);
	}

	static String share(Activity a, int id) {
		click(a, id);
		// The share button starts a chooser; the send intent it wraps carries the text in
		// EXTRA_TEXT.
		return ((Intent) next(a).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	/**
	 * Reads the text of view id in row i of a list.
	 */
	static String row(ListView l, int i, int id) {
		return text(row(l, i), id);
	}

	/** J19: the 交易 tab shows zero for a guest, then the account and the pending, held and sold orders, gone again after 注销. */
	@Test
	public void tradeTab() throws Exception {
		MainActivity guest = tab();
		// A guest gets a zero total and no held-orders section.
		assertEquals("0.0元", text(guest, R.id.trade_total_money_tv));
		assertEquals(View.GONE, guest.findViewById(R.id.holding_stock_trade_ly).getVisibility());
		orders();
		final MainActivity main = tab();
		final GridView held = (GridView) main.findViewById(R.id.holding_stock_trade_horizontalListView);
		final GridView sold = (GridView) main.findViewById(R.id.selling_stock_trade_horizontalListView);
		final AdapterView<?> pend = (AdapterView<?>) main.findViewById(R.id.buying_stock_trade_horizontalListView);
		// All three lists and the total load asynchronously; the total is 100000 plus the realised
		// 94.75.
		waitUntil(() -> held.getCount() == 1 && sold.getCount() == 1 && pend.getAdapter().getCount() == 1
				&& text(main, R.id.trade_total_money_tv).equals("100094.75元"));
		assertEquals("1500.0元", text(main, R.id.trade_frozen_money_tv));
		// Withdrawable is the total less the frozen amount: 100094.75 − 1500.0 = 98594.75.
		assertEquals("98594.75元", text(main, R.id.trade_withdrawal_money_tv));
		assertEquals("200.0元", text(main, R.id.trade_profit_money_tv));
		assertEquals("股票正常", text(main, R.id.trade_extend_money_tv));
		assertEquals(View.VISIBLE, main.findViewById(R.id.selling_stock_trade_ly).getVisibility());
		assertEquals("招商银行", text(pend.getAdapter().getView(0, null, pend), R.id.item_order_stock_name_tv));
		assertEquals("已持股", text(held.getAdapter().getView(0, null, held), R.id.item_order_stock_status_tv));
		// The sold row's rate is 94.75 over the 5150 cost, about 1.84%.
		assertEquals("1.84%", text(sold.getAdapter().getView(0, null, sold), R.id.item_order_profit_rate_tv));
		click(main, R.id.now_buy_stock_ly);
		// The buy entry opens the buy screen with an empty stockCode.
		assertEquals("", follow(main, BuyStockActivity.class).getIntent().getStringExtra("stockCode"));
		pend.performItemClick(null, 0, 0);
		TradeDetailActivity d = follow(main, TradeDetailActivity.class);
		assertEquals("招商银行", text(d, R.id.trade_detail_name_tv));
		// A pending order has no sell button.
		assertEquals(View.GONE, d.findViewById(R.id.trade_detail_sale_btn).getVisibility());
		// Main is paused while another activity logs out, so resuming must reload the tab as a
		// guest: the lists empty and the total falls back to 0.
		ActivityController<?> c = controller(main).pause();
		click(launch(SettingsActivity.class), R.id.setting_logout_btn);
		confirm();
		c.resume();
		idleFor(0);
		assertEquals(0, held.getCount() + sold.getCount() + pend.getAdapter().getCount());
		assertEquals("0.0元", text(main, R.id.trade_total_money_tv));
	}

	static SaleResultActivity sell() throws Exception {
		// The filled order is 100 shares at 35.90, worth 3590.0.
		StandInServer.fillOrder(buy(user(), "600036", 35.90, 100));
		MainActivity main = tab();
		final GridView held = (GridView) main.findViewById(R.id.holding_stock_trade_horizontalListView);
		waitUntil(() -> held.getCount() == 1);
		held.performItemClick(null, 0, 0);
		final TradeDetailActivity d = follow(main, TradeDetailActivity.class);
		assertEquals("sh600036", text(d, R.id.trade_detail_code_tv));
		assertEquals("35.9", text(d, R.id.trade_detail_stock_price_tv));
		assertEquals("100", text(d, R.id.trade_detail_stock_count_tv));
		assertEquals("3590.0", text(d, R.id.trade_detail_total_money_tv));
		final ListView steps = (ListView) d.findViewById(R.id.trade_detail_listview);
		// Two steps are expected, with the fill in row 1.
		waitUntil(() -> steps.getCount() == 2);
		assertEquals("买入成交", row(steps, 1, R.id.item_order_detail_status_tv));
		click(d, R.id.trade_detail_market_tv);
		assertEquals("600036", follow(d, StockDetailActivity.class).getIntent().getStringExtra("stockCode"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.trade_detail_sale_btn).getVisibility());
		// The sell button first fetches a quote; offline, it fails with the retry toast and no
		// dialog.
		StandInServer.offline = true;
		click(d, R.id.trade_detail_sale_btn);
		waitUntil(() -> "请求失败，请重试！".equals(toast()));
		StandInServer.offline = false;
		click(d, R.id.trade_detail_sale_btn);
		waitUntil(() -> "立即卖出?".equals(dialogTitle()));
		// The dialog offers the buy 1 price, 35.89, just under the 35.90 paid.
		assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), cn.pedant.SweetAlert.R.id.content_text).contains("35.89元"));
		confirm();
		waitUntil(() -> d.isFinishing());
		return follow(d, SaleResultActivity.class);
	}

	/** J22: a held order shows its figures and steps; 行情 opens the stock; 卖出 sells at buy 1 (a failed quote says so), on a device that writes 35,89 too, and the order moves to the sold list. */
	@Test
	public void sellHeldOrder() throws Exception {
		Locale locale = Locale.getDefault();
		// Under the German locale numbers format with a decimal comma, 35,89, and the sale must
		// still go through; the default locale is restored even if sell fails.
		Locale.setDefault(Locale.GERMANY);
		try {
			sell();
		} finally {
			Locale.setDefault(locale);
		}
		final MainActivity main = tab();
		final GridView sold = (GridView) main.findViewById(R.id.selling_stock_trade_horizontalListView);
		// After the sale: 100000 − 1.00 loss − 3.59 tax (0.1% of 3589, the rate seen as 5.25 on
		// the 5250 sale) = 99995.41.
		waitUntil(() -> sold.getCount() == 1 && text(main, R.id.trade_withdrawal_money_tv).equals("99995.41元"));
		// The only held order was sold, so the held section hides.
		assertEquals(View.GONE, main.findViewById(R.id.holding_stock_trade_ly).getVisibility());
		sold.performItemClick(null, 0, 0);
		// A sold order opens its detail without a sell button.
		assertEquals(View.GONE, follow(main, TradeDetailActivity.class).findViewById(R.id.trade_detail_sale_btn).getVisibility());
	}

	/** J23: the sale result shows the sale's figures and shares them. */
	@Test
	public void saleResult() throws Exception {
		SaleResultActivity r = sell();
		// The sale result reuses the buy result layout, with the label changed to 卖出价.
		assertEquals("卖出价：", text(r, R.id.buy_result_stock_price_label));
		assertEquals("招商银行", text(r, R.id.buy_result_stock_name_tv));
		assertEquals("35.89", text(r, R.id.buy_result_stock_price_tv));
		assertEquals("100", text(r, R.id.buy_result_stock_count_tv));
		// 100 × 35.89 = 3589.0.
		assertEquals("3589.0", text(r, R.id.buy_result_stock_total_tv));
		assertEquals("400.0", text(r, R.id.buy_result_stock_frozen_tv));
		assertTrue(share(r, R.id.buy_result_share_btn).contains("卖出股票:招商银行[600036],股票总价值：3589.0元"));
	}

	/** J24: 我的交易 lists the records of the last 30 days by day; a record opens its order's detail with the sale type; a record with no order opens nothing; a rotation keeps the screen. */
	@Test
	public void myTrades() throws Exception {
		orders();
		MainActivity main = tab(R.id.main_footbar_user);
		click(main, R.id.user_trade_rl);
		MyTradeRecordActivity a = follow(main, MyTradeRecordActivity.class);
		final ExpandableListView v = ((PullToRefreshExpandableListView) a.findViewById(R.id.trade_record_expandable_listview)).getRefreshableView();
		final ExpandableListAdapter l = v.getExpandableListAdapter();
		// All six records left by orders fall on today, in one group.
		waitUntil(() -> l.getGroupCount() == 1 && l.getChildrenCount(0) == 6);
		// The group header is today's date as yyyy-MM-dd, formatted here with the default locale.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), text(l.getGroupView(0, true, null, v), R.id.item_my_trade_list_head_tv));
		View sale = null;
		for (int i = 0; i < 6; i++) {
			View c = l.getChildView(0, i, false, null, v);
			// Keeps the child whose text starts with the sale of 1000 shares of 601398.
			sale = text(c, R.id.item_trade_list_detail_tv).startsWith("卖出成交 工商银行(601398) 1000股") ? c : sale;
		}
		sale.findViewById(R.id.item_trade_list_detail_tv).performClick();
		// The detail opens only after its order is fetched, so the test polls for the started
		// activity.
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		TradeRecordDetailActivity d = follow(a, TradeRecordDetailActivity.class);
		assertEquals("(601398)", text(d, R.id.activity_trade_record_detail_code));
		// Sale price 5.25, profit 94.75 and tax 5.25, the 0.1% of 5250 charged on the sale.
		assertEquals("卖出价格：5.25", text(d, R.id.activity_trade_record_detail_sale_price));
		assertEquals("卖出类型：手动卖出", text(d, R.id.activity_trade_record_detail_sale_type));
		assertEquals("股票盈亏：94.75", text(d, R.id.activity_trade_record_detail_profit_amount));
		assertEquals("印花税费：5.25", text(d, R.id.activity_trade_record_detail_print_amount));
		// Replaces the data with one day holding a single empty record, one with no order behind
		// it.
		MyTradeRecordModel day = new MyTradeRecordModel();
		day.setTradeList(new java.util.ArrayList<>(java.util.Arrays.asList(new MyTradeHistoryList())));
		((MyTradeRecordAapter) l).update(java.util.Arrays.asList(day));
		// The old sale view is passed as convertView, so a listener left from its earlier binding
		// would show here; performClick returning false means no click listener is set.
		assertFalse(l.getChildView(0, 0, false, sale, v).findViewById(R.id.item_trade_list_detail_tv).performClick());
		// a rotation rebuilds the screen, and its records come again
		final ExpandableListAdapter r = ((PullToRefreshExpandableListView) recreate(a).findViewById(R.id.trade_record_expandable_listview))
				.getRefreshableView().getExpandableListAdapter();
		waitUntil(() -> r.getGroupCount() == 1 && r.getChildrenCount(0) == 6);
	}

	/** J25: 持仓盈亏 lists the stored days with today's realised and holding profit from the server, again on a pull; the info dialog. */
	@Test
	public void gainLoss() throws Exception {
		orders();
		// A stored earlier day with a total profit of 7 is listed ahead of today's row.
		GainLoss old = new GainLoss();
		old.setDate("2020-01-02");
		old.setTotalProfit(7);
		new GainLossDao(RuntimeEnvironment.getApplication()).add(old, P);
		MainActivity main = tab(R.id.main_footbar_message);
		GainLossActivity a = null;
		// Opening the screen at two prices checks today's holding profit is recomputed on each
		// open: (10.55 − 10.35) × 1000 = 200, then 100.
		for (double p : new double[] { 10.55, 10.45 }) {
			StandInServer.setPrice("600000", p);
			click(main, R.id.opsition_gain_loss_rl);
			a = follow(main, GainLossActivity.class);
			final ListView l = list(a, R.id.gain_loss_refreshListView);
			// Math.round removes the floating error in (p − 10.35) × 1000 before it is compared as
			// text.
			final String hold = "今日持仓总盈亏为" + Math.round((p - 10.35) * 1000) + ".0元";
			// Rows 1 and 2 hold the stored day and today.
			waitUntil(() -> l.getCount() == 3 && row(l, 2, R.id.item_gain_loss_info2_tv).equals(hold));
			assertEquals("今日已实现总盈亏为7.0元", row(l, 1, R.id.item_gain_loss_info1_tv));
			assertEquals("今日已实现总盈亏为94.75元", row(l, 2, R.id.item_gain_loss_info1_tv));
			click(a, R.id.btnRight);
			assertEquals("持仓盈亏提示", dialogTitle());
		}
		StandInServer.setPrice("600000", 10.65);
		// A pull reloads with 10.65, so (10.65 − 10.35) × 1000 = 300.
		pullDown(a, R.id.gain_loss_refreshListView);
		final ListView l = list(a, R.id.gain_loss_refreshListView);
		waitUntil(() -> row(l, 2, R.id.item_gain_loss_info2_tv).equals("今日持仓总盈亏为300.0元"));
		// Three loads store today only once: the DAO holds just the stored day and today.
		assertEquals(2, new GainLossDao(RuntimeEnvironment.getApplication()).listByUserName(P).size());
	}

	/** J26: 个人等级 shows the performance from the server, stores it in the local user, and shares it. */
	@Test
	public void myGrade() throws Exception {
		// A second account without trades exists besides P; the expected 100.00% means P ranks
		// above every other user.
		account("13900000003", W);
		orders();
		MainActivity main = tab(R.id.main_footbar_user);
		click(main, R.id.user_grade_rl);
		final MyGradeActivity g = follow(main, MyGradeActivity.class);
		waitUntil(() -> text(g, R.id.grade_total_profit_tv).equals("94.75元"));
		assertEquals("1天", text(g, R.id.grade_total_trade_days_tv));
		assertEquals("1.84%", text(g, R.id.grade_average_profit_rate_tv));
		assertEquals("94.75元", text(g, R.id.grade_last_week_profit_tv));
		assertEquals("94.75元", text(g, R.id.grade_last_month_profit_tv));
		assertEquals("你的投资能力打败了100.00%的人", text(g, R.id.grade_standings_level_tv));
		// The page also writes the total income into the local user row, read back here through
		// UserDao.
		assertEquals(94.75, new UserDao(g).getUserWithName(P).getTotalIncome(), 0);
		assertTrue(share(g, R.id.my_grade_share_btn).contains("已经1天了，平均收益率1.84%，投资能力打败了100.0%的人"));
	}
}
