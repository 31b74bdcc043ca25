/*
 * Lets the logged-in teacher change their password. Each of the three inputs (old, new, confirm)
 * has a clear icon that appears while the field has focus and a border that is highlighted while
 * focused. The submit button checks the entries before it sends them to the server. The user id is
 * read once from the shared TApplication.uuid in initView, so a login must have filled it before
 * this screen opens. A loading indicator covers the request; on success a toast is shown and the
 * screen returns to MyDetailsActivity, the same place the header back button and the hardware Back
 * key go.
 */
package com.obdezo.teacher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdezo.teacher.api.HttpServiceClient;
import com.obdezo.teacher.jsonmodel.TeacherResult;
import com.obdezo.teacher.service.TApplication;
import com.obdezo.teacher.utils.HelpUtils;
import com.obdezo.teacher.utils.StringUtils;
import com.obdezo.teacher.utils.SystemParams;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdatePwdActivity extends Activity implements View.OnFocusChangeListener, View.OnClickListener {
	private LinearLayout old_pwd_layout;
	private EditText old_pwd;
	private ImageView old_pwd_icon;
	private LinearLayout new_pwd_layout;
	private EditText new_pwd;
	private ImageView new_pwd_icon;
	private ImageView confirm_pwd_icon;
	private LinearLayout confirm_pwd_layout;
	private EditText confirm_pwd;
	//btn
	private RelativeLayout updatepwd_btn;
	/**
	 * Copied from TApplication.uuid in initView and sent unchanged with the update request.
	 */
	private String userUuid;
	
	/**
	 * Refreshed from the three inputs on every click, before the view id is checked.
	 */
	private String oldPwd;
	private String newPwd;
	private String confirmPwd;
	
	/**
	 * Clear icons: each empties its own input and is shown or hidden by focus changes.
	 */
	private ImageView oldpwdDel;
	private ImageView newpwdDel;
	private ImageView configpwdDel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_pwd);
		initView();
	}
	/**
	 * The clear-icon listeners use old_pwd, new_pwd and confirm_pwd, which are assigned later in
	 * this method; this works because a listener only runs on a click, after initView has
	 * finished.
	 */
	private void initView() {
		
		oldpwdDel = (ImageView) findViewById(R.id.oldpwd_del);
		newpwdDel = (ImageView) findViewById(R.id.newpwd_del);
		configpwdDel = (ImageView) findViewById(R.id.configpwd_del);
		
		oldpwdDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				old_pwd.setText("");
			}
		});
		
		newpwdDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new_pwd.setText("");
			}
		});
		
		configpwdDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm_pwd.setText("");
			}
		});
		userUuid=TApplication.uuid;
		findViewById(R.id.updatepwd_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                back();
			}
		});
		confirm_pwd_layout = (LinearLayout) findViewById(R.id.updatepwd_confirm_layout);
		confirm_pwd = (EditText) findViewById(R.id.updatepwd_confirm);
		confirm_pwd.setOnFocusChangeListener(this);
		confirm_pwd_icon = (ImageView) findViewById(R.id.updatepwd_confirm_icon);
		old_pwd_layout = (LinearLayout) findViewById(R.id.updatepwd_old_layout);
		old_pwd = (EditText) findViewById(R.id.updatepwd_old);
		old_pwd.setOnFocusChangeListener(this);
		old_pwd_icon = (ImageView) findViewById(R.id.updatepwd_old_icon);
		new_pwd_layout = (LinearLayout) findViewById(R.id.updatepwd_new_layout);
		new_pwd = (EditText) findViewById(R.id.updatepwd_new);
		new_pwd.setOnFocusChangeListener(this);
		new_pwd_icon = (ImageView) findViewById(R.id.updatepwd_new_icon);
		//btn
		updatepwd_btn=(RelativeLayout) findViewById(R.id.updatepwd_btn);
		// The activity itself handles this click; onClick filters by view id, so any other view
		// would fall through to the default case.
		updatepwd_btn.setOnClickListener(this);
		
	}
	/**
	 * Used by the header back button, the Back key and a successful change.
	 */
	private void back(){
		HelpUtils.skipActivity(UpdatePwdActivity.this, MyDetailsActivity.class);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}else if (keyCode == KeyEvent.KEYCODE_MENU) {
			
		}else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	@Override
	public void onClick(View v) {
		oldPwd=old_pwd.getText().toString();
		newPwd=new_pwd.getText().toString();
		confirmPwd=confirm_pwd.getText().toString();
		switch (v.getId()) {
		case R.id.updatepwd_btn:
			// Checks run in this order: the length of the new and confirm values, then blanks,
			// then equality. For example, new "abc123" with confirm "abc124" passes the first two
			// checks and stops at the mismatch.
			if(newPwd.length() < 6 || confirmPwd.length() < 6){
				HelpUtils.showPopMenu(UpdatePwdActivity.this, updatepwd_btn, "密码长度不能小于6位哦");
			}else{
				if (StringUtils.isBlank(oldPwd) || StringUtils.isBlank(newPwd)|| StringUtils.isBlank(confirmPwd)) {
					HelpUtils.showPopMenu(UpdatePwdActivity.this, updatepwd_btn, "密码不能为空哦!");
				} else {
					if (!newPwd.equals(confirmPwd)) {
						HelpUtils.showPopMenu(UpdatePwdActivity.this,updatepwd_btn, "新密码不一致哦!");
					} else {
						HelpUtils.loading(UpdatePwdActivity.this);
						// The loading indicator is closed on every path of the callback: a success
						// code, any other code, and a transport failure.
						HttpServiceClient.getInstance().updatePwd(userUuid, oldPwd, newPwd, "1", new Callback<TeacherResult>() {
							@Override
							public void success(TeacherResult result, Response arg1) {
								if(result.getResultCode()==SystemParams.SUCCESS){
									HelpUtils.closeLoading();
                                    HelpUtils.showToast(UpdatePwdActivity.this, "密码修改成功");
                                    back();
                                }else{
									HelpUtils.closeLoading();
                                    // For any code other than SUCCESS, the server's own
                                    // description is shown next to the button.
                                    HelpUtils.showPopMenu(UpdatePwdActivity.this, updatepwd_btn, result.getResultDesc());
                                }
							}

                            @Override
                            public void failure(RetrofitError arg0) {
                                HelpUtils.closeLoading();
                                HelpUtils.showToast(UpdatePwdActivity.this, "出错啦");
                            }
                        });
					}
				}
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Each case first shows its clear icon. When focus is lost, setBackground then hides all
		// three icons, so the VISIBLE call only lasts while the field holds focus. Swapping these
		// two steps would leave the icon visible after focus leaves.
		switch (v.getId()) {
		case R.id.updatepwd_old:
			oldpwdDel.setVisibility(View.VISIBLE);
			setBackground(hasFocus, old_pwd_layout, old_pwd_icon);
			break;
		case R.id.updatepwd_new:
			newpwdDel.setVisibility(View.VISIBLE);
			setBackground(hasFocus, new_pwd_layout, new_pwd_icon);
			break;
		case R.id.updatepwd_confirm:
			configpwdDel.setVisibility(View.VISIBLE);
			setBackground(hasFocus, confirm_pwd_layout, confirm_pwd_icon);
			break;
		default:
			break;
		}
	}
	/**
	 * View.setBackground(Drawable) needs API 16, which is why the lint check is suppressed;
	 * focused rows get the border and pa_h drawables, unfocused rows get bor_bg and reg_pwd_gray.
	 */
	@SuppressLint("NewApi")
	private void setBackground(boolean hasFocus, View layout, View icon) {
		if (hasFocus) {
			layout.setBackground(getResources().getDrawable(R.drawable.border));
			icon.setBackground(getResources().getDrawable(R.drawable.pa_h));
		} else {
			oldpwdDel.setVisibility(View.INVISIBLE);
			configpwdDel.setVisibility(View.INVISIBLE);
			newpwdDel.setVisibility(View.INVISIBLE);
			layout.setBackground(getResources().getDrawable(R.drawable.bor_bg));
			icon.setBackground(getResources().getDrawable(R.drawable.reg_pwd_gray));
		}
	}
}
