/*
 * Shows the login screen, signs the teacher in and, on success, fills the shared session state
 * before opening the home screen. onCreate reads the saved username and password from private
 * preferences, initView finds the views and prefills both fields, and addListener attaches the
 * forgot-password and login handlers. A login click sends both fields through HttpServiceClient. A
 * success result copies the profile into static TApplication fields, stores the credentials and
 * login flag, and moves to HomeMainActivity. onFocusChange switches each field's frame, icon and
 * clear button as focus moves.
 */
package com.obdezo.teacher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdezo.teacher.api.HttpServiceClient;
import com.obdezo.teacher.jsonmodel.TeacherResult;
import com.obdezo.teacher.service.TApplication;
import com.obdezo.teacher.utils.HelpUtils;
import com.obdezo.teacher.utils.L;
import com.obdezo.teacher.utils.StringUtils;
import com.obdezo.teacher.utils.SystemParams;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressWarnings("static-access")
public class LoginActivity extends Activity implements OnFocusChangeListener {
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast rather than exiting.
	 */
	private long mExitTime;
	private ImageView usernameDel = null;
	private ImageView pwdDel = null;
	private TextView forgetPwd = null;

	private LinearLayout pwd_layout = null;
	private EditText pwd = null;
	private ImageView pwd_icon = null;

	private EditText username = null;
	private LinearLayout username_layout = null;
	private ImageView username_icon = null;

