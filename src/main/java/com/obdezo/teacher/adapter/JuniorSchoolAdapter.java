/*
 * Lists six fixed grade names in rows recycled through HolderGradeItemView. A tap writes the
 * chosen name straight into a static TextView of the screen named by activityName, then finishes
 * the hosting Activity.
 */
package com.obdezo.teacher.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdezo.teacher.MyDetailsActivity;
import com.obdezo.teacher.R;
import com.obdezo.teacher.Regist_c_Activity;
import com.obdezo.teacher.utils.HolderGradeItemView;
import com.obdezo.teacher.utils.SystemParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ============================= <br>
 * 描述：小学<br>
 * ============================= <br>
 * <p>
 * Grade picker for the six primary grades. A tap writes the choice into the calling screen's
 * grade field and then closes this screen.
 */
public class JuniorSchoolAdapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater inflater;
	private String[] juniorStrs = { "一年级", "二年级", "三年级", "四年级", "五年级", "六年级" };
	private List<String> juniorList = new ArrayList<String>();
	private String activityName;

	public JuniorSchoolAdapter(Activity context, String activityName) {
		// The array is copied into the list once per adapter; getCount and the click handler both
		// read the list.
		juniorList.addAll(Arrays.asList(juniorStrs));
		this.context = context;
		this.activityName = activityName;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return juniorList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * position is final so the click listener can capture it.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderGradeItemView holderGradeItemView = null;
		if (convertView == null) {
			holderGradeItemView = new HolderGradeItemView();
			convertView = inflater.inflate(R.layout.grade_item, null);
			holderGradeItemView.text = ((TextView) convertView.findViewById(R.id.content));
			convertView.setTag(holderGradeItemView);
		} else {
			holderGradeItemView = (HolderGradeItemView) convertView.getTag();
		}
		holderGradeItemView.text.setText(juniorList.get(position));
		// The listener sits on the text view, so only taps on the text select a grade. It is
		// replaced on each binding to match the recycled row's position.
		holderGradeItemView.text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Calling equals on the constant means a null activityName falls through to the
				// registration branch.
				if (SystemParams.MYDETAIL.equals(activityName))//个人资料界面
				{
					MyDetailsActivity.tv_my_grade.setText(juniorList.get(position));
				} else if (SystemParams.ALLTEACHER.equals(activityName)) {//所有老师列表
				} else	//注册
				{
					// Any name other than MYDETAIL and ALLTEACHER lands here; ALLTEACHER changes
					// no field.
					Regist_c_Activity.grade.setText(juniorList.get(position));
				}

				// Runs on every branch, including ALLTEACHER, so the picker closes after any tap.
				context.finish();
			}
		});
		return convertView;
	}

}
