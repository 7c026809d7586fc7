/*
 * Robolectric tests of the account screens: registration, login, forgotten and changed passwords,
 * logout, and editing the nickname and signature. Each test creates or signs in a phone through
 * the inherited JobTest helpers. It steps the form through each validation toast in order with
 * expect, then checks the outcome on the server, through logsIn or direct calls, and locally,
 * through pref() and UserDao. Several flows type the phone with a +86 prefix to check that it is
 * kept whole from form to server.
 */
package com.priroria.stock.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.priroria.stock.JobTest;
import com.priroria.stock.R;
import com.priroria.stock.activity.EditInfoActivity;
import com.priroria.stock.activity.LoginActivity;
import com.priroria.stock.activity.ModifyPasswordActivity;
import com.priroria.stock.activity.RegisterActivity;
import com.priroria.stock.activity.ResetPasswordActivity;
import com.priroria.stock.activity.SettingsActivity;
import com.priroria.stock.activity.UserInfoActivity;
import com.priroria.stock.activity.VerifyActivity;
import com.priroria.stock.db.dao.UserDao;
import com.priroria.stock.db.entity.User;
import com.priroria.stock.http.HttpConstants;
import com.priroria.stock.utils.MiscUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AccountTest extends JobTest {

	/** Clicks the button and expects the toast; fields are typed in pairs of id and text beforehand. */
	private static void expect(Activity a, int button, String toast, Object... fields) {
		// An odd number of fields throws on the missing text; with no fields it only clicks,
		// relying on the values typed by earlier checks.
		for (int i = 0; i < fields.length; i += 2)
			type(a, (Integer) fields[i], (String) fields[i + 1]);
		click(a, button);
		assertEquals(toast, toast());
	}

	private static boolean logsIn(String phone, String password) throws Exception {
		// The phone is URL-encoded so a leading + survives the query string, and the password is
		// hashed with MiscUtil.getMD5encrypt; only the success flag of the response is returned.
		return JSON.parseObject(call(String.format(HttpConstants.URL_USER_LOGIN, Uri.encode(phone), MiscUtil.getMD5encrypt(password)))).getBooleanValue("success");
	}

	/** J6: register with code (countdown), password 6-30, agreement and inviter; each check's toast; success opens login. A phone typed with +86 stays whole. */
	@Test
	public void register() throws Exception {
		// Keeps what account returns for the inviter, because the promote query at the end takes
		// it.
		String inviter = account("13900000001", "secret1");
		// Built with a controller so the activity can be destroyed once registration is done.
		ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup();
		final RegisterActivity reg = c.get();
		final Button getCode = (Button) reg.findViewById(R.id.btnGetCode);
		expect(reg, R.id.btnGetCode, "手机号不能为空");
		type(reg, R.id.register_phone, "+8613900000002");
		// This tap bypasses click(...), so both taps land before any response arrives.
		getCode.performClick(); // tapped twice before the first code came
		click(reg, R.id.btnGetCode);
		waitUntil(() -> getCode.getText().toString().startsWith("剩余"));
		assertFalse(getCode.isEnabled());
		waitFor(3000);
		// The number is extracted by dropping the non-digits; if both taps had started a countdown
		// it would fall faster, so after 3000 ms it must still be 75 or more.
		assertTrue("one countdown, a second a step: " + getCode.getText(), Integer.parseInt(getCode.getText().toString().replaceAll("\\D", "")) >= 75);
		String code = standin.StandInServer.lastCode("+8613900000002");
		// Each call changes only the field the next check needs: empty phone, empty password, 5
		// and 31 characters, empty code, agreement unticked, then empty inviter.
		expect(reg, R.id.btnRegister, "手机号不能为空", R.id.register_phone, "");
		expect(reg, R.id.btnRegister, "密码不能为空", R.id.register_phone, "+8613900000002");
		expect(reg, R.id.btnRegister, "请输入6-30位密码", R.id.register_password, "12345");
		expect(reg, R.id.btnRegister, "请输入6-30位密码", R.id.register_password, "1234567890123456789012345678901");
		expect(reg, R.id.btnRegister, "验证码不能为空", R.id.register_password, "secret2");
		// Picks a code that differs from the one issued, so the agreement check comes first and
		// the server later rejects the code.
		expect(reg, R.id.btnRegister, "需同意指北针注册协议", R.id.register_code, "000000".equals(code) ? "111111" : "000000");
		((CheckBox) reg.findViewById(R.id.checkBoxAgree)).setChecked(true);
		expect(reg, R.id.btnRegister, "推荐人手机号不能为空");
		type(reg, R.id.register_invitation, "13900000001");
		click(reg, R.id.btnRegister);
		// The wrong code reaches the server and comes back as a dialog titled 验证码错误.
		waitUntil(() -> "验证码错误".equals(dialogTitle()));
		type(reg, R.id.register_code, code);
		click(reg, R.id.btnRegister);
		waitUntil(() -> reg.isFinishing());
		assertEquals("注册成功！请登录吧~", toast());
		follow(reg, LoginActivity.class);
		c.destroy();
		// Logs in with the phone exactly as typed, +86 included, and the new password.
		assertTrue(logsIn("+8613900000002", "secret2"));
		JSONObject promote = JSON.parseObject(call(String.format(HttpConstants.URL_GET_USER_ACCOUNT_PROMOTE, inviter))).getJSONObject("result");
		// The inviter gains one promotion from this registration.
		assertEquals(1, promote.getIntValue("promoteCount"));
	}

	/** J7: login checks phone and password, shows the server's message, stores session and user on success. */
	@Test
	public void login() throws Exception {
		account("13900000003", "secret3");
		final LoginActivity login = launch(LoginActivity.class);
		expect(login, R.id.btnLogin, "手机号不能为空");
		expect(login, R.id.btnLogin, "密码不能为空", R.id.phone, "13900000003");
		type(login, R.id.password, "wrong99");
		click(login, R.id.btnLogin);
		// A wrong password passes the form checks and returns as a dialog titled 用户名或密码错误.
		waitUntil(() -> "用户名或密码错误".equals(dialogTitle()));
		type(login, R.id.password, "secret3");
		click(login, R.id.btnLogin);
		waitUntil(() -> login.isFinishing());
		assertEquals("登录成功！", toast());
		// On success the stored user name and the local user row share the session; the default
		// nickname masks the middle four digits of the phone, as 139****0003.
		assertEquals("13900000003", pref().getUserName());
		User user = new UserDao(login).getUserWithName("13900000003");
		assertEquals(pref().getSessionId(), user.getSessionId());
		assertEquals("139****0003", user.getNickName());
	}

	/** J8: forgot password: verify the phone, reset with the code and two passwords, log in with the new one; the phone typed with +86. */
	@Test
	public void forgotPassword() throws Exception {
		account("+8613900000004", "secret4");
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.btnForgetPassword);
		final VerifyActivity verify = follow(login, VerifyActivity.class);
		// An unregistered phone gets the server's 1005 toast; the registered one finishes verify
		// and opens reset.
		type(verify, R.id.verify_phone, "13900000099");
		click(verify, R.id.btnVerify);
		waitUntil(() -> "该手机号未注册(1005)".equals(toast()));
		type(verify, R.id.verify_phone, "+8613900000004");
		click(verify, R.id.btnVerify);
		waitUntil(() -> verify.isFinishing());
		final ResetPasswordActivity reset = follow(verify, ResetPasswordActivity.class);
		expect(reset, R.id.btnResetPassword, "验证码不能为空");
		expect(reset, R.id.btnResetPassword, "密码不能为空", R.id.code, "000000");
		expect(reset, R.id.btnResetPassword, "请再次输入密码", R.id.password, "newpass4");
		expect(reset, R.id.btnResetPassword, "两次输入的密码不一致", R.id.passwordAgain, "newpass5");
		// Mismatch is checked before length, so the length toast appears only once both fields
		// match, here at 4 characters.
		expect(reset, R.id.btnResetPassword, "请输入6-30位密码", R.id.password, "new4", R.id.passwordAgain, "new4");
		String code = standin.StandInServer.lastCode("+8613900000004");
		// A code different from the one issued passes the form and gets 1003 from the server.
		type(reset, R.id.code, "000000".equals(code) ? "111111" : "000000");
		type(reset, R.id.password, "newpass4");
		type(reset, R.id.passwordAgain, "newpass4");
		click(reset, R.id.btnResetPassword);
		waitUntil(() -> "验证码错误(1003)".equals(toast()));
		type(reset, R.id.code, code);
		click(reset, R.id.btnResetPassword);
		waitUntil(() -> reset.isFinishing());
		final LoginActivity again = launch(LoginActivity.class);
		type(again, R.id.phone, "+8613900000004");
		type(again, R.id.password, "newpass4");
		click(again, R.id.btnLogin);
		waitUntil(() -> again.isFinishing());
		// After the reset, the new password logs in through the form and the old one is refused.
		assertFalse(logsIn("+8613900000004", "secret4"));
	}

	/** J9: 设置 -> 修改密码: each check's toast, a wrong old password, then success. */
	@Test
	public void modifyPassword() throws Exception {
		signIn("13900000005", "secret5");
		SettingsActivity settings = launch(SettingsActivity.class);
		click(settings, R.id.setting_password_rl);
		final ModifyPasswordActivity m = follow(settings, ModifyPasswordActivity.class);
		int btn = R.id.modify_password_btn, old = R.id.modify_old_password_et, nw = R.id.modify_new_password_et, again = R.id.modify_new_password_again_et;
		expect(m, btn, "请输入旧密码");
		// The old password is checked only by the server, so wrong55 passes the form and gets 1002
		// once the other fields are valid.
		expect(m, btn, "请输入新密码", old, "wrong55");
		expect(m, btn, "请再输入一次新密码", nw, "newpass5");
		expect(m, btn, "两次输入的密码不一致", again, "newpass6");
		expect(m, btn, "请输入6-30位密码", nw, "new5", again, "new5");
		type(m, nw, "newpass5");
		type(m, again, "newpass5");
		click(m, btn);
		waitUntil(() -> "原密码错误(1002)".equals(toast()));
		type(m, old, "secret5");
		click(m, btn);
		waitUntil(() -> m.isFinishing());
		assertEquals("密码修改成功", toast());
		assertTrue(logsIn("13900000005", "newpass5"));
		// After the change, only the new password logs in.
		assertFalse(logsIn("13900000005", "secret5"));
	}

	/** J10: 设置 -> 注销 -> 确定 clears the session; 设置 for a guest hides 修改密码 and 注销. */
	@Test
	public void logOut() throws Exception {
		signIn("13900000006", "secret6");
		SettingsActivity settings = launch(SettingsActivity.class);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_password_rl).getVisibility());
		click(settings, R.id.setting_logout_btn);
		assertEquals("确定退出此账号？", dialogTitle());
		confirm();
		assertTrue(settings.isFinishing());
		// Logout leaves both session id and user name as empty strings.
		assertEquals("", pref().getSessionId());
		assertEquals("", pref().getUserName());
		// Reopened without a session, 设置 hides the password and logout rows.
		settings = launch(SettingsActivity.class);
		assertEquals(View.GONE, settings.findViewById(R.id.setting_password_rl).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.setting_logout_btn).getVisibility());
	}

	/** J11: user info shows phone, nickname, signature; both are edited through EditInfoActivity, saved on the server and locally. */
	@Test
	public void editUserInfo() throws Exception {
		signIn("13900000007", "secret7");
		// A controller so the info screen can be stopped while EditInfoActivity is in front and
		// restarted afterwards, after which the new value must be shown.
		ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class).setup();
		UserInfoActivity info = c.get();
		assertEquals("13900000007", text(info, R.id.phone));
		assertEquals("139****0007", text(info, R.id.user_nick_tv));
		int[] rows = { R.id.user_nick_rl, R.id.user_sign_rl }, views = { R.id.user_nick_tv, R.id.user_sign_tv };
		String[] titles = { "修改昵称", "个性签名" }, values = { "小明 Ming", "稳中求进" }, toasts = { "昵称修改成功！", "个性签名修改成功！" };
		for (int i = 0; i < 2; i++) {
			click(info, rows[i]);
			c.pause().stop();
			final EditInfoActivity edit = follow(info, EditInfoActivity.class);
			assertEquals(titles[i], text(edit, R.id.textHeadTitle));
			// The edit field starts with the value the info screen currently shows.
			assertEquals(text(info, views[i]), text(edit, R.id.edit_info_et));
			// An empty value is refused before any request.
			expect(edit, R.id.textSave, "请输入修改的信息", R.id.edit_info_et, "");
			type(edit, R.id.edit_info_et, values[i]);
			click(edit, R.id.textSave);
			waitUntil(() -> edit.isFinishing());
			assertEquals(toasts[i], toast());
			c.restart().start().resume();
			assertEquals(values[i], text(info, views[i]));
		}
		// Both edits are read back from the server's user info.
		JSONObject user = JSON.parseObject(call(String.format(HttpConstants.URL_GET_USER_INFO, pref().getSessionId()))).getJSONObject("result");
		assertEquals(values[0], user.getString("nickName"));
		assertEquals(values[1], user.getString("signature"));
	}
}
