/*
 * Resets a teacher's password in two steps, using the phone number passed in as the "user_name"
 * extra. The user first requests an SMS code; a 60-second countdown then locks the send button.
 * Next the user enters the new password twice plus the code, and forgetPwd is called. On success
 * the credentials and login flag are saved to SharedPreferences, TApplication.uuid is set and
 * HomeMainActivity opens. The verifyCodeBtn flag is shared by the focus handler, the timer and the
 * click handler, and it gates sending the code.
 */
package com.obdezo.teacher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdezo.teacher.api.HttpServiceClient;
import com.obdezo.teacher.jsonmodel.DefaultResult;
import com.obdezo.teacher.jsonmodel.TeacherResult;
import com.obdezo.teacher.service.TApplication;
import com.obdezo.teacher.utils.HelpUtils;
import com.obdezo.teacher.utils.L;
import com.obdezo.teacher.utils.StringUtils;
import com.obdezo.teacher.utils.SystemParams;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressLint("NewApi")
public class ForgetPwdActivity extends Activity implements OnFocusChangeListener,OnClickListener {
	/**
	 * Tag for the log lines written when a request fails.
	 */
	private static final String TAG = "ForgetPwdActivity";
	
	private RelativeLayout  forgetpwdBtn;
	private LinearLayout  new_pwd_layout;
	private ImageView new_pwd_icon;
	private EditText  new_pwd;
	private LinearLayout  confirm_pwd_layout;
	private ImageView confirm_pwd_icon;
	private EditText  confirm_pwd;
	private RelativeLayout verifyCode_layout;
	private Button verifyCode_icon;
	private EditText verifyCode;
	
	/**
	 * Set once from the launching intent and never edited on this screen; it may be null.
	 */
	private String phoneStr;
	private String newPwdStr;
	private String confirmPwdStr;
	
	private ImageView newpwdDel;
	private ImageView configpwdDel;
	
