/*
 * Robolectric tests of the market screens: the 自选 tab with its index grid and pull-to-refresh
 * list, stock search with paging and follow toggles, the stock detail screen, the slide detail
 * screen and the followed-stock editor. Each test signs a phone in through the inherited JobTest
 * helpers. It changes the followed list on the server directly with focus(...), using
 * HttpConstants templates filled with the session id. It then drives the activity and waits for
 * rows, toasts or dialog titles to show the change. Many assertions join several view texts into
 * one string so that a single comparison covers a whole row.
 */
package com.priroria.stock.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.priroria.stock.JobTest;
import com.priroria.stock.R;
import com.priroria.stock.activity.BuyStockActivity;
import com.priroria.stock.activity.LoginActivity;
import com.priroria.stock.activity.MainActivity;
import com.priroria.stock.activity.OptionEditActivity;
import com.priroria.stock.activity.SearchActivity;
import com.priroria.stock.activity.SettingsActivity;
import com.priroria.stock.activity.SlideDetailActivity;
import com.priroria.stock.activity.StockDetailActivity;
import com.priroria.stock.http.HttpConstants;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshBase;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import standin.StandInServer;

public class MarketTest extends JobTest {

	/**
	 * Only optionalTab sets this; JUnit makes a new instance for each test, so in every other test
	 * it stays null and close() does nothing.
	 */
	private ActivityController<MainActivity> ctl;

	@After
	public void close() {
		// Takes the MainActivity built by setup() through pause, stop and destroy, so it does not
		// outlive the test that created it.
		if (ctl != null) ctl.pause().stop().destroy();
	}

	/**
	 * The template takes the session id first and the code second; the request goes out through
	 * call, bypassing the UI, and its response text is returned unparsed.
	 */
	private static String focus(String op, String code) throws Exception {
		return call(String.format(op, pref().getSessionId(), code));
	}

	/**
	 * Reads the followed-stock list with an empty code; callers only test whether a code occurs in
	 * the returned text.
	 */
	private static String focus() throws Exception {
		return focus(HttpConstants.URL_CHOICE_STOCKS_LIST, "");
	}

