/*
 * Lists the questions currently open to be grabbed, fetched with getQuestionStatusIs2 for the
 * teacher in TApplication.uuid. Each fetch replaces questionList, which the adapter shares, with
 * the full result; there is no paging. Only a pull from the top triggers a refresh, through
 * GetDataTask, which requests the list again and ends the refresh animation after a one-second
 * pause. onCreate stores the instance in the static allQuestionsActivity, which the failure
 * callback uses as its context.
 */
package com.obdezo.teacher;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdezo.teacher.adapter.AskQuestionsAdapter;
import com.obdezo.teacher.api.HttpServiceClient;
import com.obdezo.teacher.jsonmodel.Question;
import com.obdezo.teacher.jsonmodel.QuestionResult;
import com.obdezo.teacher.service.TApplication;
import com.obdezo.teacher.utils.HelpUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 抢答问题列表
 * 
 * */
public class AskAllQuestionsActivity extends Activity implements OnClickListener{

	/**
	 * Static, so this view and adapter are shared by every instance of the activity; each initView
	 * call replaces them.
	 */
	private static ListView mListView;
	private static AskQuestionsAdapter quesListAdapter;
	private PullToRefreshListView mPullToRefreshListView;
	public List<Question> questionList = new ArrayList<Question>();
	
	/**
	 * Points at the most recently created instance, set in onCreate.
	 */
	public static AskAllQuestionsActivity allQuestionsActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ask_all_questions);
		allQuestionsActivity = this;
		
		initView();
	}
	
	private void initView(){
		geneItems();
		quesListAdapter = new AskQuestionsAdapter(this, questionList);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.question_all_list);//抢答问题列表
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setAdapter(quesListAdapter);
		// Pulling from the top is the only way to refresh, because the list has no pages.
		mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				HelpUtils.closeLoading();
				new GetDataTask().execute();
			}
		});
		// The loading dialog is opened against HomeQuestionsActivity.instance rather than this
		// activity.
		HelpUtils.loading(HomeQuestionsActivity.instance);
	}
	
	public void geneItems(){
		HttpServiceClient.getInstance().getQuestionStatusIs2(TApplication.uuid, new Callback<QuestionResult>() {
			@Override
			public void success(QuestionResult result, Response arg1) {
				// The list is cleared on every successful response, so an empty result leaves no
				// rows and shows a "no questions yet" popup.
				questionList.clear();
				if(result.getDatas()==null || result.getDatas().size()==0){
					HelpUtils.closeLoading();
					quesListAdapter.notifyDataSetChanged();
					HelpUtils.showPopMenu(AskAllQuestionsActivity.this, mPullToRefreshListView, "暂无可抢答的问题,请稍候...");
				}else{
					for (int i = 0; i < result.getDatas().size(); i++) {
						Question question = result.getDatas().get(i);
						questionList.add(question);
					}
					quesListAdapter.notifyDataSetChanged();
					HelpUtils.closeLoading();
				}
			}
			@Override
			public void failure(RetrofitError error) {
				HelpUtils.closeLoading();
				HelpUtils.showError(error.getMessage(), allQuestionsActivity, mListView, "出错啦!");
			}
		});
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, List<Question>> {
		@Override
		protected List<Question> doInBackground(Void... params) {
			try {
				geneItems();
				// The refresh reports through its callback; this pause only keeps the pull
				// indicator visible before onPostExecute ends it.
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			return questionList;
		}
	
		@Override
		protected void onPostExecute(List<Question> result) {
			mPullToRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	@Override
	public void onClick(View arg0) {
	}
}
