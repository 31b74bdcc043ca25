/*
 * Registration step three, where the grade and address are chosen. Both fields use TYPE_NULL, so
 * no keyboard opens; GradeActivity and AddressActivity are started from here, and the fields are
 * public static EditTexts. The next button moves to Regist_d_Activity without a request when both
 * values equal those saved in TApplication. A blank field shows a popup. Otherwise it posts
 * setClassAndAddress with the uuid from step one, saves both values on success and then advances.
 */
package com.obdezo.teacher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

/**
 *
 *类用途说明：平台注册第三步：填写年级，地址
 */
public class Regist_c_Activity extends Activity implements OnClickListener,
		OnFocusChangeListener {
	public static Regist_c_Activity instance = null;
	private Button register_btn = null;

	/**
	 * Static, and reassigned by initView each time this activity is created.
	 */
	public static EditText grade = null; /* 注册年级输入框 */
	private LinearLayout grade_layout = null; /* 包裹年级输入框的容器 */
	private ImageView grade_icon = null;
	public static EditText address = null; /* 确认地址输入框 */
	private LinearLayout address_layout = null; /* 包裹地址输入框的容器 */
	private ImageView address_icon = null;
	/**
	 * Becomes true the first time the address field gains focus; after that, focus on the grade
	 * field also opens GradeActivity.
	 */
	boolean clickstate = false;
	private String gradeStr = "";
	private String addressStr = "";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_c_);
		instance = this;
		TApplication.getInstance().ActivityList.add(this);
		initView();
	}

	private void initView() {
		register_btn = (Button) findViewById(R.id.register_btn);
		register_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				gradeStr = grade.getText().toString();
				addressStr = address.getText().toString();
				// Skip case: both saved values are non-blank and equal to the fields. For example,
				// saved grade "3" and address "A" with the same values in the fields advance
				// without a request.
				if (!StringUtils.isBlank(TApplication.address)
						&& !StringUtils.isBlank(TApplication.grade)
						&& TApplication.address.equals(addressStr)
						&& TApplication.grade.equals(gradeStr)) {
					HelpUtils.skipActivityNoFinish(Regist_c_Activity.this,
							Regist_d_Activity.class);
				}else if(StringUtils.isBlank(gradeStr)||StringUtils.isBlank(addressStr)){
					HelpUtils.showPopMenu(Regist_c_Activity.this, register_btn, "请选择完整的信息");
				}else {
					// Sends uuid, the unexplained "1", grade and address.
					HttpServiceClient
							.getInstance()
							.setClassAndAddress(TApplication.uuid,"1",gradeStr,addressStr,new Callback<TeacherResult>() {
								@Override
								public void success(TeacherResult result,
										Response arg1) {
									HelpUtils.closeLoading();
									if (result.getResultCode() == SystemParams.SUCCESS) {
										// Saving both values enables the skip above on a later
										// click.
										TApplication.address = addressStr;
										TApplication.grade = gradeStr;
										HelpUtils
												.skipActivityNoFinish(
														Regist_c_Activity.this,
														Regist_d_Activity.class);
									} else {
										HelpUtils.showPopMenu(
												Regist_c_Activity.this,
												register_btn,
												result.getResultDesc());
									}
								}

								@Override
								public void failure(RetrofitError error) {
									HelpUtils.closeLoading();
									L.e("--", error.toString());
									// Unlike steps one and two, a network failure here also shows
									// a popup through HelpUtils.showError.
									HelpUtils.showError(error.getMessage(), Regist_c_Activity.this, register_btn, "出错啦!");
								}
							});
				}
			}
		});

		findViewById(R.id.reg_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		grade = (EditText) findViewById(R.id.reg_grade);
		// TYPE_NULL keeps the soft keyboard closed; the value is shown from TApplication.grade
		// below.
		grade.setInputType(InputType.TYPE_NULL);
		grade.setOnFocusChangeListener(this);
		grade.setOnClickListener(this);
		grade.setText(TApplication.grade);
		grade_layout = (LinearLayout) findViewById(R.id.grade_layout);
		grade_icon = (ImageView) findViewById(R.id.grade_icon);
		address = (EditText) findViewById(R.id.reg_address);
		address.setOnFocusChangeListener(this);
		address.setInputType(InputType.TYPE_NULL);
		// onClick only handles reg_grade, so the address picker is opened from onFocusChange
		// instead.
		address.setOnClickListener(this);
		address.setText(TApplication.address);
		address_layout = (LinearLayout) findViewById(R.id.address_layout);
		address_icon = (ImageView) findViewById(R.id.address_icon);
	}

	@Override
	public void onClick(View v) {
		// A click on the grade field opens GradeActivity regardless of clickstate.
		switch (v.getId()) {
		case R.id.reg_grade:
			Intent intent = new Intent(this, GradeActivity.class);
			startActivity(intent);
			break;
		default:
			break;

		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.reg_grade:
			if (hasFocus) {
				grade_layout.setBackground(changeBackground(R.drawable.border));
				grade_icon.setBackground(changeBackground(R.drawable.grade));
				// Before the address field has ever been focused, focus alone does not open
				// GradeActivity; only the click path does.
				if (clickstate) {
					Intent intent = new Intent(this, GradeActivity.class);
					startActivity(intent);
				}

			} else {
				grade_layout.setBackground(changeBackground(R.drawable.bor_bg));
				grade_icon.setBackground(changeBackground(R.drawable.grade_gray));
			}
			break;
		case R.id.reg_address:
			if (hasFocus) {
				address_layout
						.setBackground(changeBackground(R.drawable.border));
				address_icon
						.setBackground(changeBackground(R.drawable.address));
				// AddressActivity is started on every focus gain of the address field.
				Intent intent = new Intent(this, AddressActivity.class);
				startActivity(intent);
				clickstate = true;
			} else {
				address_layout
						.setBackground(changeBackground(R.drawable.bor_bg));
				address_icon.setBackground(changeBackground(R.drawable.address_gray));
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Loads a drawable resource for the focus and blur styling.
	 */
	private Drawable changeBackground(int resources) {
		return this.getResources().getDrawable(resources);
	}

}
