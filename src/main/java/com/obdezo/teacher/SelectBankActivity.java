/*
 * Lists banks with their icons in a ListView and, on a tap, writes the chosen name into the bank
 * TextView of the withdrawal screen, then closes. Rows come from two parallel arrays indexed by
 * list position, and the adapter builds every row from them.
 */
package com.obdezo.teacher;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 选择银行卡
 * 
 * 
 */
public class SelectBankActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_bank);
		setupView();
		addListener();
	}

	private void setupView() {
		bank_list = (ListView) findViewById(R.id.bank_list);
		bank_list.setAdapter(new BankAdapter());
	}

	private void addListener() {
		findViewById(R.id.reg_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bank_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes banknames directly because rows map one-to-one to the
				// array; WithdrawMoney_a_Activity.tv_bank must already be set.
				WithdrawMoney_a_Activity.tv_bank.setText(banknames[position]);
				finish();
			}
		});
	}

	/**
	 * banknames and resIds are parallel: the same index gives the same bank's name and icon (13
	 * entries each), and getCount uses banknames' length.
	 */
	private String[] banknames = { "中国工商银行", "中国农业银行", "中国建设银行", "中国邮政储蓄银行", "中国银行", "招商银行", "交通银行", "中国光大银行", "中国民生银行", "兴业银行", "中信银行", "浦发银行", "广发银行" };
	private int[] resIds = { R.drawable.gongshang, R.drawable.nongye, R.drawable.jianshe, R.drawable.youzheng, R.drawable.zhongguo, R.drawable.zhaoshang, R.drawable.jiaotong, R.drawable.guangda, R.drawable.minsheng, R.drawable.xingye, R.drawable.zhongxin, R.drawable.pufa, R.drawable.guangfa };
	private ListView bank_list;

	public class BankAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return banknames.length;
		}

		@Override
		public Object getItem(int position) {
			// Rows carry no item object; the click handler works from the position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = View.inflate(SelectBankActivity.this, R.layout.bank_item, null);
			TextView name = (TextView) view.findViewById(R.id.bank_name);
			ImageView icon = (ImageView) view.findViewById(R.id.bank_icon);
			name.setText(banknames[position]);
			icon.setImageResource(resIds[position]);
			return view;
		}
	}
}
