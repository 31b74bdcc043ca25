/*
 * Registration step one, where the user enters a phone number and an SMS verification code. The
 * send-code button only acts while verifyCodeBtn is true; focus on the code field sets it, the
 * 60-second countdown clears it, and a server refusal sets it again. The next button posts phone,
 * code and device IMEI, and on success stores the uuid and loginName in TApplication statics
 * before opening Regist_b_Activity. The back key and the back control both show a confirm overlay
 * instead of leaving at once. Its "yes" answer calls HelpUtils.dropRegister toward LoginActivity,
 * and its "no" answer hides the overlay.
 */
package com.obdezo.teacher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.KeyEvent;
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
import com.obdezo.teacher.utils.T;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 *
 *类用途说明：平台注册第一步：填写手机号，验证码
 */
public class Regist_a_Activity extends Activity implements OnClickListener,OnFocusChangeListener{
	/**
	 * Assigned the current activity in onCreate.
	 */
	public static Regist_a_Activity instance = null;
	
	private Button register_btn = null;
	
	private String phoneStr = "";	/*手机号*/
	private String verifycodeStr = "";	/*验证码*/
	/**
	 * Filled in onCreate from TelephonyManager.getDeviceId and sent with the code check.
	 */
	private String imei = "";
	
	private ImageView usernameDel = null;	/*清空手机号*/
	private EditText username = null;	/*注册手机号输入框*/
	private LinearLayout username_layout = null;	/*包裹手机号输入框的容器*/
	private ImageView username_icon = null;	/*手机号前的图标*/
	private EditText verifyCode = null;	/*验证码输入框*/
	private RelativeLayout verifyCode_layout = null;	
	private Button verifyCode_icon = null;	/*发送验证码的按钮*/
	
	private RelativeLayout regaLayout;
	
