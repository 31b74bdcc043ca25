/*
 * Shows an ID-type image for cropping and hands the confirmed crop back to whichever activity
 * opened it. The card type is the first non-blank of the IDCARDS, TIDCARDS and EIDCARDS extras,
 * and it picks both the output file under IDCARDS_PATH and which caller's static view and path to
 * update. The source image is the "path" extra when present, else the IDCARDIMGPATH extra, decoded
 * with a sample size that caps it near one million pixels. On confirm, the crop is written as JPEG
 * and then published to the caller before the screen finishes.
 */
package com.obdezo.teacher;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.edmodo.cropper.CropImageView;
import com.obdezo.teacher.utils.SafeUtils;
import com.obdezo.teacher.utils.StringUtils;
import com.obdezo.teacher.utils.SystemParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class IdCardCropActivity extends Activity {
	protected static File extDir = Environment.getExternalStorageDirectory();
	private CropImageView cropImageView;
	private Bitmap croppedImage, mBitmap;
	private String cardType, imgPath = "", cropImgPath = "";
	private String path = null;
	String idCardImgPath = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.id_card_crop);
		initView();
	}

	private void initView() {
		/********* 将图片剪裁,并替换预览图 *************/
		String tempPath = extDir.getPath() + SystemParams.IDCARDS_PATH;
		SafeUtils.checkPathExist(tempPath);
		cropImageView = (CropImageView) findViewById(R.id.idcard_img);
		path = getIntent().getStringExtra("path");
		cardType = "";
		// cardType was just set to empty, so this lookup always runs; missing extras throw and are
		// caught, leaving it empty for the next fallback.
		if (StringUtils.isBlank(cardType)) {
			try {
				cardType = getIntent().getExtras().getString(SystemParams.IDCARDS);
			} catch (Exception e) {
				cardType = "";
			}
		}
		if (StringUtils.isBlank(cardType)) {
			try {
				cardType = getIntent().getExtras().getString(SystemParams.TIDCARDS);
			} catch (Exception e) {
				cardType = "";
			}
		}
		if (StringUtils.isBlank(cardType)) {
			try {
				cardType = getIntent().getExtras().getString(SystemParams.EIDCARDS);
			} catch (Exception e) {
				cardType = "";
			}
		}

		// A card type matching none of the three keys leaves cropImgPath empty.
		if (cardType.equals(SystemParams.EIDCARDS)) {
			cropImgPath = tempPath + "eidcard_crop.jpg";
		} else if (cardType.equals(SystemParams.TIDCARDS)) {
			cropImgPath = tempPath + "tidcard_crop.jpg";
		} else if (cardType.equals(SystemParams.IDCARDS)) {
			cropImgPath = tempPath + "idcard_crop.jpg";
		}
		if (StringUtils.isBlank(path)) {
			try {
				idCardImgPath = getIntent().getExtras().getString(
						SystemParams.IDCARDIMGPATH);
			} catch (Exception e) {
				idCardImgPath ="";
			}
			
			if(!StringUtils.isBlank(idCardImgPath)){
				imgPath=idCardImgPath;
			}
			// Two-pass decode: the first pass reads only the dimensions, the second decodes with
			// the sample size derived from them.
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imgPath, opt);
			// Example: a 4000x3000 image gives ceil(sqrt(12,000,000 / 1,000,000)) = 4, so it
			// decodes at 1000x750; the -1 means no minimum side length.
			opt.inSampleSize = computeSampleSize(opt, -1, 1000 * 1000);
			opt.inJustDecodeBounds = false;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			mBitmap = BitmapFactory.decodeFile(imgPath, opt);
		} else {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opt);
			opt.inSampleSize = computeSampleSize(opt, -1, 1000 * 1000);
			opt.inJustDecodeBounds = false;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			mBitmap = BitmapFactory.decodeFile(path, opt);
		}

		cropImageView.setImageBitmap(mBitmap);

		findViewById(R.id.idcard_n).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		findViewById(R.id.idcard_y).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file is saved before its path is published, so the caller's path points at
				// the written crop, or at no file when it could not be opened.
				croppedImage = cropImageView.getCroppedImage();
				saveMyBitmap(croppedImage);
				// Each card type updates its own caller's static preview view and crop-path field.
				if (cardType.equals(SystemParams.EIDCARDS)) {
				 DegreeCardActivity.eupload.setImageBitmap(croppedImage);
				 DegreeCardActivity.eIDCardCropPath=cropImgPath;
				}else if (cardType.equals(SystemParams.TIDCARDS)) {
				 TeacherCardActivity.tupload.setImageBitmap(croppedImage);
				 TeacherCardActivity.tIDCardCropPath=cropImgPath;
				}else if (cardType.equals(SystemParams.IDCARDS)) {
				 IdCardActivity.idCardCropPath=cropImgPath;
				 IdCardActivity.rl_upload_idcard.setImageBitmap(croppedImage);
				}
				finish();
			}
		});
	}

	/**
	 * 返回 inSampleSize 来压缩文件。
	 */
	public static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		// Rounds the estimate up to a power of two up to 8, and above that up to a multiple of 8:
		// 3 becomes 4, 5 becomes 8, 10 becomes 16.
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	/**
	 * 返回 inSampleSize 来压缩文件。
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		// lowerBound is the smallest factor keeping width times height at or under maxNumOfPixels;
		// upperBound defaults to 128 when no side limit is given.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		// In the only call made here, minSideLength is -1 and maxNumOfPixels is set, so lowerBound
		// is returned.
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	public void saveMyBitmap(Bitmap mBitmap) {
		// FileOutputStream also creates a missing file, so a failed createNewFile does not stop
		// the write by itself.
		File f = new File(cropImgPath);
		try {
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// Written at quality 100. A file that can't be opened is left unwritten; other errors
		// along the way are only printed.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
