/*
 * Runs the settings hub: it shows the login name, nickname, avatar and balance, and routes each
 * row tap to another screen through a single onClick switch. The balance is fetched again on every
 * onStart and cached in TApplication.assetcount. The avatar comes from a locally cropped file
 * named after the user's uuid on external storage, or failing that from TApplication.icon through
 * Universal Image Loader. Both the back key and the back row go through back(), which returns to
 * the home page when the screen was opened with an ACVITITY_NAME extra and otherwise just closes.
 */
package com.obdezo.teacher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdezo.teacher.api.HttpServiceClient;
import com.obdezo.teacher.jsonmodel.TeacherResult;
import com.obdezo.teacher.service.TApplication;
import com.obdezo.teacher.utils.HelpUtils;
import com.obdezo.teacher.utils.SafeUtils;
import com.obdezo.teacher.utils.StringUtils;
import com.obdezo.teacher.utils.SystemParams;
import com.obdezo.teacher.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 设置页面
 * 
 * 
 */
public class SettingActivity extends Activity implements OnClickListener {

	private TextView tv_loginname;
	public static ImageLoader mImageLoader;
	public static DisplayImageOptions options;
	public static String iconUrl;

	/**
	 * 功能说明: @see:android.app.Activity#onStart()
	 */
	protected void onStart() {
		// Runs on every start, including returns from the withdrawal or record screens, so the
		// shown balance follows the server.
		HttpServiceClient.getInstance().getUserCount(TApplication.uuid, "1", new Callback<TeacherResult>() {
			@Override
			public void success(TeacherResult result, Response response) {
				if (result.getResultCode() == SystemParams.SUCCESS) {
					if (StringUtils.isBlank(result.getDatas().getAssetCount())) {
						TApplication.assetcount = "0";
					} else {
						TApplication.assetcount = result.getDatas().getAssetCount();
					}
					// initView never looks up set_balance_text, so the first successful response
					// finds it here.
					if (set_balance_text == null) {
						set_balance_text = (TextView) findViewById(R.id.set_balance_text);
					}
					set_balance_text.setText(TApplication.assetcount);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// On failure the balance text keeps its previous value; only the loading indicator
				// is closed.
				HelpUtils.closeLoading();
			}
		});
		super.onStart();
	}

	/**
	 * 功能说明: @see:android.app.Activity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initView();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		// back() runs first, then the key still goes on to the default handler.
		return super.onKeyDown(keyCode, event);
	}

	private RelativeLayout goback;
	private RoundImageView user_icon;
	private TextView nickname;
	private RelativeLayout set_my_layout;
	private RelativeLayout set_balance_layout;
	private RelativeLayout withdraw_money_layout;
	private TextView set_balance_text;
	private RelativeLayout set_help_layout;
	private RelativeLayout set_about_layout;

	private void initView() {
		tv_loginname = (TextView) findViewById(R.id.tv_loginname);
		tv_loginname.setText(TApplication.loginName);

		set_help_layout = (RelativeLayout) findViewById(R.id.set_help_layout);
		set_help_layout.setOnClickListener(this);

		set_about_layout = (RelativeLayout) findViewById(R.id.set_about_layout);
		set_about_layout.setOnClickListener(this);

		set_balance_layout = (RelativeLayout) findViewById(R.id.set_balance_layout);
		set_balance_layout.setOnClickListener(this);

		nickname = (TextView) findViewById(R.id.my_set_nickname);
		nickname.setText(TApplication.name);

		goback = (RelativeLayout) findViewById(R.id.goback);
		goback.setOnClickListener(this);
		withdraw_money_layout = (RelativeLayout) findViewById(R.id.withdraw_money_layout);
		withdraw_money_layout.setOnClickListener(this);

		set_my_layout = (RelativeLayout) findViewById(R.id.set_my_layout);
		set_my_layout.setOnClickListener(this);

		user_icon = (RoundImageView) findViewById(R.id.user_icon);
		user_icon.setOnClickListener(this);
		SafeUtils.checkPathExist(extDir.getPath() + SystemParams.CUSTOM_PHOTO_PATH);
		// Example: with uuid "abc" the path is the external storage path, then CUSTOM_PHOTO_PATH,
		// then "abc_crop.jpg".
		cropImgPath = extDir.getPath() + SystemParams.CUSTOM_PHOTO_PATH + TApplication.uuid + "_crop.jpg";
		// Prefer the locally cropped avatar; otherwise load the remote icon
		if (!StringUtils.isBlank(cropImgPath) && SafeUtils.isFile(cropImgPath)) {
			// If decoding returns null the view keeps its default image; the remote icon is not
			// tried in that case.
			bitmap = HelpUtils.getBitmapFromFile(this, cropImgPath);
			if (bitmap != null) {
				user_icon.setImageBitmap(bitmap);
			}
		} else {
			String tempPath = extDir.getPath() + "/answermath/usericon";
			SafeUtils.checkPathExist(tempPath);
			// The static loader is passed in and replaced by the returned one, caching under
			// tempPath.
			mImageLoader = HelpUtils.initImageLoader(this, mImageLoader, tempPath);
			options = HelpUtils.getDisplayImageOptions(R.drawable.default_portrait);
			iconUrl = TApplication.icon;
			// A blank icon URL leaves the view's own image in place.
			if (!StringUtils.isBlank(iconUrl)) {
				mImageLoader.displayImage(iconUrl, user_icon, options);
			}
		}
	}

	/**
	 * bitmap is shared statically across instances; extDir is read once, when the class loads.
	 */
	public static Bitmap bitmap = null;
	protected static File extDir = Environment.getExternalStorageDirectory();
	private String cropImgPath;

	/**
	 * 功能说明: @see:android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			back();
			break;

		case R.id.user_icon:
			HelpUtils.skipActivityNoFinish(this, TeacherDetailActivity.class);
			break;

		case R.id.set_my_layout:
			Intent my = new Intent(this, MyDetailsActivity.class);
			startActivity(my);
			// This row finishes the settings page after opening the details page, unlike the other
			// rows.
			finish();
			break;

		case R.id.set_balance_layout:
			HelpUtils.skipActivityNoFinish(this, GetAccaountRecordActivity.class);
			break;

		case R.id.withdraw_money_layout:
			Intent intent = new Intent(this, WithdrawMoney_a_Activity.class);
			startActivity(intent);
			break;

		case R.id.set_help_layout:
			Intent help = new Intent(this, MyWebViewActivity.class);
			help.putExtra("url", HttpServiceClient.HelpUrl);
			startActivity(help);
			break;

		case R.id.set_about_layout:
			HelpUtils.skipActivityNoFinish(this, AboutActivity.class);
			break;
			
		}
	}

	/**
	 * Goes to the home page when opened from registration, otherwise just closes.
	 */
	private void back() {
		String skipStr = "";
		try {
			skipStr = this.getIntent().getExtras().getString(SystemParams.ACVITITY_NAME);
		} catch (Exception e) {
			skipStr = "";
		}
		// A blank or missing caller name just closes; any value, such as REGISTD from
		// registration, goes to the home page instead.
		if (StringUtils.isBlank(skipStr)) {
			finish();
		} else {
			HelpUtils.skipActivity(this, HomeMainActivity.class);
		}
	}
}
