/*
 * Static helpers shared by the screens: navigation, a bottom popup, a loading dialog, a reused
 * toast, SharedPreferences access, network checks, bitmap scaling and decoding, Universal Image
 * Loader setup, error-text mapping, phone validation and the account-removal call. The popup,
 * dialog and toast live in static fields, so only one of each exists at a time and the close
 * methods act on whatever was last shown. showError builds on showPopMenu, and dropRegister builds
 * on skipActivity and showToast.
 */
package com.obdezo.teacher.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obdezo.teacher.R;
import com.obdezo.teacher.api.HttpServiceClient;
import com.obdezo.teacher.jsonmodel.DefaultResult;
import com.obdezo.teacher.service.TApplication;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 常用的工具方法
 */
public class HelpUtils {

	// 用户信息
	private static SharedPreferences userInfo;

	/**
	 * <pre>
	 * 跳转到指定的activity并结束当前activity
	 * 
	 * @param activity
	 * @param cls
	 */
	public static void skipActivity(Activity activity, Class cls) {
		// The new activity starts first, and finish() then removes the current one from the back
		// stack, so Back does not return to it.
		activity.startActivity(new Intent(activity, cls));
		activity.finish();

	}

	/**
	 * <pre>
	 *  跳转到指定的activity，不结束当前activity
	 * @param activity
	 * @param cls
	 */
	public static void skipActivityNoFinish(Activity activity, Class cls) {
		// The current activity stays on the back stack, so Back returns to it.
		activity.startActivity(new Intent(activity, cls));
	}

	/**
	 * Created once and then reused; later calls only replace its content view, so a second message
	 * replaces the first.
	 */
	private static PopupWindow mpopupWindow;

