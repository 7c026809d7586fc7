/*
 * Screen tests for the discovery and message tabs, the article and play lists, the html page,
 * trade notices, feedback, settings, sharing, about and promotion screens. Each test seeds users,
 * money and orders through JobTest's HTTP helpers, launches a screen, and checks the intents it
 * starts one by one through Robolectric shadows. Time is driven two ways: idleFor jumps the main
 * looper's clock for delayed work, while waitUntil lets real time pass for background answers.
 */
package com.priroria.stock.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.priroria.stock.JobTest;
import com.priroria.stock.R;
import com.priroria.stock.activity.*;
import com.priroria.stock.http.HttpConstants;
import com.priroria.stock.model.SlideModel;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshBase;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

public class FindTest extends JobTest {

	/**
	 * Two phone numbers; notices show them masked, as in 138****0002.
	 */
	private static final String A = "13800000001", B = "13800000002";

	/** Glide's singletons outlive a test, and late loads of an earlier test would rebuild them on its context. */
	private static void resetGlide(Activity a) throws Exception {
		// Both static fields are nulled and Glide is rebuilt on this screen's context, so its disk
		// cache lies under this test's cache directory.
		for (Field f : new Field[] { Glide.class.getDeclaredField("glide"), DiskLruCacheWrapper.class.getDeclaredField("wrapper") }) {
			f.setAccessible(true);
			f.set(null, null);
		}
		Glide.get(a);
	}

