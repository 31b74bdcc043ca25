/*
 * Shows the registration step where a teacher uploads a degree certificate, a teacher certificate
 * and an ID card, with each tile's image reflecting upload and review state held in TApplication's
 * static fields. Tapping a tile that is not yet approved opens the matching upload screen. Tapping
 * the confirm button or the skip link logs in again with the stored credentials and copies the
 * returned profile into TApplication. It then saves the login to preferences, finishes the earlier
 * registration activities and opens SettingActivity marked with REGISTD. The three tile views are
 * public static fields, so they are reachable from outside this instance.
 */
package com.obdezo.teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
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

/**
 * 注册D页面
 */
public class Regist_d_Activity extends Activity {

	/**
	 * Confirm button; its click runs skip(), and it also anchors the popups shown by skip().
	 */
	private Button regist_ok;

	/** 功能说明: @see:android.app.Activity#onCreate(android.os.Bundle) */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_d_);
		// Adds this activity to the application-wide ActivityList held by TApplication.
		TApplication.getInstance().ActivityList.add(this);
		Toast.makeText(this, "如果证件没有上传完整,功能将无法使用", Toast.LENGTH_LONG).show();
		setupView();
		addListener();
	}

	/** 功能说明: @see:android.app.Activity#onKeyDown(int, android.view.KeyEvent) */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly; for every key the method returns false without
		// calling the superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * Caller name from the ACVITITY_NAME extra; when it is blank, the skip link is active.
	 */
	private String skipStr = "";
	private TextView skip;
	public static ImageView degree;
	public static ImageView teacher;
	public static ImageView idcard;

	private void setupView() {
		try {
			// getExtras() is null when no extras were passed; the catch turns that, and any other
			// failure, into an empty string.
			skipStr = getIntent().getExtras().getString(SystemParams.ACVITITY_NAME);
		} catch (Exception e) {
			skipStr = "";
		}
		skip = (TextView) findViewById(R.id.skip);
		// The skip link works only when no caller name was passed; when a name is present the link
		// is hidden.
		if (StringUtils.isBlank(skipStr)) {
			skip.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					skip();
				}
			});
		} else {
			skip.setVisibility(View.GONE);
		}
		degree = (ImageView) findViewById(R.id.degree);
		teacher = (ImageView) findViewById(R.id.teacher);
		idcard = (ImageView) findViewById(R.id.idcard);
		// A status of "-1" shows all three tiles as not uploaded, whatever the picture fields
		// hold.
		if ("-1".equals(TApplication.status)) {
			degree.setBackgroundResource(R.drawable.false_gureecard);
			teacher.setBackgroundResource(R.drawable.false_teachercard);
			idcard.setBackgroundResource(R.drawable.false_idcard);
		} else {
			// Each card follows the same rule: a blank picture path gives the not-uploaded image,
			// status 1 gives the approved image, and status 0 gives the under-review image. Any
			// other status leaves the layout's background. For example, a non-blank
			// pic_identification with id_status 0 shows sfz2_shenhe.
			if (StringUtils.isBlank(TApplication.pic_identification)) {
				idcard.setBackgroundResource(R.drawable.false_idcard);
			} else {
				if (TApplication.id_status == 1) {
					idcard.setBackgroundResource(R.drawable.true_idcard);
				} else if (TApplication.id_status == 0) {
					idcard.setBackgroundResource(R.drawable.sfz2_shenhe);
				}
			}
			if (StringUtils.isBlank(TApplication.pic_certificate)) {
				teacher.setBackgroundResource(R.drawable.false_teachercard);
			} else {
				if (TApplication.certi_status == 1) {
					teacher.setBackgroundResource(R.drawable.true_teachercard);
				} else if (TApplication.certi_status == 0) {
					teacher.setBackgroundResource(R.drawable.jsz2_shenhe);
				}
			}
			if (StringUtils.isBlank(TApplication.pic_education)) {
				degree.setBackgroundResource(R.drawable.false_gureecard);
			} else {
				if (TApplication.edu_status == 1) {
					degree.setBackgroundResource(R.drawable.true_gureecard);
				} else if (TApplication.edu_status == 0) {
					degree.setBackgroundResource(R.drawable.xwz1_shenhe);
				}
			}
		}
		regist_ok = (Button) findViewById(R.id.register_btn);
	}

	/**
	 * Must run after setupView, because it uses the views found there.
	 */
	private void addListener() {
		regist_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				skip();
			}
		});
		degree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only status 1 (approved) blocks editing with a popup; any other value, including
				// 0 (under review), reopens the upload screen.
				if (TApplication.edu_status == 1) {
					HelpUtils.showPopMenu(Regist_d_Activity.this, degree, "学位证认证已通过,暂时无法更改哦");
				} else {
					HelpUtils.skipActivityNoFinish(Regist_d_Activity.this, DegreeCardActivity.class);
				}
			}
		});
		teacher.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TApplication.certi_status == 1) {
					HelpUtils.showPopMenu(Regist_d_Activity.this, teacher, "教师资格证认证已通过,暂时无法更改哦");
				} else {
					HelpUtils.skipActivityNoFinish(Regist_d_Activity.this, TeacherCardActivity.class);
				}
			}
		});
		idcard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TApplication.id_status == 1) {
					HelpUtils.showPopMenu(Regist_d_Activity.this, idcard, "身份认证已通过,暂时无法更改哦");
				} else {
					Intent i = new Intent(Regist_d_Activity.this, IdCardActivity.class);
					// Passes this screen's name to the ID card page under the key "activityname".
					i.putExtra("activityname", "Regist_d_Activity");
					startActivity(i);
				}
			}
		});
		findViewById(R.id.reg_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Logs in again with the stored credentials and opens the settings page.
	 */
	private void skip() {
		// The result arrives asynchronously in the callback below; nothing changes on screen until
		// it does.
		HttpServiceClient.getInstance().login(TApplication.loginName, TApplication.passwd, "1", new Callback<TeacherResult>() {
			@Override
			public void success(TeacherResult result, Response response) {
				// On success, every profile field in datas overwrites the matching TApplication
				// static, and a blank asset count is stored as "0".
				if (result.getResultCode() == SystemParams.SUCCESS) {
					TApplication.name = result.getDatas().getName();
					TApplication.uuid = result.getDatas().getUuid();
					TApplication.address = result.getDatas().getAddress();
					TApplication.icon = result.getDatas().getIcon();
					TApplication.grade = result.getDatas().getGrade();
					TApplication.id_status = result.getDatas().getId_status();
					TApplication.certi_status = result.getDatas().getCerti_status();
					TApplication.edu_status = result.getDatas().getEdu_status();
					TApplication.pic_identification = result.getDatas().getPic_identification();
					TApplication.pic_certificate = result.getDatas().getPic_certificate();
					TApplication.pic_education = result.getDatas().getPic_education();
					TApplication.loginName = result.getDatas().getLoginName();
					if (StringUtils.isBlank(result.getDatas().getAssetCount())) {
						TApplication.assetcount = "0";
					} else {
						TApplication.assetcount = result.getDatas().getAssetCount();
					}
					TApplication.status = result.getDatas().getStatus();
					TApplication.price = result.getDatas().getPrice();
					// Persists login name, password and a login state of "true" under
					// USERLOCATION.
					HelpUtils.setValue(SystemParams.USERLOCATION, SystemParams.USERNAME, TApplication.loginName, Regist_d_Activity.this);
					HelpUtils.setValue(SystemParams.USERLOCATION, SystemParams.PASSWORD, TApplication.passwd, Regist_d_Activity.this);
					HelpUtils.setValue(SystemParams.USERLOCATION, SystemParams.LOGIN_STATE, "true", Regist_d_Activity.this);
					// Finishes each earlier registration step that still has a live static
					// instance, so none of them remain behind the settings page.
					if (Regist_a_Activity.instance != null) Regist_a_Activity.instance.finish();
					if (Regist_b_Activity.instance != null) Regist_b_Activity.instance.finish();
					if (Regist_c_Activity.instance != null) Regist_c_Activity.instance.finish();
					Intent i = new Intent(Regist_d_Activity.this, SettingActivity.class);
					// The REGISTD marker makes SettingActivity.back() go to the home page rather
					// than just closing.
					i.putExtra(SystemParams.ACVITITY_NAME, SystemParams.REGISTD);
					startActivity(i);
					Regist_d_Activity.this.finish();
				} else {
					// A non-success code shows the server's description beside the button, and the
					// user stays on this screen.
					HelpUtils.showPopMenu(Regist_d_Activity.this.getApplicationContext(), regist_ok, result.getResultDesc());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// Network or conversion failures are logged, then shown with a fallback title.
				L.e("--", error.toString());
				HelpUtils.showError(error.getMessage(), Regist_d_Activity.this, regist_ok, "出错啦!");
			}
		});
	}
}
