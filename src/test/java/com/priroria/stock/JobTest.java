/*
 * Base class for screen tests. Before each test it starts and resets the in-process server and
 * clears app singletons. Its helpers launch screens through Robolectric controllers, drive clicks
 * and drags, idle the main looper while background requests answer, and read texts, toasts and
 * dialogs. Other helpers create accounts, money and orders over HTTP the way the app does. After
 * each test, every launched screen is torn down.
 */
package com.priroria.stock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.priroria.stock.activity.LoginActivity;
import com.priroria.stock.db.DatabaseHelper;
import com.priroria.stock.http.HttpConstants;
import com.priroria.stock.http.HttpVolley;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshListView;
import com.priroria.stock.utils.MiscUtil;
import com.priroria.stock.utils.MyPreference;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.StandInServer;

/** Runs the app's screens under Robolectric against the in-process stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	/**
	 * Static and shared across tests: every launch adds to it, and closeScreens empties it after
	 * each test.
	 */
	private static final List<ActivityController<?>> launched = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		// The reset follows start, so each test begins from the server's reset state before any
		// screen launches.
		StandInServer.start();
		StandInServer.reset();
		// singletons outlive a test: the next test builds them again on its own context
		Field queue = HttpVolley.class.getDeclaredField("mQueue");
		// The old queue is stopped while the field still refers to it. clearStatics below would
		// otherwise drop the only reference and leave its threads running.
		queue.setAccessible(true);
		if (queue.get(null) != null) {
			((com.android.volley.RequestQueue) queue.get(null)).stop();
		}
		clearStatics(HttpVolley.class);
		clearStatics(DatabaseHelper.class);
		clearStatics(MyPreference.class);
	}

	/**
	 * Nulls every static, non-final reference field. Finals are skipped because reflection cannot
	 * set a static final field, and primitives because they cannot hold null.
	 */
	private static void clearStatics(Class<?> c) throws Exception {
		for (Field f : c.getDeclaredFields()) {
			int m = f.getModifiers();
			if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
				f.setAccessible(true);
				f.set(null, null);
			}
		}
	}

	protected static <T extends Activity> T launch(Class<T> c) {
		return launch(c, new Intent());
	}

	protected static <T extends Activity> T launch(Class<T> c, Intent intent) {
		// The target component is set on the intent passed in, so a caller's intent is changed in
		// place.
		intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), c);
		// setup runs create, start, post-create and resume, and makes the screen visible, before
		// returning.
		ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
		launched.add(controller);
		return controller.get();
	}

	/** Closes the test's screens, so that their threads and handlers stop before the next test. */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : launched) {
			try {
				// If the full pause, stop, destroy chain throws, destroy alone is still tried.
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				c.destroy();
			}
		}
		launched.clear();
	}

	/** The controller of a launched screen, to pause, resume or rebuild it as Android does. */
	protected static ActivityController<?> controller(Activity a) {
		// Screens are matched by identity; one not started through launch fails with
		// AssertionError.
		for (ActivityController<?> c : launched) {
			if (c.get() == a) {
				return c;
			}
		}
		throw new AssertionError("not launched");
	}

	/** Rebuilds a launched screen as Android does after a rotation; returns the new one. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T recreate(T a) {
		return (T) controller(a).recreate().get();
	}

	/** Opens the activity the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> c) {
		// Consumes the latest intent the screen started, so a second call sees another one or
		// null; the null check runs before the class name is compared.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("expected " + c.getSimpleName() + " to open", next != null && next.getComponent().getClassName().equals(c.getName()));
		return launch(c, next);
	}

	/** Idles the main looper until the condition holds (background requests answer meanwhile). */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Runs up to 500 rounds, each idling the looper and then sleeping 10 ms, so the limit is
		// at least five seconds of real time. The condition is checked only after an idle.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("condition not met in time");
	}

	/** Idles the main looper for this much real time, while background threads work. */
	protected static void waitFor(long millis) throws Exception {
		// This goes through waitUntil's round limit: waits of up to 5000 ms always complete, while
		// longer ones may end in AssertionError.
		long end = System.currentTimeMillis() + millis;
		waitUntil(() -> System.currentTimeMillis() > end);
	}

	protected static void idleFor(long millis) {
		// Advances the main looper's clock and runs the tasks due in that span at once, without
		// real time passing, unlike waitFor.
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		// performClick returns true only when a click listener is attached, so a view without a
		// handler fails here. Idling afterwards runs whatever the click posted.
		assertTrue(a.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		// Searching from the decor view reaches every view in the window, not only those under the
		// content view.
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Title of the SweetAlertDialog shown last, or null. */
	protected static String dialogTitle() {
		// Returns null when nothing was shown, when the last dialog is another kind, or when it
		// was dismissed.
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof SweetAlertDialog && d.isShowing() ? ((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString() : null;
	}

	protected static MyPreference pref() {
		return MyPreference.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
	}

	protected static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Clicks the confirm button of the SweetAlertDialog shown last. */
	protected static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		// Lets 100 ms of tasks posted by the confirm handler run before the caller checks the
		// result.
		idleFor(100);
	}

	/** The ListView inside a PullToRefreshListView. */
	protected static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	protected static View row(ListView lv, int pos) {
		// Builds a fresh row with no recycled view, detached from the screen. On a
		// PullToRefreshListView the adapter counts the header box as position 0.
		return lv.getAdapter().getView(pos, null, lv);
	}

	/** Scrolls the list to its end and pulls it up, as a user asks for the next page. */
	protected static void pullUp(Activity a, int id) {
		ListView lv = list(a, id);
		// Selecting the last row and letting layout settle puts the list at its end before the
		// finger moves from y 400 up to y 10.
		lv.setSelection(lv.getCount() - 1);
		idleFor(100);
		drag(a.findViewById(id), 400, 10);
	}

	/** Pulls the list down from its top, as a user asks for a refresh. */
	protected static void pullDown(Activity a, int id) {
		list(a, id).setSelection(0);
		idleFor(100);
		// The list is moved to its top first, then the finger drags from y 10 down to y 400.
		drag(a.findViewById(id), 10, 400);
	}

	/** A finger's drag down or up the view; a drag of no length is a tap. */
	protected static void drag(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		// Sends six events 10 ms apart at x 10: DOWN at from, four MOVE steps, then UP at to. For
		// a drag from 10 to 400, the moves land at 107.5, 205, 302.5 and 400.
		for (int i = 0; i < 6; i++) {
			int act = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, act, 10, i == 5 ? to : from + (to - from) * i / 4, 0));
		}
	}

	/** Calls the server as the app does (through the proxy setting). */
	protected static String call(String url) throws Exception {
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Registers a user on the server as the register screen does; returns the session of a login. */
	protected static String account(String phone, String password) throws Exception {
		// The password is sent as its MD5 hex, as the app sends it. The code request must come
		// before registration, which reads the code back from StandInServer. Registration's last
		// argument is empty here; the promotion test fills it with the inviter's phone.
		String p = Uri.encode(phone), md5 = MiscUtil.getMD5encrypt(password);
		call(String.format(HttpConstants.URL_GET_CODE, p, "register"));
		call(String.format(HttpConstants.URL_USER_REGISTER, p, md5, StandInServer.lastCode(phone), ""));
		// The sessionId under result in the login reply is what later calls pass as the session.
		return JSON.parseObject(call(String.format(HttpConstants.URL_USER_LOGIN, p, md5))).getJSONObject("result").getString("sessionId");
	}

	/** Money comes as it comes to a user: a recharge, paid through the payment stand-in. */
	protected static void fund(String session, String phone, double amount) throws Exception {
		// Locale.US keeps a dot as the decimal separator whatever the default locale is; the
		// recharge is then marked paid on the server directly.
		call(String.format(Locale.US, HttpConstants.URL_ACCOUNT_RECHARGE, session, amount));
		StandInServer.markRechargePaid(phone);
	}

	/** Builds a buy order on the server as the buy screen does; returns its id. */
	protected static int buy(String session, String code, double price, int count) throws Exception {
		// The margin is 10% of price times count, rounded up to the next 100: 35.90 × 200 = 7180,
		// whose 10% is 718, which rounds up to 800.
		double margin = Math.ceil(price * count * 0.1 / 100) * 100;
		// The reply's integer result is the new order's id.
		return JSON.parseObject(call(String.format(Locale.US, HttpConstants.URL_BUILDE_ORDER, session, code, price, count, price * count, margin, "")))
				.getIntValue("result");
	}

	/** Registers a user, then logs in through the login screen. */
	protected static void signIn(String phone, String password) throws Exception {
		account(phone, password);
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.phone, phone);
		type(login, R.id.password, password);
		click(login, R.id.btnLogin);
		// Waits, within waitUntil's limit, for the login screen to finish.
		waitUntil(() -> login.isFinishing());
	}
}