	/**
	 * Joins the texts of the child views in the order given, with no separator; for example, name,
	 * point and rate of an index row become 上证指数3061.45+11.33  +0.37%.
	 */
	private static String texts(View v, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids)
			b.append(text(v, id));
		return b.toString();
	}

	/**
	 * The resource the shown drawable was created from, read through the Robolectric shadow; this
	 * is how the follow icon is told apart as btn_focus_add or btn_focus_full.
	 */
	private static int res(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Same as res, for a view's background drawable, used for the round_red and round_green rate
	 * badges.
	 */
	private static int bg(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/**
	 * The assertion fails when the child has no click listener, because performClick then returns
	 * false; idleFor(0) lets the work the click posted run before the next check.
	 */
	private static void tap(View row, int id) {
		assertTrue(row.findViewById(id).performClick());
		idleFor(0);
	}

	/**
	 * Dismisses the dialog once the title matches, so a later awaitDialog or dialogTitle cannot
	 * see the old one; the cast fails if the newest dialog is not a SweetAlertDialog.
	 */
	private static void awaitDialog(String title) throws Exception {
		waitUntil(() -> title.equals(dialogTitle()));
		((SweetAlertDialog) ShadowDialog.getLatestDialog()).dismiss();
	}

	/**
	 * Typing the key starts the search; results arrive asynchronously, so callers wait on the list
	 * afterwards.
	 */
	private static SearchActivity search(String key) throws Exception {
		SearchActivity s = launch(SearchActivity.class);
		type(s, R.id.search_stock_et, key);
		return s;
	}

	/**
	 * Opens the detail directly with its extras; the name is always the same, stockStatus true
	 * means the stock is shown as followed, and status and buy both false hide the follow and buy
	 * controls (see stockDetailBranches).
	 */
	private static StockDetailActivity detail(String code, boolean status, boolean buy) {
		return launch(StockDetailActivity.class, new Intent().putExtra("stockName", "招商银行").putExtra("stockCode", code)
				.putExtra("stockExchange", "sh").putExtra("stockStatus", status).putExtra("stockBuy", buy));
	}

	/**
	 * The boolean defaults are the opposite of the expected values, so a missing extra makes the
	 * joined string differ instead of silently matching its default.
	 */
	private static void assertDetail(Intent i, String name, String code, String exchange, boolean status, boolean buy) {
		assertEquals(StockDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(name + code + exchange + status + buy, i.getStringExtra("stockName") + i.getStringExtra("stockCode")
				+ i.getStringExtra("stockExchange") + i.getBooleanExtra("stockStatus", !status) + i.getBooleanExtra("stockBuy", !buy));
	}

	/** J14: the 自选 tab shows the indices and the followed stocks with quotes; a tap opens the detail; pull to refresh; 注销 empties the list. */
	@Test
	public void optionalTab() throws Exception {
		signIn("13800000001", "secret1");
		// Built with a controller rather than launch so the same activity can be paused and
		// resumed around the logout at the end.
		ctl = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
		MainActivity main = ctl.get();
		// Switches to the 自选 tab; idleFor(0) lets the tab's views attach before they are looked
		// up.
		main.findViewById(R.id.foot_bar_optional).performClick();
		idleFor(0);
		GridView grid = (GridView) main.findViewById(R.id.top_stock_gridView);
		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.option_refreshListView);
		ListView list = list(main, R.id.option_refreshListView);
		// The grid fills asynchronously; only its first two children are asserted.
		waitUntil(() -> grid.getChildCount() == 3);
		String[] idx = { "上证指数3061.45+11.33  +0.37%", "深证成指9688.20-32.15  -0.33%" };
		// A rising index gets a red status bar and a falling one green, in the same order as idx.
		int[] colors = { R.color.red, R.color.green };
		for (int i = 0; i < 2; i++) {
			View v = grid.getChildAt(i);
			assertEquals(idx[i], texts(v, R.id.item_stock_name, R.id.item_stock_curpoint, R.id.item_stock_curprice_rate));
			assertEquals(main.getResources().getColor(colors[i]), ((ColorDrawable) v.findViewById(R.id.item_stock_status).getBackground()).getColor());
		}
		// Nothing is followed yet, so the empty view is visible.
		assertEquals(View.VISIBLE, main.findViewById(R.id.empty_rl).getVisibility());
		// Both stocks are followed on the server only, so they reach the list only through the
		// refresh below.
		focus(HttpConstants.URL_ADD_CHOICE_STOCK, "600036");
		focus(HttpConstants.URL_ADD_CHOICE_STOCK, "601328");
		// Dragging down from y 10 to y 400 starts a pull-to-refresh.
		drag(ptr, 10, 400);
		assertTrue(ptr.isRefreshing());
		// The adapter holds one entry more than the followed stocks, so two stocks make a count of
		// 3, the rows sit at positions 1 and 2, and an empty list counts 1.
		waitUntil(() -> list.getAdapter().getCount() == 3 && !ptr.isRefreshing());
		View a = row(list, 1), b = row(list, 2);
		assertEquals("招商银行60003635.90+1.99%", texts(a, R.id.item_stock_name, R.id.item_stock_code, R.id.item_stock_curprice, R.id.item_stock_risefall_rate));
		assertEquals("交通银行6013285.87-0.51%", texts(b, R.id.item_stock_name, R.id.item_stock_code, R.id.item_stock_curprice, R.id.item_stock_risefall_rate));
		// Rate badges follow the index colors: round_red for a rise, round_green for a fall.
		assertEquals(R.drawable.round_red, bg(a.findViewById(R.id.item_stock_risefall_rate)));
		assertEquals(R.drawable.round_green, bg(b.findViewById(R.id.item_stock_risefall_rate)));
		// A second pull right after the first must not leave the view stuck: after one idle it is
		// no longer refreshing.
		drag(ptr, 10, 400);
		idleFor(0);
		assertFalse(ptr.isRefreshing());
		// An index opens the detail with an empty exchange and both flags false.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertDetail(next(main), "上证指数", "sh000001", "", false, false);
		// A followed stock opens the detail with its exchange and both flags true.
		list.performItemClick(a, 1, 1);
		assertDetail(next(main), "招商银行", "600036", "sh", true, true);
		// MainActivity is paused while 设置 logs out and is resumed afterwards; the list must reload
		// without a session and shrink to the single extra entry, checked every 50 ms of idling.
		ctl.pause();
		click(launch(SettingsActivity.class), R.id.setting_logout_btn);
		confirm();
		ctl.resume();
		waitUntil(() -> {
			idleFor(50);
			return list.getAdapter().getCount() == 1;
		});
	}

	/** J15: search by name from the main screen, 20 a page and a second page; by code; follow and unfollow from a row. */
	@Test
	public void searchStocks() throws Exception {
		signIn("13800000002", "secret1");
		MainActivity main = launch(MainActivity.class);
		// btnRight on the main screen opens search.
		click(main, R.id.btnRight);
		SearchActivity s = follow(main, SearchActivity.class);
		PullToRefreshListView ptr = (PullToRefreshListView) s.findViewById(R.id.search_listview);
		ListView list = list(s, R.id.search_listview);
		type(s, R.id.search_stock_et, "银行");
		// 21 entries means a full page of 20 results plus the extra adapter entry; while more
		// pages may exist, the list allows pulling in both directions.
		waitUntil(() -> list.getAdapter().getCount() == 21);
		assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());
		// Selects the last row, then drags upward from 400 to 10 to pull up for the next page.
		list.setSelection(20);
		idleFor(0);
		drag(ptr, 400, 10);
		// The second page adds 4 results (25 entries); after that short page the list reports
		// everything loaded and only pull-down is left.
		waitUntil(() -> list.getAdapter().getCount() == 25);
		assertEquals("数据已加载完毕", toast());
		assertEquals(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH, ptr.getMode());
		// A new key replaces the earlier results with one match; waiting on getChildCount as well
		// ensures the row views exist before they are read.
		type(s, R.id.search_stock_et, "600036");
		waitUntil(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
		View row = list.getChildAt(1);
		assertEquals("招商银行sh600036", texts(row, R.id.item_stock_name, R.id.item_stock_code));
		ImageView icon = (ImageView) row.findViewById(R.id.item_stock_add);
		assertEquals(R.drawable.btn_focus_add, res(icon));
		// Each tap flips both the icon and the server list; the test waits on the icon because the
		// request is asynchronous.
		tap(row, R.id.item_stock_add);
		waitUntil(() -> res(icon) == R.drawable.btn_focus_full);
		assertTrue(focus().contains("600036"));
		tap(row, R.id.item_stock_add);
		waitUntil(() -> res(icon) == R.drawable.btn_focus_add);
		assertFalse(focus().contains("600036"));
	}

	/** J15: an empty key and a key with no match have their toasts; without a session the login prompt opens login. */
	@Test
	public void searchChecks() throws Exception {
		// With no session, search shows a login prompt; confirming it finishes search and starts
		// LoginActivity.
		SearchActivity s = search("银行");
		waitUntil(() -> "请先登录！".equals(dialogTitle()));
		confirm();
		assertTrue(s.isFinishing());
		assertEquals(LoginActivity.class.getName(), next(s).getComponent().getClassName());
		signIn("13800000003", "secret1");
		s = search("");
		// An empty key is refused both from the search button and from the keyboard's search
		// action, each with the same toast.
		click(s, R.id.btnSearch);
		assertEquals("请输入股票关键词", toast());
		((EditText) s.findViewById(R.id.search_stock_et)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入股票关键词", toast());
		// A key with no match goes to the server, so its toast only appears after the response.
		type(s, R.id.search_stock_et, "xyz");
		waitUntil(() -> "未搜索到相关股票".equals(toast()));
	}

	/** J16: a search row opens the detail: name, code, quote page; follow, 买入, share, back with code and state. */
	@Test
	public void stockDetail() throws Exception {
		signIn("13800000004", "secret1");
		SearchActivity s = search("600036");
		ListView list = list(s, R.id.search_listview);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		// Row 1 is the single match, after the extra entry at position 0.
		list.performItemClick(row(list, 1), 1, 0);
		StockDetailActivity d = follow(s, StockDetailActivity.class);
		// texts needs a View, hence the decor view; the label starts at +关注 because the stock came
		// unfollowed from search.
		assertEquals("招商银行sh600036+关注", texts(d.getWindow().getDecorView(), R.id.stock_detail_name_tv, R.id.stock_detail_code_tv, R.id.stock_detail_attention_tv));
		// The web view is wrapped in a pull-to-refresh view; the quote page URL ends with exchange
		// plus code.
		WebView web = (WebView) ((PullToRefreshBase<?>) d.findViewById(R.id.stock_detail_webview)).getRefreshableView();
		assertEquals("http://quotes.sina.cn/hs/company/quotes/view/sh600036", shadowOf(web).getLastLoadedUrl());
		click(d, R.id.stock_detail_attention_tv);
		// Following shows a success dialog, which is dismissed; after that the label reads 已关注 and
		// the server list holds the code.
		awaitDialog("已成功关注");
		assertEquals("已关注", text(d, R.id.stock_detail_attention_tv));
		assertTrue(focus().contains("600036"));
		click(d, R.id.stock_detail_buy_btn);
		Intent buy = next(d);
		assertEquals(BuyStockActivity.class.getName() + "600036", buy.getComponent().getClassName() + buy.getStringExtra("stockCode"));
		// Share starts a chooser that wraps an ACTION_SEND; the message text opens with the stock
		// name and code.
		click(d, R.id.stock_detail_share_btn);
		Intent share = next(d);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("我通过云帆财经正在关注股票—招商银行(股票代码600036)"));
		// Back finishes with RESULT_OK and returns the code and the current follow state;
		// slideDetail relies on this to update its row.
		click(d, R.id.btnBack);
		assertTrue(d.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertEquals("600036true", shadowOf(d).getResultIntent().getStringExtra("code") + shadowOf(d).getResultIntent().getBooleanExtra("status", false));
	}

	/** J16: unfollow and the back key return the new state; a failed follow shows the server's message; an index has no follow or buy. */
	@Test
	public void stockDetailBranches() throws Exception {
		signIn("13800000005", "secret1");
		// Followed on the server first so that a detail opened with status true agrees with it.
		focus(HttpConstants.URL_ADD_CHOICE_STOCK, "600036");
		StockDetailActivity d = detail("600036", true, true);
		assertEquals("已关注", text(d, R.id.stock_detail_attention_tv));
		click(d, R.id.stock_detail_attention_tv);
		awaitDialog("已取消关注");
		assertEquals("+关注", text(d, R.id.stock_detail_attention_tv));
		assertFalse(focus().contains("600036"));
		// The back key takes the same result path: onKeyDown consumes the key, and status is false
		// after the unfollow.
		assertTrue(d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("600036false", shadowOf(d).getResultIntent().getStringExtra("code") + shadowOf(d).getResultIntent().getBooleanExtra("status", true));
		// The server refuses this code, and its message appears as a toast.
		d = detail("999999", false, true);
		click(d, R.id.stock_detail_attention_tv);
		waitUntil(() -> "股票不存在".equals(toast()));
		// An index code with both flags false hides follow and buy.
		d = detail("sh000001", false, false);
		assertEquals(View.GONE, d.findViewById(R.id.stock_detail_attention_tv).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.stock_detail_buy_btn).getVisibility());
	}

	/** J17: a slide opens its detail with text and quoted stocks; follow and unfollow a row; a row's detail returns its state; a refusal is a toast; quotes that fail say so. */
	@Test
	public void slideDetail() throws Exception {
		signIn("13800000006", "secret1");
		MainActivity main = launch(MainActivity.class);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// The slide pager fills asynchronously; its first page is clicked once it has children.
		waitUntil(() -> pager.getChildCount() > 0);
		assertTrue(pager.getChildAt(0).performClick());
		// The start intent is kept so the same slide can be reopened later with a bad session and
		// offline.
		Intent slide = shadowOf(main).peekNextStartedActivity();
		SlideDetailActivity sd = follow(main, SlideDetailActivity.class);
		assertEquals("银行股估值修复", text(sd, R.id.textHeadTitle));
		assertTrue(text(sd, R.id.slide_detail_content_tv).startsWith("低估值高股息"));
		ListView list = (ListView) sd.findViewById(R.id.slide_detail_stock_listview);
		waitUntil(() -> list.getChildCount() == 3);
		View row = list.getChildAt(0);
		// The name, code, price, rate and follow label of a row are compared as one string.
		assertEquals("招商银行60003635.90+1.99%+关注", texts(row, R.id.item_slide_stock_name, R.id.item_slide_stock_code, R.id.item_slide_stock_curprice,
				R.id.item_slide_stock_risefall_rate, R.id.item_slide_stock_add));
		// Following from a slide row shows a dialog titled 已关注, not the 已成功关注 of the detail
		// screen.
		tap(row, R.id.item_slide_stock_add);
		awaitDialog("已关注");
		assertEquals("已关注", text(row, R.id.item_slide_stock_add));
		assertTrue(focus().contains("600036"));
		// Row 1 is not followed, so its detail opens with status false and buy true.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent open = shadowOf(sd).peekNextStartedActivity();
		assertDetail(open, "兴业银行", "601166", "sh", false, true);
		StockDetailActivity d = follow(sd, StockDetailActivity.class);
		click(d, R.id.stock_detail_attention_tv);
		awaitDialog("已成功关注");
		click(d, R.id.btnBack);
		// The result the detail set on back is handed to the slide screen with receiveResult, for
		// the same intent it was started with; row 1 must then switch to 已关注.
		shadowOf(sd).receiveResult(open, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		waitUntil(() -> "已关注".equals(text(list.getChildAt(1), R.id.item_slide_stock_add)));
		assertEquals("已关注", text(list.getChildAt(0), R.id.item_slide_stock_add));
		tap(list.getChildAt(0), R.id.item_slide_stock_add);
		// Unfollowing from a row shows a dialog titled 取消关注 and resets the label.
		awaitDialog("取消关注");
		assertEquals("+关注", text(list.getChildAt(0), R.id.item_slide_stock_add));
		assertFalse(focus().contains("600036"));
		// With an invalid session the rows still load, but a follow tap gets the server's 1006
		// message as a toast.
		pref().putSessionId("x");
		ListView guest = (ListView) launch(SlideDetailActivity.class, slide).findViewById(R.id.slide_detail_stock_listview);
		waitUntil(() -> guest.getChildCount() == 3);
		tap(guest.getChildAt(0), R.id.item_slide_stock_add);
		waitUntil(() -> "登录已失效，请重新登录(1006)".equals(toast()));
		// With StandInServer.offline set, opening the slide ends in the request failure dialog.
		StandInServer.offline = true;
		launch(SlideDetailActivity.class, slide);
		awaitDialog("请求失败,请重试!");
	}

	/** J18: OptionEditActivity lists the followed stocks; a row's icon unfollows and follows again; a server refusal is a toast. */
	@Test
	public void editFollowed() throws Exception {
		signIn("13800000007", "secret1");
		// Two stocks are followed on the server before the editor opens.
		focus(HttpConstants.URL_ADD_CHOICE_STOCK, "600036");
		focus(HttpConstants.URL_ADD_CHOICE_STOCK, "601288");
		OptionEditActivity e = launch(OptionEditActivity.class);
		assertEquals("编辑自选", text(e, R.id.textHeadTitle));
		ListView list = (ListView) e.findViewById(R.id.listView);
		// The editor's list has no extra entry, so two followed stocks make two rows.
		waitUntil(() -> list.getChildCount() == 2);
		View row = list.getChildAt(0);
		// The name field here shows the code, so name plus code reads 600036sh600036; every row
		// starts with the full icon because every listed stock is followed.
		assertEquals("600036sh600036", texts(row, R.id.item_stock_name, R.id.item_stock_code));
		ImageView icon = (ImageView) row.findViewById(R.id.item_stock_add);
		assertEquals(R.drawable.btn_focus_full, res(icon));
		// The icon unfollows only that row's stock, and the other stays followed; a second tap
		// follows it again.
		tap(row, R.id.item_stock_add);
		waitUntil(() -> res(icon) == R.drawable.btn_focus_add);
		assertFalse(focus().contains("600036"));
		assertTrue(focus().contains("601288"));
		tap(row, R.id.item_stock_add);
		waitUntil(() -> res(icon) == R.drawable.btn_focus_full);
		assertTrue(focus().contains("600036"));
		// With a bad session, loading the editor's list gets the server's 1006 message as a toast.
		pref().putSessionId("x");
		launch(OptionEditActivity.class);
		waitUntil(() -> "登录已失效，请重新登录(1006)".equals(toast()));
	}
}
