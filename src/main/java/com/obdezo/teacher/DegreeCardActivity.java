/*
 * Lets a teacher enter a numeric education certificate number and attach a photo from the camera
 * or gallery, then uploads both in one multipart POST. Either image source first goes to
 * IdCardCropActivity, and state records which source was last used. On register, state picks the
 * file to upload: path for the gallery, eIDCardCropPath for the camera. A successful reply copies
 * the returned teacher fields into TApplication's static fields, marks Regist_d_Activity.degree as
 * under review and closes the screen.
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
import android.provider.MediaStore.Images.Media;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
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

public class DegreeCardActivity extends Activity implements
		OnFocusChangeListener, OnClickListener {
	
	/**
	 * Public and static, so it can be reached without an instance of this activity; it is also the
	 * anchor view for the picker popup.
	 */
	public static ImageView eupload;
	private Button register_btn;
	/** 证件编号输入框  */
	private EditText card_number;
	private LinearLayout card_number_layout;

	private PopupWindow mpopupWindow;
	/**
	 * Filled from the input on each register click; the upload sends this field as educationNo, so
	 * it must be set before uploadByAsyncHttpClient runs.
	 */
	private String cardnumberStr="";
	
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
	 */
	private int FROM_PHOTO = 1;
	private int FROM_CAMERA = 2;
	protected static File extDir = Environment.getExternalStorageDirectory();
	
	/* *
	 * 1 表示 从相机得来
	 * 0 表示从图库选择
	 * 
	 * */
	private  int state=0;
	
	/**
	 * Absolute file path of the gallery image, read from the MediaStore DATA column; it is
	 * uploaded when state is 0.
	 */
	private  String path;
	/** 裁剪后证件图片的地址  */
	public static String eIDCardCropPath="";
	Bitmap bitmap = null;
	/**
	 * Fixed file the camera writes to; it is built in initView and is also the image handed to the
	 * crop screen after a capture.
	 */
	private String eIdCardImgPath="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.degree_card);
		initView();
	}

	private void initView() {
		// Makes sure the target directory exists before the camera is asked to write eidcard.jpg
		// into it.
		SafeUtils.checkPathExist(extDir.getPath()+SystemParams.IDCARDS_PATH);
		// Plain string joining, so any separator between the directory and the file name must come
		// from IDCARDS_PATH.
		eIdCardImgPath=extDir.getPath()+SystemParams.IDCARDS_PATH+"eidcard.jpg";
		register_btn = (Button) this.findViewById(R.id.register_btn);
		eupload = (ImageView) this.findViewById(R.id.eupload);
		
		eupload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the soft keyboard so it does not cover the bottom-anchored popup.
				KeyBoardUtils.closeKeybord(card_number, DegreeCardActivity.this);
				showPopMenu();
			}
		});
		
		register_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading indicator is shown before validation, so each failing branch below
				// closes it again before showing its message.
				HelpUtils.loading(DegreeCardActivity.this);
				cardnumberStr=card_number.getText().toString();
				if (!StringUtils.isBlank(cardnumberStr)) {
					// With state 0 the gallery path is uploaded; with state 1 the cropped camera
					// image is uploaded; any other value does nothing.
					if (state==0) {
						if (!StringUtils.isBlank(path)) {
							uploadByAsyncHttpClient(new File(path),cardnumberStr);
						}else {
							HelpUtils.closeLoading();
							HelpUtils.showPopMenu(DegreeCardActivity.this, register_btn, "请填写完整的信息");
						}
					}else if (state==1) {
						if (!StringUtils.isBlank(eIDCardCropPath)) {
							uploadByAsyncHttpClient(new File(eIDCardCropPath),cardnumberStr);
						}else {
							HelpUtils.closeLoading();
							HelpUtils.showPopMenu(DegreeCardActivity.this, register_btn, "请填写完整的信息");
						}
					}
				} else {
					HelpUtils.closeLoading();
					HelpUtils.showPopMenu(DegreeCardActivity.this, register_btn, "请填写完整的信息");
				}
			}
		});

		// 返回
		View back = this.findViewById(R.id.reg_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DegreeCardActivity.this.finish();
			}
		});
		// These views are looked up after the listeners above are attached; that works only
		// because those listeners read card_number when clicked, after initView has returned.
		card_number=(EditText) findViewById(R.id.card_number);
		card_number_layout=(LinearLayout) findViewById(R.id.card_number_layout);
		card_number.setInputType(InputType.TYPE_CLASS_NUMBER);
		card_number.setOnFocusChangeListener(this);
	}
	
	/**
     * 采用AsyncHttpClient请求网络
     * 
     * @param file
     */
    protected void uploadByAsyncHttpClient(File file,String cardNumber) {
    	   
        // Builds the multipart form and posts it asynchronously; the reply handlers run later and
        // each of them closes the loading indicator.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        try {
			// A null, missing or zero-length file stops here, before any request is made, with the
			// same message as the other validation failures.
			if (file	!=null && file.exists() && file.length()>0) {
				params.put("profile", file);
				params.put("uuid", TApplication.uuid);
				// type and isEducation are always sent as the fixed string "1".
				params.put("type", "1");
				params.put("isEducation", "1");
				params.put("educationNo", cardnumberStr);
			}else {
				HelpUtils.closeLoading();
				HelpUtils.showPopMenu(this, register_btn, "请填写完整的信息");
				return;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
        client.post(HttpServiceClient.updateUserInfoUrl, params,
                new AsyncHttpResponseHandler() { 
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onSuccess(String response) {
                    	Teacher teacher=new Teacher();
                    	JSONObject jo;
                    	try {
                    		jo = new JSONObject(response);
                    		String code = jo.getString("resultCode");
                    		// resultCode comes back as a string and is converted with
                    		// SafeUtils.getInt before it is compared with SUCCESS.
                    		if(SafeUtils.getInt(code) == SystemParams.SUCCESS) {
                    			String jsonStr = jo.getString("datas");
                    			
                    			JsonHelper.toJavaBean(teacher, jsonStr);
                    			TApplication.address=teacher.getAddress();
                    			TApplication.grade=teacher.getGrade();
                    			TApplication.name=teacher.getName();
                    			TApplication.icon=teacher.getIcon();
                    			HelpUtils.closeLoading();
                    			HelpUtils.showToast(DegreeCardActivity.this, "更新成功,等待核审");
                    			// Changes a static view owned by Regist_d_Activity, so that screen
                    			// shows the under-review drawable when the user returns to it.
                    			Regist_d_Activity.degree.setBackgroundResource(R.drawable.xwz1_shenhe);
                    			DegreeCardActivity.this.finish();
                    		}
                    		// Also runs for non-success codes, which close the spinner without
                    		// showing any message.
                    		HelpUtils.closeLoading();
						} catch (Exception e) {
							e.printStackTrace();
							HelpUtils.showToast(DegreeCardActivity.this, "出错啦");
						}
                    }
                    @Override
                    public void onFinish() {
                    	// Closes the loading indicator after success and after failure alike.
                    	HelpUtils.closeLoading();
                    }
                    
                    @Override
                    public void onFailure(Throwable error, String content) {
                        HelpUtils.closeLoading();
                        HelpUtils.showToast(DegreeCardActivity.this, "出错啦");
                    }
                });
    }
	
	/**
	 * A fresh content view is inflated on every call, while the PopupWindow is created once and
	 * reused with the new content.
	 */
	protected void showPopMenu() {
		View view = View.inflate(this, R.layout.upload_icon_tip, null);
		RelativeLayout camera = (RelativeLayout) view
				.findViewById(R.id.icon_img_carema);
		RelativeLayout photo = (RelativeLayout) view
				.findViewById(R.id.icon_img_photo);
		RelativeLayout cancel = (RelativeLayout) view
				.findViewById(R.id.icon_img_cancel);
		// Camera and gallery taps go to the activity's own onClick, which dismisses the popup and
		// starts the chosen intent.
		camera.setOnClickListener(this);
		photo.setOnClickListener(this);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mpopupWindow.dismiss();
			}
		});
		// Tapping anywhere on the full-screen overlay dismisses the popup.
		view.setOnClickListener(new OnClickListener() {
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
			mpopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			mpopupWindow.setHeight(LayoutParams.MATCH_PARENT);
			// The background drawable is set together with the focusable and outside-touchable
			// flags so that outside touches and the back key can close the window.
			mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mpopupWindow.setFocusable(true);
			mpopupWindow.setOutsideTouchable(true);
		}
		mpopupWindow.setContentView(view);
		mpopupWindow.showAtLocation(eupload, Gravity.BOTTOM, 0, 0);
		mpopupWindow.update();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Swaps the input row's border between the focused and unfocused drawables.
		switch (v.getId()) {
		case R.id.card_number:
			if (hasFocus) {
				card_number_layout.setBackground(changeBackground(R.drawable.border));
				 
			} else {
				card_number_layout
						.setBackground(changeBackground(R.drawable.bor_bg));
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icon_img_carema:
			mpopupWindow.dismiss();
			// EXTRA_OUTPUT makes the camera save the full image to eIdCardImgPath, so the result
			// handler reads that file instead of the returned intent.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					eIdCardImgPath)));
			startActivityForResult(intent, FROM_CAMERA);
			break;
		case R.id.icon_img_photo:
			mpopupWindow.dismiss();
			Intent intent2 = new Intent(Intent.ACTION_PICK, null);
			intent2.setDataAndType(Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent2, FROM_PHOTO);
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 处理图库选择或相机拍照的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A gallery pick is resolved to a file path through MediaStore and sent to the crop
		// screen; a camera capture sends the fixed capture file.
		if (requestCode == FROM_PHOTO) {
			if (resultCode == RESULT_OK) {
				if (data == null)
					return;
				Uri originalUri = data.getData();
				Cursor cursor = managedQuery(originalUri,
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				// Returns without changing state if the content URI yields no row.
				if (cursor == null || !cursor.moveToFirst())
					return;
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				Intent intent = new Intent(this, IdCardCropActivity.class);
				// The extra's key and value are both SystemParams.EIDCARDS.
				intent.putExtra(SystemParams.EIDCARDS, SystemParams.EIDCARDS);
				intent.putExtra("path", path);
				startActivity(intent);
				// state is updated only after a successful pick, so a cancelled pick keeps the
				// previous source.
				state=0;
				}
		} else if (requestCode == FROM_CAMERA) {
			if (resultCode == RESULT_OK) {
				File temp = new File(eIdCardImgPath);
				startPhotoZoom(Uri.fromFile(temp));
				state=1;
			} 
		}
		// Called on every path except the early returns above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The crop screen receives eIdCardImgPath under IDCARDIMGPATH; the uri argument itself is not
	 * read.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent ii=new Intent(this,IdCardCropActivity.class);
		ii.putExtra(SystemParams.EIDCARDS, SystemParams.EIDCARDS);
		ii.putExtra(SystemParams.IDCARDIMGPATH, eIdCardImgPath);
		startActivity(ii);
	}

	
}
