/*
 * Runs the splash screen. It reads the saved login state and credentials, then asks the server
 * whether a build newer than the installed versionCode exists, and only after that decides where
 * to go. If an update is offered, judgeCode either asks the user or downloads at once. The
 * download runs on a worker thread that writes the package to external storage, reports progress
 * through the handler, and ends in down() or fail(). When no update applies, gointo() logs in
 * again with the saved credentials if the last session was logged in, fills the static
 * TApplication fields, and opens the home, login or guide screen after a short delay.
 */
package com.obdezo.teacher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdezo.teacher.api.HttpServiceClient;
import com.obdezo.teacher.jsonmodel.TeacherResult;
import com.obdezo.teacher.jsonmodel.UpdateAppResult;
import com.obdezo.teacher.service.TApplication;
import com.obdezo.teacher.utils.HelpUtils;
import com.obdezo.teacher.utils.StringUtils;
import com.obdezo.teacher.utils.SystemParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WelcomeActivity extends Activity {
	/**
	 * Filled from PackageManager in onCreate; if the lookup throws, it stays 0, and 0 is sent in
	 * the update check.
	 */
	private int AppVersionCode;
    private String AppVersionName;
    /**
     * Created only when the user picks the update-now button; it stays null for a forced update,
     * which is how down() and fail() tell the two paths apart.
     */
    private  Dialog updating = null;
    private  ProgressBar progressBar ;
    private  Dialog dlg = null;
    /**
     * length is the Content-Length of the download and count is the bytes written so far; both are
     * written by the download thread and read on the main thread by the handler.
     */
    private int length,count; 
    private  TextView tipTextView;
    /**
     * File name under external storage, taken from the update URL after its last slash; for
     * example "a/b/app.apk" gives "app.apk".
     */
    private String apkName;
    /**
     * Loaded from preferences in onCreate and reused by gointo; only the exact string "true" in
     * loginstate starts the auto-login.
     */
    private String loginstate = "";
    private String usernameStr = "";
	private String pwdStr = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		loginstate = HelpUtils.getValue(SystemParams.USERLOCATION,SystemParams.LOGIN_STATE,this);
		usernameStr = HelpUtils.getValue(SystemParams.USERLOCATION,SystemParams.USERNAME,this);
		pwdStr = HelpUtils.getValue(SystemParams.USERLOCATION,SystemParams.PASSWORD, this);
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			AppVersionCode = pinfo.versionCode;
			AppVersionName = pinfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Every outcome except an offered update ends in gointo(): a code other than SUCCESS,
		// missing datas, or a network failure.
		HttpServiceClient.getInstance().upDateApp(String.valueOf(AppVersionCode), "1", new Callback<UpdateAppResult>() {
			@Override
			public void success(UpdateAppResult result, Response arg1) {
				if(result.getResultCode()==SystemParams.SUCCESS){
					if(result.getDatas() != null && !result.getDatas().equals("")
							&& !result.getDatas().equals(null)){
						// apkName must be set before judgeCode, because both downFile and update
						// read it.
						apkName = result.getDatas().gettUrl().substring(result.getDatas().gettUrl().lastIndexOf("/")+1, result.getDatas().gettUrl().length());
						judgeCode(result.getDatas().gettUrl(),result.getDatas().getIsForce());
					}else{
						gointo();
					}
				}else{
					gointo();
				}
			}

			@Override
			public void failure(RetrofitError arg0) {
                gointo();
			}
		});
	}
	/**
	 * Built when the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch the views. For example, count 250 of length 1000 gives (250*100)/1000 = 25, which
	 * sets the bar to 25 and the text to "25%"; a length of 0 or less skips the update.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// progress views only exist when the update dialog is shown
			if (msg.what == 1 && progressBar != null) {
				if (length > 0) {
					int result = (count * 100) / length;
					progressBar.setProgress(result);
					tipTextView.setText(result + "%");
				}
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * On success, the returned teacher data is copied into the TApplication statics, the same
	 * credentials and the login flag are written back, and the home screen opens after 500 ms. A
	 * rejected login or a network error opens the login screen after 500 ms. Without a saved login
	 * state, the guide screen opens after 3000 ms.
	 */
	protected void gointo() {
		if("true".equals(loginstate)){		
			HttpServiceClient.getInstance().login(usernameStr, pwdStr, "1", new Callback<TeacherResult>(){
				@Override
				public void success(TeacherResult result, Response arg1) {
					if(result.getResultCode()==SystemParams.SUCCESS){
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
                        TApplication.status = result.getDatas().getStatus();
						// A blank asset count is stored as "0" instead of the blank value.
						if(StringUtils.isBlank(result.getDatas().getAssetCount())){
							TApplication.assetcount="0";
						}else{
							TApplication.assetcount = result.getDatas().getAssetCount();
						}
						TApplication.loginName = result.getDatas().getLoginName();
						TApplication.price = result.getDatas().getPrice();
						HelpUtils.setValue(SystemParams.USERLOCATION, SystemParams.USERNAME, usernameStr,WelcomeActivity.this);
						HelpUtils.setValue(SystemParams.USERLOCATION, SystemParams.PASSWORD, pwdStr,WelcomeActivity.this);
						HelpUtils.setValue(SystemParams.USERLOCATION, SystemParams.LOGIN_STATE, "true", WelcomeActivity.this);
						new Handler().postDelayed(mainRunnable, 500);
					}else{
						new Handler().postDelayed(loginRunnable, 500);
					}
				}
				@Override
				public void failure(RetrofitError arg0) {
					new Handler().postDelayed(loginRunnable, 500);
				}
			});
		}else{
			new Handler().postDelayed(navRunnable, 3000);
		}
	}
	
    /**
     * Each runnable finishes the welcome activity after starting the next screen, which takes the
     * splash screen off the back stack.
     */
    Runnable mainRunnable=new Runnable(){   //延迟跳转到主页  
        @Override  
        public void run() {  
            Intent intent = new Intent(WelcomeActivity.this,HomeMainActivity.class);  
            startActivity(intent); //跳转  
            WelcomeActivity.this.finish();  
        }  
          
    };
    Runnable loginRunnable=new Runnable(){   //延迟跳转到登录页  
        @Override  
        public void run() {  
            Intent intent = new Intent();  
            intent.setClass(WelcomeActivity.this, LoginActivity.class);  
            startActivity(intent);  
            WelcomeActivity.this.finish();  
        }  
          
    }; 
    Runnable navRunnable=new Runnable(){   //延迟跳转到引导页  
        @Override  
        public void run() {  
            Intent intent = new Intent();  
            intent.setClass(WelcomeActivity.this, NavActivity.class);  
            startActivity(intent);  
            WelcomeActivity.this.finish();  
        }  
          
    };
	/**
	 * isForce "0" shows a non-cancellable prompt with later and now buttons; "1" starts the
	 * download at once, with no dialog or progress bar; any other value takes neither branch.
	 */
	protected void judgeCode(final String url,String isForce) {
		if ("0".equals(isForce)) {
			dlg = new Dialog(WelcomeActivity.this);
			dlg.setCancelable(false);
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlg.show();
			dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			Window window = dlg.getWindow();
			window.setContentView(R.layout.update_alert);
			Button now_update = (Button) window.findViewById(R.id.alert_now);
			Button wait_update = (Button) window.findViewById(R.id.alert_wait);
			wait_update.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Later closes the prompt and continues just as if no update had been offered.
					dlg.cancel();
					// 稍后更新
					gointo();
				}
			});
			now_update.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 立即更新
					updating = new Dialog(WelcomeActivity.this);
					updating.setCancelable(false);
					updating.requestWindowFeature(Window.FEATURE_NO_TITLE);
					updating.show();
					updating.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					Window window = updating.getWindow();
					window.setContentView(R.layout.updating_alert);
					progressBar = (ProgressBar) window.findViewById(R.id.ProgressBar);
					tipTextView = (TextView) window.findViewById(R.id.tipTextView);
					downFile(url);
				}
			});

		} else if ("1".equals(isForce)) {
			downFile(url);
		}
	}
	/**
	 * The blocking HttpClient work runs on a new Thread, so down() and fail() are called from that
	 * thread and not the main one.
	 */
	private void downFile(final String url) {
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// getContentLength returns -1 when the size is unknown; the cast keeps -1,
					// which the handler's length check skips.
					length = (int) entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						File file = new File( Environment.getExternalStorageDirectory(), apkName);
						fileOutputStream = new FileOutputStream(file);
						// Copies in 1024-byte chunks and sends a progress message after each one;
						// for example, a 3000-byte body gives three messages, at counts 1024, 2048
						// and 3000.
						byte[] buf = new byte[1024];
						int ch = -1;
						count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							handler.sendEmptyMessage(1);
						}
					}
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					// Also reached when getContent returned null and no file was written; update()
					// still checks the path.
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					fail();
				} catch (IOException e) {
					e.printStackTrace();
					fail();
				}
			}
		}.start();
	}
	// 强制更新时没有进度框, 下载完也要安装
	void down() {
		// Closes the progress dialog on the user-chosen path, then hands the file to update().
		if (updating != null) {
			updating.cancel();
		}
		update();
	}

	// 没装成: 关掉进度框, 更新提示还在时由用户选择, 强制更新则照常进入
	void fail() {
		// gointo is posted with runOnUiThread because fail runs on the download thread, and the
		// next screen is started from the main thread.
		if (updating != null) {
			updating.cancel();
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gointo();
				}
			});
		}
	}

	/**
	 * Installs only when the archive parses, declares this app's package name, and carries a
	 * non-empty signature array equal to the installed one. A NameNotFoundException leaves signed
	 * false, which also deletes the file and calls fail().
	 */
	protected void update() {
		File apk = new File(Environment.getExternalStorageDirectory(), apkName);
		// 签名与本应用不同的安装包删掉, 不安装
		boolean signed = false;
		try {
			PackageInfo archive = getPackageManager().getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo own = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			signed = archive != null && getPackageName().equals(archive.packageName) && archive.signatures != null
					&& archive.signatures.length > 0 && Arrays.equals(archive.signatures, own.signatures);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if (!signed) {
			apk.delete();
			fail();
			return;
		}
		// The welcome activity is not finished here, so it stays under whichever installer handles
		// the package MIME type.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		startActivity(intent);
	}
}
