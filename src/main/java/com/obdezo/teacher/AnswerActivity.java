/*
 * Shows one question as a chat list and lets a teacher claim it through a three-second countdown.
 * The question comes from SystemParams.map under MAPKEY. initView binds the views and reads that
 * question, then initData builds the list: first the question image, then one text or voice entry
 * per segment of the profile strings. Pressing the grab button starts the timer, and each tick
 * asks the server to assign the question to TApplication.uuid until one request succeeds. When the
 * timer finishes, the question's status is fetched. This teacher's uuid opens
 * TeacherAnswerActivity; anything else shows an overlay whose button refreshes the matching
 * question list and closes this screen.
 */
package com.obdezo.teacher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obdezo.teacher.api.HttpServiceClient;
import com.obdezo.teacher.chat.ChatMsgEntity;
import com.obdezo.teacher.chat.ChatMsgViewAdapter;
import com.obdezo.teacher.jsonmodel.DefaultResult;
import com.obdezo.teacher.jsonmodel.Question;
import com.obdezo.teacher.jsonmodel.QuestionMapping;
import com.obdezo.teacher.jsonmodel.QuestionMappingSingleResult;
import com.obdezo.teacher.service.TApplication;
import com.obdezo.teacher.utils.HelpUtils;
import com.obdezo.teacher.utils.SafeUtils;
import com.obdezo.teacher.utils.StringUtils;
import com.obdezo.teacher.utils.SystemParams;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Description: 回答问题的详情页面
 */

public class AnswerActivity extends Activity {
    private ImageButton askAnswerCount;
    private ImageButton askAnswer;
    private RelativeLayout answeralertlayout;
    private Button answeralert_back;


