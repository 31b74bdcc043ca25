/*
 * Registration step two, where the password is typed twice. The next button requires both entries
 * to be at least 6 characters. If the first equals the password already saved in
 * TApplication.passwd, it opens Regist_c_Activity without a request. Otherwise, when both entries
 * match, it posts setPassword with the uuid from step one, saves the password on success and then
 * advances. Both fields are prefilled from TApplication.passwd, and the back key and back control
 * just finish.
 */
package com.obdezo.teacher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdezo.teacher.api.HttpServiceClient;
import com.obdezo.teacher.jsonmodel.TeacherResult;
import com.obdezo.teacher.service.TApplication;
import com.obdezo.teacher.utils.HelpUtils;
import com.obdezo.teacher.utils.L;
import com.obdezo.teacher.utils.StringUtils;
import com.obdezo.teacher.utils.SystemParams;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 *
 *类用途说明：平台注册第二步：设置密码
 */
public class Regist_b_Activity extends Activity implements OnFocusChangeListener{
	public static Regist_b_Activity instance = null;
	
	private ImageView pwd1Del = null;	/*清空密码*/
	private ImageView pwd2Del = null;	/*清空密码*/
	private EditText pwd1 = null;	/*注册密码输入框*/
	private EditText pwd2 = null;	/*确认密码输入框*/
	private LinearLayout pwd1_layout = null;	/*包裹密码输入框的容器*/
	private LinearLayout pwd2_layout = null;	/*包裹密码输入框的容器*/
	private ImageView	pwd_img1 = null;
	private ImageView	pwd_img2 = null;
	private Button register_btn = null;
	
	
	/**
	 * Read at click time and used inside the request callback to save the password.
	 */
	String pwd1Str="";
	String pwd2Str="";
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Unlike step one, back finishes straight away with no confirm overlay.
			finish();
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_b_);
		instance = this;
		TApplication.getInstance().ActivityList.add(this);
		initView();
	}

	private void initView() {
		pwd1Del = (ImageView)findViewById(R.id.pwd1_del);
		pwd2Del = (ImageView)findViewById(R.id.pwd2_del);
		pwd1Del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pwd1.setText("");
			}
		});
		
		pwd2Del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pwd2.setText("");
			}
		});
		register_btn = (Button)findViewById(R.id.register_btn);
		register_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				pwd1Str = pwd1.getText().toString();
				pwd2Str = pwd2.getText().toString();
				// Length is checked first. For example, "abc12" has 5 characters and shows the
				// popup with no request.
				if(pwd1Str.length()<6||pwd2Str
						.length()<6){
					HelpUtils.showPopMenu(Regist_b_Activity.this, register_btn, "密码不能少于6位");
				}else{
					// Only pwd1Str is compared with the saved password in this branch; pwd2Str is
					// not consulted.
					if(!StringUtils.isBlank(TApplication.passwd)&&TApplication.passwd.equals(pwd1Str)){
						HelpUtils.skipActivityNoFinish(Regist_b_Activity.this, Regist_c_Activity.class);
					}else if(!StringUtils.isBlank(pwd1Str)&&!StringUtils.isBlank(pwd2Str)&&pwd1Str.equals(pwd2Str)){
						HelpUtils.loading(Regist_b_Activity.this);
						// TApplication.uuid comes from step one's successful verification.
						HttpServiceClient.getInstance().setPassword(TApplication.uuid, "1", pwd1Str , new Callback<TeacherResult>() {
							@Override
							public void success(TeacherResult result, Response arg1) {
								HelpUtils.closeLoading();
								if(result.getResultCode() == SystemParams.SUCCESS) {
									// Saving the password lets a later visit with the same entry
									// skip the request.
									TApplication.passwd = pwd1Str;
									HelpUtils.skipActivityNoFinish(Regist_b_Activity.this, Regist_c_Activity.class);
								}else{
									HelpUtils.showPopMenu(Regist_b_Activity.this, register_btn, result.getResultDesc());
								}
							}

							@Override
							public void failure(RetrofitError error) {
								HelpUtils.closeLoading();
								// A network failure is only logged; no message is shown to the
								// user.
								L.e("--",error.toString());
							}
						});
					}else
						HelpUtils.showPopMenu(Regist_b_Activity.this, register_btn, "请检查两次密码输入是否一致");
				}
			}
		});
		
		findViewById(R.id.reg_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		pwd1 = (EditText)findViewById(R.id.reg_password);
		pwd1_layout = (LinearLayout)findViewById(R.id.login_pwd_layout);
		pwd_img1 = (ImageView)findViewById(R.id.login_pwd_icon);
		pwd1.setOnFocusChangeListener(this);
		// Both fields are prefilled with the saved password, so returning to this screen shows the
		// earlier entry.
		pwd1.setText(TApplication.passwd);
		pwd2 = (EditText)findViewById(R.id.reg_password1);
		pwd2_layout = (LinearLayout)findViewById(R.id.login_pwd_layout1);
		pwd_img2 = (ImageView)findViewById(R.id.login_pwd_icon1);
		pwd2.setOnFocusChangeListener(this);
		pwd2.setText(TApplication.passwd);
	}

	@SuppressLint("NewApi") @Override
	public void onFocusChange(View v, boolean hasFocus) {
		  // Focus styling only: the focused field shows its clear icon and a highlighted border
		  // and icon.
		  switch (v.getId()) {
		  case R.id.reg_password:
			  if(hasFocus){
				  pwd1Del.setVisibility(View.VISIBLE);
				  pwd1_layout.setBackground(changeBackground(R.drawable.border));
				  pwd_img1.setBackground(changeBackground(R.drawable.pa_h));
			  }else{
				  pwd1Del.setVisibility(View.INVISIBLE);
				  pwd1_layout.setBackground(changeBackground(R.drawable.bor_bg));
				  pwd_img1.setBackground(changeBackground(R.drawable.reg_pwd_gray));
			  }
			  break;
		  case R.id.reg_password1:
			  if(hasFocus){
				  pwd2Del.setVisibility(View.VISIBLE);
				  pwd2_layout.setBackground(changeBackground(R.drawable.border));
				  pwd_img2.setBackground(changeBackground(R.drawable.pa_h));
			  }else{
				  pwd2Del.setVisibility(View.INVISIBLE);
				  pwd2_layout.setBackground(changeBackground(R.drawable.bor_bg));
				  pwd_img2.setBackground(changeBackground(R.drawable.reg_pwd_gray));
			  }
			  break;

		  default:
			  break;
		  }
	}
	
	private Drawable changeBackground(int resources) {
		return this.getResources().getDrawable(resources);
	}
	
}
