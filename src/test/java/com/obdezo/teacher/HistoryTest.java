/*
 * Covers the answer history list and the details of one answer, reached from HomeMainActivity's
 * msg button. history sets up the logged-in teacher and follows into AnswerHistoryActivity;
 * details waits for the asynchronous list and opens one row. The tests check five-per-page
 * loading, pull-up and pull-down refreshes, stars, income, setting a demo, and opening picture and
 * voice rows. Some tests first create new answers with QuestionTest.post and upload, so the
 * screens read data the tests just made.
 */
package com.obdezo.teacher;

import static com.obdezo.teacher.HomeTest.background;
import static com.obdezo.teacher.QuestionTest.pull;
import static com.obdezo.teacher.QuestionTest.row;
import static com.obdezo.teacher.QuestionTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdezo.teacher.api.HttpServiceClient;
import com.obdezo.teacher.chat.ChatMsgEntity;
import com.obdezo.teacher.chat.ChatMsgViewAdapter;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

public class HistoryTest extends AppTest {

	/**
	 * TApplication statics stand in for a login here; the history screen is opened by clicking
	 * through home, as a user would.
	 */
	static AnswerHistoryActivity history() {
		HomeTest.loggedIn();
		HomeMainActivity home = open(HomeMainActivity.class);
		click(home, R.id.main_msg);
		return follow(home, AnswerHistoryActivity.class);
	}

	static PullToRefreshListView list(AnswerHistoryActivity h) {
		return h.findViewById(R.id.my_answer_list);
	}

	/** The details of the i-th answer, newest first; seeded: answer-0006 (unrated), -0005 (3 stars), -0004 (5 stars). */
	static AnswerDetailsActivity details(int i) {
		AnswerHistoryActivity h = history();
		// The list loads on its own; this waits until row i exists, then clicks the row's
		// itemLayout, which carries the click handler.
		waitFor(() -> h.answerList.size() > i);
		row(list(h).getRefreshableView(), i).findViewById(R.id.itemLayout).performClick();
		return follow(h, AnswerDetailsActivity.class);
	}

