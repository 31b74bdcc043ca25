/*
 * Fetches the questions returned by HttpServiceClient.getQuestionStatusIs2My for TApplication.uuid
 * and shows them in a pull-to-refresh list. initView starts the first fetch through geneItems,
 * then builds the adapter over questionList. The fetch callback refills that same list object in
 * place rather than replacing it. A pull from the top runs GetDataTask, which starts the same
 * fetch again and then ends the refresh animation. The loading indicator shown at creation is
 * closed by the success or failure callback.
 */
package com.obdezo.teacher;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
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
 * 指定我抢答的问题列表
 * 
 * */
public class AskMeQuestionsActivity extends Activity {

	private static ListView mListView;
	private static AskQuestionsAdapter quesListAdapter;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Cleared and refilled by the success callback of geneItems, never reassigned, so the adapter
	 * built in initView keeps working on this object.
	 */
	public List<Question> questionList = new ArrayList<Question>();

	/**
	 * Assigned in onCreate so the failure callback can pass this activity to HelpUtils.showError.
	 */
	public static AskMeQuestionsActivity meQuestionsActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ask_me_questions);
		meQuestionsActivity = this;

		initView();
	}

	private void initView(){
		// Starts the request before the adapter exists; the response arrives later through the
		// callback, which relies on quesListAdapter being assigned in the lines below.
		geneItems();
		quesListAdapter = new AskQuestionsAdapter(this, questionList);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.question_me_list);//指定我的问题列表
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setAdapter(quesListAdapter);
		// Only a pull from the top triggers a reload; there is no loading of further items at the
		// bottom.
		mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				HelpUtils.closeLoading();
				new GetDataTask().execute();
			}
		});
		HelpUtils.loading(HomeQuestionsActivity.instance);
	}

	public void geneItems(){
		HttpServiceClient.getInstance().getQuestionStatusIs2My(TApplication.uuid, new Callback<QuestionResult>() {
			@Override
			public void success(QuestionResult result, Response arg1) {
				questionList.clear();
				// A null or empty list still clears the old rows and notifies the adapter, so
				// stale questions disappear before the "no questions" message is shown.
				if(result.getDatas()==null || result.getDatas().size()==0){
					HelpUtils.closeLoading();
					quesListAdapter.notifyDataSetChanged();
					HelpUtils.showPopMenu(AskMeQuestionsActivity.this, mPullToRefreshListView, "暂无可抢答的问题,请稍候...");
				}else{
					questionList.addAll(result.getDatas());
					quesListAdapter.notifyDataSetChanged();
					HelpUtils.closeLoading();
				}
			}
			@Override
			public void failure(RetrofitError error) {
				// On failure questionList is left untouched, so the rows from the last successful
				// fetch stay visible under the error message.
				HelpUtils.closeLoading();
				HelpUtils.showError(error.getMessage(), meQuestionsActivity, mListView, "出错啦!");
			}
		});
	}

	/**
	 * Runs for each pull: it starts the fetch, waits one second, then ends the refresh animation
	 * in onPostExecute on the main thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Question>> {
		@Override
		protected List<Question> doInBackground(Void... params) {
			try {
				geneItems();
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			// Returns the shared list as it is at that moment; onPostExecute ignores this result.
			return questionList;
		}

		@Override
		protected void onPostExecute(List<Question> result) {
			mPullToRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
