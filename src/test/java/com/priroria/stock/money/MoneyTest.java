/*
 * Robolectric tests of the money screens: account balances, binding and rebinding a pay account,
 * recharge, withdrawal, the record list and the coupon list. Each test signs in the fixed phone P.
 * It seeds server state directly, through call with HttpConstants templates, through the inherited
 * fund and buy helpers, or through StandInServer. It then drives the activity, checks its views,
 * toasts and dialog titles, and reads the result back from the server with user(...) or the record
 * list and from the local UserDao row.
 */
package com.priroria.stock.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.priroria.stock.JobTest;
import com.priroria.stock.R;
import com.priroria.stock.activity.BindingActivity;
import com.priroria.stock.activity.CouponListActivity;
import com.priroria.stock.activity.MyAccountActivity;
import com.priroria.stock.activity.RechargeActivity;
import com.priroria.stock.activity.RecordListActivity;
import com.priroria.stock.activity.UnbindingActivity;
import com.priroria.stock.activity.WithdrawalActivity;
import com.priroria.stock.db.dao.UserDao;
import com.priroria.stock.http.HttpConstants;

import java.util.Locale;

import org.junit.Test;

import standin.StandInServer;

public class MoneyTest extends JobTest {

	/**
	 * Every test signs in this phone; StandInServer.grantCoupon and lastCode are keyed by it as
	 * well.
	 */
	private static final String P = "13900000001";

	/**
	 * Returns the session id the app stored at sign-in, for the direct server calls that follow.
	 */
	private static String login() throws Exception {
		signIn(P, "secret1");
		return pref().getSessionId();
	}

	/**
	 * Parses the user info response for a session and returns its result object, from which
	 * payAccount and depositAmount are read.
	 */
	private static JSONObject user(String s) throws Exception {
		return JSON.parseObject(call(String.format(HttpConstants.URL_GET_USER_INFO, s))).getJSONObject("result");
	}

	/** J27: 我的账户 shows the balances refreshed from the server, or says the refresh failed; its rows open their screens; 充值 and 提现 ask to bind first. */
	@Test
	public void accountShowsBalancesAndRows() throws Exception {
		String s = login();
		// After a fund of 1000 and a buy order, the page must show 1000.00 in total, 400.00 frozen
		// and 600.00 withdrawable, which is total minus frozen.
		fund(s, P, 1000);
		buy(s, "600036", 35.90, 100);
		final MyAccountActivity a = launch(MyAccountActivity.class);
		// Waiting for the total means the refresh from the server has arrived before the other
		// fields are read.
		waitUntil(() -> text(a, R.id.account_total_money_tv).equals("1000.00元"));
		assertEquals("400.00元", text(a, R.id.account_frozen_money_tv));
		assertEquals("600.00元", text(a, R.id.account_withdrawal_money_tv));
		assertEquals("未绑定", text(a, R.id.account_alipay_tv));
		// With no pay account bound, both buttons show the 未绑定支付宝 dialog, and confirming it starts
		// BindingActivity.
		for (int b : new int[] { R.id.account_recharge_btn, R.id.account_withdrawal_btn }) {
			click(a, b);
			assertEquals("未绑定支付宝", dialogTitle());
			confirm();
			assertEquals(BindingActivity.class.getName(), next(a).getComponent().getClassName());
		}
		click(a, R.id.account_binding_alipay_rl);
		follow(a, BindingActivity.class);
		click(a, R.id.account_record_list_rl);
		follow(a, RecordListActivity.class);
		click(a, R.id.account_coupon_rl);
		// The coupon list opened from the account gets isCallback false; the default of true makes
		// a missing extra fail.
		assertFalse(next(a).getBooleanExtra("isCallback", true));
		// Offline, a freshly opened account screen shows the request failure toast.
		StandInServer.offline = true;
		launch(MyAccountActivity.class);
		waitUntil(() -> "请求失败,请重试!".equals(toast()));
	}

	/** J28: binding an Alipay account: an empty one refused; the account saved on the server and locally and shown on 我的账户. */
	@Test
	public void bindAlipay() throws Exception {
		String s = login();
		MyAccountActivity a = launch(MyAccountActivity.class);
		click(a, R.id.account_binding_alipay_rl);
		final BindingActivity b = follow(a, BindingActivity.class);
		// An empty account is refused on the device, before any request.
		click(b, R.id.textSave);
		assertEquals("请输入支付宝账号", toast());
		type(b, R.id.binding_alipay_et, "pay@example.com");
		click(b, R.id.textSave);
		// Saving finishes the screen and writes the account both to the server and to the local
		// user row for P.
		waitUntil(() -> b.isFinishing());
		assertEquals("已绑定成功！", toast());
		assertEquals("pay@example.com", user(s).getString("payAccount"));
		assertEquals("pay@example.com", new UserDao(b).getUserWithName(P).getPayAccount());
		// A new account screen shows the bound account; recharge receives it as alipayNum, and the
		// bind row now opens UnbindingActivity with the current account.
		a = launch(MyAccountActivity.class);
		assertEquals("pay@example.com", text(a, R.id.account_alipay_tv));
		click(a, R.id.account_recharge_btn);
		assertEquals("pay@example.com", follow(a, RechargeActivity.class).getIntent().getStringExtra("alipayNum"));
		click(a, R.id.account_binding_alipay_rl);
		assertEquals("已绑定：pay@example.com", text(follow(a, UnbindingActivity.class), R.id.unbinding_old_alipay_tv));
	}

