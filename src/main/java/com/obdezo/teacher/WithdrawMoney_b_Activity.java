/*
 * Completes a withdrawal. It takes the amount, card number and bank from the intent, lets the user
 * request a verification code for the stored phone number, and submits all four values with the
 * app's uuid. A 60-second CountDownTimer and the verifyCodeBtn flag together gate the send button.
 * Focus on the code field enables sending only when no timer exists, each tick disables it, and
 * the timer's end re-enables it and clears the timer reference. The read link opens
 * HttpServiceClient.WithDrawMonetUrl in MyWebViewActivity.
 */
package com.obdezo.teacher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdezo.teacher.api.HttpServiceClient;
import com.obdezo.teacher.jsonmodel.DefaultResult;
import com.obdezo.teacher.service.TApplication;
import com.obdezo.teacher.utils.HelpUtils;
import com.obdezo.teacher.utils.SystemParams;
import com.obdezo.teacher.utils.T;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WithdrawMoney_b_Activity extends Activity implements
		View.OnClickListener, View.OnFocusChangeListener {
	private Button gointo;
	private RelativeLayout goback;
	private String phoneStr = "";
	private EditText verifyCode;
	private RelativeLayout verifyCode_layout;
	private Button verifyCode_icon;
	/**
	 * This flag decides whether a code may be sent. Focus on the code field sets it while no
	 * countdown is running, and the countdown's end sets it again.
	 */
	private boolean verifyCodeBtn = false;
	private String verifyCodeStr = "";
	private String amountStr = "";
	private String codeStr = "";
	private String bankStr = "";
	private TextView tv_read;
	private CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_money_b_);
		Intent intent = getIntent();
		// These keys match those put by WithdrawMoney_a_Activity when it starts this screen.
		amountStr = intent.getStringExtra("amountStr");
		codeStr = intent.getStringExtra("codeStr");
		bankStr = intent.getStringExtra("bankStr");
		// The phone number is the "username" value in "userlocation". If it is empty, pressing the
		// send button starts the countdown and shows an error.
		phoneStr = HelpUtils.getValue(SystemParams.USERLOCATION, SystemParams.USERNAME, this);
		initView();
	}

	private void initView() {
		tv_read = (TextView) findViewById(R.id.tv_read);
		tv_read.setOnClickListener(this);
		gointo = (Button) findViewById(R.id.gointo);
		gointo.setOnClickListener(this);
		goback = (RelativeLayout) findViewById(R.id.reg_back);
		goback.setOnClickListener(this);
		verifyCode = (EditText) findViewById(R.id.reg_verifycode);
		verifyCode.setInputType(InputType.TYPE_CLASS_PHONE);
		verifyCode.setOnFocusChangeListener(this);
		verifyCode_layout = (RelativeLayout) findViewById(R.id.verifycode_layout);
		verifyCode_icon = (Button) findViewById(R.id.verifycode_icon);
		verifyCode_icon.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.reg_verifycode:
			if (hasFocus) {
				// Focus swaps in the active border and icon, and losing focus restores the grey
				// ones.
				verifyCode_layout.setBackground(changeBackground(R.drawable.border));
				verifyCode_icon.setBackground(changeBackground(R.drawable.verifycode));
				verifyCodeBtn = countDownTimer == null;
			} else {
				verifyCode_layout.setBackground(changeBackground(R.drawable.bor_bg));
				verifyCode_icon.setBackground(changeBackground(R.drawable.verfiycode_gray));
				// Losing focus always disables sending, so the send button only works while the
				// code field has focus.
				verifyCodeBtn = false;
			}

			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_back:
			finish();
			break;
		case R.id.verifycode_icon:
			// Clicks are ignored unless the flag allows sending.
			if (verifyCodeBtn) {
				// The timer starts before any request is made, so the button stays locked for 60 s
				// whether the request succeeds, fails or is never sent.
				startTimer();
				if (!phoneStr.equals("")) {
					HttpServiceClient.getInstance().getVerifyCode(phoneStr,
							null, new Callback<DefaultResult>() {
								@Override
								public void success(DefaultResult result,
										Response arg1) {
									// Only a non-success result code is reported to the user; on
									// success nothing is shown beyond the running countdown.
									if (result.getResultCode().intValue() != SystemParams.SUCCESS) {
										HelpUtils.showPopMenu(WithdrawMoney_b_Activity.this,
												verifyCode_icon, result.getResultDesc());
									}

								}

								@Override
								public void failure(RetrofitError arg0) {
									T.show(WithdrawMoney_b_Activity.this,
											"数据异常，稍后重试", 2000);
								}
							});

				} else {
					T.show(this, "数据异常，稍后重试", 2000);
				}
			}
			break;
		case R.id.gointo:
			verifyCodeStr = verifyCode.getText().toString();

			// If any of the four values is empty, the click does nothing and no message appears.
			if (!amountStr.equals("") && !bankStr.equals("")
					&& !codeStr.equals("") && !verifyCodeStr.equals("")) {
				HelpUtils.loading(this);
				HttpServiceClient.getInstance().withMoney(TApplication.uuid,
						amountStr, bankStr, codeStr, verifyCodeStr,
						new Callback<DefaultResult>() {

							@Override
							public void success(DefaultResult result,
									Response arg1) {
								// Both branches close the loading indicator and show the server's
								// description; a successful withdrawal leaves this screen open.
								if (result.getResultCode().intValue() == SystemParams.SUCCESS) {
									HelpUtils.showPopMenu(
											WithdrawMoney_b_Activity.this,
											gointo, result.getResultDesc());
									HelpUtils.closeLoading();
								} else {
									HelpUtils.closeLoading();
									HelpUtils.showPopMenu(
											WithdrawMoney_b_Activity.this,
											gointo, result.getResultDesc());
								}

							}

							@Override
							public void failure(RetrofitError arg0) {
								HelpUtils.closeLoading();
								T.show(WithdrawMoney_b_Activity.this,
										"数据异常，稍后重试", 2000);
							}
						});

			}

			break;
		case R.id.tv_read:
			Intent intent = new Intent(this, MyWebViewActivity.class);
			// The page address is passed to the web view through the "url" extra.
			intent.putExtra("url", HttpServiceClient.WithDrawMonetUrl);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	@SuppressLint("NewApi")
	protected void startTimer() {
		// Counts down 60 s in 1 s ticks, and the label shows the remaining seconds. Each tick sets
		// the flag false again, and regaining focus during the countdown does not re-enable sending.
		countDownTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				verifyCodeBtn = false;
				verifyCode_icon.setBackground(changeBackground(R.drawable.verfiycode_gray));
				verifyCode_icon.setText((millisUntilFinished / 1000) + "(S)");
			}

			@Override
			public void onFinish() {
				verifyCode_icon.setBackground(changeBackground(R.drawable.verifycode));
				verifyCode_icon.setText("发送验证码");
				verifyCodeBtn = true;
				// Clearing the reference lets onFocusChange enable sending again, and it keeps
				// onDestroy from cancelling a timer that has already finished.
				countDownTimer = null;
			}
		};
		countDownTimer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling a running timer stops onTick and onFinish from updating the views of a
		// destroyed activity.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	private Drawable changeBackground(int id) {
		// Callers pass the result to View.setBackground, which needs API 16; that is why those
		// methods carry the NewApi suppression.
		return getResources().getDrawable(id);
	}
}
