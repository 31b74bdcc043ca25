/*
 * Runs the teacher home screen. It reads the saved username and password, wires its image buttons
 * to open other screens, and switches the teacher online or offline on the server through
 * HttpServiceClient. The clickstate value set by a tap picks which request changOnOffLine sends.
 * Only a successful reply updates isOnline, TApplication.isOnline and the status icon, and a
 * failed reply resets clickstate from isOnline. A second back press within two seconds ends the
 * process, going offline first when TApplication.status is not "1".
 */
package com.obdezo.teacher;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.obdezo.teacher.api.HttpServiceClient;
import com.obdezo.teacher.jsonmodel.DefaultResult;
import com.obdezo.teacher.jsonmodel.Teacher;
import com.obdezo.teacher.jsonmodel.TeacherResult;
import com.obdezo.teacher.service.TApplication;
import com.obdezo.teacher.utils.HelpUtils;
import com.obdezo.teacher.utils.StringUtils;
import com.obdezo.teacher.utils.SystemParams;
import com.obdezo.teacher.utils.T;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeMainActivity extends Activity {

    private ImageView main_edit;
    private ImageView teacher_state;
    private ImageView setting;
    private ImageView main_answer;
    private ImageView main_msg;

    // 使用按钮的状态标识,true表示使用
    private boolean clickstate = true;
    private String usernameStr;
    private String passwordStr;

    /**
     * Mirrors TApplication.isOnline and starts false; it is set only in the success callbacks of
     * onLine and offLine, so it holds the last state the server confirmed.
     */
    private boolean isOnline = false;
    /**
     * Set to true by changeUserStatus, either at once when status is not "1" or later inside the
     * login callback.
     */
    private boolean flag = false;
    
    /**
     * Set by a double back press. It makes changOnOffLine always send offLine and then end the
     * process; a failed offLine clears it.
     */
    private boolean exit=false;

    /**
     * Holds the most recently created instance of this activity.
     */
    public static HomeMainActivity instance;

    /**
     * Action codes passed to changeUserStatus to choose what runs after a successful login check.
     */
    int ANSWER = 1; // 立即答题
    int MSG = 2; // 消息
    int ONOFFLINE = 3; // 上下线

    
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_main);
        instance = this;

        // The stored credentials are read once here and reused by the login request in
        // changeUserStatus.
        usernameStr = HelpUtils.getValue(SystemParams.USERLOCATION, SystemParams.USERNAME,
                HomeMainActivity.this);
        passwordStr = HelpUtils.getValue(SystemParams.USERLOCATION, SystemParams.PASSWORD,
                HomeMainActivity.this);

        setupView();
        addListener();
    }
    
    //监听返回事件
  	//短时间内两次点击退出应用
    private long mExitTime;
  	
  	@Override  
  	public boolean onKeyDown(int keyCode, KeyEvent event) {  
  	    // Back and menu presses return true, so the system does not handle them; other keys fall
  	    // through to the default handling.
  	    boolean isSupport = true;  
  	    if (keyCode == KeyEvent.KEYCODE_BACK) {//这里在BACK的情况下也就是按下返回键的情况下  
  	      if((System.currentTimeMillis() - mExitTime) > 2000){//System.currentTimeMillis()无论何时调用，肯定大于2000  
  	         Toast.makeText(HomeMainActivity.this, "再次点击退出应用", Toast.LENGTH_SHORT).show();  
  	         // Starts a two-second window for the exit branch: presses at 10000 ms and 11500 ms
  	         // end the app, while presses at 10000 ms and 12500 ms only show the toast again.
  	         mExitTime = System.currentTimeMillis();  
  	      } else {  
  	    	// When TApplication.status is "1" the process ends at once with no offline request.
  	    	// Otherwise exit is set first, so changOnOffLine sends offLine whatever the toggle
  	    	// state and ends the process only on success.
  	    	if("1".equals(TApplication.status)){
  	    		System.exit(0);
  	    	}else{
  	    		// 直接退出之前需要下线
  	    		exit = true;
  				changOnOffLine();
  	    	}
  	      }  
  	      
  	    } else if(keyCode == KeyEvent.KEYCODE_MENU) {  
  	       // menu key  
  	    }else {  
  	       isSupport = super.onKeyDown(keyCode, event);  
  	    }  
  	    return isSupport;  
  	}

    private void setupView() {

        main_edit = (ImageView) this.findViewById(R.id.main_edit);
        setting = (ImageView) this.findViewById(R.id.setting);
        main_answer = (ImageView) this.findViewById(R.id.main_answer);
        teacher_state = (ImageView) this.findViewById(R.id.teacher_state);
        main_msg = (ImageView) this.findViewById(R.id.main_msg);

    }

    private void addListener() {

        teacher_state.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the toggle before sending. Starting from true, the first tap makes it
                // false, so changOnOffLine requests onLine; the next tap makes it true and
                // requests offLine.
                if (clickstate) {
                    clickstate = false;
                } else if (clickstate == false) {
                    clickstate = true;
                }
                changOnOffLine();
            }

        });//来个好友分享
        
        findViewById(R.id.rl_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelpUtils.skipActivityNoFinish(HomeMainActivity.this,
						ShareActivity.class);
            }
        });
        
        
        // 进入我的页面
        setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
    			HelpUtils.skipActivityNoFinish(HomeMainActivity.this,
    					SettingActivity.class);
            }
        });

        // 立即答题
        main_answer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// 已经上线
            	if(isOnline){
            		HelpUtils.skipActivityNoFinish(HomeMainActivity.this,
            				HomeQuestionsActivity.class);
            	}else{
        			HelpUtils.showPopMenu(HomeMainActivity.this, teacher_state,
        					"您需要先上线,才可以抢答哦!");
        		}
            }
        });

        // 信息编辑
        main_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
        		HelpUtils.skipActivityNoFinish(HomeMainActivity.this,
						BuildingActivity.class);
            }
        });

        // 消息板
        main_msg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	HelpUtils.skipActivityNoFinish(HomeMainActivity.this,
    					AnswerHistoryActivity.class);
            }
        });
    }

    // 判断是否已经服务器上登用户是否已经审核成功
    private boolean changeUserStatus(String status, final int idStatus,
			final int action) {
		// Only status "1" needs a login round trip, and any other status sets flag at once. The
		// login reply arrives through a Retrofit callback, so a flag set there is returned only by
		// a later call.
		if("1".equals(status)){
			HttpServiceClient.getInstance().login(usernameStr, passwordStr,
					"1", new Callback<TeacherResult>() {

						@Override
						public void success(TeacherResult result, Response arg1) {
							if (result.getResultCode() == SystemParams.SUCCESS) {
								Teacher teacher = result.getDatas();

								// Copies the teacher's picture fields and id_status into
								// TApplication before any check, so they are stored even when the
								// prompt branch is taken.
								TApplication.pic_identification = teacher
										.getPic_identification();
								TApplication.pic_certificate = teacher
										.getPic_certificate();
								TApplication.pic_education = teacher
										.getPic_education();
								TApplication.id_status = teacher.getId_status();
								// 没有提交资料
								if ("1".equals(teacher.getStatus())
										&& idStatus == 0
										&& teacher.getId_status() == 0) {
									// With teacher status "1" and both id states 0, no action
									// runs. A blank identification picture asks for the documents;
									// otherwise the prompt says the data is under review.
									if (StringUtils
											.isBlank(TApplication.pic_identification)) {
										HelpUtils
												.showPopMenu(
														HomeMainActivity.this,
														main_edit,
														"您需要上传完整的证件才可以进行操作");

									} else {
										if (!StringUtils
												.isBlank(TApplication.pic_identification)) {
											HelpUtils.showPopMenu(
													HomeMainActivity.this,
													main_edit,
													"资料审核中，请稍后再试");
										}
									}

								} else {
									// In every other case the server status is stored, flag is set
									// and the requested action runs. ANSWER opens questions only
									// while online, MSG opens the answer history, and ONOFFLINE
									// flips clickstate and calls changOnOffLine like a tap on the
									// status icon.
									TApplication.status = teacher.getStatus();
									flag = true;
									if (action == ANSWER) {
										// 立即答题

										if (isOnline) {
											HelpUtils
													.skipActivityNoFinish(
															HomeMainActivity.this,
															HomeQuestionsActivity.class);
										} else {
											HelpUtils
													.showPopMenu(
															HomeMainActivity.this,
															teacher_state,
															"您需要先上线,才可以抢答哦!");
										}
									} else if (action == MSG) {
										// 消息板
										HelpUtils
												.skipActivityNoFinish(
														HomeMainActivity.this,
														AnswerHistoryActivity.class);
									}

									if (action == ONOFFLINE) {
										if (clickstate) {
											clickstate = false;
										} else if (clickstate == false) {
											clickstate = true;
										}
										changOnOffLine();
									}
								}
							}
						}

						@Override
						public void failure(RetrofitError arg0) {

						}

					});
		}else{
			flag = true;
		}
		return flag;
	}


    // 上下线
    private void changOnOffLine() {
    	// exit forces the offLine branch, so a double back press always tries to go offline before
    	// the process ends.
    	if(exit){
    		clickstate=true;
    	}
		// true sends offLine and false sends onLine; the server reply, not this flag, decides
		// isOnline.
		if (clickstate) {
			HttpServiceClient.getInstance().offLine(TApplication.uuid,
					new Callback<DefaultResult>() {

						@Override
						public void success(DefaultResult arg0, Response arg1) {
							// With exit set, a confirmed offline ends the process at once and
							// skips the icon and toast.
							if(exit){
    				    		System.exit(0);
    				    	}else{
    				    		teacher_state
    							.setBackgroundResource(R.drawable.down);
    							T.show(HomeMainActivity.this, "成功下线", 100);
    							isOnline = false;
    							TApplication.isOnline=false;
    							
    				    	}
						}

						@Override
						public void failure(RetrofitError error) {
							// Still as the server last confirmed: the toggle goes back and no exit follows.
							clickstate = !isOnline;
							exit = false;
							HelpUtils.showError(error.getMessage(), HomeMainActivity.this,
									teacher_state, "出错啦!");
							HelpUtils.closeLoading();
						}

					});
			
		} else {
			if(!exit){
				HttpServiceClient.getInstance().onLine(TApplication.uuid,
						new Callback<DefaultResult>() {

							@Override
							public void success(DefaultResult arg0, Response arg1) {
								teacher_state
										.setBackgroundResource(R.drawable.up);
								T.show(HomeMainActivity.this, "成功上线", 100);
								isOnline = true;
								TApplication.isOnline=true;
								
							}

							@Override
							public void failure(RetrofitError error) {
								// A failed onLine leaves isOnline false, so clickstate goes back
								// to true and the next tap requests onLine again.
								clickstate = !isOnline;
								HelpUtils.showError(error.getMessage(),
										HomeMainActivity.this, teacher_state,
										"出错啦!");
								HelpUtils.closeLoading();

							}

						});
			}else{
				System.exit(0);
			}
		}

    }

}