	private static Intent opens(Activity a, Class<?> c) {
		// Consumes the next started intent; if none was started, this fails with
		// NullPointerException rather than an assertion.
		Intent i = next(a);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private static void poll() throws Exception {
		// Jumps the looper clock five seconds for delayed work, then lets 300 ms of real time pass
		// (300,000,000 ns) for background answers.
		idleFor(5000);
		final long end = System.nanoTime() + 300000000L;
		waitUntil(() -> System.nanoTime() > end);
	}

	/** J5: a trade notice newer than the ones present at start raises 收到一条新消息 on the main screen. */
	@Test
	public void newNoticeRaisesAlert() throws Exception {
		String a = account(A, "secret1"), b = account(B, "secret2");
		fund(a, A, 1000);
		fund(b, B, 1000);
		buy(a, "600036", 35.90, 100);
		final ListView lv = (ListView) launch(MainActivity.class).findViewById(R.id.find_listview);
		// A's single buy is the only notice present when the screen starts.
		waitUntil(() -> lv.getAdapter().getCount() == 1);
		// Two rounds with no new trade must raise no dialog.
		poll();
		poll();
		assertNull(dialogTitle());
		// B's buy is newer than anything present at start, so the alert shows B's number masked
		// and the stock's name.
		buy(b, "600000", 10.0, 100);
		idleFor(5000);
		waitUntil(() -> dialogTitle() != null);
		assertEquals("收到一条新消息：138****0002买入浦发银行", dialogTitle());
	}

	/** J34: the 发现 tab shows the slides, opens the two article lists, lists the notices; a stock opens the buy screen. */
	@Test
	public void findTabShowsSlidesAndNotices() throws Exception {
		String a = account(A, "secret1");
		fund(a, A, 1000);
		// Buying, filling and selling the same order gives A one closed trade and two notices.
		int id = buy(a, "600036", 35.90, 100);
		StandInServer.fillOrder(id);
		call(String.format(HttpConstants.URL_SALE_ORDER, a, id, 39.49));
		MainActivity main = launch(MainActivity.class);
		final ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		final ListView lv = (ListView) main.findViewById(R.id.find_listview);
		// Waits for three slides and two notices to arrive from the server.
		waitUntil(() -> pager.getAdapter().getCount() == 3 && lv.getAdapter().getCount() == 2);
		// With the default offscreen limit of one, showing the middle page builds pages 0 to 2, so
		// the children cover all three slides.
		pager.setCurrentItem(1, false);
		idleFor(100);
		Set<String> titles = new HashSet<>();
		for (int k = 0; k < pager.getChildCount(); k++)
			titles.add(((TextView) pager.getChildAt(k)).getText().toString());
		// A set is used because the pager's child order need not match the page order.
		assertEquals(new HashSet<>(Arrays.asList("银行股估值修复", "白酒消费回暖", "新能源龙头")), titles);
		for (int k = 0; k < pager.getChildCount(); k++)
			if (((TextView) pager.getChildAt(k)).getText().toString().equals("白酒消费回暖"))
				pager.getChildAt(k).performClick();
		// The slide reaches SlideDetailActivity as a serializable extra that carries its title and
		// stock list.
		SlideModel slide = (SlideModel) opens(main, SlideDetailActivity.class).getSerializableExtra("slideModel");
		assertEquals("白酒消费回暖", slide.getTitle());
		assertEquals(2, slide.getStockList().size());
		click(main, R.id.find_new_user_guide_rl);
		// Both guide rows open the same list screen, with flags 1 and 2, the same flags the
		// article-list test launches directly.
		assertEquals(1, opens(main, SingleTitleActivity.class).getIntExtra("flag", 0));
		click(main, R.id.find_study_investment_rl);
		assertEquals(2, opens(main, SingleTitleActivity.class).getIntExtra("flag", 0));
		// Rows are expected newest first: the sale with its rate, then the buy with its price.
		String[][] rows = { { "卖出", ",收益率9.89%" }, { "买入", ",成交价35.9元/股" } };
		for (int p = 0; p < 2; p++) {
			View r = row(lv, p);
			// One trade at a 100.0% win rate describes A's single closed trade in both rows.
			assertEquals("138****0001(交易1笔,胜率100.0%)", text(r, R.id.trade_buyer_info_tv));
			assertEquals(rows[p][0], text(r, R.id.trade_type_tv));
			assertEquals("招商银行(600036)", text(r, R.id.trade_name_code_tv));
			assertEquals(rows[p][1], text(r, R.id.trade_profit_rate_tv));
			// Only the shape of the date and time is checked, since the values depend on when the
			// test runs.
			assertTrue(text(r, R.id.trade_date_tv).matches("\\d\\d-\\d\\d"));
			assertTrue(text(r, R.id.trade_time_tv).matches("\\d\\d:\\d\\d"));
		}
		// The stock name in a row is its own click target, and it opens the buy screen with that
		// code.
		assertTrue(row(lv, 1).findViewById(R.id.trade_name_code_tv).performClick());
		assertEquals("600036", opens(main, BuyStockActivity.class).getStringExtra("stockCode"));
	}

	/** J35: the 消息 tab's rows open 系统通知, 玩法介绍 and 持仓盈亏. */
	@Test
	public void messageTabRowsOpenScreens() throws Exception {
		MainActivity main = launch(MainActivity.class);
		// The tab is clicked directly, and idleFor(0) runs only what is already due.
		main.findViewById(R.id.main_footbar_message).performClick();
		idleFor(0);
		assertEquals("消息", text(main, R.id.textHeadTitle));
		int[] ids = { R.id.system_inform_rl, R.id.play_investment_rl, R.id.opsition_gain_loss_rl };
		Class<?>[] to = { SystemInformActivity.class, PlayInvestmentActivity.class, GainLossActivity.class };
		for (int k = 0; k < 3; k++) {
			click(main, ids[k]);
			// Each click is checked against the next started intent in turn.
			opens(main, to[k]);
		}
	}

	/** J36: each article list shows its titles from the server; a title opens it; the question list's footer opens 问题反馈. */
	@Test
	public void articleListsOpenArticlesAndFeedback() throws Exception {
		String[][] lists = { { "新手入门", "新手如何买入第一只股票", "freshman_1" }, { "投资学堂", "价值投资入门", "investment_1" },
				{ "常见问题", "如何注册和登录？", "question_1" } };
		// Flags 1 to 3 pick the list: 新手入门, 投资学堂 and 常见问题.
		for (int f = 1; f <= 3; f++) {
			SingleTitleActivity s = launch(SingleTitleActivity.class, new Intent().putExtra("flag", f));
			final ListView lv = list(s, R.id.single_title_refreshListView);
			// Waits for at least four items: the header box at position 0, then the rows, with the
			// first title at position 1.
			waitUntil(() -> lv.getAdapter().getCount() >= 4);
			assertEquals(lists[f - 1][0], text(s, R.id.textHeadTitle));
			assertEquals(lists[f - 1][1], text(row(lv, 1), R.id.item_single_title_tv));
			lv.performItemClick(null, 1, 1);
			Intent i = opens(s, HtmlDetailActivity.class);
			assertEquals(lists[f - 1][1], i.getStringExtra("title"));
			// The url is the info path plus the slug from the table.
			assertEquals("http://203.0.113.12/fire/info/" + lists[f - 1][2] + ".html", i.getStringExtra("url"));
			if (f == 3) {
				// In the question list, position 4 is expected to lead to FeedbackActivity through
				// follow.
				lv.performItemClick(null, 4, 4);
				assertEquals("问题反馈", text(follow(s, FeedbackActivity.class), R.id.textHeadTitle));
			}
		}
	}

	/** J37: the html screen shows its title and loads its url; offline it, and a link tapped in it, load the bundled network_error.html. */
	@Test
	public void htmlDetailLoadsUrlOrOfflinePage() throws Exception {
		Intent in = new Intent().putExtra("title", "玩法").putExtra("url", "http://203.0.113.12/fire/info/play_1.html");
		// Each launch gets a copy, because launch sets the component on the intent it receives.
		HtmlDetailActivity h = launch(HtmlDetailActivity.class, new Intent(in));
		assertEquals("玩法", text(h, R.id.textHeadTitle));
		assertEquals("http://203.0.113.12/fire/info/play_1.html", web(h));
		ConnectivityManager cm = (ConnectivityManager) h.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With both mobile and wifi reported disconnected, the next launch counts as offline.
		for (int t : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI })
			shadowOf(cm).setNetworkInfo(t, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, t, 0, false, State.DISCONNECTED));
		h = launch(HtmlDetailActivity.class, new Intent(in));
		assertEquals("file:///android_asset/network_error.html", web(h));
		WebView wv = ((PullToRefreshBase<WebView>) h.findViewById(R.id.html_detail_webview)).getRefreshableView();
		// true means the client handled the link itself, and the page stays on the offline file.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://203.0.113.12/fire/info/play_2.html"));
		assertEquals("file:///android_asset/network_error.html", web(h));
		// The bundled asset must exist and be HTML for the offline case to show anything.
		assertTrue(new String(h.getAssets().open("network_error.html").readAllBytes(), "UTF-8").contains("<html"));
	}

	/** J38: 玩法介绍 rows show title, date and picture, ten a page; a row opens its page. */
	@Test
	public void playInvestmentPagedAndOpensRow() throws Exception {
		PlayInvestmentActivity p = launch(PlayInvestmentActivity.class);
		final ListView lv = list(p, R.id.play_investment_refreshListView);
		// Eleven items: the header box plus a first page of ten.
		waitUntil(() -> lv.getCount() == 11);
		assertEquals("玩法介绍", text(p, R.id.textHeadTitle));
		final View r = row(lv, 1);
		assertEquals("玩法介绍第1期", text(r, R.id.item_play_investment_title_tv));
		assertEquals("2016-01-01", text(r, R.id.item_play_investment_date_tv));
		// The picture loads asynchronously into this detached row, so the test waits for a
		// drawable.
		waitUntil(() -> ((ImageView) r.findViewById(R.id.item_play_investment_picture_iv)).getDrawable() != null);
		lv.setSelection(10);
		idleFor(100);
		// A pull-up fetches the next page; 13 items mean two more rows arrived, and the toast
		// reports the end of the data.
		pullUp(p, R.id.play_investment_refreshListView);
		waitUntil(() -> lv.getCount() == 13);
		assertEquals("数据已加载完毕", toast());
		assertEquals("玩法介绍第12期", text(row(lv, 12), R.id.item_play_investment_title_tv));
		// Position 12 is the twelfth article because the header takes position 0.
		lv.performItemClick(null, 12, 12);
		Intent i = opens(p, HtmlDetailActivity.class);
		assertEquals("玩法介绍第12期", i.getStringExtra("title"));
		assertEquals("http://203.0.113.12/fire/info/play_12.html", i.getStringExtra("url"));
	}

	/** J39: 系统通知 shows its header and back closes it. */
	@Test
	public void systemInformHeaderAndBack() throws Exception {
		SystemInformActivity s = launch(SystemInformActivity.class);
		assertEquals("系统通知", text(s, R.id.textHeadTitle));
		click(s, R.id.btnLeft);
		assertTrue(s.isFinishing());
	}

	/** J40: feedback refuses empty content and empty contact; sent, the server holds it and the screen closes after the dialog. */
	@Test
	public void feedbackChecksAndSends() throws Exception {
		FeedbackActivity f = launch(FeedbackActivity.class, new Intent().putExtra("isSuggest", true));
		assertEquals("意见反馈", text(f, R.id.textHeadTitle));
		// Content is checked before contact, and each empty field stops the send with its own
		// toast.
		click(f, R.id.feedback_now_btn);
		assertEquals("请描述您要反馈的问题", toast());
		type(f, R.id.feedback_content_et, "行情刷新 太慢");
		click(f, R.id.feedback_now_btn);
		assertEquals("留个联系方式,客服方便与您沟通", toast());
		type(f, R.id.feedback_phone_et, A);
		click(f, R.id.feedback_now_btn);
		waitUntil(() -> "问题已反馈,客服正在为您处理".equals(dialogTitle()));
		// The server holds the sent feedback with phone and content as typed, including the inner
		// space.
		JSONObject held = StandInServer.feedbacks().get(0);
		assertEquals(A + "|行情刷新 太慢", held.getString("phone") + "|" + held.getString("content"));
		// Confirming the success dialog closes the screen.
		confirm();
		assertTrue(f.isFinishing());
	}

	/** J41: settings rows open their screens; 清除缓存 shows the image cache's size and clears it; 给个好评 without a market says so. */
	@Test
	public void settingsRowsCacheAndRating() throws Exception {
		// A user name is stored before settings opens.
		pref().putUserName(A);
		SettingsActivity s = launch(SettingsActivity.class);
		assertEquals("设置", text(s, R.id.textHeadTitle));
		int[] ids = { R.id.setting_password_rl, R.id.setting_feedback_rl, R.id.setting_share_rl, R.id.setting_about_app_rl };
		Class<?>[] to = { ModifyPasswordActivity.class, FeedbackActivity.class, ShareActivity.class, AboutAppActivity.class };
		for (int k = 0; k < 4; k++) {
			click(s, ids[k]);
			// getBooleanExtra defaults to true here, so a row passes unless it sends isSuggest as
			// false.
			assertTrue(opens(s, to[k]).getBooleanExtra("isSuggest", true));
		}
		// Glide is rebuilt before the cache file is written, so the cache row measures this test's
		// directory.
		resetGlide(s);
		final File dir = new File(s.getCacheDir(), "image_manager_disk_cache");
		dir.mkdirs();
		// 2048 bytes show as 2.0KB: the size divided by 1024, shown with one decimal.
		Files.write(new File(dir, "img.0").toPath(), new byte[2048]);
		click(s, R.id.setting_cache_rl);
		assertEquals("清除缓存?", dialogTitle());
		assertEquals("缓存大小：2.0KB", dialogText());
		confirm();
		assertEquals("清除成功!", dialogTitle());
		// The test waits for the file to disappear instead of expecting it gone at once.
		waitUntil(() -> !new File(dir, "img.0").exists());
		click(s, R.id.setting_cache_rl);
		assertEquals("缓存大小：0.0KB", dialogText());
		// With activity checking on, starting an intent that no activity resolves throws, and the
		// rating row reports that as 未发现应用市场.
		shadowOf(s.getApplication()).checkActivities(true);
		click(s, R.id.setting_pingfen_rl);
		assertEquals("未发现应用市场", dialogTitle());
	}

	/** J42: each of the five 分享得代金券 rows hands the content to the share sheet with its platform. */
	@Test
	public void shareRowsHandPlatform() throws Exception {
		ShareActivity s = launch(ShareActivity.class);
		assertEquals("分享得代金券", text(s, R.id.textHeadTitle));
		int[] ids = { R.id.share_wechat_ly, R.id.share_qqzone_ly, R.id.share_qq_ly, R.id.share_circle_ly, R.id.share_sina_ly };
		String[] names = { "Wechat", "QZone", "QQ", "WechatMoments", "SinaWeibo" };
		// Each row must start a chooser titled with its platform and carrying the download link.
		for (int k = 0; k < 5; k++)
			shared(s, ids[k], names[k], "http://app-download.example/stockapp");
	}

	/** J43: 关于 shows the app's version. */
	@Test
	public void aboutShowsVersion() throws Exception {
		assertEquals("版本号：1.0", text(launch(AboutAppActivity.class), R.id.about_app_version_tv));
	}

	/** J44: 推广中心 shows the figures computed from the users this user invited; its rows share the promotion link. */
	@Test
	public void promoteFiguresAndShare() throws Exception {
		launch(MyPromoteActivity.class);
		// Without a stored session, the screen shows code 1006 in a toast.
		waitUntil(() -> "登录已失效，请重新登录(1006)".equals(toast()));
		String a = account(A, "secret1");
		// B and a third number register with A as inviter in the last argument and password x, and
		// they never log in.
		for (String p : new String[] { B, "13800000003" }) {
			call(String.format(HttpConstants.URL_GET_CODE, p, "register"));
			call(String.format(HttpConstants.URL_USER_REGISTER, p, "x", StandInServer.lastCode(p), A));
		}
		// A fourth user registers with no inviter, so the figures must leave that user out.
		account("13800000004", "secret4");
		// Storing A's session makes the screen act as A.
		pref().putSessionId(a);
		final MyPromoteActivity p = launch(MyPromoteActivity.class);
		// The figures come from the server, and waiting on the people count covers the whole
		// reply.
		waitUntil(() -> "2".equals(text(p, R.id.my_promote_people)));
		assertEquals("0", text(p, R.id.my_promote_yesterday));
		assertEquals("2", text(p, R.id.my_promote_month));
		assertEquals("20", text(p, R.id.my_promote_total));
		assertEquals("1", text(p, R.id.my_promote_level));
		int[] ids = { R.id.my_promote_wechat_ly, R.id.my_promote_qq_ly, R.id.my_promote_sina_ly, R.id.my_promote_circle_ly };
		String[] names = { "Wechat", "QQ", "SinaWeibo", "WechatMoments" };
		for (int k = 0; k < 4; k++)
			shared(p, ids[k], names[k], HttpConstants.URL_SHARE_PROMOTE);
	}

	/**
	 * Clicks a share row and checks the chooser it starts: its title is the platform, and the
	 * inner ACTION_SEND carries the fixed subject and a text containing the link.
	 */
	private static void shared(Activity a, int id, String platform, String link) {
		click(a, id);
		Intent c = next(a);
		assertEquals(Intent.ACTION_CHOOSER, c.getAction());
		assertEquals(platform, c.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = c.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("买股票 只有我更懂你", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(link));
	}

	private static String dialogText() {
		// Reads the content line of the latest dialog, taken to be a SweetAlertDialog.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static String web(Activity a) {
		return shadowOf(((PullToRefreshBase<WebView>) a.findViewById(R.id.html_detail_webview)).getRefreshableView()).getLastLoadedUrl();
	}
}
