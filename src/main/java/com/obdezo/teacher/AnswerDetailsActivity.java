/*
 * Shows one answered question as a chat-style conversation, followed by its star rating. initView
 * reads the shared Answer and binds the views, so it must run before initData. initData builds the
 * chat rows in display order: the question image, then the question pieces on the asker side, then
 * the answer pieces on the teacher side. It then hands the rows to a ChatMsgViewAdapter and sets
 * the star row from the rating. When an answer has been rated, the teacher can mark it as a demo
 * through a confirm panel that sends saveTeacherDemo, and leaving the screen stops the voice
 * player the adapter shares.
 */
package com.obdezo.teacher;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obdezo.teacher.api.HttpServiceClient;
import com.obdezo.teacher.chat.ChatMsgEntity;
import com.obdezo.teacher.chat.ChatMsgViewAdapter;
import com.obdezo.teacher.jsonmodel.Answer;
import com.obdezo.teacher.jsonmodel.DefaultResult;
import com.obdezo.teacher.service.TApplication;
import com.obdezo.teacher.utils.HelpUtils;
import com.obdezo.teacher.utils.StringUtils;
import com.obdezo.teacher.utils.SystemParams;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 回答问题详情
 * 
 * */
public class AnswerDetailsActivity extends Activity {

	/**
	 * Taken from SystemParams.answerDetailMap in initView; every later step reads it, so it has to
	 * be put into that map before this activity starts.
	 */
	private Answer answer;
	private ListView answerDetailList;
	/**
	 * Rows are shown in the order they are added, and the list is not changed after the adapter is
	 * built.
	 */
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	private ChatMsgViewAdapter mAdapter;
	
	/**
	 * Holds the demo button; it is shown only when the answer has a rating from "1" to "5".
	 */
	private RelativeLayout demoLayout;
	private Button demoBtn;
	/**
	 * Confirm panel opened by the demo button; demo_n closes it, and demo_y closes it and sends
	 * the request.
	 */
	private RelativeLayout demoTipLayout;
	
