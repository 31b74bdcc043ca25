/*
 * Covers the home screen: going online and offline, where its buttons lead, and the double back
 * press that goes offline before leaving. loggedIn sets the TApplication statics a login leaves,
 * and HistoryTest reuses it together with background. opens clicks a view and returns the short
 * class name of the activity it started.
 */
package com.obdezo.teacher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.obdezo.teacher.service.TApplication;

import org.junit.Test;

public class HomeTest extends AppTest {

	/** The teacher 13800000001 as the app's login leaves TApplication. */
	static void loggedIn() {
		// Values for seeded teacher 13800000001: id_status 1 lets it grab reward questions.
		TApplication.uuid = "teacher-0001";
		TApplication.id_status = 1;
		TApplication.status = "0";
	}

	static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static String opens(Activity a, int id) {
		click(a, id);
		return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void goesOnlineToAnswerAndOffline() {
		loggedIn();
		HomeMainActivity home = open(HomeMainActivity.class);
		click(home, R.id.main_answer);
		// Answering is refused until the teacher is online.
		assertEquals("您需要先上线,才可以抢答哦!", popup());
		click(home, R.id.teacher_state);
		// The online switch goes through the server; the button's drawable turns to up only after
		// the reply, so that is awaited before the server's flag is read.
		waitFor(() -> background(home.findViewById(R.id.teacher_state)) == R.drawable.up);
		assertEquals("true", server.teacher("13800000001", "online"));
		// Once online, main_answer opens the questions screen.
		assertEquals(".HomeQuestionsActivity", opens(home, R.id.main_answer));
		click(home, R.id.teacher_state);
		waitFor(() -> background(home.findViewById(R.id.teacher_state)) == R.drawable.down);
		assertEquals("false", server.teacher("13800000001", "online"));
		assertEquals(".ShareActivity", opens(home, R.id.rl_share));
		assertEquals(".SettingActivity", opens(home, R.id.setting));
		assertEquals(".AnswerHistoryActivity", opens(home, R.id.main_msg));
		assertEquals(".BuildingActivity", opens(home, R.id.main_edit));
	}

	@Test
	public void doubleBackGoesOfflineFirst() throws Exception {
		loggedIn();
		HomeMainActivity home = open(HomeMainActivity.class);
		click(home, R.id.teacher_state);
		waitFor(() -> "true".equals(server.teacher("13800000001", "online")));
		// The first back press only shows the "press again to exit" toast.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再次点击退出应用", toast());
		// The second press sets the teacher offline on the server; the loop polls for up to 200
		// times 50 ms, 10 seconds.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// the main looper is not idled, so the exit in the callback never runs; it is dropped with the test
		for (int i = 0; i < 200 && !"false".equals(server.teacher("13800000001", "online")); i++)
			Thread.sleep(50);
		assertEquals("false", server.teacher("13800000001", "online"));
		// Then waits, at most 10 seconds, until the main looper is no longer idle, that is until
		// the exit callback has been queued there.
		for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(50);
	}
}
