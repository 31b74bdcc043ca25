/*
 * Robolectric tests for the help and policy web pages, the About screen, the advice form and the
 * share screen. Each screen is reached by tapping through from the settings or home screen that
 * the SettingsTest helpers open. Outcomes are checked against what the test server recorded, which
 * AppTest resets before each test. The share tests register a package under the chat app's name to
 * make it appear installed. They read the server's voucher count for PHONE to see whether a share
 * was credited.
 */
package com.obdezo.teacher;

import static com.obdezo.teacher.SettingsTest.PHONE;
import static com.obdezo.teacher.SettingsTest.from;
import static com.obdezo.teacher.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Web pages, About, advice, share. */
public class AboutShareTest extends AppTest {

	/**
	 * Reaches About from the settings screen's about control; used by the tests that need that
	 * screen.
	 */
	static AboutActivity about() {
		return from(SettingsTest.settings(), R.id.set_about_layout, AboutActivity.class);
	}

	/** Opens the page behind the control; checks the stand-in serves the page the WebView loads. */
	private static void page(Activity from, int id, String name) throws Exception {
		MyWebViewActivity web = from(from, id, MyWebViewActivity.class);
		// The shadow WebView only records the last URL given to loadUrl; nothing is rendered.
		String url = shadowOf((WebView) web.findViewById(R.id.wv_help)).getLastLoadedUrl();
		// The port comes from server.port() at run time, so only the page name under set_html is
		// fixed.
		assertEquals("http://127.0.0.1:" + server.port() + "/set_html/" + name, url);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<html"));
		}
	}

	@Test
	public void webPagesLoadWhatTheServerServes() throws Exception {
		SettingActivity set = SettingsTest.settings();
		page(set, R.id.set_help_layout, "answer_help.html");
		AboutActivity about = from(set, R.id.set_about_layout, AboutActivity.class);
		page(about, R.id.rl_aboutus, "about_us_teacher.html");
		page(about, R.id.rl_service, "answer_protocol.html");
		// The cash protocol link sits on the second withdraw step, reached through
		// WithdrawTest.stepTwo.
		page(WithdrawTest.stepTwo(), R.id.tv_read, "cash_protocol.html");
	}

	@Test
	public void aboutShowsThePackagesVersionName() throws Exception {
		AboutActivity about = about();
		PackageInfo own = about.getPackageManager().getPackageInfo(about.getPackageName(), 0);
		// Fixes the version name the test package reports, then checks the screen shows exactly
		// that value.
		assertEquals("2.0", own.versionName);
		assertEquals(own.versionName, text(about, R.id.tv_appVersionName));
	}

	@Test
	public void adviceIsSent() {
		AdviceActivity advice = from(about(), R.id.my_advice, AdviceActivity.class);
		type(advice, R.id.et_advice_qq, "10001");
		type(advice, R.id.et_advice_context, "希望能按年级筛选问题");
		click(advice, R.id.btn_advice_ok);
		assertEquals("提交成功，感谢您的建议", toast());
		// The server stores each advice as the contact field and the text joined by a tab.
		assertEquals(Arrays.asList("10001\t希望能按年级筛选问题"), server.advice());
		assertTrue(advice.isFinishing());
	}

	@Test
	public void adviceRefusesAMissingField() {
		AdviceActivity advice = from(about(), R.id.my_advice, AdviceActivity.class);
		type(advice, R.id.et_advice_qq, "10001");
		// Whitespace-only text counts as missing, so nothing reaches the server and the screen
		// stays open.
		type(advice, R.id.et_advice_context, "  ");
		click(advice, R.id.btn_advice_ok);
		assertEquals("请填写完整的信息", popup());
		assertEquals(Collections.emptyList(), server.advice());
		assertFalse(advice.isFinishing());
	}

	private static ShareActivity share() {
		ShareActivity share = from(SettingsTest.home(), R.id.rl_share, ShareActivity.class);
		// The share screen holds a dialog while it loads; waiting until it closes means that load
		// has finished, whether it succeeded or failed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return share;
	}

	@Test
	public void shareHandsTheLinkToWeChatAndGivesAVoucher() {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Registers a package under the chat app's name so the share screen treats the app as
		// present.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		ShareActivity share = share();
		click(share, R.id.wechat_share_friend_b);
		// The request is not started synchronously by the click, so the test polls until one
		// appears.
		waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
		Intent req = shadowOf(share).getNextStartedActivity();
		assertEquals("com.tencent.mm", req.getPackage());
		assertEquals(1, req.getIntExtra("scene", -1));
		assertEquals("答题老师，邀您一起来解答", req.getStringExtra("title"));
		assertEquals("http://127.0.0.1:" + server.port() + "/set_html/about_us_teacher.html",
				req.getStringExtra("webpageUrl"));
		assertNotNull(req.getByteArrayExtra("thumbData"));
		// Polls until the server's voucher count for PHONE reads "1"; the refusal test expects it
		// to stay "0".
		waitFor(() -> "1".equals(server.teacher(PHONE, "vouchers")));
	}

	@Test
	public void shareScreenIsFreedWhenTheServerRefusesTheTexts() {
		// The share texts request is answered with code 300; the test passes only if share() still
		// sees the loading dialog close, not if waitFor times out.
		server.fail("userHandler/share", 300);
		share();
	}

	@Test
	public void shareRefusesQqAndAMissingWeChat() {
		ShareActivity share = share();
		click(share, R.id.qq_share);
		// The first control is refused with a "not yet available" message.
		assertEquals("暂未开放，敬请期待……", popup());
		click(share, R.id.wechat_share_friend_a);
		// Without the package installed, the friend control is refused too, no voucher is credited
		// and no activity is started.
		assertEquals("请先安装微信", popup());
		assertEquals("0", server.teacher(PHONE, "vouchers"));
		assertNull(shadowOf(share).getNextStartedActivity());
	}
}