	@Test
	public void showsHistoryByPagesOfFive() throws Exception {
		// Each question is marked grabbed by teacher-0001, given one text part and saved as an
		// answer, adding three answers to the three seeded ones for six in all.
		for (String q : new String[] { "question-0001", "question-0002", "question-0003" }) {
			String ids = "&teacherUuid=teacher-0001&questionUuid=" + q;
			QuestionTest.post("questionHandler/updateQuestionStatusByAnswer", "userUuid=teacher-0001&uuid=" + q);
			QuestionTest.post("questionHandler/saveQuestionAnswer", "contentType=1&content=ok" + ids);
			QuestionTest.post("answerHandler/saveNewAnswer", ids.substring(1));
		}
		AnswerHistoryActivity h = history();
		PullToRefreshListView p = list(h);
		ListView l = p.getRefreshableView();
		// The first page holds five of the six answers.
		waitFor(() -> h.answerList.size() == 5);
		View first = row(l, 0);
		// The newest row is unrated, and only the first row of a day shows the date header, with
		// today's date.
		assertEquals("待评价", text(first, R.id.answerStatus));
		assertEquals(View.VISIBLE, first.findViewById(R.id.my_answer_item_toplayout).getVisibility());
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), text(first, R.id.item_answer_datetime));
		// The second row has the same date, so its header stays hidden.
		assertEquals(View.GONE, row(l, 1).findViewById(R.id.my_answer_item_toplayout).getVisibility());
		assertEquals("收入 10分", text(row(l, 4), R.id.assetCount)); // 3 stars: half of 20
		// Pulling up loads the next page, which holds only the sixth answer.
		pull(p, false);
		waitFor(() -> h.answerList.size() == 6 && !p.isRefreshing());
		View last = row(l, 5);
		// The oldest row is answer-0004, rated 5 stars, so even its fifth star is lit.
		assertEquals(R.drawable.star, background(last.findViewById(R.id.star5)));
		assertEquals("收入 10分", text(last, R.id.assetCount));
		// With nothing left, another pull-up only shows the "no more data" toast.
		pull(p, false);
		assertEquals("已无更多数据加载", toast());
		waitFor(() -> !p.isRefreshing());
		// Scrolls back to the first row so the pull-down starts from the top of the list.
		row(l, 0); // back to the top
		pull(p, true);
		// A pull-down empties the list at once and then loads the first page again.
		assertEquals(0, h.answerList.size());
		waitFor(() -> h.answerList.size() == 5 && !p.isRefreshing()); // no refresh left running into the next test
	}

	@Test
	public void setsRatedAnswerAsDemo() {
		// details(2) is answer-0004, rated 5 stars: after the question's rows come its text answer
		// and the rest of its parts.
		AnswerDetailsActivity d = details(2);
		ListView rows = d.findViewById(R.id.answerdetail_list);
		assertEquals(5, rows.getCount());
		assertEquals("三角形内角和为什么是180度？", text(row(rows, 1), R.id.tv_chatcontent_text));
		assertEquals("把三个角剪下来拼在一起，正好是一个平角。", text(row(rows, 2), R.id.tv_chatcontent_text));
		assertEquals(R.drawable.star, background(d.findViewById(R.id.star5)));
		// demo opens a confirm, demo_y accepts it, and the server marks question-0004 as a demo.
		click(d, R.id.demo);
		click(d, R.id.demo_y);
		assertEquals("设置成功", popup());
		assertEquals("true", server.question("question-0004", "demo"));
	}

	@Test
	public void unratedAnswerOffersNoDemo() {
		// answer-0006 has no rating, so the demo option is hidden and even the first star is gray.
		AnswerDetailsActivity d = details(0);
		assertEquals(View.GONE, d.findViewById(R.id.demoLayout).getVisibility());
		assertEquals(R.drawable.star_gray, background(d.findViewById(R.id.star1)));
		assertEquals(View.GONE, d.findViewById(R.id.assessYes).getVisibility());
	}

	@Test
	public void answerEndingInUntimedTextShowsAllParts() {
		ListView rows = (ListView) details(1).findViewById(R.id.answerdetail_list); // answer-0005: its last text has no time
		// Four rows in all, so the untimed last text still gets its own row.
		assertEquals(4, rows.getCount());
		assertEquals("也可以直接用顶点公式求。", text(row(rows, 3), R.id.tv_chatcontent_text));
	}

	@Test
	public void pictureRowOpensImageAndVoiceRowPlays() {
		AnswerDetailsActivity d = details(2);
		ListView rows = d.findViewById(R.id.answerdetail_list);
		// Answer files are served by the local server under /files/ on its port.
		String files = "http://127.0.0.1:" + server.port() + "/files/";
		// Waits until the image loader has cached a1.png on disc, so the picture screen opens with
		// a decoded bitmap.
		waitFor(() -> ImageLoader.getInstance().getDiscCache().get(files + "a1.png").exists());
		row(rows, 3).findViewById(R.id.tv_chatcontent_img).performClick();
		AskImageShowActivity show = follow(d, AskImageShowActivity.class);
		assertNotNull(((BitmapDrawable) ((ImageView) show.findViewById(R.id.show_img)).getDrawable()).getBitmap());
		// ShadowMediaPlayer plays only sources it has MediaInfo for, so a 10-second entry is
		// registered before the click.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files + "a4.amr"), new MediaInfo(10000, 0));
		TextView voice = (TextView) row(rows, 4).findViewById(R.id.tv_chatcontent_voice1);
		voice.performClick();
		assertTrue(ChatMsgViewAdapter.mMediaPlayer.isPlaying());
		// The playing state shows as the voice view's right compound drawable, first frame
		// chatfrom_voice_playing_f1.
		waitFor(() -> voice.getCompoundDrawables()[2] != null && shadowOf(voice.getCompoundDrawables()[2])
				.getCreatedFromResId() == R.drawable.chatfrom_voice_playing_f1);
		click(d, R.id.answerdetails_back);
		// Leaving the details screen stops the shared static player.
		assertFalse(ChatMsgViewAdapter.mMediaPlayer.isPlaying());
	}

	/** A part of question-0001's answer sent as the answer screen does, a file in "profile". */
	static void upload(String query, byte[] file) throws IOException {
		// Sends one multipart body with boundary "part" and a single "profile" file part named
		// "f"; the query carries contentType and, for voice, contentTime, and the server must
		// answer 200.
		HttpURLConnection c = (HttpURLConnection) new URL(HttpServiceClient.uploadAnswer + "?" + query
				+ "&teacherUuid=teacher-0001&questionUuid=question-0001").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=part");
		try (OutputStream out = c.getOutputStream()) {
			out.write("--part\r\nContent-Disposition: form-data; name=\"profile\"; filename=\"f\"\r\n\r\n".getBytes());
			out.write(file);
			out.write("\r\n--part--\r\n".getBytes());
		}
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void voiceRowBuiltFromReusedViewPlays() throws Exception {
		String ids = "teacherUuid=teacher-0001&questionUuid=question-0001";
		QuestionTest.post("questionHandler/updateQuestionStatusByAnswer", "userUuid=teacher-0001&uuid=question-0001");
		// A real PNG from the server's data folder for pictures, and only an AMR header for
		// voices.
		byte[] png = Files.readAllBytes(Paths.get("stubs/qa-service/data/files/a1.png")), amr = "#!AMR\n".getBytes();
		// The answer's parts in order: text, picture, 7-second voice, text, 12-second voice,
		// picture, 20-second voice.
		QuestionTest.post("questionHandler/saveQuestionAnswer", "contentType=1&content=first&" + ids);
		upload("contentType=3", png);
		upload("contentType=2&contentTime=7", amr);
		QuestionTest.post("questionHandler/saveQuestionAnswer", "contentType=1&content=then&" + ids);
		upload("contentType=2&contentTime=12", amr);
		upload("contentType=3", png);
		upload("contentType=2&contentTime=20", amr);
		QuestionTest.post("answerHandler/saveNewAnswer", ids);
		AnswerDetailsActivity d = details(0);
		ListView rows = d.findViewById(R.id.answerdetail_list);
		assertEquals(10, rows.getCount()); // the question's picture, text and voice, then the answer's 7 parts
		Set<View> built = new HashSet<>();
		// Pulls up until row 9 is visible, collecting every row view seen on the way; the last row
		// must then be one of them, so the adapter rebuilt it from a recycled view.
		while (rows.getLastVisiblePosition() < 9) { // a finger scrolls to the last row
			for (int i = 0; i < rows.getChildCount(); i++)
				built.add(rows.getChildAt(i));
			pull(rows, false);
			// An always-true wait only lets the looper run once, so the list lays out after each
			// pull.
			waitFor(() -> true);
		}
		// Children are indexed from the first visible position, so row 9 is child 9 minus that
		// position.
		View row = rows.getChildAt(9 - rows.getFirstVisiblePosition()); // the 20-second voice
		assertTrue("not built from a reused view", built.contains(row));
		TextView voice = null;
		// A voice row holds four voice views and shows one of them; this keeps whichever is
		// visible.
		for (int id : new int[] { R.id.tv_chatcontent_voice1, R.id.tv_chatcontent_voice2, R.id.tv_chatcontent_voice3,
				R.id.tv_chatcontent_voice4 })
			voice = row.findViewById(id).getVisibility() == View.VISIBLE ? (TextView) row.findViewById(id) : voice;
		// The row's entity holds the voice file's address, registered as a 20-second source for
		// the player.
		String file = ((ChatMsgEntity) rows.getItemAtPosition(9)).getMessage();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new MediaInfo(20000, 0));
		voice.performClick();
		assertTrue(ChatMsgViewAdapter.mMediaPlayer.isPlaying());
		TextView played = voice;
		waitFor(() -> played.getCompoundDrawables()[2] != null && shadowOf(played.getCompoundDrawables()[2])
				.getCreatedFromResId() == R.drawable.chatfrom_voice_playing_f1);
	}
}
