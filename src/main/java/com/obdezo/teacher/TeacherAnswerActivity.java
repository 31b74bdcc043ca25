/*
 * Runs the screen where a teacher answers one question: it shows the question's image and its text
 * or voice parts, then lets the teacher add text, hold-to-record voice and camera or gallery
 * images. Each added part is posted to the server at once through uploadByAsyncHttpClient, and the
 * tacheranswer_done button then asks the server to save the answer. The question comes from
 * SystemParams.map. The chat rows, adapter, list view, question and sent-file list are static, so
 * the static handler and static upload callback can reach them. tempFilePathList gets one entry
 * per sent part, which serves both as the "anything sent yet" check and as the set of local files
 * deleted when the screen is left through back() or after saving.
 */
package com.obdezo.teacher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdezo.teacher.api.HttpServiceClient;
import com.obdezo.teacher.chat.ChatMsgEntity;
import com.obdezo.teacher.chat.ChatMsgViewAdapter;
import com.obdezo.teacher.jsonmodel.DefaultResult;
import com.obdezo.teacher.jsonmodel.Question;
import com.obdezo.teacher.jsonmodel.QuestionSingleResult;
import com.obdezo.teacher.service.TApplication;
import com.obdezo.teacher.utils.HelpUtils;
import com.obdezo.teacher.utils.L;
import com.obdezo.teacher.utils.SafeUtils;
import com.obdezo.teacher.utils.SoundMeter;
import com.obdezo.teacher.utils.StringUtils;
import com.obdezo.teacher.utils.SystemParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The activity itself is its own click listener for the done, send, mode-switch, camera and
 * popup-menu views, and onClick routes them by view id.
 */
public class TeacherAnswerActivity extends Activity implements OnClickListener {

	// 语音
	private ImageView voice;
	private ImageView text;
	private RelativeLayout user_ask_text_bottom;
	/**
	 * Static because the static upload failure callback uses this view as the anchor for its error
	 * popup.
	 */
	private static TextView user_ask_btn_rcd;
	private LinearLayout record;
	private LinearLayout del_re;
	/**
	 * True while voice mode is shown; onTouchEvent only runs the recording gesture when this is
	 * set.
	 */
	private boolean btn_vocie = false;
	/**
	 * 1 means idle and 2 means recording; ACTION_DOWN starts only from 1 and ACTION_UP finishes
	 * only from 2, so a stray UP without a started recording does nothing.
	 */
	private int recordState = 1;

	/**
	 * Read once when the class is loaded; the photo and voice paths below are built from it.
	 */
	protected static File extDir = Environment.getExternalStorageDirectory();

