/*
 * Shows a paged list of the teacher's past answers, with pull-to-refresh at both ends. geneItems
 * asks the server for length items starting at offset start and adds them to answerList, which the
 * adapter shares. A pull from the top clears the list and sets start to 0, and a pull from the
 * bottom moves start forward by one page. onRefresh sets a flag, and GetDataTask acts on it, waits
 * a second and ends the refresh animation.
 */
package com.obdezo.teacher;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdezo.teacher.adapter.AnswerHistoryAdapter;
import com.obdezo.teacher.api.HttpServiceClient;
import com.obdezo.teacher.jsonmodel.Answer;
import com.obdezo.teacher.jsonmodel.AnswerHistoryResult;
import com.obdezo.teacher.service.TApplication;
import com.obdezo.teacher.utils.HelpUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 回答历史列表
 * */
public class AnswerHistoryActivity extends Activity {

	private PullToRefreshListView mPullToRefreshListView;// 回答历史ListView
	private ListView mListView;
	private AnswerHistoryAdapter answerHistoryAdapter;
	
	/**
	 * Offset of the next page request; with length 5, the pulls from the bottom ask for offsets 5,
	 * 10, 15 and so on.
	 */
	private int start=0;
	private int length=5;
	/**
	 * The adapter uses this same list, so rows added here appear once notifyDataSetChanged is
	 * called.
	 */
	public List<Answer> answerList = new ArrayList<Answer>();
	
	/**
	 * Set in onRefresh, then read and cleared by GetDataTask.
	 */
	private boolean fromTop = false;// 当修改回答列表之前数据时
	private boolean fromEnd = false;// 当移动到尾部时，加载下一页
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.answer_history);
		initView();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.answer_history, menu);
		return true;
	}
	private void initView(){
		findViewById(R.id.ah_goback).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		
		HelpUtils.loading(this);
		geneItems();
		answerHistoryAdapter = new AnswerHistoryAdapter(AnswerHistoryActivity.this, answerList);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.my_answer_list);//回答历史列表
		
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setAdapter(answerHistoryAdapter);
		// BOTH lets a pull from the top reload the list and a pull from the bottom load the next
		// page.
		mPullToRefreshListView.setMode(Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				HelpUtils.closeLoading();
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					fromTop = true;
					// The old rows are removed at once, so the list is empty while the reload
					// runs.
					answerList.clear();
					answerHistoryAdapter.notifyDataSetChanged();
					new GetDataTask().execute();
				} else {
					fromEnd = true;
					new GetDataTask().execute();
				}
			}
		});	
	}
	private void geneItems() {
		// The offset is captured per request, so the callback knows which page it is handling even
		// if start changes meanwhile; only the page at offset 0 clears the list first.
		final int offset = start;
		HttpServiceClient.getInstance().getAnswerHistoryList(TApplication.uuid, offset, length, new Callback<AnswerHistoryResult>() {
			@Override
			public void success(AnswerHistoryResult result, Response arg1) {
				if (offset == 0) {
					answerList.clear();
				}
						
				// An empty or missing page only shows a "no more data" toast and leaves the
				// current rows in place.
				if(result.getDatas()==null || result.getDatas().size()==0){
					HelpUtils.showToast(AnswerHistoryActivity.this,"已无更多数据加载");
					HelpUtils.closeLoading();
				}else{
					for (int i = 0; i < result.getDatas().size(); i++) {
						Answer answer = result.getDatas().get(i);
						answerList.add(answer);
					}
					answerHistoryAdapter.notifyDataSetChanged();
					HelpUtils.closeLoading();
				}
			}
			@Override
			public void failure(RetrofitError error) {
				HelpUtils.closeLoading();
				HelpUtils.showError(error.getMessage(), AnswerHistoryActivity.this, mListView, "出错啦!");
			}
		});
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, List<Answer>> {
		@Override
		protected List<Answer> doInBackground(Void... params) {
			try {
				// A reload from the top sets start back to 0 before requesting the page.
				if (fromTop) {
					start = 0;
					geneItems();
					fromTop = false;
				}
				if (fromEnd) {
					start = start + length;
					geneItems();
					fromEnd = false;
				}
				// The request reports through its callback, so this returns without waiting for
				// data; the one-second pause only keeps the refresh indicator visible.
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			return answerList;
		}
	
		@Override
		protected void onPostExecute(List<Answer> result) {
			// Ends the pull-to-refresh animation whichever end started it.
			mPullToRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	private void back(){
		finish();
	}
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
