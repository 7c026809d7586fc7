/*
 * Drives the main screen's shell through Robolectric: the five footer tabs and their headers, the
 * session check on resume, the two-press back exit, the guest and signed-in states of the 我的 tab,
 * and the service dialog. The tab helper clicks a footer button, drains the main looper, then
 * checks that only the matching content view is on screen, and returns the activity so calls can
 * be chained with click and follow. Every test starts from launch and uses JobTest's helpers for
 * accounts, toasts and dialogs.
 */
package com.priroria.stock.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.priroria.stock.JobTest;
import com.priroria.stock.R;
import com.priroria.stock.activity.HtmlDetailActivity;
import com.priroria.stock.activity.LoginActivity;
import com.priroria.stock.activity.MainActivity;
import com.priroria.stock.activity.RegisterActivity;
import com.priroria.stock.activity.SearchActivity;
import com.priroria.stock.activity.SettingsActivity;
import com.priroria.stock.activity.SingleTitleActivity;
import com.priroria.stock.activity.UserInfoActivity;
import com.priroria.stock.db.dao.UserDao;
import com.priroria.stock.http.HttpConstants;
import com.priroria.stock.utils.MyPreference;

import org.junit.Assume;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class ShellTest extends JobTest {

	/**
	 * TABS and VIEWS are parallel: index i pairs a footer button with a view that only its
	 * fragment shows, in the order 股票, 交易, 发现, 消息, 我的.
	 */
	private static final int[] TABS = { R.id.foot_bar_optional, R.id.foot_bar_trade, R.id.foot_bar_find, R.id.main_footbar_message, R.id.main_footbar_user };
	private static final int[] VIEWS = { R.id.top_stock_gridView, R.id.trade_refreshScrollView, R.id.find_listview, R.id.system_inform_rl, R.id.scrollView };

	/**
	 * Selects tab i and returns main for chaining. A view counts as showing only when it exists
	 * and isShown, so a fragment never inflated passes as hidden as well as one detached or gone.
	 */
	private static MainActivity tab(MainActivity main, int i) {
		main.findViewById(TABS[i]).performClick();
		// The fragment switch is posted, so the main looper must run before the views are looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		for (int j = 0; j < VIEWS.length; j++) {
			View v = main.findViewById(VIEWS[j]);
			assertEquals(i == j, v != null && v.isShown());
		}
		return main;
	}

	/** J2: each tab shows its fragment and header; help on 交易, settings on 我的, search on the right. */
	@Test
	public void tabsSwitchFragmentAndHeader() {
		MainActivity main = launch(MainActivity.class);
		String[] titles = { "股票", "交易", "发现", "消息", "我的" };
		// Expected left-button visibility per tab: only 交易 (rules) and 我的 (settings) show it.
		int[] left = { View.GONE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE };
		// 发现 is visited last, so the loop checks leaving the opening tab and coming back to it.
		for (int i : new int[] { 0, 1, 3, 4, 2 }) {
			tab(main, i);
			assertEquals(titles[i], text(main, R.id.textHeadTitle));
			assertEquals(left[i], main.findViewById(R.id.btnLeft).getVisibility());
		}
		click(tab(main, 1), R.id.btnLeft);
		HtmlDetailActivity rules = follow(main, HtmlDetailActivity.class);
		assertEquals("示例交易规则", text(rules, R.id.textHeadTitle));
		click(tab(main, 4), R.id.btnLeft);
		follow(main, SettingsActivity.class);
		click(main, R.id.btnRight);
		follow(main, SearchActivity.class);
	}

	/** J3: on resume the user is fetched and stored; an unknown session (1006) is cleared and login opens. */
	@Test
	public void sessionRefreshAndExpiry() throws Exception {
		signIn("13800000003", "secret3");
		MyPreference pref = pref();
		// The nickname is changed on the server directly, so the local user can only become Nova
		// through the fetch on resume.
		call(String.format(HttpConstants.URL_UPDATE_INFO_2, pref.getSessionId(), "Nova"));
		final MainActivity main = launch(MainActivity.class);
		waitUntil(() -> "Nova".equals(new UserDao(main).getUserWithName("13800000003").getNickName()));
		// A session id the server does not know makes the next resume get error 1006.
		pref.putSessionId("feedfacefeedface");
		MainActivity again = launch(MainActivity.class);
		waitUntil(() -> "请重新登录！".equals(toast()));
		// Both the session id and the user name are reset to empty strings, not null.
		assertEquals("", pref.getSessionId());
		assertEquals("", pref.getUserName());
		follow(again, LoginActivity.class);
	}

	/** J4: back once toasts 再按一次退出程序 (reset after 2 s); back again within 2 s finishes and exits; other keys, such as volume, go on to the system. */
	@Test
	public void backTwiceExits() throws Exception {
		MainActivity main = launch(MainActivity.class);
		// onKeyDown returning false means the key is not consumed, so volume goes on to the
		// system.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// The first back also returns false; it only shows the toast and the activity keeps
		// running.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertEquals("再按一次退出程序", toast());
		// Waiting past the 2 s window makes the next back count as a first press again, so it
		// shows a second toast instead of exiting.
		Thread.sleep(2200);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		// The exit path calls System.exit, which would end the test JVM; this manager turns it
		// into a SecurityException carrying the status, and allows every other permission so it
		// can later be removed.
		SecurityManager noExit = new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		// JDKs that disallow security managers throw UnsupportedOperationException here; the test
		// is then skipped rather than failed.
		try {
			System.setSecurityManager(noExit);
		} catch (UnsupportedOperationException e) {
			Assume.assumeNoException(e);
		}
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			// Reached only if the third back, within 2 s of the second, did not call exit.
			throw new AssertionError("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removing the manager in finally leaves System.exit working again for the rest of the
			// run.
			System.setSecurityManager(null);
		}
		// finish runs before exit, so the activity is already finishing when the exit is stopped.
		assertTrue(main.isFinishing());
	}

	/** J12: a guest sees 您尚未登录 with register/login links and login prompts; a user sees the nickname; 常见问题 lists questions. */
	@Test
	public void userTabForGuestAndUser() throws Exception {
		MainActivity main = tab(launch(MainActivity.class), 4);
		assertEquals("您尚未登录~", text(main, R.id.tv_user_name));
		click(main, R.id.tv_register);
		follow(main, RegisterActivity.class);
		click(main, R.id.tv_login);
		follow(main, LoginActivity.class);
		// Each of these needs a signed-in user: the click raises the 请登录账号! dialog and confirming
		// it opens login.
		for (int id : new int[] { R.id.iv_user_head, R.id.user_grade_rl, R.id.user_account_rl, R.id.user_trade_rl, R.id.user_promote_rl }) {
			click(main, id);
			assertEquals("请登录账号!", dialogTitle());
			confirm();
			follow(main, LoginActivity.class);
		}
		click(main, R.id.user_question_rl);
		final SingleTitleActivity questions = follow(main, SingleTitleActivity.class);
		assertEquals("常见问题", text(questions, R.id.textHeadTitle));
		final ListView list = list(questions, R.id.single_title_refreshListView);
		// The questions load from the server; more than three rows is taken as loaded.
		waitUntil(() -> list.getAdapter().getCount() > 3);
		signIn("13800000012", "secret12");
		main = tab(launch(MainActivity.class), 4);
		// The phone number shows with its middle four digits masked: 13800000012 becomes
		// 138****0012.
		assertEquals("138****0012", text(main, R.id.tv_user_name));
		final ImageView head = (ImageView) main.findViewById(R.id.iv_user_head);
		// The avatar loads asynchronously, so the test waits for any drawable.
		waitUntil(() -> head.getDrawable() != null);
		assertEquals(View.GONE, main.findViewById(R.id.tv_login).getVisibility());
		click(main, R.id.iv_user_head);
		follow(main, UserInfoActivity.class);
	}

	/** J13: 在线客服 shows the service dialog, closed by 确定. */
	@Test
	public void serviceDialog() {
		MainActivity main = tab(launch(MainActivity.class), 4);
		click(main, R.id.user_service_rl);
		assertEquals("小秘书微信号：sample_service", dialogTitle());
		// The dialog is taken before confirm so the same instance can be checked as dismissed
		// afterwards.
		SweetAlertDialog d = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		confirm();
		assertFalse(d.isShowing());
	}
}
