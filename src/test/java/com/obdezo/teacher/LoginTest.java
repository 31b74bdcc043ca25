/*
 * Covers logging in and resetting a forgotten password through LoginActivity and
 * ForgetPwdActivity. Both flows save what they learn locally, read back with HelpUtils from
 * "userlocation", and the tests check those values together with the server's. The refusal tests
 * show the order in which the reset screen checks its fields.
 */
package com.obdezo.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obdezo.teacher.service.TApplication;
import com.obdezo.teacher.utils.HelpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTest {

	@Test
	public void logsInAndKeepsTheLogin() {
		// logIn drives the login screen; afterwards the teacher's uuid sits in TApplication and
		// "loginstate" is saved as "true".
		logIn("13800000001", "123456");
		assertEquals("teacher-0001", TApplication.uuid);
		assertEquals("true", HelpUtils.getValue("userlocation", "loginstate", RuntimeEnvironment.getApplication()));
	}

	@Test
	public void refusesBlankAndWrongPassword() {
		LoginActivity login = open(LoginActivity.class);
		// Blank fields are refused before any request; a wrong password gets the server's refusal.
		click(login, R.id.login_btn);
		assertEquals("账号密码不能为空", popup());
		type(login, R.id.username, "13800000001");
		type(login, R.id.password, "000000");
		click(login, R.id.login_btn);
		assertEquals("密码错误", popup());
	}

	/** ForgetPwdActivity for the phone typed on the login screen; its code button needs the code field focused. */
	private static ForgetPwdActivity forgetPwd(String phone) {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.username, phone);
		click(login, R.id.forget_pwd);
		ForgetPwdActivity forget = follow(login, ForgetPwdActivity.class);
		forget.findViewById(R.id.forget_verifycode).requestFocus();
		return forget;
	}

	/**
	 * Fills both passwords and the code, then taps the reset button.
	 */
	private static void reset(ForgetPwdActivity forget, String password, String confirm, String code) {
		type(forget, R.id.new_pwd, password);
		type(forget, R.id.confirm_pwd, confirm);
		type(forget, R.id.forget_verifycode, code);
		click(forget, R.id.forget_pwd_btn);
	}

	@Test
	public void forgottenPasswordIsReset() {
		ForgetPwdActivity forget = forgetPwd("13800000001");
		// Asking for a code makes the server record one for the phone, which the test reads back
		// in place of a text message.
		click(forget, R.id.forget_verifycode_icon);
		waitFor(() -> server.codeFor("13800000001") != null);
		reset(forget, "abcdef", "abcdef", server.codeFor("13800000001"));
		// A successful reset goes on to the home screen and saves the new password both on the
		// server and locally.
		await(forget, HomeMainActivity.class);
		assertEquals("abcdef", server.teacher("13800000001", "password"));
		assertEquals("abcdef", HelpUtils.getValue("userlocation", "password", RuntimeEnvironment.getApplication()));
	}

	@Test
	public void forgottenPasswordRefusals() {
		// With no phone typed on the login screen, a code cannot be requested.
		ForgetPwdActivity forget = forgetPwd("");
		click(forget, R.id.forget_verifycode_icon);
		assertEquals("请返回登录页输入您的手机号", popup());
		// Checks come in order: a length under 6, then an empty code, then mismatched passwords.
		reset(forget, "abcde", "abcde", "123456");
		assertEquals("密码长度不能小于6位哦", popup());
		reset(forget, "abcdef", "abcdef", "");
		assertEquals("请输入验证码", popup());
		reset(forget, "abcdef", "abcdeg", "123456");
		assertEquals("密码不一致,请重新输入", popup());

		forget = forgetPwd("13800000002");
		// A code the server never sent is refused, and the old password "654321" stays.
		reset(forget, "abcdef", "abcdef", "123456");
		assertEquals("验证码错误或已失效", popup());
		assertEquals("654321", server.teacher("13800000002", "password"));

		// server.fail makes the forgetPwd endpoint fail, so the same request now ends in the
		// failure toast.
		server.fail("userHandler/forgetPwd", 0);
		reset(forget, "abcdef", "abcdef", "123456");
		assertEquals("设置新密码失败", toast());
		// The loading dialog must be dismissed on failure too.
		assertFalse("the loading indicator is closed", ShadowDialog.getLatestDialog().isShowing());
	}
}