	/**
	 * <pre>
	 * 在底部弹出提示框
	 * 
	 * @param context
	 * @param view
	 * @param content
	 */
	public static void showPopMenu(Context context, View view, String content) {
		// A fresh layout is inflated on each call, so text and animation state never carry over
		// from an earlier popup.
		final View layout = View.inflate(context, R.layout.alert, null);
		Button bt_confirm = (Button) layout.findViewById(R.id.alert_confirm);
		bt_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reads the static field when clicked, so it dismisses whatever popup the field
				// holds at that moment.
				mpopupWindow.dismiss();
			}
		});
		TextView text = (TextView) layout.findViewById(R.id.alert_content);
		text.setText(content);
		layout.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.fade_in));
		LinearLayout ll_popup = (LinearLayout) layout.findViewById(R.id.layout);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.push_bottom_in));

		// The window fills the parent and the panel sits at the bottom of the layout. A background
		// drawable is set because PopupWindow handles outside touches and Back only when it has
		// one.
		if (mpopupWindow == null) {
			mpopupWindow = new PopupWindow(context);
			mpopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			mpopupWindow.setHeight(LayoutParams.MATCH_PARENT);
			mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mpopupWindow.setFocusable(true);
			mpopupWindow.setOutsideTouchable(true);
		}
		mpopupWindow.setContentView(layout);
		// The view is used only to find the window to attach to; Gravity.BOTTOM with zero offsets
		// pins the popup to the bottom edge.
		mpopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		mpopupWindow.update();
	}

	/**
	 * <pre>
	 * 关闭pop框
	 */
	public static void closePopMenu() {
		// Precondition: showPopMenu must have run, because it is the only place this field is
		// assigned.
		mpopupWindow.dismiss();
	}

	private static AlertDialog mDialog;
	private static Toast mToast;

	/**
	 * <pre>
	 * 加载进度
	 * @param context
	 */
	public static void loading(Context context) {
		// Each call makes a new dialog and overwrites mDialog, so closeLoading closes only the
		// latest one. setContentView comes after show because AlertDialog installs its own content
		// on first show.
		mDialog = new AlertDialog.Builder(context).create();
		mDialog.show();
		mDialog.setContentView(R.layout.loading);
		// Not cancelable, so Back does not close it; only closeLoading does.
		mDialog.setCancelable(false);
	}

	/**
	 * <pre>
	 * 关闭进度
	 */
	public static void closeLoading() {
		// Precondition: loading must have been called first, because mDialog is only assigned
		// there.
		mDialog.dismiss();
	}

	/**
	 * <pre>
	 * 显示短提示，重复调用时复用同一个Toast
	 * @param activity
	 * @param text
	 */
	public static void showToast(Activity activity, String text) {
		// With one reused Toast, rapid calls update the text in place instead of queueing several
		// toasts.
		if (mToast == null) {
			mToast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	// 上次的请求时间的常量类
	public class ConstParams {
		/**
		 * One minute in milliseconds: 1000 * 60 = 60000.
		 */
		public static final long validTime = 1000 * 60;
	}

	/**
	 * <pre>
	 * 存储用户信息
	 * 
	 * @param filename
	 * @param key
	 * @param value
	 * @param cx
	 */
	public static void setValue(String filename, String key, String value,
			Context cx) {

		// Each call reopens the named private file, and commit writes synchronously before
		// returning.
		userInfo = cx.getSharedPreferences(filename, Context.MODE_PRIVATE);
		userInfo.edit().putString(key, value).commit();
	}

	/**
	 * <pre>
	 * 根据key取值
	 * 
	 * @param filename
	 * @param key
	 * @param cx
	 * @return
	 */
	public static String getValue(String filename, String key, Context cx) {
		userInfo = cx.getSharedPreferences(filename, Context.MODE_PRIVATE);
		// A missing key yields "" rather than null, so callers cannot tell an absent key from a
		// stored empty value.
		return userInfo.getString(key, "");
	}

	/**
	 * <pre>
	 * 清空该应用下的所有信息
	 * 
	 * @param filename
	 * @param cx
	 */
	public static void clearAllValue(String filename, Context cx) {
		userInfo = cx.getSharedPreferences(filename, Context.MODE_PRIVATE);
		// Removes every key in the named file only; other preference files are not touched.
		userInfo.edit().clear().commit();
	}

	/**
	 * <pre>
	 * 网络是否连接
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean isConnectNetwork(Activity activity) {
		// No other network type is checked.
		ConnectivityManager conMan = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// mobile 3G Data Network (null on a device without it)
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A device without this network type returns null info, and the resulting null state
		// simply fails the CONNECTED test below.
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
		// wifi
		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();

		// Only CONNECTED counts; CONNECTING or any other state of both networks yields false.
		if (mobile == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * <pre>
	 * 旋转变形
	 * 
	 * @param bmpOrg
	 * @param rotate
	 * @param isChange
	 * @return
	 */
	public static Bitmap gerZoomRotateBitmap(Bitmap bmpOrg, int rotate,
			boolean isChange) {
		int width = bmpOrg.getWidth();
		int height = bmpOrg.getHeight();
		// With isChange false, the scale stays 1 and only the rotation applies.
		float sw = 1;
		float sh = 1;
		Matrix matrix = new Matrix();
		if (isChange) {
			// Scales to a fixed 300 x 200 whatever the aspect ratio: for a 600 x 800 source, sw =
			// 0.5 and sh = 0.25.
			int newWidth = 300;
			int newheight = 200;
			sw = ((float) newWidth) / width;
			sh = ((float) newheight) / height;
		}
		matrix.postScale(sw, sh);
		// Rotation applies after scaling, and createBitmap sizes its output to the rotated bounds:
		// 90 degrees on 300 x 200 gives 200 x 300.
		matrix.postRotate(rotate);
		Bitmap resizeBitmap = Bitmap.createBitmap(bmpOrg, 0, 0, width, height,
				matrix, true);
		return resizeBitmap;
	}

	/**
	 * <pre>
	 * 初始化ImageLoader
	 * 
	 * @return
	 */
	public static ImageLoader initImageLoader(Context context,
			ImageLoader imageLoader, String cache_file_name) {
		// The imageLoader argument is replaced by the library singleton. A loader that is already
		// set up is destroyed first, so each call reconfigures it with the new cache directory.
		imageLoader = ImageLoader.getInstance();
		if (imageLoader.isInited()) {
			imageLoader.destroy();
		}
		imageLoader.init(initImageLoaderConfig(context, cache_file_name));
		return imageLoader;
	}

	/**
	 * <pre>
	 * ImageLoader配置
	 * 
	 * @return
	 */
	private static ImageLoaderConfiguration initImageLoaderConfig(
			Context context, String cache_file_name) {
		// NORM_PRIORITY - 2 is 3, used for both thread priority and pool size. LIFO loads the most
		// recently requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPoolSize(Thread.NORM_PRIORITY - 2)
				.memoryCacheSize(getMemoryCacheSize(context))
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.discCache(new UnlimitedDiscCache(new File(cache_file_name)))
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		return config;
	}

	/**
	 * <pre>
	 * 获取缓存内存大小
	 * 
	 * @return
	 */
	private static int getMemoryCacheSize(Context context) {
		int memoryCacheSize;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			int memClass = ((ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE))
					.getMemoryClass();
			// One eighth of the memory class, in bytes: a class of 64 gives 8 * 1024 * 1024 =
			// 8388608. Because of integer division, a class below 8 gives 0.
			memoryCacheSize = (memClass / 8) * 1024 * 1024;
		} else {
			// Fixed 2 MB for platforms older than Eclair, where getMemoryClass does not exist.
			memoryCacheSize = 2 * 1024 * 1024;
		}
		return memoryCacheSize;
	}

	/**
	 * <pre>
	 * 异步加载图片的配置
	 * 
	 * @return
	 */
	public static DisplayImageOptions getDisplayImageOptions(int rid) {
		// The same drawable is shown while loading, for an empty URI and on failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(rid).showImageForEmptyUri(rid)
				.showImageOnFail(rid).cacheInMemory(true).cacheOnDisc(true)
				.build();
		return options;
	}

	/**
	 * <pre>
	 * 从文件中加载图片
	 * 
	 * @param context
	 * @param path
	 * @return
	 */
	public static Bitmap getBitmapFromFile(Activity context, String path) {

		Bitmap bitmap = null;
		// Any exception in either decoding pass is swallowed and null is returned, so callers must
		// handle a null bitmap.
		try {
			Display currentDisplay = context.getWindowManager()
					.getDefaultDisplay();
			float dw = currentDisplay.getWidth();
			float dh = currentDisplay.getHeight();

			int widthTmp, heightTmp;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// 设置成了true,不占用内存，只获取bitmap宽高
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);

			widthTmp = opts.outWidth; // 获取图片的原始宽度
			heightTmp = opts.outHeight; // 获取图片原始高度

			int be = 1;

			// Sampling applies only when a side exceeds the screen; otherwise be stays 1 and the
			// image decodes at full size.
			if (heightTmp > dh || widthTmp > dw) {

				// Example: a 4000 x 3000 image on a 1080 x 1920 screen gives round(3000 / 1920) =
				// 2.
				if (widthTmp > heightTmp) {

					be = Math.round(heightTmp / dh);

				} else {

					be = Math.round(widthTmp / dw);

				}

			}

			// BitmapFactory treats 1 or less as no sampling and rounds larger values down to a
			// power of two, so 3 decodes as 2.
			opts.inSampleSize = be; // 设置缩放比例
			// 重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false哦
			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, opts);

		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * <pre>
	 * 网络断开
	 * 
	 * @param error
	 * @param context
	 * @param textV
	 * @param content
	 */

	public static void showError(String error, Context context, View textV,
			String content) {
		// Blank error text shows nothing. Otherwise, connection failures and socket timeouts get a
		// fixed network message, and anything else shows the caller's content.
		if (!StringUtils.isBlank(error)) {

			// The match is a substring test on the exception text, so it depends on the exact
			// wording in the error string.
			if (error
					.contains("java.net.ConnectException: failed to connect to")
					|| error.contains("java.net.SocketTimeoutException: failed to connect to")
					|| error.contains("java.net.SocketTimeout")) {

				showPopMenu(context, textV, "网络连接错误,请检查网络");
			} else {

				showPopMenu(context, textV, content);
			}
		}
	}

	/**
	 * <pre>
	 * 手机号码
	 * 
	 * @param phone
	 * @return
	 */
	public static boolean isPhone(String phone) {
		// Accepts exactly 11 digits starting with 13, 14, 15, 17 or 18. After 15 the next digit
		// may be any digit except 4, so a number starting 154 fails.
		String str = "^((13[0-9])|(15[^4,\\D])|(18[0-9])|(14[0-9])|(17[0-9]))\\d{8}$";
		Pattern pattern = Pattern
				.compile(str);
		// matches requires the whole string to fit, so surrounding spaces fail, and a null phone
		// throws.
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}

	/**
	 * <pre>
	 * 点击注销
	 * 
	 * @param activity
	 * @param cls
	 */
	public static void dropRegister(final Activity activity, final Class cls) {
		// Navigation happens only on success. On failure the user stays on the current screen and is
		// told so.
		HttpServiceClient.getInstance().delTeacher(TApplication.loginName,
				new Callback<DefaultResult>() {

					@Override
					public void success(DefaultResult arg0, Response arg1) {
						// skipActivity starts cls and finishes this activity, so Back does not
						// return here after removal.
						skipActivity(activity, cls);
					}

					@Override
					public void failure(RetrofitError arg0) {
						// Goes through the shared toast from showToast.
						showToast(activity, "注销失败");
					}
				});
	}
}
