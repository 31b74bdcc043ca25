/*
 * Collects a teacher certificate number and a photo of the certificate, then posts both to the
 * user-info update endpoint for review. Tapping the image opens a popup that offers the camera or
 * the gallery; onClick launches the matching system activity, and onActivityResult passes the
 * picked or captured image to IdCardCropActivity and records its source in state. The register
 * button then chooses the file by state: the gallery path when state is 0, or the static
 * tIDCardCropPath when state is 1. On a success code the response updates shared fields in
 * TApplication, gives Regist_d_Activity's static teacher view a pending-review background, and
 * closes this screen.
 */
package com.obdezo.teacher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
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
import com.obdezo.teacher.utils.SafeUtils;
import com.obdezo.teacher.utils.StringUtils;
import com.obdezo.teacher.utils.SystemParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

// 教师证
public class TeacherCardActivity extends Activity implements View.OnFocusChangeListener, View.OnClickListener {

	private Button register_btn;
	private EditText teachercardnumber;
	private LinearLayout teachercardnumber_layout;
	private String teachercardnumberStr = "";

	private String path;
	PopupWindow mpopupWindow;

	/**
	 * Static so other classes can reach the preview image; it is assigned in initView.
	 */
	public static ImageView tupload;
	protected static File extDir = Environment.getExternalStorageDirectory();
	/**
	 * Static path read by the register button when state is 1; it starts empty, so a camera upload
	 * is refused until something sets it.
	 */
	public static String tIDCardCropPath = "";
	/**
	 * Source of the current image, written in onActivityResult; the default 0 means the gallery
	 * path is what gets checked if no image was ever chosen.
	 */
	private int state; // 0图库 1拍照
	/**
	 * Fixed file that the camera writes into through EXTRA_OUTPUT and that is passed on for
	 * cropping; it is built in initView.
	 */
	private String tIdCardImgPath = "";
	/**
	 * Request codes that onActivityResult matches to tell gallery results from camera results.
	 */
	private int FROM_PHOTO = 1;
	private int FROM_CAMERA = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_card);
		initView();
	}

	private void initView() {
		register_btn = (Button) findViewById(R.id.register_btn);

		register_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading indicator is shown before validation, so each early rejection below
				// must close it before it shows the popup.
				HelpUtils.loading(TeacherCardActivity.this);
				teachercardnumberStr = teachercardnumber.getText().toString();
				if (StringUtils.isBlank(teachercardnumberStr)) {
					HelpUtils.closeLoading();
					HelpUtils.showPopMenu(TeacherCardActivity.this, register_btn, "请填写完整的信息");
				} else {
					if (state == 0) {// 图库
						// With state 0 the upload uses path, the gallery image's own file path
						// read from MediaStore; path stays null until a gallery image is picked.
						if (StringUtils.isBlank(path)) {
							HelpUtils.closeLoading();
							HelpUtils.showPopMenu(TeacherCardActivity.this, register_btn, "请填写完整的信息");
						} else {
							uploadByAsyncHttpClient(new File(path), teachercardnumberStr);
						}
					} else if (state == 1) {// 拍照
						if (StringUtils.isBlank(tIDCardCropPath)) {
							HelpUtils.closeLoading();
							HelpUtils.showPopMenu(TeacherCardActivity.this, register_btn, "请填写完整的信息");
						} else {
							// tIDCardCropPath is set by IdCardCropActivity once the crop is saved.
							uploadByAsyncHttpClient(new File(tIDCardCropPath), teachercardnumberStr);
						}
					}
				}

			}
		});
		// 创建教师证图片存储目录
		SafeUtils.checkPathExist(extDir.getPath() + SystemParams.IDCARDS_PATH);
		// The directory is made to exist just above, so the camera app has a folder to write this
		// file into.
		tIdCardImgPath = extDir.getPath() + SystemParams.IDCARDS_PATH + "tidcard.jpg";
		tupload = (ImageView) findViewById(R.id.tupload);

		tupload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyBoardUtils.closeKeybord(teachercardnumber, TeacherCardActivity.this);

				showPopMenu();
			}
		});
		// 返回
		findViewById(R.id.reg_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// These views are looked up after the button listener is registered, which works because
		// the listener reads teachercardnumber only when it is clicked.
		teachercardnumber = (EditText) findViewById(R.id.teacherCardNumber);
		teachercardnumber_layout = (LinearLayout) findViewById(R.id.teacherCardNumber_layout);

		// Limits the soft keyboard to digits for the certificate number.
		teachercardnumber.setInputType(InputType.TYPE_CLASS_NUMBER);

		teachercardnumber.setOnFocusChangeListener(this);
	}

	// 上传信息
	protected void uploadByAsyncHttpClient(File file, String cardNumber) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		try {
			// An absent or zero-length file is rejected here too, so a path to a deleted image
			// stops before any network call.
			if (file != null && file.exists() && file.length() > 0) {
				params.put("profile", file); // 上传文件
				params.put("uuid", TApplication.uuid);
				params.put("type", "1");
				params.put("isCertificate", "1"); // 1:认证
				params.put("certificateNo", cardNumber); // 证书编号
			} else {
				HelpUtils.closeLoading();
				HelpUtils.showPopMenu(TeacherCardActivity.this, register_btn, "请填写完整的信息");
				return;
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		// Sending a File in RequestParams makes this a multipart post; "type" 1 and
		// "isCertificate" 1 are the same for every upload.
		client.post(HttpServiceClient.updateUserInfoUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String content) {
				Teacher teacher = new Teacher();
				try {
					JSONObject jo = new JSONObject(content);
					String code = jo.getString("resultCode");
					// resultCode arrives as a string and is parsed with SafeUtils.getInt before it
					// is compared with SystemParams.SUCCESS; any other code only closes the
					// loading indicator, with no message.
					if (SafeUtils.getInt(code) == SystemParams.SUCCESS) {
						// 提取数据
						String jsonStr = jo.getString("datas");
						// 将json 转javabean
						JsonHelper.toJavaBean(teacher, jsonStr);
						TApplication.address = teacher.getAddress();
						TApplication.grade = teacher.getGrade();
						TApplication.name = teacher.getName();
						TApplication.icon = teacher.getIcon();
						HelpUtils.closeLoading();
						HelpUtils.showToast(TeacherCardActivity.this, "更新成功,等待核审");
						// Changes the background of a static view held by Regist_d_Activity, so
						// the earlier screen shows the pending-review badge once this activity
						// finishes.
						Regist_d_Activity.teacher.setBackgroundResource(R.drawable.jsz2_shenhe);
						TeacherCardActivity.this.finish();
					}
					HelpUtils.closeLoading();
				} catch (Exception e) {
					e.printStackTrace();
					HelpUtils.showToast(TeacherCardActivity.this, "出错啦");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				HelpUtils.closeLoading();
				HelpUtils.showToast(TeacherCardActivity.this, "出错啦");
			}

			@Override
			// 完成后调用
			public void onFinish() {
				// onFinish closes the indicator again, so it ends hidden even when onSuccess threw
				// or took the non-success branch.
				HelpUtils.closeLoading();
			}
		});
	}

	/**
	 * popwindow弹出窗口
	 */
	protected void showPopMenu() {
		// 一个自定义的布局，作为显示的内容
		View view = View.inflate(this, R.layout.upload_icon_tip, null);
		RelativeLayout img_carema = (RelativeLayout) view.findViewById(R.id.icon_img_carema);
		RelativeLayout img_photo = (RelativeLayout) view.findViewById(R.id.icon_img_photo);
		RelativeLayout img_cancel = (RelativeLayout) view.findViewById(R.id.icon_img_cancel);
		img_carema.setOnClickListener(this);
		img_photo.setOnClickListener(this);
		img_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mpopupWindow.dismiss();
			}
		});
		// Tapping the dimmed area around the options also dismisses the popup.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mpopupWindow.dismiss();
			}
		});

		// 加载动画
		view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_bottom_in));

		// 设置popwindow属性
		if (mpopupWindow == null) {
			mpopupWindow = new PopupWindow(this);

			mpopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			mpopupWindow.setHeight(LayoutParams.MATCH_PARENT);
			// A non-null background is what lets PopupWindow honour outside touches and the back
			// key for dismissal.
			mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mpopupWindow.setFocusable(true);
			mpopupWindow.setOutsideTouchable(true);
		}

		mpopupWindow.setContentView(view);
		// tupload serves only as the anchor for the window token; with MATCH_PARENT size and
		// bottom gravity the content fills the screen.
		mpopupWindow.showAtLocation(tupload, Gravity.BOTTOM, 0, 0);
		mpopupWindow.update();
	}

	// 触动输入框效果
	@SuppressLint("NewApi")
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Only the certificate field is registered for focus changes, so every other id falls
		// through to the default case.
		switch (view.getId()) {
		case R.id.teacherCardNumber:
			if (hasFocus)
				// 获得焦点
				teachercardnumber_layout.setBackground(changeBackground(R.drawable.border));
			else {
				teachercardnumber_layout.setBackground(changeBackground(R.drawable.bor_bg));
			}
			break;
		default:
			break;
		}
	}

	private Drawable changeBackground(int id) {
		return getResources().getDrawable(id);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.icon_img_carema:
			mpopupWindow.dismiss();
			// With EXTRA_OUTPUT the camera writes the full image to tIdCardImgPath instead of
			// returning a thumbnail in the result intent.
			Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tIdCardImgPath)));
			startActivityForResult(intentFromCapture, FROM_CAMERA);
			break;

		case R.id.icon_img_photo:
			mpopupWindow.dismiss();
			Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
			intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intentFromGallery, FROM_PHOTO);
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == FROM_PHOTO) {// 图库回调信息
			if (resultCode == RESULT_OK) {
				if (data == null) { // 如果不选择照片就返回，会返回空指针
					return;
				}
				Uri originalUri = data.getData(); // 获得图片的uri

				// The DATA column resolves the content URI to a file path; a null cursor or an
				// empty result leaves path and state unchanged.
				Cursor cursor = managedQuery(originalUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor == null || !cursor.moveToFirst()) {
					return;
				}
				// 获取图片路径 结果类似 /mnt/sdcard/DCIM/Camera/IMG_20120428_103319.jpg
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				// 跳转到裁剪页面
				Intent intent = new Intent(this, IdCardCropActivity.class);
				intent.putExtra(SystemParams.TIDCARDS, SystemParams.TIDCARDS);
				intent.putExtra("path", path);
				startActivity(intent);
				// state changes only after the crop screen has started, so a cancelled pick keeps
				// the previous source.
				state = 0;
			}
		} else if (requestCode == FROM_CAMERA && resultCode == RESULT_OK) {
			// The camera result carries no image data, so the photo is read back from the fixed
			// path given in EXTRA_OUTPUT.
			File temp = new File(tIdCardImgPath);
			startPhotoZoom(Uri.fromFile(temp));
			state = 1;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens the crop screen for the camera photo, passing the TIDCARDS marker and the fixed camera
	 * path tIdCardImgPath.
	 */
	public void startPhotoZoom(Uri uri) {
		// 跳转到裁剪页面
		Intent intent1 = new Intent(this, IdCardCropActivity.class);
		intent1.putExtra(SystemParams.TIDCARDS, SystemParams.TIDCARDS);
		intent1.putExtra(SystemParams.IDCARDIMGPATH, tIdCardImgPath);
		startActivity(intent1);

	}

}
