/*
 * Collects a teacher's real name, ID card number and a photo of the ID card, then posts them as a
 * multipart request to the user-info endpoint. The photo comes from the camera or the gallery and
 * is always passed to IdCardCropActivity, which writes the confirmed crop back into the static
 * idCardCropPath and rl_upload_idcard fields. The state field records which source was used last,
 * and the submit handler uses it to choose the file to upload. On a success code, the returned
 * teacher fields are copied into TApplication statics, Regist_d_Activity's idcard view gets a new
 * background, and the screen finishes.
 */
package com.obdezo.teacher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.obdezo.teacher.api.HttpServiceClient;
import com.obdezo.teacher.jsonmodel.Teacher;
import com.obdezo.teacher.service.TApplication;
import com.obdezo.teacher.utils.HelpUtils;
import com.obdezo.teacher.utils.JsonHelper;
import com.obdezo.teacher.utils.KeyBoardUtils;
import com.obdezo.teacher.utils.L;
import com.obdezo.teacher.utils.SafeUtils;
import com.obdezo.teacher.utils.StringUtils;
import com.obdezo.teacher.utils.SystemParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class IdCardActivity extends Activity implements
		View.OnFocusChangeListener, View.OnClickListener {

	private PopupWindow mpopupWindow;

	private EditText username, idcardnumber;
	private LinearLayout username_layout, idcardnumber_layout;
	private Button register_btn;
	private String path;

	/**
	 * Public and static so the crop screen can set the cropped bitmap on it directly after the
	 * user confirms.
	 */
	public static ImageView rl_upload_idcard;

	protected static File extDir = Environment.getExternalStorageDirectory();
	private String idCardPath = "";
	/**
	 * Set by IdCardCropActivity when a crop is confirmed; an empty value makes a camera-sourced
	 * submit fail with the incomplete-info popup.
	 */
	public static String idCardCropPath = "";

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private int FROM_PHOTO = 1;
	private int FROM_CAMERA = 2;
	private String usernameStr = "", idcardnumberStr = "";

	Bitmap bitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.id_card);
		initView();
	}

	private void initView() {
		username = (EditText) findViewById(R.id.idcard_username);
		username_layout = (LinearLayout) findViewById(R.id.login_pwd_layout);
		username.setInputType(InputType.TYPE_CLASS_TEXT);
		username.setOnFocusChangeListener(this);

		/***** 身份证号码 ******/
		idcardnumber = (EditText) findViewById(R.id.idcard_idnumber);
		idcardnumber.setInputType(InputType.TYPE_CLASS_NUMBER);
		idcardnumber_layout = (LinearLayout) findViewById(R.id.login_pwd_layout1);
		idcardnumber.setOnFocusChangeListener(this);

		// The directory must exist before the camera is told to write idcard.jpg into it.
		SafeUtils.checkPathExist(extDir.getPath() + SystemParams.IDCARDS_PATH);
		// Fixed file name, so each new camera capture overwrites the previous one.
		idCardPath = extDir.getPath() + SystemParams.IDCARDS_PATH + "idcard.jpg";

		register_btn = (Button) findViewById(R.id.register_btn);

		rl_upload_idcard = (ImageView) findViewById(R.id.rl_upload_idcard);
		rl_upload_idcard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyBoardUtils.closeKeybord(idcardnumber, IdCardActivity.this);
				showPopMenu();
			}
		});
		register_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The loading indicator is shown first, and every branch that does not upload
				// closes it itself.
				HelpUtils.loading(IdCardActivity.this);

				usernameStr = username.getText().toString();
				idcardnumberStr = idcardnumber.getText().toString();

				if (StringUtils.isBlank(usernameStr)
						|| StringUtils.isBlank(idcardnumberStr)) {
					HelpUtils.closeLoading();
					HelpUtils.showPopMenu(IdCardActivity.this, register_btn,
							"请填写完整的信息");
				} else {
					// 0 means the last photo came from the gallery and is checked via path; 1
					// means the camera. With no photo chosen, state is still 0 and path null, so
					// the user gets the incomplete-info popup.
					if (state == 0) {
						if (!StringUtils.isBlank(path)) {
							// 验证完整性
							if (idcardnumberStr.length() < 15) {
								HelpUtils.showPopMenu(IdCardActivity.this,
										register_btn, "请输入正确的身份证号码！");
								HelpUtils.closeLoading();
							} else {
								uploadByAsyncHttpClient(new File(path),
										usernameStr, idcardnumberStr);
							}
						} else {
							HelpUtils.closeLoading();
							HelpUtils.showPopMenu(IdCardActivity.this,
									register_btn, "请填写完整的信息");
						}
					} else if (state == 1) {
						if (!StringUtils.isBlank(idCardCropPath)) {
							// 验证完整性
							if (idcardnumberStr.length() < 15) {
								HelpUtils.showPopMenu(IdCardActivity.this,
										register_btn, "请输入正确的身份证号码！");
								HelpUtils.closeLoading();
							} else {
								uploadByAsyncHttpClient(new File(idCardPath),
										usernameStr, idcardnumberStr);
							}
						} else {
							HelpUtils.closeLoading();
							HelpUtils.showPopMenu(IdCardActivity.this,
									register_btn, "请填写完整的信息");
						}
					}

				}

			}

		});

		findViewById(R.id.reg_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	/**
	 * A new content view is inflated on each call, but the PopupWindow is created once and reused.
	 */
	protected void showPopMenu() {
		View view = View.inflate(this, R.layout.upload_icon_tip, null);
		RelativeLayout camera = (RelativeLayout) view
				.findViewById(R.id.icon_img_carema);
		RelativeLayout photo = (RelativeLayout) view
				.findViewById(R.id.icon_img_photo);
		RelativeLayout cancel = (RelativeLayout) view
				.findViewById(R.id.icon_img_cancel);
		// Camera and gallery rows go to this activity's onClick, which dismisses the window before
		// launching the picker.
		camera.setOnClickListener(this);
		photo.setOnClickListener(this);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mpopupWindow.dismiss();
			}
		});
		// The content fills the screen, so a tap anywhere outside the buttons dismisses the menu.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mpopupWindow.dismiss();
			}
		});

		view.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fade_in));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.push_bottom_in));
		if (mpopupWindow == null) {
			mpopupWindow = new PopupWindow(this);
			mpopupWindow.setWidth(LayoutParams.FILL_PARENT);
			mpopupWindow.setHeight(LayoutParams.FILL_PARENT);
			// PopupWindow needs a background drawable for outside touches and the back key to
			// dismiss it.
			mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mpopupWindow.setFocusable(true);
			mpopupWindow.setOutsideTouchable(true);
		}
		mpopupWindow.setContentView(view);
		mpopupWindow.showAtLocation(register_btn, Gravity.BOTTOM, 0, 0);
		mpopupWindow.update();
	}

	@SuppressLint("NewApi")
	@Override
	public void onFocusChange(View view, boolean flag) {
		// Each field's surrounding layout gets the border drawable while focused and bor_bg
		// otherwise.
		switch (view.getId()) {
		case R.id.idcard_username: {
			if (flag) {
				username_layout.setBackground(changeBackground(R.drawable.border));
			} else {
				username_layout.setBackground(changeBackground(R.drawable.bor_bg));
			}
		}
			break;

		case R.id.idcard_idnumber: {
			if (flag) {
				idcardnumber_layout.setBackground(changeBackground(R.drawable.border));
			} else {
				idcardnumber_layout.setBackground(changeBackground(R.drawable.bor_bg));
			}
		}
			break;
		default:
			break;
		}
	}

	private Drawable changeBackground(int rid) {
		return getResources().getDrawable(rid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icon_img_carema: {
			mpopupWindow.dismiss();
			// EXTRA_OUTPUT makes the camera write the full-size image to idCardPath, so the camera
			// result is read from that file, not from the returned Intent.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(idCardPath)));
			startActivityForResult(intent, FROM_CAMERA);
			break;
		}
		case R.id.icon_img_photo: {
			mpopupWindow.dismiss();
			// 取得SDCard图片路径做显示
			Intent picture = new Intent(Intent.ACTION_PICK, null);
			picture.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(picture, FROM_PHOTO);
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Set only after a RESULT_OK result: 0 for gallery, 1 for camera.
	 */
	private int state;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FROM_PHOTO) {
			if (resultCode == RESULT_OK) {
				if (data == null)
					return;
				Uri originalUri = data.getData();
				// Resolves the content URI to a filesystem path through the DATA column; a null
				// cursor or empty result returns silently and leaves path unchanged.
				Cursor cursor = managedQuery(originalUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor == null || !cursor.moveToFirst())
					return;
				// The file path column of the returned row is taken as the path of the picked image.
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

				Intent ii = new Intent(IdCardActivity.this,
						IdCardCropActivity.class);
				// The IDCARDS value doubles as key and value; the crop screen reads it to pick the
				// idcard_crop.jpg target and to update this activity's statics.
				ii.putExtra(SystemParams.IDCARDS, SystemParams.IDCARDS);
				ii.putExtra("path", path);
				startActivity(ii);
				state = 0;
			}
		} else if (requestCode == FROM_CAMERA) {
			if (resultCode == RESULT_OK) {
				// The camera branch does not read data; the image is already in the file at
				// idCardPath.
				state = 1;
				File temp = new File(idCardPath);
				startPhotoZoom(Uri.fromFile(temp));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoZoom(Uri uri) {
		 // Only IDCARDIMGPATH is sent, with no "path" extra, so the crop screen decodes the camera
		 // file.
		 Intent ii = new Intent(IdCardActivity.this,
		 IdCardCropActivity.class);
		 ii.putExtra(SystemParams.IDCARDS, SystemParams.IDCARDS);
		 ii.putExtra(SystemParams.IDCARDIMGPATH,idCardPath);
		 startActivity(ii);
	}

	/**** 上传身份证 ****/
	private synchronized void uploadByAsyncHttpClient(File picture,
			String username, String idnumber) {
		// Posts nothing unless the file exists and is non-empty; in that case the user gets the
		// incomplete-info popup and the method returns.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		try {
			if (picture != null && picture.exists()
					&& picture.length() > 0) {
				// 上传图片
				params.put("profile", picture);
				params.put("uuid", TApplication.uuid);
				params.put("type", "1");
				params.put("isIdentity", "1");
				params.put("idCardNo", idnumber);
				params.put("realName", username);
				L.e("","");
			}else{
				HelpUtils.closeLoading();
				HelpUtils.showPopMenu(this, register_btn, "请填写完整的信息");
				return;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// The request runs asynchronously; the handler below parses the reply, and onFinish closes
		// the loading indicator whatever the outcome.
		client.post(HttpServiceClient.updateUserInfoUrl, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(String response) {
						L.v("uploadByAsyncHttpClient", "onSuccess");
						Teacher teacher=new Teacher();
						try {
							JSONObject jo = new JSONObject(response);
							String code = jo.getString("resultCode");
							// Only a resultCode equal to SystemParams.SUCCESS leads to "datas"
							// being mapped onto a Teacher and copied into TApplication.
							if (SafeUtils.getInt(code) == SystemParams.SUCCESS) {
								 String jsonStr = jo.getString("datas");
								 JsonHelper.toJavaBean(teacher, jsonStr);
								 TApplication.address = teacher.getAddress();
								 TApplication.grade = teacher.getGrade();
								 TApplication.name = teacher.getName();
								 TApplication.icon = teacher.getIcon();
								 HelpUtils.closeLoading();
								 HelpUtils.showToast(IdCardActivity.this, "更新成功,等待核审");
								 
								 // Regist_d_Activity's static idcard view is updated directly
								 // before this screen finishes.
								 Regist_d_Activity.idcard.setBackgroundResource(R.drawable.sfz2_shenhe);
								 finish();
								 
							}
							// A non-success code only closes the loading indicator and shows no
							// message.
							HelpUtils.closeLoading();
						} catch (Exception e) {
							// 出错
							e.printStackTrace();
							// A missing key or unparsable JSON ends here with a generic error
							// toast.
							HelpUtils.showToast(IdCardActivity.this, "出错啦");
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						HelpUtils.closeLoading();
						HelpUtils.showToast(IdCardActivity.this, "出错啦");
					}

					@Override
					public void onFinish() {
						HelpUtils.closeLoading();
					}

				});

	}

}
