/*
 * Drives the settings screens as the seeded teacher: the settings summary, the teacher profile, My
 * details with its grade, address, avatar and logout, password change, the paged points record and
 * the info-edit placeholder. Most tests start from settings(), which logs in and opens
 * SettingActivity, and chain screens with from(), which clicks a view and builds the activity it
 * starts. row() and rows() read pull-to-refresh lists through their adapters with the header and
 * footer rows taken out. nextPageAfterFailures is static and takes the list and endpoint as
 * arguments, so any paged list of five per page can reuse it.
 */
package com.obdezo.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdezo.teacher.service.TApplication;
import com.obdezo.teacher.utils.HelpUtils;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** Settings, teacher profile, my details, password, points record, info edit. */
public class SettingsTest extends AppTest {
	/**
	 * The seeded teacher; its password, name, grade, address and records are what the assertions
	 * below expect.
	 */
	static final String PHONE = "13800000001";

	/** Logs in as the seeded teacher through LoginActivity; the home screen reached. */
	static HomeMainActivity home() {
		return logIn(PHONE, "123456");
	}

	static SettingActivity settings() {
		HomeMainActivity home = home();
		click(home, R.id.setting);
		return follow(home, SettingActivity.class);
	}

	/**
	 * Clicks a view of a and builds the activity that the click started; calls nest to walk
	 * several screens.
	 */
	static <T extends Activity> T from(Activity a, int id, Class<T> cls) {
		click(a, id);
		return follow(a, cls);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Row i of a pull-to-refresh list, as its adapter shows it. */
	static String row(ListView list, int i, int id) {
		// Indexes past the header rows the pull-to-refresh list adds; with one header, row 0 is
		// adapter item 1. Passing a null convertView builds the row fresh, so it need not be laid
		// out on screen.
		View row = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static int rows(ListView list) {
		// Counts data rows only; for example, an adapter with 4 items, one header and one footer
		// gives 2.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void settingsShowTheTeacherAndTheBalance() {
		SettingActivity set = settings();
		assertEquals(PHONE, text(set, R.id.tv_loginname));
		assertEquals("王老师", text(set, R.id.my_set_nickname));
		// The balance arrives from the server after the screen opens, so the test waits for it
		// rather than reading it once.
		waitFor(() -> "1000".equals(text(set, R.id.set_balance_text)));
	}

	@Test
	public void teacherProfileIsShownAndOnlyAChangedTextSaved() {
		// The profile text loads asynchronously; waiting for the name ensures the other fields
		// have been filled.
		TeacherDetailActivity td = from(settings(), R.id.user_icon, TeacherDetailActivity.class);
		waitFor(() -> "王老师".equals(text(td, R.id.td_name)));
		// answers rated 5 and 3 stars, one unrated: 4 stars, 50% good
		assertEquals("50%", text(td, R.id.td_asses));
		assertEquals(" 初二/北京市", text(td, R.id.td_address));
		assertEquals("3", text(td, R.id.td_answer));
		assertEquals("12", text(td, R.id.td_follow));
		assertEquals("十年初中数学教学经验", text(td, R.id.et_mydetail));
		// A filled fourth star and an unfilled fifth means exactly four stars.
		assertEquals(R.drawable.star, star(td, R.id.td_star4));
		assertNotEquals(R.drawable.star, star(td, R.id.td_star5));
		click(td, R.id.btn_setUserProfile);
		// Saving compares against the last saved text: unchanged text is refused, an edit is
		// saved, and saving the same edit again is refused.
		assertEquals("您未做任何修改！", popup());
		type(td, R.id.et_mydetail, "十五年初中数学教学经验");
		click(td, R.id.btn_setUserProfile);
		assertEquals("修改成功！", popup());
		assertEquals("十五年初中数学教学经验", server.teacher(PHONE, "profile"));
		click(td, R.id.btn_setUserProfile);
		assertEquals("您未做任何修改！", popup());
	}

	/**
	 * Returns the resource id the image's drawable was made from, so star states compare by
	 * resource.
	 */
	private static int star(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void myDetailsSavesNameGradeAndAddress() {
		MyDetailsActivity my = from(settings(), R.id.set_my_layout, MyDetailsActivity.class);
		assertEquals("王老师", text(my, R.id.nickname_tip));
		type(my, R.id.nickname_tip, "王明");
		GradeActivity grade = from(my, R.id.my_grade, GradeActivity.class);
		GridView senior = grade.findViewById(R.id.senior_grid);
		// Builds the first senior cell through the adapter, since this grid may not have laid out
		// its children yet.
		senior.getAdapter().getView(0, null, senior).findViewById(R.id.content).performClick();
		assertTrue(grade.isFinishing());
		AddressActivity address = from(my, R.id.my_address, AddressActivity.class);
		// Picks row 8 of the city list, which sets the address text shown next.
		shadowOf((ListView) address.findViewById(R.id.city_list)).performItemClick(8);
		assertEquals("上海", text(my, R.id.my_address_text));
		// Read from the screen and checked against the seeded grade, so the saved grade below
		// proves a change.
		String chosenGrade = text(my, R.id.my_grade_text);
		assertNotEquals("初二", chosenGrade);
		click(my, R.id.my_done);
		await(my, SettingActivity.class);
		assertEquals("更新成功", toast());
		assertEquals("王明", server.teacher(PHONE, "name"));
		assertEquals(chosenGrade, server.teacher(PHONE, "grade"));
		assertEquals("上海", server.teacher(PHONE, "address"));
		// The app's static name is updated as well as the server's record.
		assertEquals("王明", TApplication.name);
	}

	@Test
	public void myDetailsShowsTheCertificatesByStatus() {
		MyDetailsActivity my = from(settings(), R.id.set_my_layout, MyDetailsActivity.class);
		Regist_d_Activity d = from(my, R.id.rl_degreecard, Regist_d_Activity.class);
		// Opened from My details, the certificate screen hides its skip button and shows each
		// certificate's image by its status.
		assertEquals(View.GONE, d.findViewById(R.id.skip).getVisibility());
		assertEquals(R.drawable.true_idcard, shadowOf(d.findViewById(R.id.idcard).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.xwz1_shenhe, shadowOf(d.findViewById(R.id.degree).getBackground()).getCreatedFromResId());
	}

	/** The device's storage as the app sees it (the app keeps the directory it found first). */
	private static File storage() {
		// Points the shadow storage at the directory the activity already holds and deletes any
		// crop left over, so an earlier test's file cannot pass cropAndCheck.
		File ext = MyDetailsActivity.extDir;
		ShadowEnvironment.setExternalStorageDirectory(ext.toPath());
		new File(ext, "answermath/imgcrop/teacher-0001_crop.jpg").delete();
		return ext;
	}

	/** Confirms the crop; checks the crop is kept as <uuid>_crop.jpg and shown, now and on the next visit. */
	private static void cropAndCheck(MyDetailsActivity my, File ext, int color) {
		// Confirming the crop must save the file, show it in the static avatar view, and show it
		// again once a fresh MyDetailsActivity is built; the last check proves it is loaded from
		// the file.
		CropUserIconActivity crop = follow(my, CropUserIconActivity.class);
		click(crop, R.id.idcard_y);
		assertTrue(crop.isFinishing());
		Bitmap kept = BitmapFactory.decodeFile(new File(ext, "answermath/imgcrop/teacher-0001_crop.jpg").getPath());
		assertEquals(color, centre(kept));
		assertEquals(color, centre(((BitmapDrawable) MyDetailsActivity.usericon_img.getDrawable()).getBitmap()));
		Robolectric.buildActivity(MyDetailsActivity.class).setup();
		assertEquals(color, centre(((BitmapDrawable) MyDetailsActivity.usericon_img.getDrawable()).getBitmap()));
	}

	private static int centre(Bitmap b) {
		// Each channel is rounded down to a multiple of 32, so small JPEG shifts still compare
		// equal: 255 and 250 both give 7*32 = 224, which is why red is checked as rgb(224, 0, 0).
		int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Color.rgb(Color.red(c) / 32 * 32, Color.green(c) / 32 * 32, Color.blue(c) / 32 * 32);
	}

	@Test
	public void avatarFromTheCameraIsCroppedShownAndKept() throws Exception {
		File ext = storage();
		MyDetailsActivity my = from(settings(), R.id.set_my_layout, MyDetailsActivity.class);
		// Taps the avatar and then the camera choice; the returned intent names the file the app
		// expects the picture in.
		Intent camera = choose(my, R.id.usericon_img, R.id.icon_img_carema);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The picture is written to that output file, so the result carries no data.
		jpeg(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), Color.RED);
		shadowOf(my).receiveResult(camera, Activity.RESULT_OK, null);
		cropAndCheck(my, ext, Color.rgb(224, 0, 0));
	}

	@Test
	public void avatarFromTheGalleryCropsThePickedPicture() throws Exception {
		File ext = storage();
		// The picture is placed in storage before the gallery is opened, and fromGallery hands its
		// path back as the pick.
		String path = new File(ext, "DCIM/blue.jpg").getPath();
		jpeg(path, Color.BLUE);
		MyDetailsActivity my = from(settings(), R.id.set_my_layout, MyDetailsActivity.class);
		Intent pick = choose(my, R.id.usericon_img, R.id.icon_img_photo);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		fromGallery(my, pick, path);
		cropAndCheck(my, ext, Color.rgb(0, 0, 224));
	}

	@Test
	public void logOutGoesOfflineFirstThenOpensLogin() {
		HomeMainActivity home = home();
		// Goes online first, so the logout has an online state to clear on the server.
		click(home, R.id.teacher_state);
		waitFor(() -> TApplication.isOnline);
		assertEquals("true", server.teacher(PHONE, "online"));
		MyDetailsActivity my = from(from(home, R.id.setting, SettingActivity.class), R.id.set_my_layout,
				MyDetailsActivity.class);
		click(my, R.id.my_logout);
		await(my, LoginActivity.class);
		assertEquals("false", server.teacher(PHONE, "online"));
		assertTrue(home.isFinishing());
		// Logout also finishes the home screen and clears the saved username.
		assertEquals("", HelpUtils.getValue("userlocation", "username", my));
	}

	/**
	 * Settings, then My details, then the password screen.
	 */
	private static UpdatePwdActivity updatePwd() {
		return from(from(settings(), R.id.set_my_layout, MyDetailsActivity.class), R.id.my_pwd,
				UpdatePwdActivity.class);
	}

	private static void passwords(UpdatePwdActivity up, String old, String pwd, String confirm) {
		type(up, R.id.updatepwd_old, old);
		type(up, R.id.updatepwd_new, pwd);
		type(up, R.id.updatepwd_confirm, confirm);
		click(up, R.id.updatepwd_btn);
	}

	@Test
	public void changesThePassword() {
		UpdatePwdActivity up = updatePwd();
		passwords(up, "123456", "abcdef", "abcdef");
		await(up, MyDetailsActivity.class);
		assertEquals("密码修改成功", toast());
		assertEquals("abcdef", server.teacher(PHONE, "password"));
	}

	@Test
	public void passwordChangeRefusals() {
		UpdatePwdActivity up = updatePwd();
		// Checks run in the order the popups show: length, blank old password (a single space
		// counts as blank), mismatch, and finally the server's wrong-old-password answer.
		passwords(up, "123456", "abc", "abc");
		assertEquals("密码长度不能小于6位哦", popup());
		passwords(up, " ", "abcdef", "abcdef");
		assertEquals("密码不能为空哦!", popup());
		passwords(up, "123456", "abcdef", "abcdeg");
		assertEquals("新密码不一致哦!", popup());
		passwords(up, "000000", "abcdef", "abcdef");
		assertEquals("原密码错误", popup());
		// No refusal reached the server or closed the screen.
		assertEquals("123456", server.teacher(PHONE, "password"));
		assertFalse(up.isFinishing());
	}

	/**
	 * Hands the pull-to-refresh view back through the one-element array while returning its inner
	 * list, and waits for the two seeded records.
	 */
	private static ListView points(PullToRefreshListView[] ptr) {
		GetAccaountRecordActivity rec = from(settings(), R.id.set_balance_layout, GetAccaountRecordActivity.class);
		ptr[0] = rec.findViewById(R.id.getaccaount_listview);
		ListView list = ptr[0].getRefreshableView();
		waitFor(() -> rows(list) == 2);
		return list;
	}

	@Test
	public void pointsRecordShowsEarningsBalanceAndRating() {
		ListView list = points(new PullToRefreshListView[1]);
		// newest first: 3 stars on a 20 point question, then 5 stars on a 10 point one before a
		// 100 yuan (500 point) withdrawal
		assertEquals("赚取了 10 分,积分总额：1000分", row(list, 0, R.id.date));
		assertEquals("中评", row(list, 0, R.id.state));
		assertEquals("赚取了 10 分,积分总额：1490分", row(list, 1, R.id.date));
		assertEquals("好评", row(list, 1, R.id.state));
	}

	@Test
	public void pointsRecordPagesOnAndReloads() {
		PullToRefreshListView[] ptr = new PullToRefreshListView[1];
		ListView list = points(ptr);
		// false pulls up for the next page; the seeded teacher has only two records, so nothing is
		// added.
		pull(ptr[0], false);
		assertEquals("已无更多数据加载", toast());
		waitFor(() -> !ptr[0].isRefreshing());
		assertEquals(2, rows(list));
		// true pulls down to reload; the list is replaced, not appended, so it still has two rows,
		// newest first.
		pull(ptr[0], true);
		waitFor(() -> !ptr[0].isRefreshing());
		assertEquals(2, rows(list));
		assertEquals("赚取了 10 分,积分总额：1000分", row(list, 0, R.id.date));
	}

	/**
	 * With the first page of five shown and scrolled to its end, pulls up for the next while the
	 * endpoint fails, then while it answers no records, then once it works again: that last pull
	 * shows the sixth record.
	 */
	static void nextPageAfterFailures(PullToRefreshListView ptr, String endpoint) {
		ListView list = ptr.getRefreshableView();
		waitFor(() -> rows(list) == 5);
		// Scrolls to the end so the pull-up loads the next page.
		list.scrollListBy(list.getHeight());
		// With code 0 the pull stays refreshing for a while, then ends with no new rows.
		server.fail(endpoint, 0);
		pull(ptr, false);
		assertTrue(ptr.isRefreshing());
		waitFor(() -> !ptr.isRefreshing());
		// With 300 the endpoint answers with no records, which raises the no-more-data toast.
		server.fail(endpoint, 300);
		pull(ptr, false);
		assertEquals("已无更多数据加载", toast());
		waitFor(() -> !ptr.isRefreshing());
		// With -1 the endpoint answers normally again; the sixth row then appearing shows the
		// failed page was requested again, not skipped.
		server.fail(endpoint, -1);
		pull(ptr, false);
		waitFor(() -> rows(list) == 6 && !ptr.isRefreshing());
	}

	@Test
	public void pointsRecordAsksAgainForAPageThatFailed() {
		// A second seeded teacher with more than five records, so a second page exists.
		logIn("13800000002", "654321");
		GetAccaountRecordActivity rec = open(GetAccaountRecordActivity.class);
		nextPageAfterFailures(rec.findViewById(R.id.getaccaount_listview), "userHandler/getTeacherAccountRecords");
	}

	@Test
	public void infoEditSaysItIsBeingBuilt() {
		BuildingActivity building = from(home(), R.id.main_edit, BuildingActivity.class);
		ArrayList<View> found = new ArrayList<>();
		building.getWindow().getDecorView().findViewsWithText(found, "该功能正在建设中,敬请期待",
				View.FIND_VIEWS_WITH_TEXT);
		// Exactly one view carries the notice.
		assertEquals(1, found.size());
		click(building, R.id.building_back);
		assertTrue(building.isFinishing());
	}
}