	/**
	 * True only while the code field has focus and no countdown is running, or right after a
	 * countdown ends; send-code clicks are ignored while it is false.
	 */
	private boolean verifyCodeBtn=false;
	/**
	 * Non-null only while a countdown runs; onFinish sets it back to null, and the focus handler
	 * checks it.
	 */
	private CountDownTimer countDownTimer;
	private String verifycodeStr;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd);
		initView();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.forget_pwd, menu);
		return true;
	}	
	

	
	private void initView() {
		newpwdDel=(ImageView)findViewById(R.id.newpwd_del);
		configpwdDel=(ImageView)findViewById(R.id.configpwd_del);
		
		newpwdDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// These clear buttons empty their password field without changing focus.
				new_pwd.setText("");
			}
		});
		
		configpwdDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm_pwd.setText("");
			}
		});
		
		//返回
		View back = this.findViewById(R.id.forget_pwd_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		phoneStr = getIntent().getStringExtra("user_name");
		
		forgetpwdBtn=(RelativeLayout)findViewById(R.id.forget_pwd_btn);
		forgetpwdBtn.setOnClickListener(this);
		
		new_pwd_layout=(LinearLayout)findViewById(R.id.new_pwd_layout);
		new_pwd_icon=(ImageView)findViewById(R.id.new_pwd_icon);
		new_pwd=(EditText)findViewById(R.id.new_pwd);
		new_pwd.setOnFocusChangeListener(this);
		
		confirm_pwd_layout=(LinearLayout)findViewById(R.id.confirm_pwd_layout);
		confirm_pwd_icon=(ImageView)findViewById(R.id.confirm_pwd_icon);
		confirm_pwd=(EditText)findViewById(R.id.confirm_pwd);
		confirm_pwd.setOnFocusChangeListener(this);
		
		verifyCode=(EditText)findViewById(R.id.forget_verifycode);
		// The phone input type brings up a numeric keypad for the code.
		verifyCode.setInputType(InputType.TYPE_CLASS_PHONE);
		verifyCode.setOnFocusChangeListener(this);
		verifyCode_layout=(RelativeLayout)findViewById(R.id.forget_verifycode_layout);
		verifyCode_icon=(Button)findViewById(R.id.forget_verifycode_icon);
		verifyCode_icon.setOnClickListener(this);
	}
	
	
	
	/**
	 * Leaves the screen by going to LoginActivity rather than by a plain finish; the back key does
	 * the same.
	 */
	private void back() {
		HelpUtils.skipActivity(ForgetPwdActivity.this, LoginActivity.class);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.back();
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}


	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.new_pwd:
			 // The clear button is shown on both gaining and losing focus; on loss, setBackground
			 // runs next and hides it again, so this order matters.
			 newpwdDel.setVisibility(View.VISIBLE);
			 setBackground(hasFocus, new_pwd_layout, new_pwd_icon);
			 break;
		case R.id.confirm_pwd:
			 configpwdDel.setVisibility(View.VISIBLE);
			 setBackground(hasFocus, confirm_pwd_layout, confirm_pwd_icon);
			 break;
		case R.id.forget_verifycode:
			if (hasFocus) {
				verifyCode_layout.setBackground(this.getResources().getDrawable(R.drawable.border));
				verifyCode_icon.setBackground(this.getResources().getDrawable(R.drawable.verifycode));
				verifyCodeBtn = countDownTimer == null; // 倒计时中不能再发
			} else {
				verifyCode_layout.setBackground(this.getResources()
						.getDrawable(R.drawable.bor_bg));
				verifyCode_icon.setBackground(this.getResources().getDrawable(R.drawable.verfiycode_gray));
				// Leaving the code field disables sending, even when no countdown is running.
				verifyCodeBtn=false;
			}
			break;
		default:
			break;
		}
	}


	/** 密码框 背景修改处理  */
	private void setBackground(boolean hasFocus,View layout,View icon) {
		if (hasFocus) {
			layout.setBackground(this.getResources().getDrawable(R.drawable.border));
			icon.setBackground(this.getResources().getDrawable(R.drawable.pa_h));
		} else {
			// Both clear buttons are hidden whichever password field lost focus.
			newpwdDel.setVisibility(View.INVISIBLE);
			configpwdDel.setVisibility(View.INVISIBLE);
			layout.setBackground(this.getResources()
					.getDrawable(R.drawable.bor_bg));
			icon.setBackground(this.getResources().getDrawable(R.drawable.reg_pwd_gray));
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_verifycode_icon:
			if (verifyCodeBtn) {
				if (StringUtils.isBlank(phoneStr)) {
					HelpUtils.showPopMenu(
							getApplicationContext(),
							verifyCode_icon,
							"请返回登录页输入您的手机号");
					break;
				} else if (phoneStr.length() != 11) {
					HelpUtils.showPopMenu(
							getApplicationContext(),
							verifyCode_icon,
							"请输入合法的手机号");
					break;
				} else {
					// The countdown starts before the request, so the button stays locked for 60
					// seconds even if the request fails.
					startTimer();
					// 获取验证码
					HttpServiceClient.getInstance().getVerifyCode(
							phoneStr, null,
							new Callback<DefaultResult>() {
								@Override
								public void success(DefaultResult result, Response response) {
									// A reply with a non-success code shows the server's
									// description next to the button.
									if (result.getResultCode() != SystemParams.SUCCESS) {
										HelpUtils.showPopMenu(ForgetPwdActivity.this.getApplicationContext(), verifyCode_icon, result.getResultDesc());
									}
								}
								@Override
								public void failure(RetrofitError error) {
									L.i(TAG, error.getMessage());
									HelpUtils.showToast(ForgetPwdActivity.this, "获取验证码失败");
								}
							});
				}

			}
			break;
		case R.id.forget_pwd_btn:
			newPwdStr = new_pwd.getText().toString();
			confirmPwdStr = confirm_pwd.getText().toString();
			verifycodeStr = verifyCode.getText().toString();
			// The checks run in order and only the first failing one is reported; for example
			// "12345" and "123456" show the length message, not the mismatch message.
			if (newPwdStr.length() < 6 || confirmPwdStr.length() < 6) {
				HelpUtils.showPopMenu(ForgetPwdActivity.this, forgetpwdBtn, "密码长度不能小于6位哦");
			}else if(StringUtils.isBlank(verifycodeStr)) {
				HelpUtils.showPopMenu(ForgetPwdActivity.this, forgetpwdBtn, "请输入验证码");
			}else if(StringUtils.isBlank(newPwdStr)) {
				HelpUtils.showPopMenu(ForgetPwdActivity.this, forgetpwdBtn, "请输入新密码");
			} else if (!newPwdStr.equals(confirmPwdStr)) {
				HelpUtils.showPopMenu(ForgetPwdActivity.this, forgetpwdBtn,
						"密码不一致,请重新输入");
			} else{
				HelpUtils.loading(ForgetPwdActivity.this);
				HttpServiceClient.getInstance().forgetPwd(phoneStr, newPwdStr, verifycodeStr, "1",new Callback<TeacherResult>() {
					@Override
					public void failure(RetrofitError error) {
						L.i(TAG, error.getMessage());
						HelpUtils.closeLoading();
						HelpUtils.showToast(ForgetPwdActivity.this, "设置新密码失败");
					}

					@Override
					public void success(TeacherResult result, Response response) {
						if (result.getResultCode() != SystemParams.SUCCESS) {
							HelpUtils.showPopMenu(ForgetPwdActivity.this, forgetpwdBtn,
									result.getResultDesc());
						} else {
							// On success the phone number and the new plain-text password are
							// stored, along with LOGIN_STATE as the string "true".
							SharedPreferences mySharedPreferences = getSharedPreferences(SystemParams.USERLOCATION,Activity.MODE_PRIVATE);
							Editor editor = mySharedPreferences.edit();
							editor.putString(SystemParams.LOGIN_STATE, "true");
							editor.putString(SystemParams.USERNAME, phoneStr);
							editor.putString(SystemParams.PASSWORD, newPwdStr);
							editor.commit();
							TApplication.uuid = result.getDatas().getUuid();
							// Navigation starts before the toast; the loading indicator is then
							// closed below for both outcomes.
							HelpUtils.skipActivity(ForgetPwdActivity.this, HomeMainActivity.class);
							HelpUtils.showToast(ForgetPwdActivity.this, "设置成功");
						}
						HelpUtils.closeLoading();
					}
				});
				
			}
			break;
		}
	}

	/**
	 * 验证码按钮点击后的倒计时
	 */
	@SuppressLint("NewApi")
	protected void startTimer() {
		// Runs for 60 s and ticks once a second; the label shows the whole seconds left, so 45500
		// ms left displays "45(S)".
		countDownTimer = new CountDownTimer(60000, 1000) {
			//60000表示总时长， 1000表示时间间隔，即多久执行一次onTick（）
			@Override
			public void onTick(long millisUntilFinished) {
				// Reset on every tick, so refocusing the code field during a countdown cannot turn
				// sending back on.
				verifyCodeBtn=false;
				verifyCode_icon.setBackground(ForgetPwdActivity.this.getResources().getDrawable(R.drawable.verfiycode_gray));
				verifyCode_icon.setText(millisUntilFinished / 1000 + "(S)");
			}

			@Override
			public void onFinish() {
				verifyCode_icon.setBackground(ForgetPwdActivity.this.getResources().getDrawable(R.drawable.verifycode));
				verifyCode_icon.setText("发送验证码");
				// Sending is turned back on even if the code field is no longer focused.
				verifyCodeBtn=true;
				countDownTimer = null;
			}
		};
		countDownTimer.start();
	}

	@Override
	protected void onDestroy() {
		// Stops the timer so its ticks no longer update views after the activity is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}
}