	/** J29: rebinding: the code sent with a countdown, account and code checked, a wrong code's message, the new account saved. */
	@Test
	public void rebindAlipay() throws Exception {
		String s = login();
		// Opened directly with the old account as an extra.
		final UnbindingActivity u = launch(UnbindingActivity.class, new Intent().putExtra("alipayNum", "old@example.com"));
		click(u, R.id.unbinding_code_btn);
		waitUntil(() -> "验证码已发送".equals(toast()));
		// The code button counts down in seconds; while it runs, a second tap gives a wait toast
		// and sends nothing.
		waitUntil(() -> text(u, R.id.unbinding_code_btn).equals("78s"));
		click(u, R.id.unbinding_code_btn);
		assertEquals("验证码已发送,请等待！", toast());
		// Checks in order: empty account; a bad account format; then a phone number, which passes
		// the format check, with an empty unbinding_code_et, whose toast is 请输入登录密码.
		String[][] bad = { { "", "" }, { "abc", "1" }, { "13911112222", "" } };
		String[] msg = { "请输入新支付宝账号", "支付宝账号格式不正确", "请输入登录密码" };
		for (int i = 0; i < 3; i++) {
			type(u, R.id.unbinding_new_alipay_et, bad[i][0]);
			type(u, R.id.unbinding_code_et, bad[i][1]);
			click(u, R.id.unbinding_alipay_btn);
			assertEquals(msg[i], toast());
		}
		// The account stays as typed in the last loop round; code 1 passes the device checks and
		// the server answers 1003.
		type(u, R.id.unbinding_code_et, "1");
		click(u, R.id.unbinding_alipay_btn);
		waitUntil(() -> "验证码错误(1003)".equals(toast()));
		type(u, R.id.unbinding_new_alipay_et, "li+stock@example.com");
		// The code the server last issued for P.
		type(u, R.id.unbinding_code_et, StandInServer.lastCode(P));
		click(u, R.id.unbinding_alipay_btn);
		waitUntil(() -> u.isFinishing());
		assertEquals("li+stock@example.com", user(s).getString("payAccount"));
		assertEquals("li+stock@example.com", new UserDao(u).getUserWithName(P).getPayAccount());
	}

	/** J30: recharge: empty and zero refused, a negative one by the server; the request recorded awaiting payment, the balance unchanged, the records opened. */
	@Test
	public void recharge() throws Exception {
		String s = login();
		final RechargeActivity r = launch(RechargeActivity.class, new Intent().putExtra("alipayNum", "pay@example.com"));
		assertEquals("pay@example.com", text(r, R.id.recharge_alipay_account_tv));
		// Empty and 0 are refused on the device; -5 gets past them and is refused by the server
		// with 1001.
		for (String v : new String[] { "", "0" }) {
			type(r, R.id.recharge_money_et, v);
			click(r, R.id.recharge_now_btn);
			assertEquals("请输入有效的充值金额", toast());
		}
		type(r, R.id.recharge_money_et, "-5");
		click(r, R.id.recharge_now_btn);
		waitUntil(() -> "金额有误(1001)".equals(toast()));
		type(r, R.id.recharge_money_et, "500");
		click(r, R.id.recharge_now_btn);
		// Success shows a dialog; confirming finishes recharge and opens the record list.
		waitUntil(() -> "充值申请成功".equals(dialogTitle()));
		confirm();
		assertTrue(r.isFinishing());
		follow(r, RecordListActivity.class);
		// The first record of page 1 is this request: status 待支付, amount 500, while depositAmount
		// stays 0 because nothing has been paid yet.
		JSONObject rec = JSON.parseObject(call(String.format(HttpConstants.URL_ACCOUNT_RECORD_LIST, s, 1))).getJSONArray("result").getJSONObject(0);
		assertEquals("待支付", rec.getString("status"));
		assertEquals(500, rec.getDoubleValue("rechargeAmount"), 0);
		assertEquals(0, user(s).getDoubleValue("depositAmount"), 0);
	}

