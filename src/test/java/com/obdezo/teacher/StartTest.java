/*
 * Tests what happens at start and when updating. WelcomeActivity sends a saved login to home and
 * otherwise goes to login or the guide. The update check offers a download, or starts it at once
 * when forced, writes the file to external storage and opens the installer only for a package
 * signed like the app. AboutActivity's update button follows the same paths. The helpers set the
 * installed versionCode and the package signatures through the package manager shadow, wait for
 * dialogs and the installer intent, and read the served file so that downloads can be compared
 * byte for byte.
 */
package com.obdezo.teacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.widget.TextView;

import com.obdezo.teacher.service.TApplication;
import com.obdezo.teacher.utils.HelpUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Start, update offer (WelcomeActivity and AboutActivity), guide. */
public class StartTest extends AppTest {

	private static File apk() {
		return new File(Environment.getExternalStorageDirectory(), "teacher_v2.apk");
	}

	private static void saveLogin(String user, String password) {
		Context c = RuntimeEnvironment.getApplication();
		HelpUtils.setValue("userlocation", "username", user, c);
		HelpUtils.setValue("userlocation", "password", password, c);
		HelpUtils.setValue("userlocation", "loginstate", "true", c);
	}

	/** The installed versionCode: 1 gets the offer (isForce "0"), 0 must update (isForce "1"). */
	private static void installedVersion(int code) {
		Context c = RuntimeEnvironment.getApplication();
		shadowOf(c.getPackageManager()).getInternalMutablePackageInfo(c.getPackageName()).versionCode = code;
	}

	/** The download parses as this app, signed with its key (the stand-in's file is no real package). */
	private static void signed() {
		Context c = RuntimeEnvironment.getApplication();
		// The same key goes on the installed package and on the archive info for the download
		// path, so the signature check finds them equal. Tests that skip this leave the download
		// unmatched and expect it deleted.
		Signature[] key = { new Signature("3082") };
		shadowOf(c.getPackageManager()).getInternalMutablePackageInfo(c.getPackageName()).signatures = key;
		PackageInfo archive = new PackageInfo();
		archive.packageName = c.getPackageName();
		archive.signatures = key;
		shadowOf(c.getPackageManager()).setPackageArchiveInfo(apk().getPath(), archive);
	}

	private static Intent installer(Activity screen) {
		// Waits with peek, which leaves the intent queued, and then takes it with get, so the
		// installer is consumed once checked.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent install = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk()), install.getData());
		return install;
	}

	private static Dialog dialogWith(int id) {
		// Requires the dialog to contain the given view, which tells the offer apart from other
		// dialogs such as the progress one.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static byte[] served() throws Exception {
		// Read relative to the working directory; this is the file the test server serves for
		// files/teacher_v2.apk.
		return Files.readAllBytes(Paths.get("stubs/qa-service/data/files/teacher_v2.apk"));
	}

	@Test
	public void savedLoginOpensHome() {
		// Cleared first, so the assertion shows that the saved login set it.
		TApplication.uuid = null;
		saveLogin("13800000001", "123456");
		await(open(WelcomeActivity.class), HomeMainActivity.class);
		assertEquals("teacher-0001", TApplication.uuid);
	}

	@Test
	public void refusedFailedOrNoSavedLoginOpensLoginOrGuide() {
		// Three starts in turn: a refused password goes to login, a failing login endpoint also
		// goes to login, and with no saved login the guide opens.
		saveLogin("13800000001", "000000");
		await(open(WelcomeActivity.class), LoginActivity.class);

		saveLogin("13800000001", "123456");
		server.fail("userHandler/userLongin", 0);
		await(open(WelcomeActivity.class), LoginActivity.class);

		HelpUtils.clearAllValue("userlocation", RuntimeEnvironment.getApplication());
		await(open(WelcomeActivity.class), NavActivity.class);
	}

	@Test
	public void guideLeadsToLogin() {
		NavActivity nav = open(NavActivity.class);
		click(nav, R.id.nav_start);
		follow(nav, LoginActivity.class);
	}

	@Test
	public void updateOfferLaterGoesOn() {
		installedVersion(1);
		WelcomeActivity welcome = open(WelcomeActivity.class);
		dialogWith(R.id.alert_wait).findViewById(R.id.alert_wait).performClick();
		await(welcome, NavActivity.class);
	}

