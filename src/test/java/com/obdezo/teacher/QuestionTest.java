/*
 * Covers the teacher's question flow: the waiting-question lists, a question's detail rows,
 * grabbing it after a countdown, answering with text, voice and pictures, and finishing or giving
 * it back. grab chains lists, question and the ask_answer button, and waits for
 * TeacherAnswerActivity. The tests read server.question fields such as status, holder and parts,
 * where parts joins the sent answer parts with "&answer&". post, row and text are shared with
 * HistoryTest, which uses post to change server state behind the app's back.
 */
package com.obdezo.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdezo.teacher.service.TApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class QuestionTest extends AppTest {

	/** Another client's request straight to the stand-in. */
	static void post(String endpoint, String query) throws IOException {
		// The parameters go in the query string with an empty POST body, and any reply other than
		// 200 fails the test.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
				+ "/qa-service/gateway/" + endpoint + "?" + query).openConnection();
		c.setRequestMethod("POST");
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	/** The i-th row of a list, scrolled into sight as a user would. */
	static View row(ListView list, int i) {
		// Header views take list positions, so row i sits at i plus their count; with one header,
		// row 2 is position 3, and if position 1 is the first visible one it is child 2.
		int at = i + list.getHeaderViewsCount();
		list.setSelection(at);
		// setSelection only asks for a scroll, so this waits until the position is laid out on
		// screen.
		waitFor(() -> list.getFirstVisiblePosition() <= at && at <= list.getLastVisiblePosition());
		return list.getChildAt(at - list.getFirstVisiblePosition());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static HomeQuestionsActivity lists() {
		HomeTest.loggedIn();
		HomeQuestionsActivity home = open(HomeQuestionsActivity.class);
		// The "all" tab loads on its own; waits until it holds at least one question.
		waitFor(() -> all(home).questionList.size() > 0);
		return home;
	}

	static AskAllQuestionsActivity all(HomeQuestionsActivity home) {
		// The tabs are activities hosted by HomeQuestionsActivity's LocalActivityManager under the
		// names "all" and "my".
		return (AskAllQuestionsActivity) home.getLocalActivityManager().getActivity("all");
	}

	static PullToRefreshListView allList(HomeQuestionsActivity home) {
		return all(home).findViewById(R.id.question_all_list);
	}

	/** Opens the i-th question of the "all" list. */
	static AnswerActivity question(HomeQuestionsActivity home, int i) {
		row(allList(home).getRefreshableView(), i).performClick();
		return follow(all(home), AnswerActivity.class);
	}

	/** Grabs the newest question (question-0001) and waits out the countdown. */
	static TeacherAnswerActivity grab() {
		// mDataArrays is static and shared by every answer screen, so parts left by an earlier one
		// are cleared first.
		TeacherAnswerActivity.mDataArrays.clear(); // as a screen left by "done" or give-back leaves it
		AnswerActivity answer = question(lists(), 0);
		click(answer, R.id.ask_answer);
		// await waits until the countdown ends and TeacherAnswerActivity starts.
		return await(answer, TeacherAnswerActivity.class);
	}

	/** Holds the record button for ms; the test writes the file SoundMeter was given, as the microphone would. */
	static void record(TeacherAnswerActivity t, long ms) throws Exception {
		// Recording needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's SD card
		int[] at = new int[2];
		// The touch lands 5 px inside the record button's top-left corner in window coordinates.
		t.findViewById(R.id.user_ask_btn_rcd).getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		t.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
		// voiceName is set when the button goes down, so the file is written only after
		// ACTION_DOWN; it gets an AMR header.
		try (FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory()
				+ "/answermath/userrecord/" + ReflectionHelpers.getField(t, "voiceName"))) {
			out.write("#!AMR\n voice".getBytes());
		}
		// The press lasts ms milliseconds; 1100 makes a 1-second voice, 0 is too short.
		Thread.sleep(ms);
		t.dispatchTouchEvent(MotionEvent.obtain(now, now + ms, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
	}

	@Test
	public void listsShowWaitingQuestions() {
		HomeQuestionsActivity home = lists();
		ListView list = allList(home).getRefreshableView();
		View first = row(list, 0), second = row(list, 1);
		assertEquals("小明", text(first, R.id.askuser_name));
		// The grade comes with the time since the question was asked.
		assertEquals("初二  5分钟前", text(first, R.id.askuser_grade));
		assertEquals("0分", text(first, R.id.questionPrice));
		assertEquals("初三  2小时前", text(second, R.id.askuser_grade));
		assertEquals("20分", text(second, R.id.questionPrice));
		click(home, R.id.home_my);
		AskMeQuestionsActivity me = (AskMeQuestionsActivity) home.getLocalActivityManager().getActivity("my");
		waitFor(() -> me.questionList.size() == 1);
		View mine = row(((PullToRefreshListView) me.findViewById(R.id.question_me_list)).getRefreshableView(), 0);
		assertEquals("小刚", text(mine, R.id.askuser_name));
		assertEquals("10分", text(mine, R.id.questionPrice));
	}

	@Test
	public void opensQuestionAsChatRows() {
		ListView rows = (ListView) question(lists(), 0).findViewById(R.id.askdetail_list);
		// The question shows as a picture row, a text row and a 3-second voice row.
		assertEquals(3, rows.getCount());
		assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.tv_chatcontent_img).getVisibility());
		assertEquals("这道几何题的辅助线怎么画？", text(row(rows, 1), R.id.tv_chatcontent_text));
		assertEquals("3'", text(row(rows, 2), R.id.tv_voice_time1));
	}

	@Test
	public void grabsQuestion() {
		grab();
		// Grabbing sets status "3" and makes teacher-0001 the holder.
		assertEquals("3", server.question("question-0001", "status"));
		assertEquals("teacher-0001", server.question("question-0001", "holder"));
	}

	@Test
	public void answersWithTextVoiceAndPicture() throws Exception {
		TeacherAnswerActivity t = grab();
		ListView rows = t.findViewById(R.id.teacher_askdetail_list);
		type(t, R.id.user_ask_sendmessage, "作辅助线AD");
		click(t, R.id.btn_send);
		// A text part reads "type:content:time", with type 1 and time 0.
		waitFor(() -> "1:作辅助线AD:0".equals(server.question("question-0001", "parts")));
		click(t, R.id.user_ask_ivPopUp);
		record(t, 1100);
		// The 1100 ms recording arrives as type 2 with an uploaded .amr name and time 1.
		waitFor(() -> server.question("question-0001", "parts").matches(".*&answer&2:upload-\\d+\\.amr:1"));
		// The camera intent names the output file; a JPEG is written there before RESULT_OK, then
		// the crop is confirmed.
		Intent camera = choose(t, R.id.answer_camera, R.id.icon_img_carema);
		jpeg(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), Color.BLUE);
		shadowOf(t).receiveResult(camera, Activity.RESULT_OK, null);
		click(follow(t, CropUserIconActivity.class), R.id.idcard_y);
		waitFor(() -> server.question("question-0001", "parts").matches(".*&answer&3:upload-\\d+\\.jpg:0"));
		// Three question rows plus the three answer parts.
		assertEquals(6, rows.getCount());
		click(t, R.id.tacheranswer_done);
		waitFor(() -> t.findViewById(R.id.answer_commit_layout).getVisibility() == View.VISIBLE);
		// Finishing shows the commit layout and sets status "4"; answer_commit_view leads to the
		// history.
		assertEquals("4", server.question("question-0001", "status"));
		click(t, R.id.answer_commit_view);
		follow(t, AnswerHistoryActivity.class);
	}

	@Test
	public void picksPictureFromGalleryAndGoesOn() throws Exception {
		TeacherAnswerActivity t = grab();
		Intent pick = choose(t, R.id.answer_camera, R.id.icon_img_photo);
		String path = Environment.getExternalStorageDirectory() + "/photo.jpg";
		jpeg(path, Color.BLUE);
		// The picked path reaches the crop screen unchanged as "path".
		fromGallery(t, pick, path);
		CropUserIconActivity crop = follow(t, CropUserIconActivity.class);
		assertEquals(path, crop.getIntent().getStringExtra("path"));
		click(crop, R.id.idcard_y);
		waitFor(() -> server.question("question-0001", "parts").matches("3:upload-\\d+\\.jpg:0"));
		// Three question rows plus the one picture.
		assertEquals(4, ((ListView) t.findViewById(R.id.teacher_askdetail_list)).getCount());
		click(t, R.id.tacheranswer_done);
		waitFor(() -> t.findViewById(R.id.answer_commit_layout).getVisibility() == View.VISIBLE);
		// answer_commit_goon closes the answer screen.
		click(t, R.id.answer_commit_goon);
		assertTrue(t.isFinishing());
	}

	@Test
	public void rewardNeedsVerifiedId() {
		HomeQuestionsActivity home = lists();
		// Row 1 is the 20-point reward question; with id_status 0 it shows a popup and starts
		// nothing, and it opens once the ID is verified again.
		TApplication.id_status = 0;
		row(allList(home).getRefreshableView(), 1).performClick();
		assertEquals("您未认证身份信息,暂时无法抢答悬赏的题目哦", popup());
		assertNull(shadowOf(home).getNextStartedActivity());
		TApplication.id_status = 1;
		question(home, 1);
	}

	@Test
	public void pullDownShowsEmptyListWhenOthersTookAll() throws Exception {
		HomeQuestionsActivity home = lists();
		// Another teacher takes both waiting questions, so a pull-down finds none and shows the
		// "no question to grab" popup.
		post("questionHandler/updateQuestionStatusByAnswer", "uuid=question-0001&userUuid=teacher-0002");
		post("questionHandler/updateQuestionStatusByAnswer", "uuid=question-0002&userUuid=teacher-0002");
		pull(allList(home), true);
		assertEquals("暂无可抢答的问题,请稍候...", popup());
		assertEquals(0, all(home).questionList.size());
		waitFor(() -> !allList(home).isRefreshing());
	}

	@Test
	public void leavingDuringCountdownGrabsNothing() {
		AnswerActivity answer = question(lists(), 0);
		click(answer, R.id.ask_answer);
		click(answer, R.id.mydetails_back);
		// Leaving during the countdown must not grab: 5 seconds later the status is still "2".
		long end = SystemClock.uptimeMillis() + 5000; // past the countdown
		waitFor(() -> SystemClock.uptimeMillis() > end);
		assertEquals("2", server.question("question-0001", "status"));
	}

	@Test
	public void lostRaceShowsAlertAndReloadsList() throws Exception {
		HomeQuestionsActivity home = lists();
		AnswerActivity answer = question(home, 0);
		click(answer, R.id.ask_answer);
		// Another teacher takes the question during the countdown, so the alert appears and the
		// holder is that teacher.
		post("questionHandler/updateQuestionStatusByAnswer", "uuid=question-0001&userUuid=teacher-0002");
		waitFor(() -> answer.findViewById(R.id.answeralertlayout).getVisibility() == View.VISIBLE);
		assertEquals("teacher-0002", server.question("question-0001", "holder"));
		click(answer, R.id.answeralert_back);
		assertTrue(answer.isFinishing());
		// Closing the alert reloads the list, which now holds only the remaining question.
		waitFor(() -> all(home).questionList.size() == 1);
		assertEquals("小红", text(row(allList(home).getRefreshableView(), 0), R.id.askuser_name));
	}

	@Test
	public void leavingConfirmsAndGivesQuestionBack() {
		TeacherAnswerActivity t = grab();
		View confirm = t.findViewById(R.id.bclayout);
		// Back shows a confirm; answeralert_begin hides it and keeps answering.
		click(t, R.id.teacher_answerdetails_back);
		assertEquals(View.VISIBLE, confirm.getVisibility());
		click(t, R.id.answeralert_begin);
		assertEquals(View.GONE, confirm.getVisibility());
		click(t, R.id.teacher_answerdetails_back);
		// answeralert_cancel gives the question back: status "2" and no holder.
		click(t, R.id.answeralert_cancel);
		waitFor(t::isFinishing);
		assertEquals("2", server.question("question-0001", "status"));
		assertNull(server.question("question-0001", "holder"));
	}

	@Test
	public void givingBackDropsSentParts() throws Exception {
		TeacherAnswerActivity t = grab();
		click(t, R.id.user_ask_ivPopUp);
		record(t, 1100);
		// The voice file's name is read before leaving, so its deletion can be checked after the
		// give-back.
		File voice = new File(Environment.getExternalStorageDirectory() + "/answermath/userrecord/"
				+ ReflectionHelpers.getField(t, "voiceName"));
		waitFor(() -> server.question("question-0001", "parts").startsWith("2:"));
		click(t, R.id.teacher_answerdetails_back);
		click(t, R.id.answeralert_cancel);
		waitFor(t::isFinishing);
		assertFalse(voice.exists());
		// Grabbing again starts with no parts, so finishing is refused.
		click(grab(), R.id.tacheranswer_done);
		assertEquals("您还没有输入答案哦!", popup());
	}

	@Test
	public void refusesEmptyAnswerAndTooShortVoice() throws Exception {
		TeacherAnswerActivity t = grab();
		click(t, R.id.tacheranswer_done);
		assertEquals("您还没有输入答案哦!", popup());
		click(t, R.id.user_ask_ivPopUp);
		// A 0 ms press shows the too-short hint and sends nothing: parts stay empty and only the
		// question's three rows remain.
		record(t, 0);
		assertEquals(View.VISIBLE, t.findViewById(R.id.voice_rcd_hint_tooshort).getVisibility());
		click(t, R.id.tacheranswer_done);
		assertEquals("您还没有输入答案哦!", popup());
		assertEquals("", server.question("question-0001", "parts"));
		assertEquals(3, ((ListView) t.findViewById(R.id.teacher_askdetail_list)).getCount());
	}
}