	private ImageView star1, star2, star3, star4, star5;
	private RelativeLayout assessYes, assessNo;// 判断是显示评价分数，还是显示暂无评价
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.answer_details);
		initView();
		// initData reads answer and the view fields, so it must come after initView.
		initData();
	}
	private void initView(){
		findViewById(R.id.answerdetails_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		// The Answer arrives through a shared static map keyed by SystemParams.ANSWERDETAILMAP,
		// not through the intent extras.
		answer = SystemParams.answerDetailMap.get(SystemParams.ANSWERDETAILMAP);
		
		answerDetailList = (ListView) findViewById(R.id.answerdetail_list);
		assessYes = (RelativeLayout) findViewById(R.id.assessYes);
		assessNo = (RelativeLayout) findViewById(R.id.assessNo);
		star1 = (ImageView) findViewById(R.id.star1);
		star2 = (ImageView) findViewById(R.id.star2);
		star3 = (ImageView) findViewById(R.id.star3);
		star4 = (ImageView) findViewById(R.id.star4);
		star5 = (ImageView) findViewById(R.id.star5);
		
		demoLayout = (RelativeLayout) findViewById(R.id.demoLayout);
		demoBtn = (Button) findViewById(R.id.demo);
		demoTipLayout = (RelativeLayout) findViewById(R.id.demoTipLayout);
		demoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				demoTipLayout.setVisibility(View.VISIBLE);
			}
		});
		
		findViewById(R.id.demo_n).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				demoTipLayout.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.demo_y).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				demoTipLayout.setVisibility(View.GONE);
				// The loading dialog opened here is closed in both the success and the failure
				// callback.
				HelpUtils.loading(AnswerDetailsActivity.this);
				// Marks this answer, by its answer uuid, as a demo for the teacher in
				// TApplication.uuid; only success or failure is reported, and the result body is
				// not read.
				HttpServiceClient.getInstance().saveTeacherDemo(answer.getAnswerUuid(),TApplication.uuid, new Callback<DefaultResult>() {
					@Override
					public void success(DefaultResult arg0, Response arg1) {
						HelpUtils.showPopMenu(AnswerDetailsActivity.this,demoBtn,"设置成功");
						HelpUtils.closeLoading();
					}
					@Override
					public void failure(RetrofitError error) {
						HelpUtils.showError(error.getMessage(), AnswerDetailsActivity.this, demoBtn, "设置失败");
						HelpUtils.closeLoading();
					}
				});
			}
		});
	}
	
	/**对回答问题内容进行初始化*/
	private void initData(){
		// The question image is always the first row, even when the question profile is blank.
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setUserIcon(answer.getUserIconUrl());//获取用户头像
		entity.setType(SystemParams.USERASKTYPE_IMG);
		entity.setMessage(answer.getQuestionImgPath());//获得问题图片
		// Question rows pass false and answer rows pass true, which tells the adapter which side
		// each message belongs to.
		entity.setMsgType(false);
		mDataArrays.add(entity);
		
		String questionProfileType = answer.getQuestionProfileType();
		String questionProfileTime = answer.getQuestionProfileTime();
		String questionProfile = answer.getQuestionProfile();
		String[] question_type;// type聊天类型
		String[] question_message;// message聊天内容
		String[] question_time;
		ChatMsgEntity question_entity;
		if(!StringUtils.isBlank(questionProfileType)){
			// The type, message and time strings are parallel lists joined by "&question&", and
			// piece j of each belongs together. For example, "1&question&2" splits to ["1","2"].
			// The limit -1 keeps trailing empty pieces, so "1&question&" gives ["1", ""].
			question_type = questionProfileType.split("&question&", -1);
			// Message and time are read with the same index j as the type, so each of the three
			// strings needs at least as many pieces as the type string.
			question_message = questionProfile.split("&question&", -1);
			question_time = questionProfileTime.split("&question&", -1);
			for(int j=0;j<question_type.length;j++){
				question_entity = new ChatMsgEntity();
				
				// Pieces whose type is blank or the literal text "null" are skipped, but j still
				// advances, so message and time stay aligned; for "null&question&1", piece 0 is
				// dropped and message[1] is used.
				if("null".equals(question_type[j]) || StringUtils.isBlank(question_type[j])){
					continue;
				}
				
				// Question pieces recognise only text and voice; any other type leaves the
				// entity's type unset, yet the row is still added.
				if(SystemParams.USERASKTYPE_TEXT.equals(question_type[j])){//用户发送文字
					question_entity.setType(SystemParams.USERASKTYPE_TEXT);
				}else if(SystemParams.USERASKTYPE_VOICE.equals(question_type[j])){//用戶發送語音
					question_entity.setType(SystemParams.USERASKTYPE_VOICE);
				}
				
				question_entity.setUserIcon(answer.getUserIconUrl());
				question_entity.setMessage(question_message[j]);
				question_entity.setTime(question_time[j]);
				question_entity.setMsgType(false);
				mDataArrays.add(question_entity);
				
			}
		}
		
		String answerProfileType = answer.getAnswerProfileType();
		String answerProfileTime = answer.getAnswerProfileTime();
		String answerProfile = answer.getAnswerProfile();
		String[] answer_type;// type聊天类型
		String[] answer_message;// message聊天内容
		String[] answer_time;
		ChatMsgEntity answer_entity;
		if(!StringUtils.isBlank(answerProfileType)){
			// The answer side splits on its own separator, "&answer&", and also keeps trailing
			// empty pieces.
			answer_type = answerProfileType.split("&answer&", -1);
			answer_message = answerProfile.split("&answer&", -1);
			answer_time = answerProfileTime.split("&answer&", -1);
		
			for(int j=0;j<answer_type.length;j++){
				answer_entity = new ChatMsgEntity();
				
				if("null".equals(answer_type[j]) || StringUtils.isBlank(answer_type[j])){
					continue;
				}
				
				if(SystemParams.USERASKTYPE_TEXT.equals(answer_type[j])){//老师发送文字
					answer_entity.setType(SystemParams.USERASKTYPE_TEXT);
				}else if(SystemParams.USERASKTYPE_VOICE.equals(answer_type[j])){
					answer_entity.setType(SystemParams.USERASKTYPE_VOICE);
				}else if(SystemParams.USERASKTYPE_IMG.equals(answer_type[j])){
					answer_entity.setType(SystemParams.USERASKTYPE_IMG);
				}
				
				// Answer rows show the signed-in teacher's icon from TApplication, not the asker's
				// icon.
				answer_entity.setUserIcon(TApplication.icon);
				answer_entity.setMessage(answer_message[j]);
				answer_entity.setTime(answer_time[j]);
				answer_entity.setMsgType(true);
				mDataArrays.add(answer_entity);
			}
		}
		
		mAdapter = new ChatMsgViewAdapter(this, mDataArrays);
		answerDetailList.setAdapter(mAdapter);
		
		// A rating of "0" or a blank rating counts as not rated: the "no rating" layout is shown,
		// and the demo option is hidden.
		if("0".equals(answer.getAnswerStar()) || StringUtils.isBlank(answer.getAnswerStar())){
			assessNo.setVisibility(View.VISIBLE);
			assessYes.setVisibility(View.GONE);
			demoLayout.setVisibility(View.GONE);
			
			star1.setBackgroundResource(R.drawable.star_gray);
			star2.setBackgroundResource(R.drawable.star_gray);
			star3.setBackgroundResource(R.drawable.star_gray);
			star4.setBackgroundResource(R.drawable.star_gray);
			star5.setBackgroundResource(R.drawable.star_gray);
		}else{
			// Ratings "1" to "5" light that many stars starting at star1, so "3" gives star1 to
			// star3 lit and star4 and star5 gray; any other value matches no branch and leaves the
			// layouts as they were.
			if("1".equals(answer.getAnswerStar())){
				assessNo.setVisibility(View.GONE);
				assessYes.setVisibility(View.VISIBLE);
				demoLayout.setVisibility(View.VISIBLE);
				
				star1.setBackgroundResource(R.drawable.star);
				star2.setBackgroundResource(R.drawable.star_gray);
				star3.setBackgroundResource(R.drawable.star_gray);
				star4.setBackgroundResource(R.drawable.star_gray);
				star5.setBackgroundResource(R.drawable.star_gray);
			}else if("2".equals(answer.getAnswerStar())){
				assessNo.setVisibility(View.GONE);
				assessYes.setVisibility(View.VISIBLE);
				demoLayout.setVisibility(View.VISIBLE);
				
				star1.setBackgroundResource(R.drawable.star);
				star2.setBackgroundResource(R.drawable.star);
				star3.setBackgroundResource(R.drawable.star_gray);
				star4.setBackgroundResource(R.drawable.star_gray);
				star5.setBackgroundResource(R.drawable.star_gray);
			}else if("3".equals(answer.getAnswerStar())){
				assessNo.setVisibility(View.GONE);
				assessYes.setVisibility(View.VISIBLE);
				demoLayout.setVisibility(View.VISIBLE);
				
				star1.setBackgroundResource(R.drawable.star);
				star2.setBackgroundResource(R.drawable.star);
				star3.setBackgroundResource(R.drawable.star);
				star4.setBackgroundResource(R.drawable.star_gray);
				star5.setBackgroundResource(R.drawable.star_gray);
			}else if("4".equals(answer.getAnswerStar())){
				assessNo.setVisibility(View.GONE);
				assessYes.setVisibility(View.VISIBLE);
				demoLayout.setVisibility(View.VISIBLE);
				
				star1.setBackgroundResource(R.drawable.star);
				star2.setBackgroundResource(R.drawable.star);
				star3.setBackgroundResource(R.drawable.star);
				star4.setBackgroundResource(R.drawable.star);
				star5.setBackgroundResource(R.drawable.star_gray);
			}else if("5".equals(answer.getAnswerStar())){
				assessNo.setVisibility(View.GONE);
				assessYes.setVisibility(View.VISIBLE);
				demoLayout.setVisibility(View.VISIBLE);
				
				star1.setBackgroundResource(R.drawable.star);
				star2.setBackgroundResource(R.drawable.star);
				star3.setBackgroundResource(R.drawable.star);
				star4.setBackgroundResource(R.drawable.star);
				star5.setBackgroundResource(R.drawable.star);
			}
		}
	}
	private void back(){
		// Stops the media player that ChatMsgViewAdapter holds statically, so a voice message does
		// not keep playing after the screen closes.
		ChatMsgViewAdapter.mMediaPlayer.stop();
		finish();
	}
	/**
	 * Back goes through back() so playback stops; the menu key is consumed with no action; other
	 * keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    boolean b = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	back();
	    } else if (keyCode == KeyEvent.KEYCODE_MENU) {
	    } else {
	        b = super.onKeyDown(keyCode, event);
	    }
	    return b;
	}

	
}