	@Test
	public void updateNowDownloadsWithProgressAndInstalls() throws Exception {
		installedVersion(1);
		signed();
		WelcomeActivity welcome = open(WelcomeActivity.class);
		dialogWith(R.id.alert_now).findViewById(R.id.alert_now).performClick();
		Dialog updating = ShadowDialog.getLatestDialog();
		installer(welcome);
		// The installer can start before the queued progress message is handled; idling delivers
		// it so that the text reads 100%.
		shadowOf(Looper.getMainLooper()).idle(); // the last progress message
		assertArrayEquals(served(), Files.readAllBytes(apk().toPath()));
		assertEquals("100%", ((TextView) updating.findViewById(R.id.tipTextView)).getText().toString());
	}

	@Test
	public void forcedUpdateDownloadsAtOnceAndInstalls() throws Exception {
		installedVersion(0);
		signed();
		installer(open(WelcomeActivity.class));
		assertArrayEquals(served(), Files.readAllBytes(apk().toPath()));
		// Forced means no offer dialog at all, not an offer already dismissed.
		assertNull("no offer is shown", ShadowDialog.getLatestDialog());
	}

	@Test
	public void unsignedForcedUpdateIsDeletedAndTheStartGoesOn() {
		installedVersion(0);
		// Without signed() the download does not match the app, so it is removed and the start
		// continues to the guide.
		await(open(WelcomeActivity.class), NavActivity.class);
		assertFalse(apk().exists());
	}

	@Test
	public void failedCheckGoesOnAndABrokenDownloadLeavesTheOffer() {
		server.fail("userHandler/update", 300);
		await(open(WelcomeActivity.class), NavActivity.class);

		// The second part needs a working update check, so the failure on the check is lifted
		// first.
		server.reset();
		installedVersion(1);
		server.fail("files/teacher_v2.apk", 0);
		WelcomeActivity welcome = open(WelcomeActivity.class);
		Dialog offer = dialogWith(R.id.alert_now);
		offer.findViewById(R.id.alert_now).performClick();
		Dialog updating = ShadowDialog.getLatestDialog();
		waitFor(() -> !updating.isShowing());
		// A failed download closes only the progress dialog; the offer stays, so the user can
		// still choose later.
		assertTrue(offer.isShowing());
		offer.findViewById(R.id.alert_wait).performClick();
		await(welcome, NavActivity.class);
	}

	@Test
	public void wifiOnlyDeviceIsConnected() {
		Activity a = open(NavActivity.class);
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(HelpUtils.isConnectNetwork(a));
	}

	@Test
	public void aboutSaysUpToDate() {
		AboutActivity about = open(AboutActivity.class);
		click(about, R.id.rl_upload);
		assertEquals(" 版本已是最新", popup());
	}

	@Test
	public void aboutForcedUpdateInstalls() {
		installedVersion(0);
		signed();
		AboutActivity about = open(AboutActivity.class);
		click(about, R.id.rl_upload);
		installer(about);
		// Once the installer is opened, the loading dialog from the check must be closed.
		assertFalse("the loading indicator is closed", ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aboutBrokenDownloadClosesTheProgress() {
		installedVersion(1);
		server.fail("files/teacher_v2.apk", 0);
		AboutActivity about = open(AboutActivity.class);
		click(about, R.id.rl_upload);
		dialogWith(R.id.alert_now).findViewById(R.id.alert_now).performClick();
		Dialog updating = ShadowDialog.getLatestDialog();
		waitFor(() -> !updating.isShowing());
	}

	@Test
	public void aboutDeletesAnUnsignedDownload() {
		installedVersion(1);
		AboutActivity about = open(AboutActivity.class);
		click(about, R.id.rl_upload);
		dialogWith(R.id.alert_now).findViewById(R.id.alert_now).performClick();
		Dialog updating = ShadowDialog.getLatestDialog();
		// the updating dialog closes once the download is written; then the check deletes it
		waitFor(() -> !updating.isShowing() && !apk().exists());
		// The unsigned download was deleted, so nothing was started.
		assertNull("no installer for an unsigned package", shadowOf(about).getNextStartedActivity());
	}
}