	private SoundMeter mSensor;
	private View rcChat_popup;
	private LinearLayout voice_rcd_hint_rcding;
	private LinearLayout voice_rcd_hint_loading;
	private LinearLayout voice_rcd_hint_tooshort;
	/**
	 * Milliseconds between amplitude reads while recording, used by mPollTask.
	 */
	private static final int POLL_INTERVAL = 300;
	private Handler mHandler = new Handler();
	// 完成
	private TextView tacheranswerDone;
	private EditText mEditTextContent;
	private Button mBtnSend;
	private long startVoiceT; // 声明开始记录时间
	private long endVoiceT; // 声明完成时间
	private String voiceName; // 声明记录名称
	/**
	 * Set while the too-short hint is on screen, so the 100 ms task in onTouchEvent does not
	 * switch the hint back to "recording".
	 */
	private boolean isShosrt = false;
	/**
	 * Static so the static handler can read the question uuid when it uploads an image.
	 */
	private static Question question;
	// 上传的 图片地址
	private String answerImgPath = "";

	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera shot.
	 */
	private int FROM_PHOTO = 1;
	private int FROM_CAMERA = 2;
	private PopupWindow mpopupWindow;
	private String path = null;
	/**
	 * Static reference that the static upload callback uses as the context for its failure popup;
	 * it is assigned in onCreate.
	 */
	private static TeacherAnswerActivity teacherAnswerActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_answer);
		// Assigned before initView so the static upload code has an activity to show popups on.
		teacherAnswerActivity = this;
		initView();
		initData();
	}

	private void initView() {

		tacheranswerDone = (TextView) findViewById(R.id.tacheranswer_done);
		tacheranswerDone.setOnClickListener(this);
		bclayout = (RelativeLayout) findViewById(R.id.bclayout);
		confrim = (Button) findViewById(R.id.answeralert_begin);
		cancel = (Button) findViewById(R.id.answeralert_cancel);
		camera = (ImageView) findViewById(R.id.answer_camera);
		camera.setOnClickListener(this);
		// The photo folder must exist before the camera is asked to write into it. answerImgPath
		// gets a fresh GUID file name each time the screen is created.
		SafeUtils.checkPathExist(extDir.getPath() + SystemParams.CUSTOM_PHOTO_PATH);
		answerImgPath = extDir.getPath() + SystemParams.CUSTOM_PHOTO_PATH
				+ SafeUtils.generateGUID() + ".jpg";

		findViewById(R.id.teacher_answerdetails_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						back();
					}
				});

		// 获取ask系统参数
		question = SystemParams.map.get(SystemParams.MAPKEY);

		askDetailList = (ListView) findViewById(R.id.teacher_askdetail_list);

		mSensor = new SoundMeter();
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.user_ask_sendmessage);

		user_ask_text_bottom = (RelativeLayout) findViewById(R.id.user_ask_text_bottom);
		text = (ImageView) findViewById(R.id.user_ask_ivPopUp);
		text.setOnClickListener(this);
		voice = (ImageView) findViewById(R.id.user_ask_ivPopUp_voice);
		voice.setOnClickListener(this);
		rcChat_popup = this.findViewById(R.id.rcChat_popup);
		voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		del_re = (LinearLayout) findViewById(R.id.del_re);
		record = (LinearLayout) findViewById(R.id.record);
		user_ask_btn_rcd = (TextView) findViewById(R.id.user_ask_btn_rcd);

	}

	private void initData() {

		// 图像数据
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setUserIcon(question.getUserIconUrl());
		entity.setType(SystemParams.USERASKTYPE_IMG);
		entity.setMessage(question.getImgHttpUrl());
		entity.setMsgType(false);
		mDataArrays.add(entity);

		String profileType = question.getProfileType();
		String profileTime = question.getProfileTime();

		String profile = question.getProfile();

		if (!StringUtils.isBlank(question.getProfileType())) {
			// profileType, profile and profileTime are parallel strings joined by "&question&".
			// Splitting with limit -1 keeps empty trailing fields, so index i means the same part
			// in all three arrays. For example, type "text&question&voice" with profile
			// "hi&question&/a.amr" gives a text row "hi" and a voice row "/a.amr". The profile and
			// time strings must have at least as many fields as the type string.
			String[] typeArray = profileType.split("&question&", -1);
			String[] profileArray = profile.split("&question&", -1);
			String[] timeArray = profileTime.split("&question&", -1);
			for (int i = 0; i < typeArray.length; i++) {
				ChatMsgEntity entity1 = new ChatMsgEntity();
				// Parts whose type is the literal "null" or blank are skipped. A type that is
				// neither text nor voice still gets a row, but with no type set.
				if ("null".equals(typeArray[i])
						|| StringUtils.isBlank(typeArray[i])) {
					continue;
				}
				if (SystemParams.USERASKTYPE_TEXT.equals(typeArray[i])) {
					entity1.setType(SystemParams.USERASKTYPE_TEXT);
				} else if (SystemParams.USERASKTYPE_VOICE.equals(typeArray[i])) {
					entity1.setType(SystemParams.USERASKTYPE_VOICE);
				}
				entity1.setUserIcon(question.getUserIconUrl());
				entity1.setMessage(profileArray[i]);
				entity1.setTime(timeArray[i]);
				entity1.setMsgType(false);
				mDataArrays.add(entity1);
			}
		}

		// 填充数据
		mAdapter = new ChatMsgViewAdapter(this, mDataArrays);
		askDetailList.setAdapter(mAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.teacher_answer, menu);
		return true;
	}

	private RelativeLayout bclayout;
	private Button confrim;
	private Button cancel;
	private ImageView camera;
	/**
	 * Static, so rows outlive this activity instance; they are cleared only on the successful
	 * back-cancel and save paths.
	 */
	public static List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	public static ListView askDetailList;
	// 添加聊天数据
	public static ChatMsgViewAdapter mAdapter;
	// 临时 语音、文件 上传保存
	private static List<String> tempFilePathList = new ArrayList<String>();
	// 当前发消息 语音或图片 临时地址
	public static String tempFilePath = "";

	/**
	 * Shows the leave-confirmation overlay. answeralert_begin only hides it and the teacher keeps
	 * answering. answeralert_cancel resets the question status on the server, refreshes the list
	 * screen named by SystemParams.ASKTYPE, clears the shared state (deleting the sent parts' local
	 * files) and finishes. The listeners are set again on every call.
	 */
	private void back() {
		bclayout.setVisibility(View.VISIBLE);
		confrim.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				bclayout.setVisibility(View.GONE);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				HelpUtils.loading(TeacherAnswerActivity.this);
				// Resets the question's status for this question and teacher before leaving; the
				// screen only closes if that call succeeds.
				HttpServiceClient.getInstance().updateQuestionStatus2(
						question.getUuid(), TApplication.uuid,
						new Callback<QuestionSingleResult>() {

							@Override
							public void failure(RetrofitError error) {
								HelpUtils.showError(error.getMessage(),
										TeacherAnswerActivity.this,
										findViewById(R.id.ask_answer), "出错啦");
								HelpUtils.closeLoading();
							}

							@Override
							public void success(QuestionSingleResult result,
									Response arg1) {

								bclayout.setVisibility(View.GONE);
								// Only the list screen named by ASKTYPE is refreshed; its list is
								// cleared first so geneItems fills it again from scratch.
								if (SystemParams.ASK_ALL.equals(SystemParams.ASKTYPE)) {
									AskAllQuestionsActivity.allQuestionsActivity.questionList
											.clear();
									AskAllQuestionsActivity.allQuestionsActivity
											.geneItems();
								}
								if (SystemParams.ASK_ME.equals(SystemParams.ASKTYPE)) {
									AskMeQuestionsActivity.meQuestionsActivity.questionList
											.clear();
									AskMeQuestionsActivity.meQuestionsActivity
											.geneItems();
								}
								HelpUtils.closeLoading();
								SystemParams.map.clear();
								mDataArrays.clear();
								for (int i = 0; i < tempFilePathList.size(); i++) {
									new File(tempFilePathList.get(i)).delete();
								}
								tempFilePathList.clear();
								finish();
							}
						});
			}
		});
	}

	/**
	 * Back shows the leave overlay instead of finishing at once. Menu is consumed (returns true)
	 * with no action. All other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	/**
	 * Empty input is ignored. The row is added locally before the upload, and the upload's result
	 * does not change it. A text part posts no file, and its contentTime is "0".
	 */
	private void send() {
		String contString = mEditTextContent.getText().toString();
		if (contString.length() > 0) {
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setMessage(contString);

			// 点击发送按钮后，调用此方法刷新信息列表
			entity.setMsgType(true);
			entity.setType(SystemParams.USERASKTYPE_TEXT);
			mDataArrays.add(entity);
			mAdapter.notifyDataSetChanged();

			mEditTextContent.setText("");

			// Scrolls to the newly added row at the end of the list.
			askDetailList.setSelection(askDetailList.getCount() - 1);

			uploadByAsyncHttpClient(HttpServiceClient.uploadAnswer, null,
					question.getUuid(), TApplication.uuid, SystemParams.USERASKTYPE_TEXT, contString, "0");
			// An empty placeholder, so the done check counts a text answer as sent.
			tempFilePathList.add("");
		}
	}

	/**
	 * Message 0 with a non-blank tempFilePath uploads that file as an image part and records it
	 * for later deletion. It adds no chat row itself, and the sender must set tempFilePath before
	 * sending.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (!StringUtils.isBlank(tempFilePath)) {
					uploadByAsyncHttpClient(HttpServiceClient.uploadAnswer,
							new File(tempFilePath), question.getUuid(),
							TApplication.uuid, SystemParams.USERASKTYPE_IMG, "", "0");
					tempFilePathList.add(tempFilePath);
				}
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tacheranswer_done:
			// The answer cannot be saved until at least one text, voice or image part has been
			// sent.
			if (tempFilePathList.size() == 0) {
				HelpUtils.showPopMenu(this, user_ask_text_bottom, "您还没有输入答案哦!");
				return;
			}
			saveDBAnswer();
			break;
		// 点击进入语音添加
		case R.id.user_ask_ivPopUp:
			user_ask_text_bottom.setVisibility(View.GONE);
			voice.setVisibility(View.VISIBLE);
			text.setVisibility(View.GONE);
			user_ask_btn_rcd.setVisibility(View.VISIBLE);
			btn_vocie = true;
			// The listener returns false, so the button does not consume touches; the
			// press-and-hold gesture reaches the activity's onTouchEvent instead, which receives
			// touches no view consumes.
			user_ask_btn_rcd.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});

			InputMethodManager imm = (InputMethodManager) view.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			break;
		// 点击键盘 进入文字添加
		case R.id.user_ask_ivPopUp_voice:
			user_ask_text_bottom.setVisibility(View.VISIBLE);
			voice.setVisibility(View.GONE);
			text.setVisibility(View.VISIBLE);
			user_ask_btn_rcd.setVisibility(View.GONE);
			btn_vocie = false;
			break;
		// 点击发送按钮
		case R.id.btn_send:
			send();
			break;
		case R.id.answer_camera:
			InputMethodManager imm2 = (InputMethodManager) view.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm2.hideSoftInputFromWindow(view.getWindowToken(), 0); // 强制隐藏键盘

			showPopMenu();
			break;
		case R.id.icon_img_carema:
			mpopupWindow.dismiss();
			// 调用相机
			Intent camera = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes the full photo to answerImgPath, which
			// onActivityResult then passes on to the crop screen.
			camera.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(answerImgPath)));
			startActivityForResult(camera, FROM_CAMERA);
			break;
		case R.id.icon_img_photo:
			mpopupWindow.dismiss();
			// 调用相册
			Intent photo = new Intent(Intent.ACTION_PICK, null);
			photo.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(photo, FROM_PHOTO);
			break;
		case R.id.icon_img_cancel:
			mpopupWindow.dismiss();
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		// 判断是否有存储卡
		if (!Environment.getExternalStorageDirectory().exists()) {
			Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
			ret = false;
		} else {
			// Positions are compared against the record button's top-left corner in window
			// coordinates. Say the button's top is at y=1700: a press at y=1750 starts recording,
			// a release at y=1600 (above it) cancels and deletes the file, and a release at y≥1700
			// keeps it.
			if (btn_vocie) {
				int action = event.getAction();
				int[] location = new int[2];
				user_ask_btn_rcd.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
																// (规定的录音区域的范围)
				int btn_rc_Y = location[1];
				int btn_rc_X = location[0];

				if (action == MotionEvent.ACTION_DOWN && recordState == 1) {
					if (!Environment.getExternalStorageDirectory().exists()) {
						Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG)
								.show();
						return false;
					}

					if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) { // 判断手势按下的位置是否是语音录制界面的区域
																				// 如果是语音录制界面区域手势改变颜色
																				// (语音录制按钮变色)
						user_ask_btn_rcd
								.setBackgroundResource(R.drawable.user_ask_voice_bg_click);
						user_ask_btn_rcd.setText("松开结束");
						rcChat_popup.setVisibility(View.VISIBLE);
						voice_rcd_hint_loading.setVisibility(View.VISIBLE);
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						voice_rcd_hint_tooshort.setVisibility(View.GONE);
						// The "loading" hint changes to the "recording" hint after 100 ms, unless
						// a too-short hint is showing.
						mHandler.postDelayed(new Runnable() {
							public void run() { // 100毫秒后显示录音中提示
								if (!isShosrt) {
									voice_rcd_hint_loading
											.setVisibility(View.GONE);
									voice_rcd_hint_rcding
											.setVisibility(View.VISIBLE);

									del_re.setVisibility(View.GONE); // 录音图标
																		// (开始化的时候是隐藏把录音的图标显示出来)
									record.setVisibility(View.VISIBLE);
								}
							}
						}, 100);

						startVoiceT = System.currentTimeMillis();
						// The recording is named after its start time in milliseconds, with an
						// .amr extension.
						voiceName = startVoiceT + ".amr";
						start(voiceName); // 开始录音
						recordState = 2;
					}
				} else if (action == MotionEvent.ACTION_UP && recordState == 2) { // 松开手势时执行录制完成
					// Released above the button's top: the recording is stopped and its file at
					// extDir plus VOICE_PATH is deleted, so nothing is sent.
					if (event.getY() < btn_rc_Y && event.getX() > btn_rc_X) { // 当手势离开按钮的区域，如果手势松开时处于不是语音录制界面的区域，则不保存录音
						user_ask_btn_rcd
								.setBackgroundResource(R.drawable.user_ask_voice_bg);
						user_ask_btn_rcd.setText("按住说话");
						rcChat_popup.setVisibility(View.GONE);
						del_re.setVisibility(View.GONE);
						record.setVisibility(View.VISIBLE);
						stop();
						recordState = 1;
						File file = new File(extDir.getPath()
								+ SystemParams.VOICE_PATH + voiceName);
						if (file.exists())
							file.delete();
					} else {
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						stop();
						endVoiceT = System.currentTimeMillis();
						recordState = 1;
						// The length is truncated to whole seconds, so a 1800 ms hold gives 1
						// while a 900 ms hold gives 0. A result of 0 counts as too short: the clip
						// is neither listed nor uploaded, and the hint hides after 300 ms.
						int time = (int) ((endVoiceT - startVoiceT) / 1000);
						if (time < 1) {
							isShosrt = true;
							user_ask_btn_rcd
									.setBackgroundResource(R.drawable.user_ask_voice_bg);
							user_ask_btn_rcd.setText("按住说话");
							voice_rcd_hint_loading.setVisibility(View.GONE);
							voice_rcd_hint_rcding.setVisibility(View.GONE);
							voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
							mHandler.postDelayed(new Runnable() { // 延迟0.3秒隐藏提示
								public void run() {
									voice_rcd_hint_tooshort
											.setVisibility(View.GONE);
									rcChat_popup.setVisibility(View.GONE);
									isShosrt = false;
								}

							}, 300);
							// Returns before super.onTouchEvent and before the icon update below.
							return false;
						}
						// 上传保存voiceName
						ChatMsgEntity entity = new ChatMsgEntity();
						entity.setType(SystemParams.USERASKTYPE_VOICE);
						entity.setMessage(Environment
								.getExternalStorageDirectory()
								.getAbsolutePath()
								+ SystemParams.VOICE_PATH
								+ voiceName);

						entity.setMsgType(true);
						// The length in seconds is both the row's time and the contentTime sent
						// with the upload.
						entity.setTime(SafeUtils.getString(time));

						mDataArrays.add(entity);
						mAdapter.notifyDataSetChanged();// 通知ListView，数据已发生改变

						// Setting the adapter again reloads the whole list after the new voice
						// row.
						askDetailList.setAdapter(mAdapter);// 重新加载
						rcChat_popup.setVisibility(View.GONE); // 让语音录制的动画消失
						user_ask_btn_rcd
								.setBackgroundResource(R.drawable.user_ask_voice_bg);
						del_re.setVisibility(View.VISIBLE);
						record.setVisibility(View.GONE);
						uploadByAsyncHttpClient(HttpServiceClient.uploadAnswer,
								new File(Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()
										+ SystemParams.VOICE_PATH + voiceName),
								question.getUuid(), TApplication.uuid, SystemParams.USERASKTYPE_VOICE, "",
								SafeUtils.getString(time));
						// Recorded so the local clip is deleted after the answer is saved or the
						// teacher leaves.
						tempFilePathList.add(Environment
								.getExternalStorageDirectory().getAbsolutePath()
								+ SystemParams.VOICE_PATH + voiceName);

						user_ask_btn_rcd.setText("按住说话");
					}
				}

				// 根据手势位置切换录音与取消图标
				if (event.getY() < btn_rc_Y) { // 手势上移的范围(是否是可以允许的取消录音的范围)
					del_re.setVisibility(View.VISIBLE);
					record.setVisibility(View.GONE);
				} else if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {
					del_re.setVisibility(View.GONE);
					record.setVisibility(View.VISIBLE);
				} else {
					user_ask_btn_rcd
							.setBackgroundResource(R.drawable.user_ask_voice_bg);
					user_ask_btn_rcd.setText("按住说话");
				}
			}
			ret = super.onTouchEvent(event);
		}

		return ret;
	}

	/**
	 * Starts the recorder under the given name and begins polling its amplitude; stop must be
	 * called to end the polling.
	 */
	private void start(String name) {
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	@SuppressLint("NewApi")
	private void stop() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		record.setBackground(getResources().getDrawable(R.drawable.amp1));
	}

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};
	/**
	 * Reposts itself every POLL_INTERVAL ms, so it keeps running until stop removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		}
	};

	@SuppressLint("NewApi")
	private void updateDisplay(double signalEMA) {
		switch ((int) signalEMA) {
		case 0:
		case 1:
			record.setBackground(getResources().getDrawable(R.drawable.amp1));
			break;
		case 2:
		case 3:
			record.setBackground(getResources().getDrawable(R.drawable.amp2));

			break;
		case 4:
		case 5:
			record.setBackground(getResources().getDrawable(R.drawable.amp3));
			break;
		case 6:
		case 7:
			record.setBackground(getResources().getDrawable(R.drawable.amp4));
			break;
		case 8:
		case 9:
			record.setBackground(getResources().getDrawable(R.drawable.amp5));
			break;
		case 10:
		case 11:
			record.setBackground(getResources().getDrawable(R.drawable.amp5));
			break;
		default:
			break;
		}
	}

	/**
	 * A new menu view is inflated on each call, but one PopupWindow is created lazily and reused.
	 * The camera, photo and cancel items route to this activity's onClick, and a tap elsewhere on
	 * the full-screen view dismisses it.
	 */
	private void showPopMenu() {
		View view = View.inflate(this, R.layout.upload_icon_tip, null);

		RelativeLayout camera = (RelativeLayout) view
				.findViewById(R.id.icon_img_carema);
		RelativeLayout photo = (RelativeLayout) view
				.findViewById(R.id.icon_img_photo);
		RelativeLayout cancel = (RelativeLayout) view
				.findViewById(R.id.icon_img_cancel);
		camera.setOnClickListener(this);
		photo.setOnClickListener(this);
		cancel.setOnClickListener(this);

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mpopupWindow.dismiss();
			}
		});
		view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
		LinearLayout ll_popup = (LinearLayout) view
				.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.push_bottom_in));
		if (mpopupWindow == null) {
			mpopupWindow = new PopupWindow(this);
			mpopupWindow.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
			mpopupWindow.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
			mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mpopupWindow.setFocusable(true);
			mpopupWindow.setOutsideTouchable(true);

		}
		mpopupWindow.setContentView(view);
		// The anchor view only provides the window token; Gravity.BOTTOM with zero offsets pins
		// the full-screen popup to the bottom.
		mpopupWindow.showAtLocation(camera, Gravity.BOTTOM, 0, 0);
		mpopupWindow.update();
	}

	/**
	 * Gallery: the picked row's DATA column is read as a file path and handed to the crop screen.
	 * Camera: the photo was already written to answerImgPath through EXTRA_OUTPUT.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FROM_PHOTO) {
			if (resultCode == RESULT_OK) {
				if (data == null)
					return;
				Uri originalUri = data.getData();
				Cursor cursor = managedQuery(originalUri,
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				// A missing cursor or an empty result means no path could be read, so nothing is
				// cropped.
				if (cursor == null || !cursor.moveToFirst())
					return;
				path = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				// 调用裁剪界面
				Intent ii = new Intent(TeacherAnswerActivity.this,
						CropUserIconActivity.class);
				// The TEACHER_ANSWER extra is set on both paths. A gallery pick sends its path as
				// "path", while a camera shot sends answerImgPath under ANSWERIMGPATH.
				ii.putExtra(SystemParams.TEACHER_ANSWER, SystemParams.TEACHER_ANSWER);
				ii.putExtra("path", path);

				startActivity(ii);
			}
		} else if (requestCode == FROM_CAMERA) {
			if (resultCode == RESULT_OK) {
				File temp = new File(answerImgPath);
				startPhotoZoom(Uri.fromFile(temp));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens the crop screen for the camera photo, passing the fixed answerImgPath rather than
	 * reading the file from the uri.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent ii = new Intent(TeacherAnswerActivity.this,
				CropUserIconActivity.class);
		ii.putExtra(SystemParams.TEACHER_ANSWER, SystemParams.TEACHER_ANSWER);
		ii.putExtra(SystemParams.ANSWERIMGPATH, answerImgPath);

		startActivity(ii);
	}

	/**
	 * Each call builds a new client and posts one answer part. The file is attached as "profile"
	 * only when it exists and is non-empty; otherwise only the form fields are sent. A
	 * FileNotFoundException is logged and the post still goes ahead. The request is asynchronous,
	 * so the method returns before any callback runs.
	 */
	private static synchronized void uploadByAsyncHttpClient(String url,
			File file, String questionUuid, String teacherUuid,
			String profileType, String profile, String profileTime) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		try {
			if (file != null && file.exists() && file.length() > 0) {
				params.put("profile", file);
			}
			params.put("questionUuid", questionUuid);
			params.put("teacherUuid", teacherUuid);
			params.put("content", profile);
			params.put("contentType", profileType);
			params.put("contentTime", profileTime);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		client.post(url, params, new AsyncHttpResponseHandler() {

			// after starting the request
			public void onStart() {
				L.v("uploadByAsyncHttpClient", "onStart");
				// called before request is started
			}

			// answer was successfully received
			public void onSuccess(String response) {
				L.v("uploadByAsyncHttpClient", "onSuccess");
			}

			// some error occurred during the request
			public void onFailure(Throwable error, String content) {
				Log.e("uploadByAsyncHttpClient", "onFailure error : " + error.toString()
						+ "content : " + content);
				HelpUtils.closeLoading();
				HelpUtils.showPopMenu(teacherAnswerActivity, user_ask_btn_rcd,
						"求助失败,系统内部错误");
			}

			// request is finished(either success or failure)
			public void onFinish() {
				Log.v("uploadByAsyncHttpClient", "onFinish");
				HelpUtils.closeLoading();
			}

		});
	}

	/**
	 * Asks the server to save the answer for this question and teacher after the parts have been
	 * uploaded. On success it clears the shared rows and map, finishes the home and all-questions
	 * screens, shows the commit panel with "go on" and "view history" choices, and deletes the
	 * local files of the sent parts.
	 */
	private void saveDBAnswer() {
		HelpUtils.loading(this);
		HttpServiceClient.getInstance().saveNewAnswer(question.getUuid(),
				TApplication.uuid, new Callback<DefaultResult>() {

					@Override
					public void failure(RetrofitError error) {
						HelpUtils.closeLoading();
						HelpUtils.showError(error.getMessage(),
								TeacherAnswerActivity.this,
								findViewById(R.id.answer_commit_goon),
								"答案保存到DB出错啦");
					}

					@Override
					public void success(DefaultResult result, Response arg1) {

						SystemParams.map.clear();
						mDataArrays.clear();

						// These static instances must be non-null here, so both screens must have
						// been created before this one.
						HomeQuestionsActivity.instance.finish();

						AskAllQuestionsActivity.allQuestionsActivity.finish();

						findViewById(R.id.answer_commit_layout).setVisibility(
								View.VISIBLE);
						findViewById(R.id.answer_commit_goon)
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										// Repeats the clearing already done on success, then
										// closes the home screen and this screen.
										SystemParams.map.clear();
										mDataArrays.clear();

										HomeQuestionsActivity.instance.finish();
										finish();
									}
								});
						findViewById(R.id.answer_commit_view)
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										SystemParams.map.clear();
										mDataArrays.clear();
										HomeQuestionsActivity.instance.finish();

										HelpUtils
												.skipActivity(
														TeacherAnswerActivity.this,
														AnswerHistoryActivity.class);
									}
								});
						// Text parts left "" entries, so only the voice and image paths that exist
						// on disk are deleted.
						if (tempFilePathList.size() > 0) {
							for (int i = 0; i < tempFilePathList.size(); i++) {
								File file = new File(tempFilePathList.get(i));

								if (file.exists()) {
									file.delete();
								}
							}
						}
						tempFilePathList.clear();

						HelpUtils.closeLoading();
					}
				});
	}
}