	/** J31: withdraw from 我的账户: zero and more than the usable balance refused; success takes the amount once, on a double tap and a device that writes 300,00, and opens the records. */
	@Test
	public void withdraw() throws Exception {
		String s = login();
		// Binding on the server first lets 提现 skip the bind dialog; waiting for the account label
		// shows the page has loaded it.
		call(String.format(HttpConstants.URL_BINDING_PAY_ACCOUNT, s, "pay@example.com"));
		fund(s, P, 1000);
		final MyAccountActivity a = launch(MyAccountActivity.class);
		waitUntil(() -> text(a, R.id.account_alipay_tv).equals("pay@example.com"));
		click(a, R.id.account_withdrawal_btn);
		WithdrawalActivity w = follow(a, WithdrawalActivity.class);
		// The usable balance is shown unformatted, 1000 as 1000.0.
		assertEquals("1000.0", text(w, R.id.withdrawal_enable_money_tv));
		// 0 fails the validity check, and 1000.01 is above the usable 1000.
		String[] in = { "0", "1000.01" }, msg = { "请输入有效的提现金额", "申请金额大于账户可提现金额" };
		for (int i = 0; i < 2; i++) {
			type(w, R.id.withdrawal_money_et, in[i]);
			click(w, R.id.withdrawal_now_btn);
			assertEquals(msg[i], toast());
		}
		type(w, R.id.withdrawal_money_et, "300");
		// Under the German default locale, numbers format with a decimal comma (300 as 300,00);
		// the old default is restored in finally so other tests are not affected.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			for (int i = 0; i < 2; i++) {
				// Two zero-length drags on the button, each followed by an idle, make the double
				// tap; the request must still go out only once.
				drag(w.findViewById(R.id.withdrawal_now_btn), 10, 10);
				idleFor(0);
			}
			waitUntil(() -> "提现申请成功".equals(dialogTitle()));
		} finally {
			Locale.setDefault(locale);
		}
		confirm();
		follow(w, RecordListActivity.class);
		// 1000 minus 300 taken once gives 700.
		assertEquals(700, user(s).getDoubleValue("depositAmount"), 0);
	}

	/** J32: the record list: withdrawals red with -, recharges green with +, paged. */
	@Test
	public void recordsSignedAndPaged() throws Exception {
		String s = login();
		fund(s, P, 1000);
		// One fund and ten withdrawals of 10.0 make 11 records; the first page shows 10 of them
		// plus the extra list entry, so the count is 11.
		for (int i = 0; i < 10; i++)
			call(String.format(HttpConstants.URL_ACCOUNT_WITHDRAWAL, s, 10.0, "pay@example.com"));
		RecordListActivity r = launch(RecordListActivity.class);
		final ListView lv = list(r, R.id.record_list_refreshListView);
		waitUntil(() -> lv.getCount() == 11);

		// Row 1 is the newest withdrawal, shown with a minus sign in color_red1.
		TextView m = (TextView) row(lv, 1).findViewById(R.id.item_record_money_tv);
		assertEquals("-10.0元", m.getText().toString());
		assertEquals(r.getResources().getColor(R.color.color_red1), m.getCurrentTextColor());
		// Pulling up loads the remaining record, the fund, which appears at row 11 with a plus
		// sign in green.
		pullUp(r, R.id.record_list_refreshListView);
		waitUntil(() -> lv.getCount() == 12);
		assertEquals("数据已加载完毕", toast());
		m = (TextView) row(lv, 11).findViewById(R.id.item_record_money_tv);
		assertEquals("+1000.0元", m.getText().toString());
		assertEquals(r.getResources().getColor(R.color.green), m.getCurrentTextColor());
	}

	/** J33: coupons paged, usable plain and unusable faded; picking a usable one returns its id and discount, an unusable one says so. */
	@Test
	public void couponsPagedAndPicked() throws Exception {
		login();
		// One expired coupon, one usable 50 with a 1000 threshold and nine usable 10s make 11; the
		// first page lists 10 plus the extra entry, in grant order from row 1.
		StandInServer.grantCoupon(P, 20, 0, "已过期");
		int id = StandInServer.grantCoupon(P, 50, 1000, "可用");
		for (int i = 0; i < 9; i++)
			StandInServer.grantCoupon(P, 10, 0, "可用");
		final CouponListActivity c = launch(CouponListActivity.class);
		final ListView lv = list(c, R.id.coupon_list_refreshListView);
		waitUntil(() -> lv.getCount() == 11);
		View gone = row(lv, 1), ok = row(lv, 2);
		// Unusable rows are drawn at half alpha with their status text shown; usable rows are
		// opaque with the status hidden.
		assertEquals(0.5f, gone.getAlpha(), 0);
		assertEquals("已过期", text(gone, R.id.item_coupon_status_tv));
		assertEquals(View.VISIBLE, gone.findViewById(R.id.item_coupon_status_tv).getVisibility());
		assertEquals(1f, ok.getAlpha(), 0);
		assertEquals(View.GONE, ok.findViewById(R.id.item_coupon_status_tv).getVisibility());
		assertEquals("50", text(ok, R.id.item_coupon_money_tv));
		assertEquals("满1000元订单使用", text(ok, R.id.item_coupon_condition_tv));
		pullUp(c, R.id.coupon_list_refreshListView);
		waitUntil(() -> lv.getCount() == 12);
		assertEquals("数据已加载完毕", toast());
		// An unusable pick only toasts and keeps the list open; a usable one finishes with
		// RESULT_OK and returns its id and discount.
		lv.performItemClick(gone, 1, 0);
		assertEquals("此优惠劵不可用哦", toast());
		assertFalse(c.isFinishing());
		lv.performItemClick(ok, 2, 1);
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		assertEquals(id, shadowOf(c).getResultIntent().getIntExtra("couponId", 0));
		assertEquals(50, shadowOf(c).getResultIntent().getIntExtra("discountAmount", 0));
	}
}
