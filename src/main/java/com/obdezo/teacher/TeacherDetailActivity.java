/*
 * Shows the logged-in teacher's profile and lets them edit and save the personal description.
 * onCreate requests the user info for TApplication.uuid and fills the views in initView only on
 * success, so no view is bound if the request fails. Editing the description reveals a save
 * button; saving posts the new text and, on a success code, writes the result back into
 * TApplication.profile and the field. Back navigation, by the header button or the hardware key,
 * just finishes the activity.
 */
package com.obdezo.teacher;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdezo.teacher.api.HttpServiceClient;
import com.obdezo.teacher.jsonmodel.Teacher;
import com.obdezo.teacher.jsonmodel.TeacherResult;
import com.obdezo.teacher.service.TApplication;
import com.obdezo.teacher.utils.HelpUtils;
import com.obdezo.teacher.utils.SafeUtils;
import com.obdezo.teacher.utils.StringUtils;
import com.obdezo.teacher.utils.SystemParams;
import com.obdezo.teacher.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TeacherDetailActivity extends Activity {

	protected static File extDir = Environment.getExternalStorageDirectory();
	private String profileStr;
	private RoundImageView tdIcon;
	private TextView name;
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;
	private TextView asses;
	private TextView address;
	private TextView answer;
	private TextView follow;
	private EditText profile;
	/**
	 * Static loader and display options, set in initView and readable by other classes.
	 */
	public static ImageLoader mImageLoader;
	public static DisplayImageOptions options;
	// 用于临时记录关注数
	private int tempFollow;
	private Teacher teacher;
	private Button setUserProfile;
	/**
	 * Description as it was at load or at the last successful save; a save with the same text is
	 * refused.
	 */
	private String oldprofile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_detail);
		HelpUtils.loading(TeacherDetailActivity.this);
		HttpServiceClient.getInstance().getUserInfo(TApplication.uuid, "1", new Callback<TeacherResult>() {
			@Override
			public void success(TeacherResult teacherResult, Response response) {
				// initView reads teacher throughout, so it runs only here, after the data has
				// arrived.
				teacher = teacherResult.getDatas();
				initView();
				HelpUtils.closeLoading();
			}

			@Override
			public void failure(RetrofitError error) {
				HelpUtils.showError(error.getMessage(), TeacherDetailActivity.this, findViewById(R.id.td_back),
						"获取个人资料失败");
				HelpUtils.closeLoading();
			}
		});

	}

	private void initView() {
		setUserProfile = (Button) findViewById(R.id.btn_setUserProfile);
		// 返回
		findViewById(R.id.td_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});
		// 个人头像
		tdIcon = (RoundImageView) findViewById(R.id.td_icon);
		// Cache folder for the image loader, created first if it does not exist.
		String tempPath = extDir.getPath() + "/answermath/usericon";
		SafeUtils.checkPathExist(tempPath);
		mImageLoader = HelpUtils.initImageLoader(this, mImageLoader, tempPath);
		options = HelpUtils.getDisplayImageOptions(R.drawable.ic_launcher);
		mImageLoader.displayImage(teacher.getIcon(), tdIcon, options);
		// star
		star1 = (ImageView) findViewById(R.id.td_star1);
		star2 = (ImageView) findViewById(R.id.td_star2);
		star3 = (ImageView) findViewById(R.id.td_star3);
		star4 = (ImageView) findViewById(R.id.td_star4);
		star5 = (ImageView) findViewById(R.id.td_star5);
		// getStar is a string: "1" to "5" fill that many stars from the left, e.g. "3" fills star1
		// to star3, and any other value leaves all five as the layout draws them.
		if ("1".equals(teacher.getStar())) {
			star1.setImageResource(R.drawable.star);
		} else if ("2".equals(teacher.getStar())) {
			star1.setImageResource(R.drawable.star);
			star2.setImageResource(R.drawable.star);
		} else if ("3".equals(teacher.getStar())) {
			star1.setImageResource(R.drawable.star);
			star2.setImageResource(R.drawable.star);
			star3.setImageResource(R.drawable.star);
		} else if ("4".equals(teacher.getStar())) {
			star1.setImageResource(R.drawable.star);
			star2.setImageResource(R.drawable.star);
			star3.setImageResource(R.drawable.star);
			star4.setImageResource(R.drawable.star);
		} else if ("5".equals(teacher.getStar())) {
			star1.setImageResource(R.drawable.star);
			star2.setImageResource(R.drawable.star);
			star3.setImageResource(R.drawable.star);
			star4.setImageResource(R.drawable.star);
			star5.setImageResource(R.drawable.star);
		}
		// 评价
		asses = (TextView) findViewById(R.id.td_asses);
		asses.setText(teacher.getRating() + "%");
		// 地址
		address = (TextView) findViewById(R.id.td_address);
		// Renders as a leading space, then grade, a slash and the address.
		address.setText(" " + teacher.getGrade() + "/" + teacher.getAddress());
		// 回答数
		answer = (TextView) findViewById(R.id.td_answer);
		answer.setText(teacher.getAnswers());
		// 关注数
		follow = (TextView) findViewById(R.id.td_follow);
		if (tempFollow == 0) {
			follow.setText(teacher.getFollows());
			tempFollow = SafeUtils.getInt(teacher.getFollows());
		} else {
			follow.setText(SafeUtils.getString(tempFollow));
		}

		// 个人简介
		profile = (EditText) findViewById(R.id.et_mydetail);
		// A blank profile shows a placeholder, which the save check below treats as no change.
		profile.setText(StringUtils.isBlank(teacher.getProfile()) ? "暂无个人说明" : teacher.getProfile());

		profile.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				profile.setCursorVisible(true);
				// Returning false lets the EditText still handle the touch normally after the
				// cursor is shown.
				return false;
			}
		});
		// The watcher is added after setText, so the initial fill does not reveal the save button;
		// any later edit does.
		profile.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setUserProfile.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Captured after the placeholder choice, so oldprofile can be the placeholder text itself.
		oldprofile = profile.getText().toString();
		// 昵称
		name = (TextView) findViewById(R.id.td_name);
		name.setText(teacher.getName());

		// 保存个人说明点击事件
		setUserProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				profileStr = profile.getText().toString();

				if (StringUtils.isBlank(profileStr) || "暂无个人说明".equals(profileStr)
						|| oldprofile.equals(profileStr)) {
					HelpUtils.showPopMenu(TeacherDetailActivity.this, setUserProfile, "您未做任何修改！");
				} else {
					HelpUtils.loading(TeacherDetailActivity.this);
					HttpServiceClient.getInstance().setUserProfile(TApplication.uuid, profileStr,
							new Callback<TeacherResult>() {

								@Override
								public void success(TeacherResult teacherResult, Response response) {
									if (teacherResult.getResultCode() == SystemParams.SUCCESS) {
										TApplication.profile = teacherResult.getDatas().getProfile();
										// This setText fires the watcher and shows the save button
										// again, so hiding it has to come after this line.
										profile.setText(TApplication.profile);
										HelpUtils.closeLoading();
										HelpUtils.showPopMenu(TeacherDetailActivity.this, setUserProfile, "修改成功！");
										oldprofile = profileStr;
										setUserProfile.setVisibility(View.INVISIBLE);
										profile.setCursorVisible(false);
									} else {
										HelpUtils.closeLoading();
									}
								}

								@Override
								public void failure(RetrofitError error) {
									HelpUtils.closeLoading();
									// The button is hidden although the text was not saved, and
									// oldprofile is unchanged, so the user must edit again to
									// retry.
									setUserProfile.setVisibility(View.INVISIBLE);
								}
							});
				}
			}
		});

	}

	// 重写返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through back() and the menu key is swallowed with no action; both return true,
		// and only other keys reach the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	// 返回
	private void back() {
		this.finish();
	}

}
