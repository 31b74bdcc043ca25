/*
 * Drives the four-step teacher registration through the real activities against the test server.
 * Step one sends and checks a phone code, step two sets a password, step three picks a grade and
 * an address on two picker screens, and step four finishes onto settings. The private helpers
 * chain in that order, each returning the next step's activity, so a test reaches a step by
 * nesting them, as in gradeAndAddress(password(phone())). The refusal tests open a single step
 * directly and read the popup that each bad input raises.
 */
package com.obdezo.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.obdezo.teacher.service.TApplication;
import com.obdezo.teacher.utils.HelpUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Registering a phone, its password, grade and address, then the certificates screen. */
public class RegisterTest extends AppTest {
	/**
	 * Not a seeded account, so registering it succeeds; SettingsTest.PHONE is seeded and is used
	 * below for the already-registered refusal.
	 */
	private static final String PHONE = "13900000009";
	/**
	 * Set by phone() so that tests can still act on step one after later steps have opened,
	 * through its back dialog or its isFinishing check.
	 */
	private Regist_a_Activity phoneStep;

	/** A fresh process: no account of this session yet. */
	@Before
	public void freshSession() {
		// These application fields are static, so they outlive each test's activities; clearing
		// them keeps one test's half-made account from reaching the next.
		TApplication.loginName = TApplication.passwd = TApplication.grade = TApplication.address = null;
		TApplication.status = "-1";
	}

	/** Types the phone and taps the code button with the code field focused, as its gate needs. */
	private static void sendCode(Regist_a_Activity a, String phone) {
		// Without the focus request, the click is ignored, as the first check in phoneRefusals
		// shows.
		type(a, R.id.reg_phone, phone);
		a.findViewById(R.id.reg_verifycode).requestFocus();
		click(a, R.id.verifycode_icon);
	}

	private static void registerWithCode(Regist_a_Activity a, String code) {
		type(a, R.id.reg_verifycode, code);
		click(a, R.id.register_btn);
	}