    /**
     * Chat entries built once in initData; the adapter is created over this same list.
     */
    private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
    private ListView askDetailList;
    private ChatMsgViewAdapter mAdapter;
    /**
     * initData reads this without a null check, so the caller must place the question in
     * SystemParams.map before starting this screen.
     */
    private Question question;
    /**
     * Set true when a claim request succeeds, which stops later ticks from sending more; onFinish
     * sets it back to false once the status is known.
     */
    private boolean isAnswer = false;
    /**
     * Kept so that back can cancel a running countdown.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.answer);
        // initData needs question and askDetailList, which initView assigns, so this order is
        // required.
        initView();
        initData();

    }

    /**
     * 初始化控件
     */
    private void initView() {
        askAnswerCount = (ImageButton) findViewById(R.id.ask_answer_count);
        askAnswer = (ImageButton) findViewById(R.id.ask_answer);

        answeralertlayout = (RelativeLayout) findViewById(R.id.answeralertlayout);
        answeralert_back = (Button) findViewById(R.id.answeralert_back);

        //提示回答已被抢
        answeralert_back.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                answeralertlayout.setVisibility(View.GONE);
                // The list screen is reached through its static instance, so that instance must
                // exist. Its questionList is cleared before geneItems is called, so the question
                // just lost is not left in it.
                if (SystemParams.ASK_ALL.equals(SystemParams.ASKTYPE)) {
                    AskAllQuestionsActivity.allQuestionsActivity.questionList.clear();
                    AskAllQuestionsActivity.allQuestionsActivity.geneItems();
                }
                if (SystemParams.ASK_ME.equals(SystemParams.ASKTYPE)) {
                    AskMeQuestionsActivity.meQuestionsActivity.questionList.clear();
                    AskMeQuestionsActivity.meQuestionsActivity.geneItems();
                }
                finish();
            }
        });
        //返回按钮
        findViewById(R.id.mydetails_back).setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                back();
            }
        });

        //问题
        question = SystemParams.map.get(SystemParams.MAPKEY);
        askDetailList = (ListView) findViewById(R.id.askdetail_list);

        //抢答按钮
        askAnswer.setOnClickListener(new OnClickListener() {
            // Hiding the grab button during the countdown prevents a second timer; onFinish shows
            // it again.
            public void onClick(View arg0) {
                askAnswerCount.setVisibility(View.VISIBLE);
                askAnswer.setVisibility(View.GONE);
                startTimer();
            }
        });
    }

    /**
     * 问题初始化
     */
    private void initData() {
        ChatMsgEntity firstEntity = new ChatMsgEntity();
        firstEntity.setUserIcon(question.getUserIconUrl());
        firstEntity.setType(SystemParams.USERASKTYPE_IMG);
        firstEntity.setMessage(question.getImgHttpUrl());
        firstEntity.setMsgType(false);
        mDataArrays.add(firstEntity);

        String profileType = question.getProfileType();
        String profileTime = question.getProfileTime();
        String profile = question.getProfile();

        if (!StringUtils.isBlank(profileType)) {
            // A limit of -1 keeps trailing empty segments, so the three arrays stay aligned by
            // index. For example, "1&question&" splits into ["1", ""], not ["1"]. profile and
            // profileTime must have at least as many segments as profileType.
            String[] typeArray = profileType.split("&question&", -1);
            String[] profileArray = profile.split("&question&", -1);
            String[] timeArray = profileTime.split("&question&", -1);

            for (int i = 0; i < typeArray.length; i++) {
                ChatMsgEntity entity = new ChatMsgEntity();

                // Segments typed "null" or blank are skipped. Any other type adds an entry, but a
                // type that is neither text nor voice leaves the entry's type unset.
                if (!"null".equals(typeArray[i]) && !StringUtils.isBlank(typeArray[i])) {
                    if (SystemParams.USERASKTYPE_TEXT.equals(typeArray[i])) {
                        entity.setType(SystemParams.USERASKTYPE_TEXT);
                    } else if (SystemParams.USERASKTYPE_VOICE.equals(typeArray[i])) {
                        entity.setType(SystemParams.USERASKTYPE_VOICE);
                    }

                    entity.setUserIcon(question.getUserIconUrl());
                    entity.setMessage(profileArray[i]);
                    entity.setTime(timeArray[i]);
                    entity.setMsgType(false);
                    mDataArrays.add(entity);
                }
            }
        }

        mAdapter = new ChatMsgViewAdapter(this, mDataArrays);
        askDetailList.setAdapter(mAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.answer, menu);
        return true;
    }

    /**
     * 点击返回键时退出当前界面
     *
     * @param keyCode
     * @param event
     * @return boolean
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through back, so a running countdown is cancelled; Menu is consumed with no
        // action.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else
            return super.onKeyDown(keyCode, event);
        return true;
    }

    /**
     * view 退出
     */
    private void back() {
        // Without this cancel, a running timer would keep ticking after finish and its onFinish
        // would still send the status request and show loading.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        finish();
    }

    /**
     * 3~0倒计时
     */
    @SuppressLint("NewApi")
    private void startTimer() {
        // The timer runs 4000 ms with a 1000 ms interval, and the remaining time is divided by
        // 1000 with integer division. About 3990 ms left gives 3, 2990 gives 2 and 1990 gives 1,
        // each choosing its image; below 1000 gives 0, which changes nothing.
        countDownTimer = new CountDownTimer(4000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                int tempInt = SafeUtils.getInt(millisUntilFinished / 1000);
                if (tempInt == 3) {
                    askAnswerCount.setBackgroundResource(R.drawable.answer3);
                }
                if (tempInt == 2) {
                    askAnswerCount.setBackgroundResource(R.drawable.answer2);
                }
                if (tempInt == 1) {
                    askAnswerCount.setBackgroundResource(R.drawable.answer1);
                }

                // A claim is sent on every tick until a success arrives. Because requests are
                // asynchronous, several may be in flight before the first reply sets isAnswer.
                if (!isAnswer) {
                    HttpServiceClient.getInstance()
                            .updateQuestionStatusByAnswer(question.getUuid(), TApplication.uuid,
                                    new Callback<DefaultResult>() {

                                        // A failure leaves isAnswer false, so the next tick sends
                                        // the claim again.
                                        public void failure(RetrofitError error) {
                                            HelpUtils.showError(
                                                    error.getMessage(),
                                                    AnswerActivity.this,
                                                    findViewById(R.id.ask_answer),
                                                    "出错啦");
                                        }

                                        public void success(DefaultResult arg0, Response arg1) {
                                            isAnswer = true;
                                        }
                                    });
                }

            }

            @Override
            public void onFinish() {
                // The grab button comes back here, so a later press can start a new countdown.
                askAnswerCount.setVisibility(View.GONE);
                askAnswer.setVisibility(View.VISIBLE);
                HelpUtils.loading(AnswerActivity.this);
                HttpServiceClient.getInstance().getQuestionStatus(question.getUuid(), new Callback<QuestionMappingSingleResult>() {

                    public void success(QuestionMappingSingleResult questionMappingSingleResult, Response arg1) {
                        HelpUtils.closeLoading();
                        // Resetting the flag lets a later countdown send claims again.
                        isAnswer = false;
                        QuestionMapping questionMapping = questionMappingSingleResult
                                .getDatas();
                        // Only a mapping whose teacher uuid equals this teacher's counts as won; a
                        // null mapping or another uuid shows the overlay. TApplication.uuid must
                        // not be null here.
                        if (questionMapping != null && TApplication.uuid.equals(questionMapping.getTeacherUuid())) {
                            HelpUtils.skipActivity(AnswerActivity.this,
                                    TeacherAnswerActivity.class);
                        } else {
                            answeralertlayout.setVisibility(View.VISIBLE);
                        }
                    }

                    // On failure no overlay appears and the grab button stays visible, so the
                    // teacher can try again.
                    public void failure(RetrofitError error) {
                        HelpUtils.showError(
                                error.getMessage(),
                                AnswerActivity.this,
                                findViewById(R.id.ask_answer),
                                "出错啦");
                        HelpUtils.closeLoading();
                    }
                });
            }
        };
        countDownTimer.start();
    }
}
