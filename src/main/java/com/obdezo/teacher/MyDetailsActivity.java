/*
 * Lets a logged-in teacher view and edit the profile, change the avatar, change the password or
 * log out. setupView takes grade, address and uuid from TApplication, builds the avatar file paths
 * under external storage, and shows a local cropped avatar or the remote icon URL. addListener
 * wires the rows. Done posts name, grade and address with AsyncHttpClient and, on success, writes
 * the returned values back into TApplication. Logout clears the saved credentials and calls
 * offLine when the user is online. The avatar opens a popup whose camera and gallery choices
 * return through onActivityResult and lead to CropUserIconActivity.
 */
package com.obdezo.teacher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdezo.teacher.api.HttpServiceClient;
import com.obdezo.teacher.jsonmodel.DefaultResult;
import com.obdezo.teacher.jsonmodel.Teacher;
import com.obdezo.teacher.service.TApplication;
import com.obdezo.teacher.utils.HelpUtils;
import com.obdezo.teacher.utils.JsonHelper;
import com.obdezo.teacher.utils.L;
import com.obdezo.teacher.utils.SafeUtils;
import com.obdezo.teacher.utils.StringUtils;
import com.obdezo.teacher.utils.SystemParams;
import com.obdezo.teacher.view.RoundImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyDetailsActivity extends Activity implements OnClickListener {

	private TextView my_done;
	private RelativeLayout my_logout;
	private RelativeLayout my_pwd;
	private RelativeLayout rl_my_address, rl_my_grade;
	private EditText nickname;
	/**
	 * Static, so each setupView call replaces them with the views of the newest instance of this
	 * screen.
	 */
	public static TextView tv_my_grade, tv_my_address;
	public static RoundImageView usericon_img;
	/**
	 * Evaluated once when the class loads and shared by every instance.
	 */
	protected static File extDir = Environment.getExternalStorageDirectory();
	private PopupWindow mpopupWindow;
	private RelativeLayout rl_degreecard;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells the gallery and
	 * camera results apart by them.
	 */
	private int FROM_PHOTO = 1;
	private int FROM_CAMERA = 2;
	/**
	 * Target file for the camera photo; the camera result is then read back from this same path,
	 * not from the returned Intent.
	 */
	private String userIconPath = "";
	private String path = null;
	private String nicknameStr, addressStr, gradeStr;
	private String grade, address;
	private String userUuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_details);
		setupView();
		addListener();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = true;
		switch (keyCode) {
		// Back always reopens SettingActivity explicitly and finishes this screen, rather than
		// relying on the back stack.
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(MyDetailsActivity.this,
					SettingActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			isHandled = super.onKeyDown(keyCode, event);
			break;
		}
		return isHandled;
	}

	private void setupView() {
		rl_degreecard = (RelativeLayout) findViewById(R.id.rl_degreecard);
		my_pwd = (RelativeLayout) findViewById(R.id.my_pwd);
		my_pwd.setOnClickListener(this);
		// Copies of the session values; addListener shows grade and address in their text views.
		grade = TApplication.grade;
		address = TApplication.address;
		userUuid = TApplication.uuid;
		my_done = (TextView) findViewById(R.id.my_done);
		// Makes sure the photo directory exists before the camera is told to write into it.
		SafeUtils.checkPathExist(extDir.getPath() + SystemParams.CUSTOM_PHOTO_PATH);
		// For a uuid of u1 this is the external storage path plus CUSTOM_PHOTO_PATH plus "u1.jpg",
		// and the crop file below ends in "u1_crop.jpg".
		userIconPath = extDir.getPath() + SystemParams.CUSTOM_PHOTO_PATH
				+ TApplication.uuid + ".jpg";
		my_logout = (RelativeLayout) findViewById(R.id.my_logout);
		usericon_img = (RoundImageView) findViewById(R.id.usericon_img);
		rl_my_grade = (RelativeLayout) findViewById(R.id.my_grade);
		rl_my_address = (RelativeLayout) findViewById(R.id.my_address);
		nickname = (EditText) findViewById(R.id.nickname_tip);
		tv_my_grade = (TextView) findViewById(R.id.my_grade_text);
		tv_my_address = (TextView) findViewById(R.id.my_address_text);
		String cropImgPath = extDir.getPath() + SystemParams.CUSTOM_PHOTO_PATH
				+ TApplication.uuid + "_crop.jpg";

		// Prefers the local cropped image; the remote icon is loaded only when that file is
		// missing.
		if (!StringUtils.isBlank(cropImgPath) && SafeUtils.isFile(cropImgPath)) {

			Bitmap bitmap = HelpUtils.getBitmapFromFile(MyDetailsActivity.this,
					cropImgPath);
			// A null decode leaves the layout's default image in place.
			if (bitmap != null) {
				usericon_img.setImageBitmap(bitmap);
			}

		} else {
			// 异步加载头像
			if (!StringUtils.isBlank(SettingActivity.iconUrl)) {
				// Uses SettingActivity's static loader and options, and loads nothing when iconUrl
				// is blank.
				SettingActivity.mImageLoader.displayImage(
						SettingActivity.iconUrl, usericon_img,
						SettingActivity.options);
			}
		}

	}

	private void addListener() {

		rl_degreecard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyDetailsActivity.this,
						Regist_d_Activity.class);
				intent.putExtra(SystemParams.ACVITITY_NAME, SystemParams.MYDETAIL);
				startActivity(intent);
			}
		});

		my_logout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Empties the stored username and password, so LoginActivity's prefill check finds
				// nothing on the next start.
				HelpUtils.setValue(SystemParams.USERLOCATION, SystemParams.USERNAME, "",
						MyDetailsActivity.this);
				HelpUtils.setValue(SystemParams.USERLOCATION, SystemParams.PASSWORD, "",
						MyDetailsActivity.this);
				// Closes the home screen through its static instance before this screen moves to
				// login.
				HomeMainActivity.instance.finish();
				// Only an online user is reported offline first; LoginActivity opens only if that
				// call succeeds, and on failure the error is shown and the user stays here.
				if (TApplication.isOnline) {
					HttpServiceClient.getInstance().offLine(TApplication.uuid,
							new Callback<DefaultResult>() {
								@Override
								public void success(DefaultResult defaultResults,
										Response response) {
									HelpUtils.skipActivity(
											MyDetailsActivity.this,
											LoginActivity.class);
								}

								@Override
								public void failure(RetrofitError error) {
									HelpUtils.showError(error.getMessage(),
											MyDetailsActivity.this, my_logout,
											"出错啦!");
								}
							});
				} else {
					HelpUtils.skipActivity(MyDetailsActivity.this,
							LoginActivity.class);
				}

			}
		});

		my_done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 收起键盘
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}

				nicknameStr = nickname.getText().toString();
				addressStr = tv_my_address.getText().toString();
				gradeStr = tv_my_grade.getText().toString();

				// A blank nickname is replaced by a fixed placeholder before upload, so the name
				// sent is never blank.
				if (StringUtils.isBlank(nicknameStr)) {
					nicknameStr = "未设置";
				}

				HelpUtils.loading(MyDetailsActivity.this);
				// Passes no file, so only the text fields are sent and the avatar is left
				// unchanged.
				uploadByAsyncHttpClient(nicknameStr, null, gradeStr, addressStr);
			}
		});

		usericon_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 收起键盘
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}
				showPopMenu();
			}
		});

		rl_my_grade.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyDetailsActivity.this,
						GradeActivity.class);
				intent.putExtra(SystemParams.ACVITITY_NAME, SystemParams.MYDETAIL);
				startActivity(intent);

			}
		});

		rl_my_address.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyDetailsActivity.this,
						AddressActivity.class);
				intent.putExtra(SystemParams.ACVITITY_NAME, SystemParams.MYDETAIL);
				startActivity(intent);

			}
		});
		// Fills the fields from the session after the listeners are attached; the nickname comes
		// straight from TApplication.name.
		nickname.setText(TApplication.name);
		tv_my_grade.setText(grade);
		tv_my_address.setText(address);

		findViewById(R.id.mydetails_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyDetailsActivity.this,
								SettingActivity.class);
						startActivity(intent);
						finish();
					}
				});
	}

	/**
	 * A new popup view is inflated on every call, while the PopupWindow is created once and reused
	 * with the new content.
	 */
	protected void showPopMenu() {
		View view = View.inflate(MyDetailsActivity.this,
				R.layout.upload_icon_tip, null);

		RelativeLayout camera = (RelativeLayout) view
				.findViewById(R.id.icon_img_carema);
		RelativeLayout photo = (RelativeLayout) view
				.findViewById(R.id.icon_img_photo);
		RelativeLayout cancel = (RelativeLayout) view
				.findViewById(R.id.icon_img_cancel);

		camera.setOnClickListener(this);
		photo.setOnClickListener(this);
		cancel.setOnClickListener(this);

		// A tap anywhere on the popup's root view outside the option rows dismisses it.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mpopupWindow.dismiss();
			}
		});
		Animation animationIn = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fade_in);
		view.startAnimation(animationIn);
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		Animation animation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.push_bottom_in);

		ll_popup.startAnimation(animation);

		if (mpopupWindow == null) {
			mpopupWindow = new PopupWindow(MyDetailsActivity.this);
			mpopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			mpopupWindow.setHeight(LayoutParams.MATCH_PARENT);
			// PopupWindow dismisses on outside touches only when it has a background drawable, so
			// an empty one is set.
			mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mpopupWindow.setFocusable(true);
			mpopupWindow.setOutsideTouchable(true);
		}

		mpopupWindow.setContentView(view);
		// With MATCH_PARENT in both directions the popup covers the window; the logout row only
		// supplies the window token for showAtLocation.
		mpopupWindow
				.showAtLocation(my_logout, Gravity.BOTTOM, 0, 0);
		mpopupWindow.update();

	}

	/**
	 * Handles both the password row and the three popup rows; each popup row dismisses the popup
	 * before acting.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_pwd:
			Intent intent = new Intent(MyDetailsActivity.this,
					UpdatePwdActivity.class);
			startActivity(intent);
			break;
		case R.id.icon_img_carema:
			mpopupWindow.dismiss();

			// EXTRA_OUTPUT makes the camera save the full-size photo to userIconPath, which is why
			// the FROM_CAMERA branch reads that file.
			Intent intentFromCarema = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 指定调用相机拍照后照片的储存路径
			intentFromCarema.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(userIconPath)));
			startActivityForResult(intentFromCarema, FROM_CAMERA);
			break;
		case R.id.icon_img_photo:
			mpopupWindow.dismiss();
			Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
			intentFromGallery.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intentFromGallery, FROM_PHOTO);

			break;
		case R.id.icon_img_cancel:
			mpopupWindow.dismiss();
			break;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A gallery pick is turned into a file path through the MediaStore DATA column. A missing
		// Intent, null cursor or empty cursor returns early, which also skips
		// super.onActivityResult.
		if (requestCode == FROM_PHOTO) { // 从相册选择图片
			if (resultCode == RESULT_OK) {
				if (data == null) {
					return;
				}
				Uri originalUri = data.getData(); // 获得图片的uri
				Cursor cursor = managedQuery(originalUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor == null || !cursor.moveToFirst()) {
					return;
				}
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

				Intent intent = new Intent(MyDetailsActivity.this,
						CropUserIconActivity.class);
				// The crop screen receives the selected file path as the "path" extra.
				intent.putExtra("path", path);
				startActivity(intent);

			}
		} else if (requestCode == FROM_CAMERA) {
			if (resultCode == RESULT_OK) { // 用户点击了"确定"按钮

				File temp = new File(userIconPath);
				// Cancelling the camera (a result other than RESULT_OK) does nothing.
				startPhotoZoom(Uri.fromFile(temp));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The uri argument is not used; the crop screen is opened without a "path" extra and this
	 * activity stays open.
	 */
	public void startPhotoZoom(Uri uri) {
		HelpUtils.skipActivityNoFinish(this, CropUserIconActivity.class);
	}

	/**
	 * Synchronized on the activity, so concurrent calls build and post their requests one at a
	 * time. The multipart "profile" part is added only for an existing, non-empty file.
	 */
	private synchronized void uploadByAsyncHttpClient(String name, File file,
			String grade, String address) {
		AsyncHttpClient httpClient = new AsyncHttpClient();

		RequestParams params = new RequestParams();
		try {
			if (file != null && file.exists() && file.length() > 0) {
				// 上传头像
				params.put("profile", file);
			}
			params.put("uuid", userUuid);
			params.put("type", "1");

			params.put("name", name);
			params.put("grade", grade);
			params.put("address", address);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		httpClient.post(HttpServiceClient.updateUserInfoUrl, params,
				new AsyncHttpResponseHandler() {

					// 开始
					@Override
					public void onStart() {
						L.v("uploadByAsyncHttpClient", "onStart");
					}

					// 结束
					@Override
					public void onFinish() {
						L.v("uploadByAsyncHttpClient", "onFinish");
						// Runs after both success and failure, so the loading indicator is closed
						// even if a branch below does not close it.
						HelpUtils.closeLoading();
					}

					// 失败
					@Override
					public void onFailure(Throwable error, String content) {
						L.e("uploadByAsyncHttpClient", "onFailure error : "
								+ error.toString() + "content : " + content);
						HelpUtils.closeLoading();
						HelpUtils.showToast(MyDetailsActivity.this, "出错啦");
					}

					// 成功
					@Override
					public void onSuccess(String content) {
						L.v("uploadByAsyncHttpClient", "onSuccess");
						Teacher teacher = new Teacher();
						JSONObject jo;
						try {
							jo = new JSONObject(content);

							// resultCode is read as a string and converted with SafeUtils.getInt
							// before comparing with SystemParams.SUCCESS.
							String code = jo.getString("resultCode");

							if (SafeUtils.getInt(code) == SystemParams.SUCCESS) {
								String jsonStr = jo.getString("datas");
								// Fills a Teacher from the "datas" JSON; only address, grade, name
								// and icon are copied back into the session.
								JsonHelper.toJavaBean(teacher, jsonStr);

								TApplication.address = teacher.getAddress();
								TApplication.grade = teacher.getGrade();
								TApplication.name = teacher.getName();
								TApplication.icon = teacher.getIcon();

								nickname.setText(nicknameStr);
								HelpUtils.closeLoading();
								HelpUtils.showToast(MyDetailsActivity.this,
										"更新成功");
								Intent intent = new Intent(
										MyDetailsActivity.this,
										SettingActivity.class);
								startActivity(intent);
								finish();
							} else {
								// A non-success code shows the server's resultDesc and leaves the
								// user on this screen.
								HelpUtils.showToast(MyDetailsActivity.this, jo.getString("resultDesc"));
							}
							HelpUtils.closeLoading();
						} catch (Exception e) {
							e.printStackTrace();
							HelpUtils.showToast(MyDetailsActivity.this, "出错啦");
						}
					}
				});
	}

}