	/**
	 * Goes from the login screen's register link to step one, waits until the server has recorded
	 * a code for PHONE, then submits that code and waits for step two.
	 */
	private Regist_b_Activity phone() {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.rl_register);
		phoneStep = follow(login, Regist_a_Activity.class);
		sendCode(phoneStep, PHONE);
		waitFor(() -> server.codeFor(PHONE) != null);
		registerWithCode(phoneStep, server.codeFor(PHONE));
		return await(phoneStep, Regist_b_Activity.class);
	}

	/**
	 * Six characters, the shortest length passwordRefusals shows is accepted.
	 */
	private static Regist_c_Activity password(Regist_b_Activity b) {
		type(b, R.id.reg_password, "abc123");
		type(b, R.id.reg_password1, "abc123");
		click(b, R.id.register_btn);
		return await(b, Regist_c_Activity.class);
	}

	private static Regist_d_Activity gradeAndAddress(Regist_c_Activity c) {
		click(c, R.id.reg_grade);
		GradeActivity grades = follow(c, GradeActivity.class);
		// Idles the main looper so the grid lays out its cells; getChildAt(1) then returns the
		// second cell, whose grade gradeAndAddressArePicked reads back from the server.
		shadowOf(Looper.getMainLooper()).idle();
		((GridView) grades.findViewById(R.id.senior_grid)).getChildAt(1).findViewById(R.id.content).performClick();
		assertTrue(grades.isFinishing());
		// The address picker is started by focusing reg_address rather than by a click; follow
		// then builds the activity that was started.
		c.findViewById(R.id.reg_address).requestFocus();
		AddressActivity address = follow(c, AddressActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		ListView provinces = address.findViewById(R.id.city_list);
		// Picks the second laid-out row, passing 1 as both position and id; picking closes the
		// picker, and the address is then sent with register_btn.
		provinces.performItemClick(provinces.getChildAt(1), 1, 1);
		assertTrue(address.isFinishing());
		click(c, R.id.register_btn);
		return await(c, Regist_d_Activity.class);
	}

	@Test
	public void phoneRegistersAndLeavingDropsIt() {
		phone();
		assertEquals(TApplication.uuid, server.teacher(PHONE, "uuid"));
		// Back on step two shows a confirm layout over step one; rega_y confirms it, which returns
		// to login and deletes the account on the server.
		click(phoneStep, R.id.reg_back);
		assertEquals(View.VISIBLE, phoneStep.findViewById(R.id.rega_layout).getVisibility());
		click(phoneStep, R.id.rega_y);
		await(phoneStep, LoginActivity.class);
		assertNull(server.teacher(PHONE, "uuid"));
	}

	@Test
	public void phoneRefusals() {
		Regist_a_Activity a = open(Regist_a_Activity.class);
		// Eleven digits but starting with 12, so it fails the phone check once the code field has
		// focus.
		type(a, R.id.reg_phone, "12345678901");
		click(a, R.id.verifycode_icon);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("the code button waits for the code field", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		sendCode(a, "12345678901");
		assertEquals("请输入合法的手机号", popup());

		// A seeded phone gets a code, so the refusals that follow come from the register button:
		// an empty code first, then the valid code for a taken phone.
		sendCode(a, "13800000001");
		waitFor(() -> server.codeFor("13800000001") != null);
		registerWithCode(a, "");
		assertEquals("请输入手机号", popup());
		registerWithCode(a, server.codeFor("13800000001"));
		assertEquals("该手机号已注册", popup());

		sendCode(a, PHONE); // in the countdown: no code sent, the phone is taken
		registerWithCode(a, "000000");
		assertEquals("验证码错误或已失效", popup());
		assertNull(server.codeFor(PHONE));
		assertNull(server.teacher(PHONE, "uuid"));
	}

	/** The phone typed when registering counts, not the one the code went to. */
	@Test
	public void registeringChecksThePhoneTyped() {
		// Opened directly, so this test sends its own code rather than using phone().
		Regist_a_Activity a = open(Regist_a_Activity.class);
		sendCode(a, PHONE);
		waitFor(() -> server.codeFor(PHONE) != null);
		type(a, R.id.reg_phone, "13900000008");
		registerWithCode(a, server.codeFor(PHONE));
		assertEquals("验证码错误或已失效", popup());
		assertNull(server.teacher(PHONE, "uuid"));
	}

	@Test
	public void passwordIsSet() {
		// Reaches step three, so the password has already been stored by the time step two is
		// left.
		password(phone());
		assertEquals("abc123", server.teacher(PHONE, "password"));
	}

	@Test
	public void passwordRefusals() {
		Regist_b_Activity b = open(Regist_b_Activity.class);
		type(b, R.id.reg_password, "abc12");
		type(b, R.id.reg_password1, "abc12");
		click(b, R.id.register_btn);
		assertEquals("密码不能少于6位", popup());
		type(b, R.id.reg_password, "abc123");
		type(b, R.id.reg_password1, "abc124");
		click(b, R.id.register_btn);
		assertEquals("请检查两次密码输入是否一致", popup());
	}

	@Test
	public void gradeAndAddressArePicked() {
		gradeAndAddress(password(phone()));
		assertEquals("高二", server.teacher(PHONE, "grade"));
		assertEquals("天津", server.teacher(PHONE, "address"));
	}

	@Test
	public void gradeAndAddressRequired() {
		// Opened without picking anything, so neither grade nor address is set.
		Regist_c_Activity c = open(Regist_c_Activity.class);
		click(c, R.id.register_btn);
		assertEquals("请选择完整的信息", popup());
	}

	@Test
	public void finishingLogsInAndOpensSettingsThenHome() {
		// Step four's button logs in with the new account: step one is finishing, the app's uuid
		// is the server's, and the phone is saved as the username for the next start.
		Regist_d_Activity d = gradeAndAddress(password(phone()));
		click(d, R.id.register_btn);
		SettingActivity settings = await(d, SettingActivity.class);
		assertTrue(phoneStep.isFinishing());
		assertEquals(server.teacher(PHONE, "uuid"), TApplication.uuid);
		assertEquals(PHONE, HelpUtils.getValue("userlocation", "username", RuntimeEnvironment.getApplication()));
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		follow(settings, HomeMainActivity.class);
	}

	/** A registration left at step two (step three never shown), then another account with that
	 * password finishes its certificates from My details. */
	@Test
	public void finishingWithoutTheEarlierStepsOpensSettings() {
		// Leaves no step-three instance, so finishing has to cope without it.
		Regist_c_Activity.instance = null;
		Regist_b_Activity b = phone();
		type(b, R.id.reg_password, "123456");
		type(b, R.id.reg_password1, "123456");
		click(b, R.id.register_btn);
		waitFor(() -> shadowOf(b).getNextStartedActivity() != null); // step three left unopened
		// Logs in again as the seeded teacher and reaches step four from My details instead of
		// from step three.
		MyDetailsActivity my = SettingsTest.from(SettingsTest.settings(), R.id.set_my_layout, MyDetailsActivity.class);
		Regist_d_Activity d = SettingsTest.from(my, R.id.rl_degreecard, Regist_d_Activity.class);
		click(d, R.id.register_btn);
		await(d, SettingActivity.class);
	}
}