	private RelativeLayout loginBtn = null;
	/**
	 * Start as the saved credentials from onCreate, then are overwritten with the field contents
	 * on each login or forgot-password click.
	 */
	private String usernameStr = "";
	private String pwdStr = "";
	private RelativeLayout rl_register = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Read before initView, because initView uses these two strings to decide whether to
		// prefill the fields.
		SharedPreferences sp = getSharedPreferences(SystemParams.USERLOCATION,
				Context.MODE_PRIVATE);
		usernameStr = sp.getString(SystemParams.USERNAME, "");
		pwdStr = sp.getString(SystemParams.PASSWORD, "");
		// initView must run first: addListener dereferences forgetPwd and loginBtn, which only
		// initView assigns, so the reverse order would throw a NullPointerException.
		initView();
		addListener();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandler = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Double-press to exit. A press at t=10000 shows the toast and records 10000. A second
			// press at t=11500 (gap 1500, not over 2000) ends the process. A press at t=12500
			// instead shows the toast again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再次点击退出应用", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				System.exit(0);
			}
			break;
		// The menu key is consumed, returning true, with no action.
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			isHandler = super.onKeyDown(keyCode, event);
			break;
		}
		return isHandler;

	}

	private void addListener() {
		forgetPwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends whatever is currently typed, even if empty, so the next screen can start
				// from it; finish then removes login from the back stack.
				usernameStr = username.getText().toString();
				Intent intent = new Intent(LoginActivity.this,
						ForgetPwdActivity.class);
				intent.putExtra("user_name", usernameStr);
				startActivity(intent);
				finish();
			}
		});
		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading indicator is shown before validation, so each branch below must
				// close it: empty input, server success, server error code and network failure.
				HelpUtils.loading(LoginActivity.this);
				usernameStr = username.getText().toString();
				pwdStr = pwd.getText().toString();
				// Only an exact empty string is rejected, so input of only spaces is still sent to
				// the server.
				if (!"".equals(usernameStr) && !"".equals(pwdStr)) {

					HttpServiceClient.getInstance().login(usernameStr, pwdStr,
							"1", new Callback<TeacherResult>() {
								@Override
								public void success(TeacherResult results,
										Response response) {
									// Any code other than SystemParams.SUCCESS shows the server's
									// resultDesc in a popup anchored to the login button.
									if (results.getResultCode() == SystemParams.SUCCESS) {
										HelpUtils.closeLoading();
										// These static TApplication fields are the session other
										// screens read; MyDetailsActivity takes its name, grade,
										// address and uuid from here.
										TApplication.name = results.getDatas()
												.getName();
										TApplication.uuid = results.getDatas()
												.getUuid();
										TApplication.address = results
												.getDatas().getAddress();
										TApplication.icon = results.getDatas()
												.getIcon();
										TApplication.grade = results.getDatas()
												.getGrade();
										TApplication.id_status = results
												.getDatas().getId_status();
										TApplication.certi_status = results
												.getDatas().getCerti_status();
										TApplication.edu_status = results
												.getDatas().getEdu_status();
										TApplication.pic_identification = results
												.getDatas()
												.getPic_identification();
										TApplication.pic_certificate = results
												.getDatas().getPic_certificate();
										TApplication.pic_education = results
												.getDatas().getPic_education();
										TApplication.loginName = results
												.getDatas().getLoginName();

										// A blank asset count is stored as "0", so readers of
										// TApplication.assetcount never see a blank value after
										// login.
										if (StringUtils.isBlank(results
												.getDatas().getAssetCount())) {
											TApplication.assetcount = "0";
										} else {
											TApplication.assetcount = results
													.getDatas().getAssetCount();
										}

										TApplication.status = results
												.getDatas().getStatus();
										TApplication.price = results.getDatas()
												.getPrice();

										// Saving both credentials here is what lets onCreate
										// prefill the fields on the next launch.
										HelpUtils.setValue(SystemParams.USERLOCATION,
												SystemParams.USERNAME, usernameStr,
												LoginActivity.this);
										HelpUtils.setValue(SystemParams.USERLOCATION,
												SystemParams.PASSWORD, pwdStr,
												LoginActivity.this);
										HelpUtils.setValue(SystemParams.USERLOCATION,
												SystemParams.LOGIN_STATE, "true",
												LoginActivity.this);
										HelpUtils.skipActivity(
												LoginActivity.this,
												HomeMainActivity.class);

									} else {
										HelpUtils.closeLoading();
										HelpUtils.showPopMenu(
												getApplicationContext(),
												loginBtn,
												results.getResultDesc());
									}
								}

								@Override
								public void failure(RetrofitError error) {
									// Logs the Retrofit error, then shows its message with a fixed
									// fallback text next to the login button.
									L.e("--", error.toString());
									HelpUtils.closeLoading();
									HelpUtils.showError(error.getMessage(), LoginActivity.this, loginBtn, "登录失败");

								}
							});
				} else {
					HelpUtils.closeLoading();
					HelpUtils.showPopMenu(getApplicationContext(), loginBtn, "账号密码不能为空");
				}

			}
		});
	}

	private void initView() {

		usernameDel = (ImageView) this.findViewById(R.id.username_del);
		// Both clear buttons start non-clickable; onFocusChange makes one clickable only while its
		// field has focus.
		usernameDel.setClickable(false);

		pwdDel = (ImageView) this.findViewById(R.id.pwd_del);
		pwdDel.setClickable(false);

		usernameDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				username.setText("");
			}
		});

		pwdDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pwd.setText("");
			}
		});

		rl_register = (RelativeLayout) this.findViewById(R.id.rl_register);

		rl_register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HelpUtils.skipActivity(LoginActivity.this,
						Regist_a_Activity.class);
			}
		});

		loginBtn = (RelativeLayout) this.findViewById(R.id.login_btn);
		forgetPwd = (TextView) this.findViewById(R.id.forget_pwd);
		/****** 给TextView加下划线***********/
		forgetPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		username = (EditText) this.findViewById(R.id.username);
		username_layout = (LinearLayout) this
				.findViewById(R.id.login_user_layout);
		username_icon = (ImageView) this.findViewById(R.id.login_username_icon);
		// Limits the username keyboard to phone-number input.
		username.setInputType(InputType.TYPE_CLASS_PHONE);
		username.setOnFocusChangeListener(this);

		pwd = (EditText) this.findViewById(R.id.password);
		pwd.setOnFocusChangeListener(this);
		pwd_layout = (LinearLayout) this.findViewById(R.id.login_pwd_layout);
		pwd_icon = (ImageView) this.findViewById(R.id.login_pwd_icon);

		// Prefills only when both saved values are non-empty, so a stored username without a
		// password is not shown.
		if (!"".equals(usernameStr) && !"".equals(pwdStr)) {
			username.setText(usernameStr);
			pwd.setText(pwdStr);
		}
	}

	/**
	 * View.setBackground needs API 16, hence the NewApi lint suppression.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onFocusChange(View view, boolean hasFocus) {

		// Both EditTexts register this activity as their focus listener, so the view id selects
		// which frame, icon and clear button to change.
		switch (view.getId()) {
		case R.id.username:
			if (hasFocus) {
				// 获得焦点后要执行的代码用户名
				usernameDel.setVisibility(View.VISIBLE);
				usernameDel.setClickable(true);

				username_layout.setBackground(changeBackground(R.drawable.border));
				username_icon.setBackground(changeBackground(R.drawable.teacher_login_03));

			} else {
				// 失去焦点后要执行的代码 用户名
				usernameDel.setVisibility(View.INVISIBLE);
				usernameDel.setClickable(false);
				username_layout.setBackground(changeBackground(R.drawable.bor_bg));
				username_icon.setBackground(changeBackground(R.drawable.login_user_gray));
			}
			break;
		case R.id.password:
			if (hasFocus) {
				// 获得焦点后要执行的代码 密码
				pwdDel.setVisibility(View.VISIBLE);
				pwdDel.setClickable(true);
				pwd_layout.setBackground(changeBackground(R.drawable.border));
				pwd_icon.setBackground(changeBackground(R.drawable.teacher_login_07));

			} else {
				// 失去焦点后要执行的代码 密码
				pwdDel.setVisibility(View.INVISIBLE);
				pwdDel.setClickable(false);
				pwd_layout.setBackground(changeBackground(R.drawable.bor_bg));
				pwd_icon.setBackground(changeBackground(R.drawable.login_pwd_gray));
			}
			break;
		default:
			break;

		}
	}

	/**
	 * Loads a drawable resource by id from the activity's resources for the focus styling above.
	 */
	private Drawable changeBackground(int drawable) {
		return getResources().getDrawable(drawable);
	}
}
