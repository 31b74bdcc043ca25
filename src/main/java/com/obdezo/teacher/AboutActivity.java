/*
 * Shows the installed version name and links to the about page, the service terms, the advice
 * screen and an update check. onCreate reads the version code and name first, then setupView binds
 * the views, and then addListener attaches the click handlers. The update check sends the version
 * code to upDateApp. A successful result with datas stores the file name from the download URL in
 * apkName and passes the URL and the isForce flag to judgeCode, which either prompts the user
 * ("0") or downloads at once ("1"). The download runs on its own thread and writes the file to
 * external storage. It then closes the progress views and opens the system installer only if the
 * archive has this app's package name and signatures; otherwise it deletes the file.
 */
package com.obdezo.teacher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdezo.teacher.api.HttpServiceClient;
import com.obdezo.teacher.jsonmodel.UpdateAppResult;
import com.obdezo.teacher.utils.HelpUtils;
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

/**
 * Description: 关于我们
 */

public class AboutActivity extends Activity {

    /**
     * Installed versionCode, sent as a decimal string to the update check; it stays 0 if the
     * package lookup in onCreate fails.
     */
    private int AppVersionCode;
    /**
     * Installed versionName, shown by setupView; it stays null if the package lookup fails.
     */
    private String AppVersionNameStr;
    /**
     * Prompt for an optional update; judgeCode creates a new one on each "0" result.
     */
    private Dialog dlg = null;
    /**
     * Progress dialog created only by the prompt's "now" button, so any code that closes it must
     * first check it for null.
     */
    private Dialog updating = null;
    private TextView tv_appVersionName = null;
    private RelativeLayout rl_service = null;
    private RelativeLayout my_advice = null;
    /**
     * File name of the download. It is set in success before downFile runs, and then reused by the
     * download thread and by update to build the same external-storage path.
     */
    private String apkName;
    private RelativeLayout rl_upload = null;
    private RelativeLayout rl_aboutus = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        // The package lookup must run before setupView, because setupView puts AppVersionNameStr
        // into the text view.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            AppVersionCode = pinfo.versionCode;
            AppVersionNameStr = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // setupView must run before addListener, which calls setOnClickListener on the fields
        // setupView assigns; in the reverse order those fields are still null.
        setupView();
        addListener();
    }

    /**
     * 控件初始化
     */
    private void setupView() {

        rl_aboutus = (RelativeLayout) findViewById(R.id.rl_aboutus);

        tv_appVersionName = (TextView) findViewById(R.id.tv_appVersionName);

        tv_appVersionName.setText(AppVersionNameStr);

        rl_service = (RelativeLayout) findViewById(R.id.rl_service);
        my_advice = (RelativeLayout) findViewById(R.id.my_advice);
        rl_upload = (RelativeLayout) findViewById(R.id.rl_upload);
    }

    /**
     * 监听器
     */
    private void addListener() {

        //关于我们，web的形式显示
        rl_aboutus.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, MyWebViewActivity.class);
                // MyWebViewActivity receives the page address in the "url" extra; the
                // service-terms row below uses the same key with a different address.
                intent.putExtra("url", HttpServiceClient.AboutUrl);
                startActivity(intent);
            }
        });

        //用户协议，web的形式显示
        rl_service.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, MyWebViewActivity.class);
                intent.putExtra("url", HttpServiceClient.ServiceUrl);
                startActivity(intent);
            }
        });

        //我的建议
        my_advice.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                HelpUtils.skipActivityNoFinish(AboutActivity.this,
                        AdviceActivity.class);
            }
        });

        findViewById(R.id.mydetails_back).setOnClickListener(
                new OnClickListener() {

                    public void onClick(View v) {
                        finish();
                    }
                });

        //升级成最新版
        rl_upload.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The loading indicator opened here is closed by the no-update, failed-check and
                // failure branches, and on the update paths by the wait button or closeProgress.
                HelpUtils.loading(AboutActivity.this);

                HttpServiceClient.getInstance().upDateApp(String.valueOf(AppVersionCode), "1", new Callback<UpdateAppResult>() {


                    public void success(UpdateAppResult u, Response response) {
                        // Empty datas means the installed version is already current; another
                        // result is shown as a failed check.
                        if (u.getResultCode() == SystemParams.SUCCESS) {
                            if (u.getDatas() != null
                                    && !"".equals(u.getDatas())
                                    && !u.getDatas().equals(null)) {

                                // Keeps the text after the last slash. For example, a URL ending
                                // in /dl/v5.apk gives "v5.apk". A URL with no slash gives the
                                // whole string, because lastIndexOf returns -1 and the substring
                                // then starts at 0.
                                apkName = u.getDatas().gettUrl()
                                        .substring(
                                                u.getDatas().gettUrl()
                                                        .lastIndexOf("/") + 1,
                                                u.getDatas().gettUrl()
                                                        .length());

                                judgeCode(u.getDatas().gettUrl(), u.getDatas()
                                        .getIsForce());
                            } else {
                                HelpUtils.showPopMenu(AboutActivity.this,
                                        rl_upload, " 版本已是最新");
                                HelpUtils.closeLoading();
                            }
                        } else {
                            HelpUtils.showPopMenu(AboutActivity.this, rl_upload,
                                    " 版本检测失败，稍后重试");
                            HelpUtils.closeLoading();
                        }
                    }


                    // Chooses the update path from isForce. "0" shows the prompt, "1" downloads at
                    // once, and any other value, including null, starts nothing, because the
                    // constant-first equals is false for it.
                    protected void judgeCode(String url, String isForce) {
                        if ("0".equals(isForce)) {

                            // The prompt is not cancelable, so only its two buttons dismiss it.
                            // The no-title feature is requested before show and before
                            // setContentView, as Android requires window features to be requested
                            // before content is added.
                            dlg = new Dialog(AboutActivity.this);
                            dlg.setCancelable(false);
                            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dlg.show();
                            dlg.getWindow().setBackgroundDrawable(
                                    new ColorDrawable(Color.TRANSPARENT));
                            Window window = dlg.getWindow();
                            window.setContentView(R.layout.update_alert);

                            Button now_update = (Button) window
                                    .findViewById(R.id.alert_now);
                            Button wait_update = (Button) window
                                    .findViewById(R.id.alert_wait);

                            // Declining closes the loading indicator and the prompt without
                            // downloading anything.
                            wait_update.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    HelpUtils.closeLoading();
                                    dlg.cancel();
                                }
                            });

                            now_update.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    // The progress dialog is set up like the prompt and stays open
                                    // until closeProgress cancels it after the download ends or
                                    // fails.
                                    updating = new Dialog(AboutActivity.this);
                                    updating.setCancelable(false);
                                    updating.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    updating.show();
                                    updating.getWindow().setBackgroundDrawable(
                                            new ColorDrawable(Color.TRANSPARENT));
                                    updating.getWindow().setContentView(
                                            R.layout.updating_alert);

                                    downFile(url);
                                }
                            });

                        } else if ("1".equals(isForce)) {
                            // A forced update skips both dialogs, so only the loading indicator
                            // shows progress until closeProgress runs.
                            downFile(url);
                        }
                    }

                    // The HTTP request and the file write run on a new thread, since Android does
                    // not allow network access on the main thread.
                    private void downFile(final String url) {
                        new Thread() {

                            public void run() {
                                HttpClient client = new DefaultHttpClient();
                                HttpGet get = new HttpGet(url);
                                HttpResponse response;
                                try {
                                    response = client.execute(get);
                                    HttpEntity entity = response.getEntity();
                                    long length = entity.getContentLength();
                                    InputStream is = entity.getContent();
                                    FileOutputStream fileOutputStream = null;
                                    if (is != null) {
                                        // The download is written to the external storage root
                                        // under apkName, overwriting any existing file of that
                                        // name.
                                        File file = new File(Environment
                                                .getExternalStorageDirectory(),
                                                apkName);
                                        fileOutputStream = new FileOutputStream(
                                                file);

                                        // The body is copied in 1024-byte chunks until read
                                        // returns -1. Each write uses only the ch bytes actually
                                        // read, so a final read of 300 bytes writes 300 bytes, not
                                        // 1024.
                                        byte[] buf = new byte[1024];
                                        int ch = -1;
                                        int count = 0;
                                        while ((ch = is.read(buf)) != -1) {
                                            fileOutputStream.write(buf, 0, ch);
                                            count += ch;
                                        }
                                    }
                                    fileOutputStream.flush();
                                    if (fileOutputStream != null) {
                                        fileOutputStream.close();
                                    }

                                    // down runs only after the stream is closed, so the installer
                                    // check reads the complete archive.
                                    down();

                                } catch (ClientProtocolException e) {
                                    e.printStackTrace();
                                    closeProgress();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    closeProgress();
                                }
                            }

                            private void down() {
                                // Only the "now" button in the prompt creates the updating dialog;
                                // a forced update installs without it.
                                closeProgress();
                                update();
                            }

                            // Closes the updating dialog and the loading indicator, leaving the
                            // prompt (if any) for the user.
                            private void closeProgress() {
                                if (updating != null) {
                                    updating.cancel();
                                }
                                HelpUtils.closeLoading();
                            }

                            // Rebuilds the same path from apkName. If the signature check fails,
                            // the file is deleted and the method returns without any message.
                            // Otherwise an ACTION_VIEW intent with the package-archive MIME type
                            // hands the file to the system installer.
                            private void update() {
                                File apk = new File(
                                        Environment
                                                .getExternalStorageDirectory(),
                                        apkName);
                                if (!isSignedAsThisApp(apk)) {
                                    apk.delete();
                                    return;
                                }
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setDataAndType(
                                        Uri.fromFile(apk),
                                        "application/vnd.android.package-archive");
                                startActivity(intent);
                            }

                            // Returns true only if the archive parses, its package name equals
                            // this app's, it has at least one signature, and its signature array
                            // equals this app's element by element in the same order. For example,
                            // an archive with this app's name but a different certificate returns
                            // false, so update deletes it. A failed lookup of this app's own
                            // package also returns false.
                            private boolean isSignedAsThisApp(File apk) {
                                try {
                                    PackageManager pm = getPackageManager();
                                    PackageInfo archive = pm.getPackageArchiveInfo(
                                            apk.getPath(), PackageManager.GET_SIGNATURES);
                                    PackageInfo own = pm.getPackageInfo(getPackageName(),
                                            PackageManager.GET_SIGNATURES);
                                    return archive != null
                                            && getPackageName().equals(archive.packageName)
                                            && archive.signatures != null
                                            && archive.signatures.length > 0
                                            && Arrays.equals(archive.signatures, own.signatures);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                    return false;
                                }
                            }
                        }.start();
                    }

                    // A network or conversion failure shows the same message as a non-success
                    // result code.
                    public void failure(RetrofitError error) {
                        HelpUtils.showPopMenu(AboutActivity.this, rl_upload,
                                " 版本检测失败，稍后重试");
                        HelpUtils.closeLoading();
                    }
                });
            }
        });
    }

}
