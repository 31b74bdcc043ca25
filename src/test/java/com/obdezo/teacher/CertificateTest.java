/*
 * Drives the three certificate screens reached from Regist_d_Activity (ID card, teacher
 * certificate and degree) and checks each one end to end. A test fills the fields, writes a JPEG
 * with picture, and hands it in through fromGallery or fromCamera. It then confirms the crop with
 * crop, submits, and waits in awaitReview for the success toast. Afterwards it reads the server's
 * status, number and stored picture bytes, and the review drawable Regist_d shows for that card.
 * Other tests cover file-URI picks, unwritable crop storage, the order of refusals, how verified
 * statuses are shown, and the crop screen's sample size.
 */
package com.obdezo.teacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The ID card, teacher and degree certificates, each sent for review from Regist_d. */
public class CertificateTest extends AppTest {
	/**
	 * Every review test submits for this account, and certificateRefusals expects its id_status
	 * and certi_status to still read "2" when nothing got through.
	 */
	private static final String PHONE = "13800000002"; // no certificate sent yet

	/** Regist_d of a teacher logged in through the login screen. */
	private static Regist_d_Activity certificates(String phone, String password) {
		// Logs in through the real login screen first, so Regist_d opens with this teacher's
		// session.
		logIn(phone, password);
		return open(Regist_d_Activity.class);
	}

	/**
	 * Writes a one-colour JPEG into external storage, so a test can later compare its bytes with
	 * what the server stored.
	 */
	private static File picture(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		jpeg(file.getPath(), 0xFF3366CC);
		return file;
	}

	private static void fromGallery(Activity screen, int picture, File file) {
		// choose taps the given view and then the source button in the chooser, returning the
		// intent the screen started; the gallery button must start an ACTION_PICK.
		Intent pick = choose(screen, picture, R.id.icon_img_photo);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		fromGallery(screen, pick, file.getPath());
	}

