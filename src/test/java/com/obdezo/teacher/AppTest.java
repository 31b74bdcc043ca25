package com.obdezo.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import qaservice.QaService;

/**
 * What the tests share: the backend stand-in on 127.0.0.1 (the app pointed at it through the
 * qa.server setting), and the host's part of running screens under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public abstract class AppTest {
	protected static final QaService server = QaService.start(0);
	static {
		System.setProperty("qa.server", "127.0.0.1:" + server.port());
	}

	@Before
	public void resetServer() {
		server.reset();
	}

	/** Creates, starts and resumes an activity as the launcher or another screen would. */
	protected static <T extends Activity> T open(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	/** Runs the main looper (and its delayed posts) until the condition holds, letting the
	 * request threads of Retrofit and android-async-http answer in between. */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("condition not reached");
	}

	/** The next screen that the activity started, which must be of the given class, now created. */
	protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Waits until the activity starts the given screen, then creates it. */
	protected static <T extends Activity> T await(Activity from, Class<T> cls) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(from, cls);
	}

	/** The text of HelpUtils' bottom message, once it shows; then closes it as a user does. */
	protected static String popup() {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		String text = ((TextView) content.findViewById(R.id.alert_content)).getText().toString();
		content.findViewById(R.id.alert_confirm).performClick();
		return text;
	}

	protected static String toast() {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Logs in through the login screen as a teacher does; the home screen it opens. */
	protected static HomeMainActivity logIn(String phone, String password) {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.username, phone);
		type(login, R.id.password, password);
		click(login, R.id.login_btn);
		return await(login, HomeMainActivity.class);
	}

	/** A picture as the camera or the gallery leaves it on the device. */
	protected static void jpeg(String path, int color) throws IOException {
		new File(path).getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
	}

	/** Taps the picture control, then the menu's camera or gallery entry; the request it started. */
	protected static Intent choose(Activity screen, int picture, int entry) {
		click(screen, picture);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry)
				.performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	/** The gallery answers the pick with a content URI whose media store row holds the picture's path
	 * in its _data column. */
	protected static void fromGallery(Activity screen, Intent pick, String path) {
		Uri uri = Uri.parse("content://gallery/images/7");
		RoboCursor gallery = new RoboCursor();
		gallery.setColumnNames(Arrays.asList("_id", "_display_name", "_data"));
		gallery.setResults(new Object[][] { { 7, new File(path).getName(), path } });
		shadowOf(screen.getContentResolver()).setCursor(uri, gallery);
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** A finger dragging a list down or up and letting go (a pull-to-refresh list: reload, next page). */
	protected static void pull(View p, boolean down) {
		float x = p.getWidth() / 2f, y = p.getHeight() / 2f, dir = down ? 1 : -1;
		long t = SystemClock.uptimeMillis();
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dir * i * 30, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dir * 300, 0));
	}
}
