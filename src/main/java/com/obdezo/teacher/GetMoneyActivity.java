package com.obdezo.teacher;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdezo.teacher.api.HttpServiceClient;
import com.obdezo.teacher.jsonmodel.WihtMoneyNote;
import com.obdezo.teacher.jsonmodel.WihtMoneyNoteResult;
import com.obdezo.teacher.service.TApplication;
import com.obdezo.teacher.utils.HelpUtils;
import com.obdezo.teacher.utils.SafeUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 类名：提现记录
 * <p>
 * Pages through the teacher's withdrawal records, with pull-to-refresh at both ends. Each
 * request asks for length records starting at offset start.
 */
public class GetMoneyActivity extends Activity {

    /**
     * 老师的uuid
     */
    private String uuid;

    private PullToRefreshListView mListView;
    private getMoneyAdapter moneyAdapter = null;
    /**
     * This is static, so every instance of this screen shares the list and it outlives the
     * activity. The adapter reads it directly.
     */
    public static List<WihtMoneyNote> moneyNotesList = new ArrayList<WihtMoneyNote>();


    /**
     * start is the offset of the next page and length is the page size. Two pulls from the bottom
     * move start from 0 to 5 to 10. A page that fails or comes back empty moves start back by one
     * page (below 0 for a first page), so the next pull from the bottom asks for that page again.
     */
    int start = 0;
    int length = 5;

    private boolean fromTop = false;
    private boolean fromEnd = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.get_money);
        // The loading indicator stays up until geneItems reaches either callback, or until the
        // user starts a pull.
        HelpUtils.loading(this);

        uuid = TApplication.uuid;


        setupView();
        addListener();

        geneItems();
    }

    private void addListener() {
        // Set a listener to be invoked when the list should be refreshed.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                HelpUtils.closeLoading();
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    fromTop = true;
                    new GetDataTask().execute();
                } else {
                    fromEnd = true;
                    new GetDataTask().execute();
                }

            }
        });
    }

    public void geneItems() {
        // The offset this request asks for; a later pull may move start before the answer comes.
        final int offset = start;
        HttpServiceClient.getInstance().getMoney(uuid, start, length, new Callback<WihtMoneyNoteResult>() {
            @Override
            public void failure(RetrofitError error) {
                start = offset - length;
                HelpUtils.closeLoading();
            }

            @Override
            public void success(WihtMoneyNoteResult result, Response arg1) {
                // A first page (offset 0) replaces the list. Any later page is appended after the
                // records already shown.
                if (offset == 0) {
                    moneyNotesList.clear();
                }
                if (result.getDatas() != null && result.getDatas().size() != 0) {
                    for (int i = 0; i < result.getDatas().size(); i++) {
                        WihtMoneyNote wihtMoneyNote = result.getDatas().get(i);
                        moneyNotesList.add(wihtMoneyNote);
                    }
                    moneyAdapter.notifyDataSetChanged();
                    HelpUtils.closeLoading();
                } else {
                    start = offset - length;
                    HelpUtils.closeLoading();
                    moneyAdapter.notifyDataSetChanged();
                    HelpUtils.showToast(GetMoneyActivity.this, "已无更多数据加载");
                }
            }
        });
    }

    private void setupView() {
        mListView = (PullToRefreshListView) findViewById(R.id.getmoney_listview);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        moneyAdapter = new getMoneyAdapter();
        mListView.setAdapter(moneyAdapter);
    }


    /**
     * geneItems hands its result to a callback, so this task does not wait for the data. The
     * one-second sleep only keeps the refresh header visible before onRefreshComplete.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<WihtMoneyNote>> {

        @Override
        protected List<WihtMoneyNote> doInBackground(Void... params) {
            try {
                if (fromTop) {
                    // A pull from the top resets the offset to 0, so the successful response to it
                    // clears the list and reloads the first page.
                    start = 0;
                    geneItems();
                    fromTop = false;
                }
                if (fromEnd) {
                    // A pull from the bottom moves the offset on by one page, for example from 5
                    // to 10.
                    start = start + length;
                    geneItems();
                    fromEnd = false;
                }
                Thread.sleep(1000);
            } catch (Exception e1) {
            }
            return moneyNotesList;
        }

        @Override
        protected void onPostExecute(List<WihtMoneyNote> result) {
            mListView.onRefreshComplete();
            super.onPostExecute(result);

        }
    }

    public class ViewHolder {
        TextView creat_time;
        TextView state;
        TextView date;
    }

    public class getMoneyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return moneyNotesList.size();
        }

        @Override
        public Object getItem(int position) {
            return moneyNotesList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Each row is inflated once and its text views are cached in the tag, so recycled rows
            // skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(GetMoneyActivity.this,
                        R.layout.get_money_item, null);
                viewHolder = new ViewHolder();
                viewHolder.creat_time = (TextView) convertView.findViewById(R.id.creat_time);
                viewHolder.state = (TextView) convertView.findViewById(R.id.state);
                viewHolder.date = (TextView) convertView.findViewById(R.id.date);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            WihtMoneyNote wihtMoneyNote = (WihtMoneyNote) getItem(position);

            viewHolder.creat_time.setText(SafeUtils.convertLongToString(SafeUtils.getLong(wihtMoneyNote.getCreatetime()), "yyyy-MM-dd HH:mm:ss"));
            // Status 0 or 1 shows under review, 2 shows succeeded, 9 shows failed. Any other value
            // shows no state.
            if ("0".equals(wihtMoneyNote.getStatus()) || "1".equals(wihtMoneyNote.getStatus())) {
                viewHolder.state.setText("正在核审");
            } else if ("2".equals(wihtMoneyNote.getStatus())) {
                viewHolder.state.setText("提现成功");
            } else if ("9".equals(wihtMoneyNote.getStatus())) {
                viewHolder.state.setText("提现失败");
            } else {
                viewHolder.state.setText("");
            }
            // Only the last four characters of the bank code are shown, so "6222001234" appears as
            // "1234". The code must be at least four characters long.
            viewHolder.date.setText("向" + wihtMoneyNote.getBank() + "卡号末四位" + wihtMoneyNote.getBankCode().substring(wihtMoneyNote.getBankCode().length() - 4, wihtMoneyNote.getBankCode().length()) + "的银行卡中提现" + wihtMoneyNote.getAmount() + "元");
            return convertView;
        }
    }
}
