/*
 * Lets the user crop an image and writes the crop as a quality-100 JPEG into the CUSTOM_PHOTO_PATH
 * directory on external storage. The TEACHER_ANSWER extra chooses the route for the result. With
 * the extra, the crop becomes an image row in TeacherAnswerActivity's static list and is passed on
 * through its handler. Without it, the bitmap goes straight into MyDetailsActivity's icon view.
 * Both routes write static fields of those activities, so those screens must already be set up
 * when the confirm control is tapped.
 */
package com.obdezo.teacher;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.edmodo.cropper.CropImageView;
import com.obdezo.teacher.chat.ChatMsgEntity;
import com.obdezo.teacher.service.TApplication;
import com.obdezo.teacher.utils.SafeUtils;
import com.obdezo.teacher.utils.StringUtils;
import com.obdezo.teacher.utils.SystemParams;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪头像(我的资料)或答题图片(TEACHER_ANSWER): 相册选的图片在 path, 拍照的图片在
 * 头像的 <uuid>.jpg 或 ANSWERIMGPATH
 */
public class CropUserIconActivity extends Activity {
	private CropImageView cropImageView;
	private boolean isTeacherAnswer;
	private String cropImgPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.id_card_crop);
		String tempPath = Environment.getExternalStorageDirectory().getPath()
				+ SystemParams.CUSTOM_PHOTO_PATH;
		// Created first because the crop is written into this directory and the default avatar
		// source is read from it.
		SafeUtils.checkPathExist(tempPath);
		// Only the presence of the extra matters here; its value is never read.
		isTeacherAnswer = getIntent().hasExtra(SystemParams.TEACHER_ANSWER);
		String imgPath = getIntent().getStringExtra("path");
		if (StringUtils.isBlank(imgPath)) {
			// StringUtils.isBlank treats null, empty and whitespace-only paths alike, so any of
			// them falls back to these defaults.
			imgPath = isTeacherAnswer ? getIntent().getStringExtra(SystemParams.ANSWERIMGPATH)
					: tempPath + TApplication.uuid + ".jpg";
		}
		// 头像的裁剪图固定为 <uuid>_crop.jpg, 答题图片每张一个新文件
		cropImgPath = tempPath + (isTeacherAnswer ? SafeUtils.generateGUID() : TApplication.uuid) + "_crop.jpg";

		// The first decode only fills in the image bounds without allocating pixels.
		// IdCardCropActivity.computeSampleSize turns those bounds and 1000 * 1000 into
		// inSampleSize. inJustDecodeBounds must then be cleared so the second decode returns a
		// real bitmap.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, opt);
		opt.inSampleSize = IdCardCropActivity.computeSampleSize(opt, -1, 1000 * 1000);
		opt.inJustDecodeBounds = false;
		cropImageView = (CropImageView) findViewById(R.id.idcard_img);
		cropImageView.setImageBitmap(BitmapFactory.decodeFile(imgPath, opt));

		findViewById(R.id.idcard_n).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(R.id.idcard_y).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file is written before either branch runs, so the path handed on below
				// already holds the crop. An IOException is only printed, and the flow continues.
				Bitmap croppedImage = cropImageView.getCroppedImage();
				try {
					FileOutputStream fOut = new FileOutputStream(cropImgPath);
					croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (isTeacherAnswer) {
					// 作为图片行加入答案, 并由 handler 上传
					ChatMsgEntity entity = new ChatMsgEntity();
					entity.setType(SystemParams.USERASKTYPE_IMG);
					entity.setMessage(cropImgPath);
					// true marks the row as the teacher's own message, shown on the right per
					// ChatMsgEntity.
					entity.setMsgType(true);
					TeacherAnswerActivity.mDataArrays.add(entity);
					TeacherAnswerActivity.mAdapter.notifyDataSetChanged();
					// tempFilePath is set before message 0 is sent, so it is already in place
					// whenever the handler handles that message.
					TeacherAnswerActivity.tempFilePath = cropImgPath;
					TeacherAnswerActivity.handler.sendEmptyMessage(0);
				} else {
					// The avatar view gets the bitmap object directly; the saved copy sits at the
					// fixed uuid crop path.
					MyDetailsActivity.usericon_img.setImageBitmap(croppedImage);
				}
				finish();
			}
		});
	}
}
