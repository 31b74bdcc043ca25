/*
 * Starts the app the way a device launcher would and prints each screen it reaches, as a runnable
 * walkthrough rather than a check. start() uses a qa.server if one is given and otherwise starts a
 * local QaService; it can save a login first, then builds the manifest's launcher activity. It
 * then polls for about ten seconds, running the looper in 100 ms steps and building whatever the
 * current activity starts. print() and collect() walk the view tree and list the visible,
 * non-empty texts.
 */
package com.obdezo.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import qaservice.QaService;

/**
 * The host's part of starting the app (README): creates the launcher activity the manifest names,
 * lets the looper run, follows each activity it starts and prints each screen with its texts.
 * Run with: mvn test -Dtest=StartExample [-Dstart.user=.. -Dstart.password=..] [-Dqa.server=..]
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		if (System.getProperty("qa.server") == null) {
			// Only when no server is given is a local one started, and its port is put into the
			// property the app reads.
			System.setProperty("qa.server", "127.0.0.1:" + QaService.start(0).port());
		}
		Context context = RuntimeEnvironment.getApplication();
		String user = System.getProperty("start.user");
		if (user != null) {
			// a login saved earlier, as the app saves it
			context.getSharedPreferences("userlocation", Context.MODE_PRIVATE).edit()
					.putString("username", user).putString("password", System.getProperty("start.password", ""))
					.putString("loginstate", "true").commit();
		}
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		print(activity);
		// A hundred rounds of 100 ms, sleeping in real time too so that background network threads
		// can answer. Only the newest activity is polled for the next start.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
				print(activity);
			}
		}
	}

	private static void print(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("== " + activity.getClass().getSimpleName() + ":" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// A hidden view's whole subtree is skipped, so text behind gone layouts is not printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons extend TextView, so their labels are listed too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
