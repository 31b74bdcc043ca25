/*
 * Shows the teacher's account records in a list that loads five at a time from the server, with
 * pull-to-refresh at both ends. onCreate shows a loading indicator, builds the list and its
 * refresh listener, then asks for the page at offset 0 through geneItems. Each pull starts a
 * GetDataTask, which moves start, calls geneItems again and then waits one second before ending
 * the refresh animation. The geneItems callback replaces or extends the shared static
 * accaountsList and notifies the adapter, which reads that list to draw each row.
 */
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
import com.obdezo.teacher.jsonmodel.GetAccaount;
import com.obdezo.teacher.jsonmodel.GetAccaountResult;
import com.obdezo.teacher.service.TApplication;
import com.obdezo.teacher.utils.HelpUtils;
import com.obdezo.teacher.utils.SafeUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetAccaountRecordActivity extends Activity {

    /**
     * 老师的uuid
     */
    private String uuid;

    private PullToRefreshListView mListView;
    private getAccaountAdapter accaountAdapter = null;
    /**
     * Static, so the records outlive this activity and are shared by every instance of it. The
     * adapter reads it, and geneItems' success callback is the only code here that writes it.
     */
    public static List<GetAccaount> accaountsList = new ArrayList<GetAccaount>();


    /**
     * start is the offset of the next page and length is the page size. Two pulls from the bottom
     * move start from 0 to 5 to 10. A page that fails or comes back empty moves start back by one
     * page (below 0 for a first page), so the next pull from the bottom asks for that page again.
     */
    int start = 0;
    int length = 5;

    /**
     * Set by the refresh listener to say which end was pulled. GetDataTask clears each flag once
     * it has started the matching request.
     */
    private boolean fromTop = false;
    private boolean fromEnd = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.get_accaount_record);
        // The indicator stays up until a geneItems callback or a pull closes it.
        HelpUtils.loading(this);

        uuid = TApplication.uuid;


        // setupView must run before addListener and geneItems, since both use mListView and
        // accaountAdapter.
        setupView();
        addListener();

        geneItems();
    }

    private void addListener() {
        // Set a listener to be invoked when the list should be refreshed.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Any pull closes the first-load indicator, because the list's own refresh
                // animation takes its place.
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
        HttpServiceClient.getInstance().getAccaount(uuid, start, length, new Callback<GetAccaountResult>() {
            @Override
            public void failure(RetrofitError error) {
                // Only start is rolled back here. The list and adapter keep what they already
                // showed.
                start = offset - length;
                HelpUtils.closeLoading();
            }

            @Override
            public void success(GetAccaountResult result, Response arg1) {
                // A first page (offset 0) replaces the list. Any later page is appended after the
                // records already shown.
                if (offset == 0) {
                    accaountsList.clear();
                }
                // A null or empty page takes the else branch, the same as running out of records.
                if (result.getDatas() != null && result.getDatas().size() != 0) {
                    for (int i = 0; i < result.getDatas().size(); i++) {
                        GetAccaount getAccaount = result.getDatas().get(i);
                        accaountsList.add(getAccaount);
                    }
                    accaountAdapter.notifyDataSetChanged();
                    HelpUtils.closeLoading();
                } else {
                    start = offset - length;
                    HelpUtils.closeLoading();
                    // The adapter is notified even with no new rows, because a first-page response
                    // has already cleared the list above.
                    accaountAdapter.notifyDataSetChanged();
                    HelpUtils.showToast(GetAccaountRecordActivity.this, "已无更多数据加载");
                }
            }
        });
    }

    private void setupView() {
        mListView = (PullToRefreshListView) findViewById(R.id.getaccaount_listview);
        // BOTH allows pulls from either end; the listener tells them apart with getCurrentMode.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        accaountAdapter = new getAccaountAdapter();
        mListView.setAdapter(accaountAdapter);
    }


    /**
     * The task does not load data itself: geneItems only starts a request whose callback runs
     * later, so the list returned here may not yet hold the new records.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<GetAccaount>> {

        @Override
        protected List<GetAccaount> doInBackground(Void... params) {
            try {
                if (fromTop) {
                    // A pull from the top resets the offset to 0, so the successful response to it
                    // clears the list and reloads the first page.
                    start = 0;
                    geneItems();
                    fromTop = false;
                }
                if (fromEnd) {
                    // For example, after the first page start is 0, and one pull from the bottom
                    // asks for offset 5.
                    start = start + length;
                    geneItems();
                    fromEnd = false;
                }
                // This wait decides how long the refresh animation lasts. onPostExecute runs after
                // it, whether or not the server has answered.
                Thread.sleep(1000);
            } catch (Exception e1) {
            }
            return accaountsList;
        }

        @Override
        protected void onPostExecute(List<GetAccaount> result) {
            mListView.onRefreshComplete();
            super.onPostExecute(result);

        }
    }

    /**
     * Holds one row's three text views. It is stored as the row's tag so a recycled row skips the
     * findViewById lookups.
     */
    public class ViewHolder {
        TextView creat_time;
        TextView state;
        TextView date;
    }

    public class getAccaountAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return accaountsList.size();
        }

        @Override
        public Object getItem(int position) {
            return accaountsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since records carry no id of their own here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row is inflated only when the list has no recycled row to reuse.
            if (convertView == null) {
                convertView = View.inflate(GetAccaountRecordActivity.this,
                        R.layout.get_accaount_item, null);
                viewHolder = new ViewHolder();
                viewHolder.creat_time = (TextView) convertView.findViewById(R.id.creat_time);
                viewHolder.state = (TextView) convertView.findViewById(R.id.state);
                viewHolder.date = (TextView) convertView.findViewById(R.id.date);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            GetAccaount getAccaount = (GetAccaount) getItem(position);

            // createTime is turned into a long and formatted as a date and time for display.
            viewHolder.creat_time.setText(SafeUtils.convertLongToString(SafeUtils.getLong(getAccaount.getCreateTime()), "yyyy-MM-dd HH:mm:ss"));
            // Assess 1–2 shows negative, 3 neutral, 4–5 positive. Any other value shows no state.
            if ("1".equals(getAccaount.getAssess()) || "2".equals(getAccaount.getAssess())) {
                viewHolder.state.setText("差评");
            } else if ("3".equals(getAccaount.getAssess())) {
                viewHolder.state.setText("中评");
            } else if ("4".equals(getAccaount.getAssess()) || "5".equals(getAccaount.getAssess())) {
                viewHolder.state.setText("好评");
            } else {
                viewHolder.state.setText("");
            }

            // Despite its name, the date view shows the points earned and the account total.
            viewHolder.date.setText("赚取了 " + getAccaount.getPoint() + " 分,积分总额：" + getAccaount.getAccount() + "分");
            return convertView;
        }
    }
}