	/** The camera writes its shot where EXTRA_OUTPUT asks. */
	private static void fromCamera(Activity screen, int picture, File shot) throws Exception {
		Intent capture = choose(screen, picture, R.id.icon_img_carema);
		// The screen chooses where the camera writes; the test copies its shot to that path,
		// replacing any earlier file, and returns RESULT_OK with no data intent, since the screen
		// reads the file it named.
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(shot.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
	}

	/** Confirms IdCardCropActivity's crop. */
	private static void crop(Activity screen) {
		// The crop screen is expected to open right after the picture arrives; idcard_y confirms
		// it, and it must then be finishing.
		IdCardCropActivity crop = follow(screen, IdCardCropActivity.class);
		click(crop, R.id.idcard_y);
		assertTrue(crop.isFinishing());
	}

	private static void awaitReview(Activity screen) {
		// Success is only visible as a toast, so this waits until the latest toast reads the
		// "updated, awaiting review" text before checking that the certificate screen closed.
		waitFor(() -> "更新成功,等待核审".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(screen.isFinishing());
	}

	private static byte[] stored(String key) throws Exception {
		// For a picture key the server returns a URL, so the stored picture is fetched and read
		// whole.
		try (InputStream in = new URL(server.teacher(PHONE, key)).openStream()) {
			return in.readAllBytes();
		}
	}

	private static int image(Activity screen, int id) {
		// Resource id the view's background was created from; Regist_d picks this drawable from
		// each certificate's status.
		return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void idCardFromGalleryIsSentForReview() throws Exception {
		Regist_d_Activity d = certificates(PHONE, "654321");
		click(d, R.id.idcard);
		IdCardActivity id = follow(d, IdCardActivity.class);
		type(id, R.id.idcard_username, "李明");
		type(id, R.id.idcard_idnumber, "110101199001011234");
		File picture = picture("gallery.jpg");
		fromGallery(id, R.id.rl_upload_idcard, picture);
		crop(id);
		click(id, R.id.register_btn);
		awaitReview(id);
		// Status "0" after a submission, and the uploaded picture must equal the gallery file byte
		// for byte.
		assertEquals("0", server.teacher(PHONE, "id_status"));
		assertEquals("李明", server.teacher(PHONE, "realName"));
		assertEquals("110101199001011234", server.teacher(PHONE, "idCardNo"));
		assertArrayEquals(Files.readAllBytes(picture.toPath()), stored("pic_identification"));
		// Back on Regist_d, the ID card shows its under-review picture.
		assertEquals(R.drawable.sfz2_shenhe, image(d, R.id.idcard));
	}

	@Test
	public void teacherCertificateFromCameraIsSentForReview() throws Exception {
		Regist_d_Activity d = certificates(PHONE, "654321");
		click(d, R.id.teacher);
		TeacherCardActivity teacher = follow(d, TeacherCardActivity.class);
		type(teacher, R.id.teacherCardNumber, "20150001");
		fromCamera(teacher, R.id.tupload, picture("shot.jpg"));
		crop(teacher);
		click(teacher, R.id.register_btn);
		awaitReview(teacher);
		assertEquals("0", server.teacher(PHONE, "certi_status"));
		assertEquals("20150001", server.teacher(PHONE, "certificateNo"));
		// For the camera, the uploaded bytes are compared with the cropped file at
		// TeacherCardActivity.tIDCardCropPath rather than with the shot itself.
		assertArrayEquals(Files.readAllBytes(new File(TeacherCardActivity.tIDCardCropPath).toPath()),
				stored("pic_certificate"));
		assertEquals(R.drawable.jsz2_shenhe, image(d, R.id.teacher));
	}

	@Test
	public void degreeFromGalleryIsSentForReview() throws Exception {
		Regist_d_Activity d = certificates(PHONE, "654321");
		click(d, R.id.degree);
		DegreeCardActivity degree = follow(d, DegreeCardActivity.class);
		type(degree, R.id.card_number, "10001201");
		File picture = picture("degree.jpg");
		fromGallery(degree, R.id.eupload, picture);
		crop(degree);
		click(degree, R.id.register_btn);
		awaitReview(degree);
		assertEquals("0", server.teacher(PHONE, "edu_status"));
		assertEquals("10001201", server.teacher(PHONE, "educationNo"));
		assertArrayEquals(Files.readAllBytes(picture.toPath()), stored("pic_education"));
		// The degree's review drawable on the Regist_d screen that launched it.
		assertEquals(R.drawable.xwz1_shenhe, image(d, R.id.degree));
		// with no teacher certificate, the next visit still shows the degree's status
		assertEquals(R.drawable.xwz1_shenhe, image(certificates(PHONE, "654321"), R.id.degree));
	}

	/** A file manager's file URI has no row to read; then the gallery's pick. */
	private static void pickFromOtherApps(Activity screen, int picture, File file) {
		Intent pick = choose(screen, picture, R.id.icon_img_photo);
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertNull(shadowOf(screen).getNextStartedActivity());
		fromGallery(screen, pick, file.getPath());
		assertEquals(file.getPath(), shadowOf(screen).getNextStartedActivity().getStringExtra("path"));
	}

	@Test
	public void teacherCertificateFromOtherApps() throws Exception {
		pickFromOtherApps(open(TeacherCardActivity.class), R.id.tupload, picture("teacher.jpg"));
	}

	@Test
	public void degreeFromOtherApps() throws Exception {
		pickFromOtherApps(open(DegreeCardActivity.class), R.id.eupload, picture("degree.jpg"));
	}

	/** Storage that can't be written: the crop isn't saved, and its screen still closes. */
	@Test
	public void cropOnUnavailableStorageCloses() throws Exception {
		IdCardActivity id = open(IdCardActivity.class);
		fromGallery(id, R.id.rl_upload_idcard, picture("id.jpg"));
		// extDir is static, so it is swapped for a path that cannot be written, and restored in
		// finally so later tests keep the real directory even if the crop fails.
		File storage = IdCardCropActivity.extDir;
		IdCardCropActivity.extDir = new File("/proc/none");
		try {
			crop(id);
		} finally {
			IdCardCropActivity.extDir = storage;
		}
	}

	@Test
	public void certificateRefusals() throws Exception {
		// Refusals come in order: the missing name, then the missing picture, each with the "fill
		// in all the information" popup; only with both present is the ID number's format checked.
		Regist_d_Activity d = certificates(PHONE, "654321");
		click(d, R.id.idcard);
		IdCardActivity id = follow(d, IdCardActivity.class);
		type(id, R.id.idcard_idnumber, "110101199001011234");
		click(id, R.id.register_btn);
		assertEquals("no name", "请填写完整的信息", popup());
		type(id, R.id.idcard_username, "李明");
		click(id, R.id.register_btn);
		assertEquals("no picture", "请填写完整的信息", popup());
		fromGallery(id, R.id.rl_upload_idcard, picture("id.jpg"));
		crop(id);
		// 14 digits, too short for an ID number, so the format popup appears instead.
		type(id, R.id.idcard_idnumber, "11010119900101");
		click(id, R.id.register_btn);
		assertEquals("请输入正确的身份证号码！", popup());

		// Regist_d is still open behind the ID screen, so the teacher card screen can be reached
		// from it directly.
		click(d, R.id.teacher);
		TeacherCardActivity teacher = follow(d, TeacherCardActivity.class);
		fromCamera(teacher, R.id.tupload, picture("shot.jpg"));
		crop(teacher);
		click(teacher, R.id.register_btn);
		assertEquals("no number", "请填写完整的信息", popup());

		click(d, R.id.degree);
		DegreeCardActivity degree = follow(d, DegreeCardActivity.class);
		type(degree, R.id.card_number, "10001201");
		click(degree, R.id.register_btn);
		assertEquals("no picture", "请填写完整的信息", popup());
		// No refused submission reached the server, so both statuses keep their starting value.
		assertEquals("2", server.teacher(PHONE, "id_status"));
		assertEquals("2", server.teacher(PHONE, "certi_status"));
	}

	/** Regist_d's pictures follow the statuses; verified ones can't be sent again. */
	@Test
	public void verifiedCertificatesAreShownAndKept() {
		// 13800000001 is seeded with a verified ID card and teacher certificate and a degree still
		// under review.
		Regist_d_Activity d = certificates("13800000001", "123456");
		assertEquals(R.drawable.true_idcard, image(d, R.id.idcard));
		assertEquals(R.drawable.true_teachercard, image(d, R.id.teacher));
		assertEquals(R.drawable.xwz1_shenhe, image(d, R.id.degree));
		click(d, R.id.idcard);
		assertEquals("身份认证已通过,暂时无法更改哦", popup());
		click(d, R.id.teacher);
		assertEquals("教师资格证认证已通过,暂时无法更改哦", popup());
		click(d, R.id.degree);
		// The degree, not yet verified, still opens its screen.
		follow(d, DegreeCardActivity.class);
	}

	/** The crop screen decodes big pictures scaled to about a million pixels. */
	@Test
	public void sampleSizeRoundsUp() {
		// The expected values fit the square root of the pixel ratio, rounded up and then to a
		// power of two: 3000x2000 is 6 times the budget, whose root of about 2.45 gives 3 and then
		// 4; 6000x4000 gives 4.9, 5 and then 8; 12000x9000 gives about 10.4, 11 and then 16.
		assertEquals(1, sampleSize(1000, 1000));
		assertEquals(4, sampleSize(3000, 2000));
		assertEquals(8, sampleSize(6000, 4000));
		assertEquals(16, sampleSize(12000, 9000));
	}

	private static int sampleSize(int width, int height) {
		// Only outWidth and outHeight are set, as a bounds-only decode would leave them; no bitmap
		// is decoded.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = width;
		options.outHeight = height;
		return IdCardCropActivity.computeSampleSize(options, -1, 1000 * 1000);
	}
}