	private CountDownTimer countDownTimer;
	/**
	 * Gate for the send-code button. For example, a tap on send calls startTimer, the first onTick
	 * sets this to false, and further taps do nothing until onFinish about 60 s later sets it back
	 * to true.
	 */
	private boolean verifyCodeBtn = false;
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back() only shows the confirm overlay; the superclass handler is not called, and false
		// is returned.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			back();
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_a_);
		instance = this;
		
		// 获取IMEI
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission.
		imei = telephonyManager.getDeviceId();
		
		// The activity is added to the application's ActivityList alongside the later registration
		// steps.
		TApplication.getInstance().ActivityList.add(this);
		initView();
	}

	private void initView() {
		regaLayout = (RelativeLayout)findViewById(R.id.rega_layout);
		usernameDel = (ImageView)findViewById(R.id.username_del);
		usernameDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				username.setText("");
			}
		});
		
		register_btn = (Button)findViewById(R.id.register_btn);
		register_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The number is read as typed. A number already verified in this session skips
				// the server check and goes straight to step two.
				phoneStr = username.getText().toString();
				if(!StringUtils.isBlank(TApplication.loginName)&&TApplication.loginName.equals(phoneStr)){
					HelpUtils.skipActivityNoFinish(Regist_a_Activity.this, Regist_b_Activity.class);
				}else{
					// The indicator is shown before validation, so each path below, whether blank
					// input, server success or network failure, closes it again.
					HelpUtils.loading(Regist_a_Activity.this);
					verifycodeStr = verifyCode.getText().toString();
					// Both fields must be non-blank. For example, phone "13800000000" with an
					// empty code shows the popup, and no request is sent.
					if(StringUtils.isBlank(verifycodeStr)||StringUtils.isBlank(phoneStr)){
						HelpUtils.closeLoading();
						HelpUtils.showPopMenu(Regist_a_Activity.this, register_btn, "请输入手机号");
					}else{
						HttpServiceClient.getInstance().registPhoneNumberVerifycode(phoneStr, verifycodeStr, imei, new Callback<TeacherResult>() {
							@Override
							public void success(TeacherResult result, Response arg1) {
								HelpUtils.closeLoading();
								if(result.getResultCode() == SystemParams.SUCCESS){
									// The uuid stored here is what Regist_b_Activity and
									// Regist_c_Activity send with their own requests.
									TApplication.uuid = result.getDatas().getUuid();
									// Storing the number makes the check above skip the server
									// when the user comes back with the same number.
									TApplication.loginName = phoneStr;
									HelpUtils.skipActivityNoFinish(Regist_a_Activity.this, Regist_b_Activity.class);
								}else{
									HelpUtils.showPopMenu(Regist_a_Activity.this, register_btn, result.getResultDesc());
								}
							}
							@Override
							public void failure(RetrofitError error) {
								HelpUtils.closeLoading();
								// A network failure is only logged; the user sees no message.
								L.e("--",error.toString());
							}
						});
					}
				}
			}
		});
		
		// The back control and the send-code button are both handled by this activity's
		// onClick(View).
		findViewById(R.id.reg_back).setOnClickListener(this);
		username = (EditText)findViewById(R.id.reg_phone);
		username_layout = (LinearLayout)findViewById(R.id.phone_layout);
		username_icon = (ImageView)findViewById(R.id.phone_logo_icon);
		// TYPE_CLASS_PHONE brings up the phone-number keypad.
		username.setInputType(InputType.TYPE_CLASS_PHONE);
		username.setOnFocusChangeListener(this);
		
		verifyCode = (EditText)findViewById(R.id.reg_verifycode);
		verifyCode.setInputType(InputType.TYPE_CLASS_PHONE);
		verifyCode.setOnFocusChangeListener(this);
		verifyCode_layout = (RelativeLayout)findViewById(R.id.verifycode_layout);
		verifyCode_layout.setOnFocusChangeListener(this);
		verifyCode_icon = (Button)findViewById(R.id.verifycode_icon);
		verifyCode_icon.setOnClickListener(this);
	}

	@SuppressLint("NewApi") @Override
	public void onClick(View v) {
		// The typed number is captured on every click.
		phoneStr = username.getText().toString();
		switch (v.getId()) {
		case R.id.reg_back:
			back();
			break;
		case R.id.verifycode_icon:
			if(verifyCodeBtn) {
				// An invalid number shows a popup, and the countdown is not started.
				if(!HelpUtils.isPhone(phoneStr))
					HelpUtils.showPopMenu(this, username, "请输入合法的手机号");
				else{
					// The countdown starts before the request, so the button locks at once; a
					// refusal in success() cancels it again.
					startTimer();
					HttpServiceClient.getInstance().getVerifyCode(phoneStr, "1", new Callback<DefaultResult>() {
						@Override
						public void success(DefaultResult result, Response arg1) {
							// When the server refuses, the countdown stops, the button text and
							// background are restored and it is enabled again.
							if(result.getResultCode()!=SystemParams.SUCCESS){
								countDownTimer.cancel();
								verifyCode_icon.setBackground(changeBackground(R.drawable.verifycode));
								verifyCode_icon.setText("发送验证码");
								verifyCodeBtn = true;
								HelpUtils.showPopMenu(getApplicationContext(), verifyCode_icon, result.getResultDesc());
							}
						}
						@Override
						public void failure(RetrofitError error) {
							L.e("--",error.toString());
							// On a network failure the countdown is not cancelled, so the button
							// stays locked until onFinish.
							T.show(Regist_a_Activity.this, "数据异常，稍后重试", 2000);
						}
					});
				}
			}
			break;
		default:
			break;
		}
	}
	
	
	@SuppressLint("NewApi") @Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus styling only. The phone field also shows its clear icon while focused, and the
		// code field toggles verifyCodeBtn.
		switch (v.getId()) {
		case R.id.reg_phone:
			if(hasFocus){
				usernameDel.setVisibility(View.VISIBLE);
				username_layout.setBackground(changeBackground(R.drawable.border));
				username_icon.setBackground(changeBackground(R.drawable.phone_h));
			}else{
				usernameDel.setVisibility(View.INVISIBLE);
				username_layout.setBackground(changeBackground(R.drawable.bor_bg));
				username_icon.setBackground(changeBackground(R.drawable.phone));
			}
			break;
		case R.id.reg_verifycode:
			if(hasFocus){
				verifyCode_layout.setBackground(changeBackground(R.drawable.border));
				verifyCode_icon.setBackground(changeBackground(R.drawable.verifycode));
				// During a running countdown this true lasts only until the next onTick, at most
				// about one second, which sets it back to false.
				verifyCodeBtn = true;
			}else{
				verifyCode_layout.setBackground(changeBackground(R.drawable.bor_bg));
				verifyCode_icon.setBackground(changeBackground(R.drawable.verfiycode_gray));
				verifyCodeBtn = false;
			}
			break;

		default:
			break;
		}
	}
	
	private Drawable changeBackground(int resources) {
		return this.getResources().getDrawable(resources);
	}
	
	@SuppressLint("NewApi") protected void startTimer() {
        // Runs 60000 ms with 1000 ms ticks. The label is millisUntilFinished / 1000 truncated, so
        // 45500 ms remaining shows "45(S)".
        countDownTimer = new CountDownTimer(1000*60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            	verifyCodeBtn = false;
                verifyCode_icon.setBackground(changeBackground(R.drawable.verfiycode_gray));
                verifyCode_icon.setText(millisUntilFinished / 1000 + "(S)");
            }

            @Override
            public void onFinish() {
            	verifyCode_icon.setBackground(changeBackground(R.drawable.verifycode));
            	verifyCode_icon.setText("发送验证码");
                verifyCodeBtn = true;
            }
        };
        countDownTimer.start();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the countdown so that its ticks do not update the button after the activity is
		// destroyed.
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
	}
	
	/**
	 * Shows the overlay and rebinds its yes and no listeners on every call.
	 */
	private void back(){
		regaLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.rega_y).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				regaLayout.setVisibility(View.GONE);
				// The overlay is hidden, then HelpUtils.dropRegister is called with LoginActivity.
				HelpUtils.dropRegister(Regist_a_Activity.this, LoginActivity.class);
			}
		});
		findViewById(R.id.rega_n).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				regaLayout.setVisibility(View.GONE);
			}
		});
	}

}
